/*
 * Motion state that sends its machine's target to one of the machine's stand points not held by
 * another machine. enter picks the point and the direction toward it. Each update steps the target
 * along that direction. On arrival it retries with a fresh point if the spot was taken meanwhile,
 * or else snaps onto it and names the chase state as next.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

import java.util.Iterator;

import com.quatevo.leengl.geom.VectorMath;
import com.quatevo.leengl.math.Bounds;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.math.Randoms;

public class ChaseState extends State {

	public ChaseState(StateMachine m) {
		super(m);
	}

	private Vector2 randomPoint(Bounds bounds) {
		Vector2 y = new Vector2();

		int tries = 0;

		int index;
		boolean ok = false;

		// Up to five random picks, then a reseed and five more; if none is clear, the last pick is
		// returned anyway.
		while (!ok && tries < 5) {
			index = Randoms.nextInt(getMachine().getPoints().length);
			y.set(
				getMachine().getPoints()[index].x, 
				getMachine().getPoints()[index].y);
			ok = isClear(y);
			tries++;
		}
		if (!ok) {
			Randoms.reseed();
			tries = 0;
			while (!ok && tries < 5) {
				index = Randoms.nextInt(getMachine().getPoints().length);
				y.set(
					getMachine().getPoints()[index].x, 
					getMachine().getPoints()[index].y);
				ok = isClear(y);
				tries++;
			}
		}

		return y;
	}

	private boolean isClear(Vector2 ext) {
		
		synchronized (getMachine().getMachines()) {
			for (Iterator it = getMachine().getMachines().iterator(); 
				it.hasNext();) {
				
				StateMachine m = (StateMachine) it.next();
				
				if (!m.equals(getMachine())) {
					// Another machine blocks a point within distance 1 of its lastTarget in its
					// settle, wander or chase state, or of its destination in its return state.
					if (m.getCurrentState().equals(
						m.getSettleState()) 
						|| m.getCurrentState().equals(
							m.getWanderState()) 
							|| m.getCurrentState().equals(
								m.getChaseState())) {
						
						if (ext.distanceTo(m.getLastTarget()) < 1) {
							return false;
						}
						
					} else if (m.getCurrentState().equals(
						m.getReturnState())) {
						
						if (ext.distanceTo(m.getDestination()) < 1) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public void enter(Bounds bounds, Vector2 target) {
		super.enter(bounds, target);
		getDestination().set(randomPoint(bounds));
		getScratch().set(
			VectorMath.normalize(
			VectorMath.direction(target, getDestination())));
	}

	@Override
	public boolean update(long elapsedMillis) {
		// When entered through changeState, target is the machine's lastTarget object, so this
		// moves the point other machines check against.
		getTarget().set(
			VectorMath.translate(
			getTarget(), getScratch(), 0.03f));

		if (getTarget().hasReached(getDestination(), getScratch())) {
			// Returning false after re-entering keeps the machine in this state; listeners are
			// given this state as both old and new.
			if (!isClear(getDestination())) {
				setNext(getMachine().getReturnState());
				enter(getBounds(), getTarget());
				getMachine().notifyListeners(getMachine().getReturnState());
				return false;
			} else {
				// 到达目标点
				getTarget().set(getDestination());
				setSpeed(0);
				setNext(getMachine().getChaseState());
				return true;
			}
		}

		return false;
	}
}

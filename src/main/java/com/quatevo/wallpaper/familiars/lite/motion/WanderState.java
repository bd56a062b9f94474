/*
 * Motion state that glides the machine's target toward a random point in the bounds, away from
 * other machines' points, while speed decays and rate builds. Reaching the point hands over to the
 * settle state. Rate reaching 1, or a land, jump or run state in StateController, hands over to
 * the return state. With the settle state it forms a loop, and rate keeps rising across both.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

import java.util.Iterator;

import com.quatevo.leengl.geom.VectorMath;
import com.quatevo.leengl.math.Bounds;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.math.Randoms;
import com.quatevo.wallpaper.familiars.lite.state.State;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

/**
 * 漂移状态
 */
public class WanderState extends com.quatevo.wallpaper.familiars.lite.motion.State {

	public WanderState(StateMachine m) {
		super(m);
	}

	private Vector2 randomPoint(Bounds bounds) {
		Vector2 y = new Vector2();

		int tries = 0;
		boolean ok = false;
		// Up to five random points, a reseed, then five more; the last one is kept even if not
		// clear.
		while (!ok && tries < 5) {
			y.set(Randoms.range(bounds.left, bounds.right), 
				Randoms.range(bounds.bottom, bounds.top));
			ok = isClear(y);
			tries++;
		}
		if (!ok) {
			Randoms.reseed();
			tries = 0;
			while (!ok && tries < 5) {
				y.set(Randoms.range(bounds.left, 
					bounds.right), 
						Randoms.range(bounds.bottom, bounds.top));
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
				
				StateMachine am = (StateMachine) it.next();
				
				if (!am.equals(getMachine())) {
					// Other machines block a point within distance 1 of their lastTarget in the
					// settle, chase or wander state, or of their destination in the approach
					// state.
					if (am.getCurrentState().equals(
						am.getSettleState()) 
						|| am.getCurrentState().equals(
							am.getChaseState()) 
							|| am.getCurrentState().equals(
								am.getWanderState())) 
					{
						if (ext.distanceTo(am.getLastTarget()) < 1) {
							return false;
						}
						
					} else if (am.getCurrentState().equals(
						am.getApproachState())) 
					{
						if (ext.distanceTo(
							am.getDestination()) < 1) {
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

		if (StateController.getCurrent().equals(State.land) 
			|| StateController.getCurrent().equals(State.jump)
			|| StateController.getCurrent().equals(State.run)
			) {
			setNext(getMachine().getReturnState());
			return true;
		}

		float speed = getSpeed();
		// At tolerance 0.00005, speed falls 0.000125 per unit of time, from 1 to 0 in 8000 units.
		speed -= getTolerance() * getSpeedFactor() * elapsedMillis;
		setSpeed(speed);
		// Speed bottoms out at 0 without ending the state.
		if (getSpeed() < 0) {
			setSpeed(0);
		}

		// At tolerance 0.00005, rate goes from 0 to 1 in 20000 units spent here.
		setRate(getRate() + 
			getTolerance() * getRateFactor() * elapsedMillis);
		if (getRate() >= 1) {
			setNext(getMachine().getReturnState());
			setRate(1);
			return true;
		}

		// 更新距离
		getTarget().set(VectorMath.translate(
			getTarget(), getScratch(), 0.03f));

		if (getTarget().hasReached(getDestination(), getScratch())) {
			setNext(getMachine().getSettleState());
			return true;
		}

		return false;
	}
	
	public float getSpeedFactor() {
		return 2.5f;
	}
	
	public float getRateFactor() {
		return 1f;
	}
}

/*
 * Motion state that jitters the machine's target in small back-and-forth hops while speed and rate
 * build up. Speed reaching 1 leads to the approach state. Rate reaching 1, or a land, jump or run
 * state in StateController, leads to the return state.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

import com.quatevo.leengl.geom.VectorMath;
import com.quatevo.leengl.math.Bounds;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.math.Randoms;
import com.quatevo.wallpaper.familiars.lite.state.State;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

/**
 * 移动状态
 */
public class MoveState extends com.quatevo.wallpaper.familiars.lite.motion.State {
	private float MAX = 0.072f;

	public MoveState(StateMachine m) {
		super(m);
	}

	@Override
	public void enter(Bounds bounds, Vector2 target) {
		super.enter(bounds, target);

		float dip = MAX;
		getDestination().set(
			target.x + Randoms.range(-dip * 0.5f, 
				dip * 0.5f), 
			target.y + Randoms.range(-dip * 0.5f, 
			dip * 0.5f));
		getScratch().set(
			VectorMath.normalize(VectorMath.direction(target, 
				getDestination())));
	}

	@Override
	public boolean update(long elapsedMillis) {
		
		if (StateController.getCurrent().equals(State.land) 
			|| StateController.getCurrent().equals(State.jump)
			|| StateController.getCurrent().equals(State.run)) {
			setNext(getMachine().getReturnState());
			return true;
		}
		
		// 速度渐增
		float speed = getSpeed();
		// With tolerance 0.00005, speed gains 0.0000625 per unit of time, so from 0 it reaches 1
		// after 16000 units.
		speed += getTolerance() * getSpeedFactor() * elapsedMillis;
		setSpeed(speed);
		if (getSpeed() >= 1) {
			setNext(getMachine().getApproachState());
			setSpeed(1);
			return true;
		}

		setRate(getRate() + 
			getTolerance() * getRateFactor() * elapsedMillis);
		// Rate is checked after speed, so when both cross 1 in one update the approach state wins.
		if (getRate() >= 1) {
			setNext(getMachine().getReturnState());
			setRate(1);
			return true;
		}
		
		getTarget().set(
			VectorMath.translate(
			getTarget(), getScratch(), 0.001f));

		if (getTarget().hasReached(getDestination(), getScratch())) {
			float dip = MAX;
			// The next hop is 0.036 to 0.072 on each axis against the sign of the last direction,
			// turning the target back; an axis whose direction component is 0 gets no offset.
			getDestination().set(
				getTarget().x + Randoms.range(dip * 0.5f, dip) 
					* Math.signum(getScratch().x) * -1, 
				getTarget().y + Randoms.range(dip * 0.5f, dip) 
					* Math.signum(getScratch().y) * -1);
			getScratch().set(
				VectorMath.normalize(VectorMath.direction(getTarget(), 
				getDestination())));
		}
		
		return false;
	}
	
	public float getSpeedFactor() {
		return 1.25f;
	}
	
	public float getRateFactor() {
		return 0.75f;
	}	
}

/*
 * Motion step tied to the shared state controller. While the current state is land, jump or run,
 * it zeroes speed and rate and hands off to the wander state; otherwise it lowers the rate and
 * raises the speed each tick until the speed reaches 1, then hands off to the approach state.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

import com.quatevo.wallpaper.familiars.lite.state.State;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

public class GravityMotion extends com.quatevo.wallpaper.familiars.lite.motion.State {

	public GravityMotion(StateMachine machine) {
		super(machine);
	}

	@Override
	public boolean update(final long delta) {
		if (StateController.getCurrent().equals(State.land) || StateController.getCurrent().equals(State.jump)
				|| StateController.getCurrent().equals(State.run)) {
			setSpeed(0.0f);
			setRate(0.0f);
			setNext(this.getMachine().getWanderState());
			return true;
		}
		setRate(this.getRate() - this.getTolerance() * this.getDrag() * delta);
		if (this.getRate() < 0.0f) {
			setRate(0.0f);
		}
		// Drag (3.5) is twice gravity (1.75), so per tolerance-scaled tick the rate falls twice as
		// fast as the speed rises.
		setSpeed(this.getSpeed() + this.getTolerance() * this.getGravity() * delta);
		if (this.getSpeed() >= 1.0f) {
			setNext(this.getMachine().getApproachState());
			setSpeed(1.0f);
			return true;
		}
		return false;
	}

	public float getGravity() {
		return 1.75f;
	}

	public float getDrag() {
		return 3.5f;
	}
}

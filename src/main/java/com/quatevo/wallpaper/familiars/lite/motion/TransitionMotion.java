/*
 * Waits while the state controller's current state is land, jump or run; on the first tick it is
 * anything else, sets the machine's chase state as next and returns true.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

import com.quatevo.wallpaper.familiars.lite.state.State;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

public class TransitionMotion extends com.quatevo.wallpaper.familiars.lite.motion.State {

	public TransitionMotion(StateMachine machine) {
		super(machine);
	}

	@Override
	public boolean update(final long delta) {
		if (StateController.getCurrent().equals(State.land) || StateController.getCurrent().equals(State.jump) || StateController.getCurrent().equals(State.run)) {
			return false;
		}
		setNext(this.getMachine().getChaseState());
		return true;
	}
}

/*
 * Motion step whose update always returns false and sets no next state.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

public class IdleMotion extends State {

	public IdleMotion(StateMachine machine) {
		super(machine);
	}

	@Override
	public boolean update(final long delta) {
		return false;
	}
}

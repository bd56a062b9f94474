/*
 * Advances to run; not looping, so controller progress stays 0.
 */
package com.quatevo.wallpaper.familiars.lite.state;

public class JumpState extends State {

	@Override
	public State next() {
		return run;
	}

	@Override
	public boolean isLooping() {
		return false;
	}
}

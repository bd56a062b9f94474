/*
 * Advances to walk; not looping, so controller progress stays 0.
 */
package com.quatevo.wallpaper.familiars.lite.state;

public class StandState extends State {

	@Override
	public State next() {
		return walk;
	}

	@Override
	public boolean isLooping() {
		return false;
	}
}

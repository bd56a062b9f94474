/*
 * Advances to land; not looping, so controller progress stays 0.
 */
package com.quatevo.wallpaper.familiars.lite.state;

public class FallState extends State {

	@Override
	public State next() {
		return land;
	}

	@Override
	public boolean isLooping() {
		return false;
	}
}

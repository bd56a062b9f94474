/*
 * Advances to fly; not looping, so controller progress stays 0.
 */
package com.quatevo.wallpaper.familiars.lite.state;

public class SitState extends State {

	@Override
	public State next() {
		return fly;
	}

	@Override
	public boolean isLooping() {
		return false;
	}
}

/*
 * Advances to jump; looping, so controller progress runs from 0 to 1.
 */
package com.quatevo.wallpaper.familiars.lite.state;

public class LandState extends State {

	@Override
	public State next() {
		return jump;
	}

	@Override
	public boolean isLooping() {
		return true;
	}
}

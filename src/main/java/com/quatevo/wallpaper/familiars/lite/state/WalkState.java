/*
 * Advances to fall; looping, so controller progress runs from 0 to 1.
 */
package com.quatevo.wallpaper.familiars.lite.state;

public class WalkState extends State {

	@Override
	public State next() {
		return fall;
	}

	@Override
	public boolean isLooping() {
		return true;
	}
}

/*
 * Advances to stand; looping, so controller progress runs from 0 to 1.
 */
package com.quatevo.wallpaper.familiars.lite.state;

public class FlyState extends State {

	@Override
	public State next() {
		return stand;
	}

	@Override
	public boolean isLooping() {
		return true;
	}
}

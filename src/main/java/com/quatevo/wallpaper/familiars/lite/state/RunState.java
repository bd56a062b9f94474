/*
 * Advances to sit; looping, so controller progress runs from 0 to 1.
 */
package com.quatevo.wallpaper.familiars.lite.state;

public class RunState extends State {

	@Override
	public State next() {
		return sit;
	}

	@Override
	public boolean isLooping() {
		return true;
	}
}

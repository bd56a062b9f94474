/*
 * Motion state whose update never ends it; only outside calls leave it.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

public class HoldState extends State {
	public HoldState(StateMachine sm) {
		super(sm);
	}

	@Override
	public boolean update(long elapsedMillis) {
		return false;
	}
}

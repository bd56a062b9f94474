/*
 * Motion state that never finishes by itself; update always returns false.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

/**
 * 闲置状态
 */
public class IdleState extends State {
	public IdleState(StateMachine m) {
		super(m);
	}

	@Override
	public boolean update(long elapsedMillis) {
		return false;
	}
}

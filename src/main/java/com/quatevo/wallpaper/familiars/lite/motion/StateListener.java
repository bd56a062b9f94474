/*
 * Receives the machine and the states before and after each change.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

/**
 * 精灵状态侦听器
 */
public interface StateListener {
	public void onStateChanged(StateMachine sender, 
		State previousState, State currentState);
}

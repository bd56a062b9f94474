package com.quatevo.leengl.input;

import com.quatevo.leengl.util.SunTracker;

/**
 * Pauses the engine's outside input while the wallpaper is hidden and resumes it when visible:
 * the location updates of a running SunTracker.
 */
public final class ControlState {
	
	public static void resume() {
		SunTracker.setListening(true);
	}
	
	public static void pause() {
		SunTracker.setListening(false);
	}
}

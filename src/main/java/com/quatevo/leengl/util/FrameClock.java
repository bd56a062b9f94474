package com.quatevo.leengl.util;

import android.os.SystemClock;

/**
 * Marks the start of each frame.
 */
public class FrameClock {
	private static long frameTime;

	public static void tick() {
		frameTime = SystemClock.uptimeMillis();
	}
}

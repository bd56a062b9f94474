package com.quatevo.leengl.util;

/**
 * The scale the sway animations multiply their limits and rates by. Nothing in the project sets
 * another scale than 1.
 */
public class Scale {

	public static float factor() {
		return 1f;
	}
}

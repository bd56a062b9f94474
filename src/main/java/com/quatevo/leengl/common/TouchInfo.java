package com.quatevo.leengl.common;

/**
 * A tap in a layer's local coordinates on its plane z = 0. valid is false when the tap missed
 * the plane or hit it out of range.
 */
public class TouchInfo {
	public float x, y;
	public boolean valid;
}

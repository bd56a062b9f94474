package com.quatevo.leengl.math;

/**
 * A rectangle in world units; top is the larger y.
 */
public class Bounds {
	public float left, top, right, bottom;

	public Bounds(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public Bounds(Bounds b) {
		this(b.left, b.top, b.right, b.bottom);
	}
}

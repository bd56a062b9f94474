package com.quatevo.leengl.math;

/**
 * A point or a direction in the plane.
 */
public class Vector2 {
	public float x, y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 v) {
		this(v.x, v.y);
	}

	public static Vector2 zero() {
		return new Vector2();
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(Vector2 v) {
		set(v.x, v.y);
	}

	/**
	 * Adds in place and returns this.
	 */
	public Vector2 add(Vector2 v) {
		x += v.x;
		y += v.y;
		return this;
	}

	public float distanceTo(Vector2 v) {
		float dx = v.x - x;
		float dy = v.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * True once this point, moving along dir, has reached or passed target: what is left to go
	 * no longer points along dir.
	 */
	public boolean hasReached(Vector2 target, Vector2 dir) {
		return (target.x - x) * dir.x + (target.y - y) * dir.y <= 0;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vector2)) return false;
		Vector2 v = (Vector2) o;
		return Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
	}
}

package com.quatevo.leengl.geom;

import com.quatevo.leengl.math.Vector2;

public class VectorMath {

	/**
	 * The point distance units from p along dir, as a new vector.
	 */
	public static Vector2 translate(Vector2 p, Vector2 dir, float distance) {
		return new Vector2(p.x + dir.x * distance, p.y + dir.y * distance);
	}

	/**
	 * The vector from a to b (not normalized).
	 */
	public static Vector2 direction(Vector2 a, Vector2 b) {
		return new Vector2(b.x - a.x, b.y - a.y);
	}

	/**
	 * v scaled to length 1 as a new vector; a zero vector stays zero.
	 */
	public static Vector2 normalize(Vector2 v) {
		float length = (float) Math.sqrt(v.x * v.x + v.y * v.y);
		if (length == 0) return new Vector2();
		return new Vector2(v.x / length, v.y / length);
	}

	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}

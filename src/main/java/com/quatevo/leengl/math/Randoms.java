package com.quatevo.leengl.math;

import java.util.Random;

/**
 * One shared source of random numbers.
 */
public class Randoms {
	private static Random random = new Random();

	/**
	 * A float from a toward b; a may be the larger one.
	 */
	public static float range(float a, float b) {
		return a + random.nextFloat() * (b - a);
	}

	/**
	 * 0 to n - 1.
	 */
	public static int nextInt(int n) {
		return random.nextInt(n);
	}

	/**
	 * min to max, both included.
	 */
	public static int nextInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	public static void reseed() {
		random = new Random();
	}
}

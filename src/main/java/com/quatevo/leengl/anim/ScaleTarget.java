package com.quatevo.leengl.anim;

/**
 * A scale that starts at 1 and moves like a RotationTarget until stopped.
 */
public class ScaleTarget extends RotationTarget {
	private boolean active = true;

	public ScaleTarget(float speed) {
		super(1f, speed);
	}

	@Override
	public boolean update(long now, long startTime) {
		return active && super.update(now, startTime);
	}

	/**
	 * The share of the way from the start to the target, 0 to 1.
	 */
	public float getProgress() {
		return (value - start) / (target - start);
	}

	public boolean isActive() {
		return active;
	}

	public void stop() {
		active = false;
	}
}

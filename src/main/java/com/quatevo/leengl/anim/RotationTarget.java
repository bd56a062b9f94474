package com.quatevo.leengl.anim;

import com.quatevo.leengl.math.Vector2;

/**
 * A value (for a rotation, the angle in degrees around pivot) that moves from its start toward a
 * target at speed units per millisecond, from triggerTime on. A run ends at the target, or with
 * bounce back at the start. After repeatCount runs (1 unless set; -1 runs without end) the value
 * rests until a new target is set. Also the base of ScaleTarget.
 */
public class RotationTarget {
	public float value;
	public Vector2 pivot;
	public long triggerTime;

	float start;
	float target;
	private float speed;
	private int direction;
	private boolean bounce;
	private boolean returning;
	private int repeatCount = 1;
	private int runs;
	private long lastTime;

	public RotationTarget(float value, float speed) {
		this.value = value;
		this.start = value;
		this.target = value;
		this.speed = speed;
	}

	/**
	 * Moves the value on by the time since the last update; time before startTime, before
	 * triggerTime or before this target's first update does not count, and one update ends at
	 * most one leg. True when this update ends the last run.
	 */
	public boolean update(long now, long startTime) {
		long from = Math.max(Math.max(lastTime, startTime), triggerTime);
		boolean first = lastTime == 0;
		lastTime = now;
		if (first || now <= from || runs == repeatCount) {
			return false;
		}

		float step = speed * (now - from);
		float goal = returning ? start : target;
		if (Math.abs(goal - value) > step) {
			value += Math.signum(goal - value) * step;
			return false;
		}
		value = goal;
		if (bounce && !returning) {
			returning = true;
			return false;
		}
		returning = false;
		runs++;
		return runs == repeatCount;
	}

	/**
	 * Starts new runs toward target from the start.
	 */
	public void setTarget(float target) {
		this.target = target;
		direction = (int) Math.signum(target - start);
		returning = false;
		runs = 0;
	}

	public float getTarget() {
		return target;
	}

	public void setStart(float start) {
		this.start = start;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setBounce(boolean bounce) {
		this.bounce = bounce;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	/**
	 * The signed swing the runs head for: the target.
	 */
	public float getAmplitude() {
		return target;
	}

	/**
	 * -1, 0 or 1: the way the value went from the start when the target was last set.
	 */
	public int getDirection() {
		return direction;
	}
}

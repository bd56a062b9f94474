/*
 * Base of the eight singleton states, each created once as a static field and chained through
 * next() in the cycle run, sit, fly, stand, walk, fall, land, jump and back to run. Each carries a
 * daily window, a duration and a flag telling StateController whether to advance it by clock or by
 * elapsed time.
 */
package com.quatevo.wallpaper.familiars.lite.state;

import com.quatevo.leengl.time.TimeOfDay;

public abstract class State {
	public static final SitState sit = new SitState();
	public static final FlyState fly = new FlyState();
	public static final StandState stand = new StandState();
	public static final WalkState walk = new WalkState();
	public static final FallState fall = new FallState();
	public static final LandState land = new LandState();
	public static final JumpState jump = new JumpState();
	public static final RunState run = new RunState();
	private long time;
	private TimeOfDay start;
	private TimeOfDay end;
	private boolean clockDriven;

	public State() {
		this.time = 0L;
		this.start = TimeOfDay.create();
		this.end = TimeOfDay.create();
		this.clockDriven = false;
	}

	public abstract State next();

	public abstract boolean isLooping();

	public long getTime() {
		return this.time;
	}

	public TimeOfDay getStart() {
		return this.start;
	}

	public TimeOfDay getEnd() {
		return this.end;
	}

	public boolean isClockDriven() {
		return this.clockDriven;
	}

	/**
	 * Both window ends must be non-empty; allSettled requires this of every state.
	 */
	public boolean isScheduled() {
		return !this.start.isEmpty() && !this.end.isEmpty();
	}

	public void setStart(final TimeOfDay value) {
		this.start.set(value);
	}

	public void setEnd(final TimeOfDay value) {
		this.end.set(value);
	}

	public void setClockDriven(final boolean clockDriven) {
		this.clockDriven = clockDriven;
	}
}

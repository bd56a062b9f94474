package com.quatevo.wallpaper.familiars.lite.state;

import com.quatevo.leengl.time.TimeOfDay;

/**
 * Eight shared singletons form one cycle through next(): run, sit, fly, stand, walk, fall, land,
 * jump, then back to run.
 */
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
	private TimeOfDay position;
	private TimeOfDay velocity;
	private boolean finished;

	public State() {
		this.time = 0L;
		this.position = TimeOfDay.create();
		this.velocity = TimeOfDay.create();
		this.finished = false;
	}

	public abstract State next();

	public abstract boolean isLooping();

	public long getTime() {
		return this.time;
	}

	public TimeOfDay getPosition() {
		return this.position;
	}

	public TimeOfDay getVelocity() {
		return this.velocity;
	}

	public boolean isFinished() {
		return this.finished;
	}

	/**
	 * True only when both window bounds are non-empty; StateController waits for this on every
	 * state.
	 */
	public boolean isStill() {
		return !this.position.isEmpty() && !this.velocity.isEmpty();
	}

	public void addPosition(final TimeOfDay value) {
		this.position.set(value);
	}

	public void addVelocity(final TimeOfDay value) {
		this.velocity.set(value);
	}

	public void setFinished(final boolean finished) {
		this.finished = finished;
	}
}

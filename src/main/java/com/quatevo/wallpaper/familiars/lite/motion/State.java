/*
 * Base for a machine's motion states; each holds its own destination and scratch vectors. Speed
 * and rate live in the StateMachine and so carry over between states. enter stores the bounds and
 * target to work on and draws a fresh tolerance. update returns true when the machine should
 * switch to the state left in next.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

import com.quatevo.leengl.math.Bounds;
import com.quatevo.leengl.math.Randoms;
import com.quatevo.leengl.math.Vector2;

/**
 * 状态抽象类。
 */
public abstract class State {

	private Vector2 destination;
	private Bounds bounds;
	private Vector2 target;

	// 下个状态
	private State next;

	// 状态机
	private StateMachine machine;
	private Vector2 scratch;

	private float tolerance = 0.00005f;

	public State(StateMachine machine) {
		this.machine = machine;
		destination = new Vector2();
		scratch = new Vector2();
	}

	protected StateMachine getMachine() {
		return machine;
	}

	protected void setSpeed(float speed) {
		getMachine().setSpeed(speed);
	}

	/**
	 * Tolerance is drawn from about 0.0000333 to 0.0000667; bounds and target stay null until this
	 * runs.
	 */
	public void enter(Bounds bounds, Vector2 target) {
		this.bounds = bounds;
		// target is kept by reference, so subclasses that move it change the caller's vector.
		this.target = target;

		// 在基准值附近随机取值
		setTolerance(Randoms.range(-1.6666667e-05f, 1.6666667e-05f)
			 + 0.00005f);
	}

	protected void setNext(State next) {
		this.next = next;
	}

	public abstract boolean update(long elapsedMillis);

	protected float getSpeed() {
		return getMachine().getSpeed();
	}

	protected void setRate(float rate) {
		getMachine().setRate(rate);
	}

	protected float getRate() {
		return getMachine().getRate();
	}

	public void setTolerance(float tolerance) {
		this.tolerance = tolerance;
	}

	protected Bounds getBounds() {
		return bounds;
	}

	protected Vector2 getTarget() {
		return target;
	}

	/**
	 * Subclasses store the point they move toward here. StateMachine.getDestination reads it.
	 */
	protected Vector2 getDestination() {
		return destination;
	}

	protected Vector2 getScratch() {
		return scratch;
	}

	public State getNext() {
		return next;
	}

	public float getTolerance() {
		return tolerance;
	}
}

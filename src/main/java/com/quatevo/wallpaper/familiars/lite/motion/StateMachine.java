/*
 * Runs one actor's motion states and keeps every live machine in a static set, so states can avoid
 * points that other machines hold. Eight state objects are built once and reused. update feeds
 * each frame's elapsed time to the current state; when that returns true, changeState enters the
 * state it named and notifies listeners. reset creates lastTarget, the point that entered states
 * move in place, and moveTo needs it.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

import java.util.HashSet;
import java.util.Iterator;

import com.quatevo.leengl.math.Bounds;
import com.quatevo.leengl.math.Randoms;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.wallpaper.familiars.lite.layers.FamiliarActor;

/**
 * 状态机，管理各个状态之间的切换。
 */
public class StateMachine {

	/**
	 * Every constructed machine until dispose; the point checks synchronize on this set while
	 * walking it.
	 */
	private static final HashSet machines = new HashSet();

	// 侦听器
	private HashSet listeners = null;
	// 当前状态
	private State currentState;

	// 一堆状态
	private final IdleMotion sleepState;
	
	private final HoldState holdState;
	private final IdleState idleState;
	private final TransitionMotion wanderState;
	private final GravityMotion chaseState;
	private final WanderState approachState;
	private final MoveState settleState;
	private final ChaseState returnState;

	// 状态机的 Actor
	private FamiliarActor owner;

	/**
	 * speed and rate are shared by all states of this machine and survive state changes.
	 */
	private float speed = 0f;
	private float rate;
	
	/**
	 * 0 means no update has run yet.
	 */
	private long lastTime = 0;
	
	// 范围
	private Bounds bounds;
	// 移动点
	private Vector2 lastTarget;
	// 站立的点
	private Vector2[] points;

	public StateMachine(FamiliarActor owner, 
		Bounds bounds, Vector2[] points) {
		
		machines.add(this);

		sleepState = new IdleMotion(this);
		holdState = new HoldState(this);
		idleState = new IdleState(this);
		wanderState = new TransitionMotion(this);
		chaseState = new GravityMotion(this);
		approachState = new WanderState(this);
		settleState = new MoveState(this);
		returnState = new ChaseState(this);

		// Starts in the sleep state without calling its enter.
		currentState = getSleepState();
		
		this.owner = owner;
		this.bounds = bounds;
		this.points = points;
	}

	private boolean isPointFree(Vector2 ext) {
		// A point equal to this machine's own lastTarget is rejected outright.
		if (lastTarget != null && ext.equals(lastTarget)) {
			return false;
		}
		
		synchronized (machines) {
			for (Iterator it = machines.iterator(); it.hasNext();) {

				StateMachine m = (StateMachine) it.next();
				
				if (!m.equals(this)) {
					// Other machines block a point within distance 1 of their lastTarget in the
					// chase or wander state, or of their destination in the return state.
					if (m.getCurrentState().equals(
						m.getChaseState()) 
						|| m.getCurrentState().equals(
						m.getWanderState())) {
						
						if (ext.distanceTo(m.getLastTarget()) < 1) {
							return false;
						}
						
					} else if (m.getCurrentState().equals(
						m.getReturnState())) {
						
						if (ext.distanceTo(m.getDestination()) < 1) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	public Vector2 pickPoint() {
		Vector2 pick = new Vector2();

		int tries = 0;
		boolean ok = false;
		
		// Five random picks, a reseed, then five more; points must not be empty, and the last pick
		// is returned even when none was free.
		while (!ok && tries < 5) {
			int index = Randoms.nextInt(points.length);
			pick.set(points[index].x, points[index].y);
			ok = isPointFree(pick);
			tries++;
		}
		
		if (!ok) {
			Randoms.reseed();
			tries = 0;
			while (!ok && tries < 5) {
				int index = Randoms.nextInt(points.length);
				pick.set(points[index].x, points[index].y);
				ok = isPointFree(pick);
				tries++;
			}
		}

		return pick;
	}

	protected void notifyListeners(State oldState) {
		if (listeners == null) {
			return;
		}

		for (Iterator it = listeners.iterator(); it.hasNext();) {
			StateListener listener = (StateListener) it.next();
			listener.onStateChanged(this, oldState, currentState);
		}
	}

	public void moveTo(Vector2 ext) {
		// Copies into the existing vector, so states holding it see the change; lastTarget is null
		// until reset.
		lastTarget.set(ext);
	}

	protected void setSpeed(float speed) {
		this.speed = speed;
	}

	public void addListener(StateListener listener) {
		if (listeners == null) {
			listeners = new HashSet();
		}
		listeners.add(listener);
	}

	public void update(long nowMillis) {
		// The first call only records the time, so no state runs with an elapsed value measured
		// from 0.
		if (lastTime == 0) {
			lastTime = nowMillis;
			return;
		}

		if (getCurrentState().update(nowMillis - lastTime)) {
			changeState(currentState.getNext());
		}

		lastTime = nowMillis;
	}

	public void dispose() {
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}

		machines.remove(this);
	}

	public void changeState(State newState) {
		// Switching to the current state does nothing: enter is not rerun and listeners are not
		// told.
		if (getCurrentState().equals(newState)) {
			return;
		}

		State oldState = getCurrentState();

		currentState = newState;
		getCurrentState().enter(bounds, lastTarget);

		notifyListeners(oldState);
	}

	protected void setRate(float rate) {
		this.rate = rate;
	}

	public void reset() {
		// Makes chaseState current directly, without enter, at speed 0.75, then tells listeners
		// the previous state was sleep.
		currentState = getChaseState();
		speed = 0.75f;
		lastTarget = pickPoint();
		notifyListeners(getSleepState());
	}

	protected HashSet getMachines() {
		return machines;
	}

	protected float getSpeed() {
		return speed;
	}

	protected float getRate() {
		return rate;
	}

	public FamiliarActor getOwner() {
		return owner;
	}

	public State getCurrentState() {
		return currentState;
	}

	public Vector2 getLastTarget() {
		return lastTarget;
	}

	public Vector2 getDestination() {
		return currentState.getDestination();
	}

	public Vector2 getScratchVector() {
		return currentState.getScratch();
	}

	public Vector2[] getPoints() {
		return points;
	}

	public IdleMotion getSleepState() {
		return sleepState;
	}

	public HoldState getHoldState() {
		return holdState;
	}

	public IdleState getIdleState() {
		return idleState;
	}

	public TransitionMotion getWanderState() {
		return wanderState;
	}

	public GravityMotion getChaseState() {
		return chaseState;
	}

	public WanderState getApproachState() {
		return approachState;
	}

	public MoveState getSettleState() {
		return settleState;
	}

	public ChaseState getReturnState() {
		return returnState;
	}
}

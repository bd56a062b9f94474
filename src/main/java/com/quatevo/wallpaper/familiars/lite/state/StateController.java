package com.quatevo.wallpaper.familiars.lite.state;

import com.quatevo.leengl.geom.VectorMath;
import com.quatevo.leengl.time.TimeOfDay;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * All fields are static, so there is one controller per process; current stays null until advance
 * or setCurrent runs.
 */
public class StateController {
	private static State current;
	private static long stateTime;
	private static boolean paused;
	private static Hashtable names;
	private static Hashtable labels;
	private static Hashtable curves;
	private static boolean changed = false;

	static {
		StateController.names = new Hashtable();
		StateController.labels = new Hashtable();
		StateController.curves = new Hashtable();
	}

	public static String getLabel() {
		return getLabelOf(StateController.current);
	}

	/**
	 * Keys are State instances, and Hashtable rejects a null key, so calling this before any state
	 * is current throws.
	 */
	public static String getLabelOf(final State state) {
		if (StateController.labels.containsKey(state)) {
			return (String) StateController.labels.get(state);
		}
		return null;
	}

	/**
	 * Does nothing until every state has both window bounds set; starts from run when no state is
	 * current yet.
	 */
	public static void advance(final TimeOfDay area) {
		if (!allSettled()) {
			return;
		}
		if (StateController.current == null) {
			StateController.current = State.run;
		}
		final State prev = StateController.current;
		// step through the cycle until a state's window contains the given time
		for (int i = 0; !area.isBetween(StateController.current.getPosition(), StateController.current.getVelocity(),
				true) && i < 64; ++i) {
			// The cap of 64 steps is eight laps of the eight-state cycle, so the search ends even
			// if no window contains the time.
			StateController.current = StateController.current.next();
		}
		// Compared with the state held before the search, so changed is false when the search ends
		// where it started.
		StateController.changed = !prev.equals(StateController.current);
		StateController.paused = false;
	}

	public static void configure(final State state, final TimeOfDay position, final TimeOfDay velocity, final boolean isFinite) {
		state.addPosition(position);
		state.addVelocity(velocity);
		state.setFinished(isFinite);
	}

	/**
	 * Hashtable rejects null values, so name and label must both be non-null.
	 */
	public static void register(final State state, final String name, final String label) {
		StateController.names.put(state, name);
		StateController.labels.put(state, label);
	}

	/**
	 * pause is applied even when the state is already current; changed is set only by a real
	 * switch.
	 */
	public static void setCurrent(final State state, final boolean pause) {
		StateController.changed = (StateController.current == null || !StateController.current.equals(state));
		if (StateController.changed) {
			StateController.current = state;
		}
		StateController.paused = pause;
	}

	/**
	 * The array is stored as given, and getCurvesOf returns that same reference.
	 */
	public static void registerCurve(final State state, final float[] curve) {
		StateController.curves.put(state, curve);
	}

	/**
	 * changed is cleared on every call. current must already be set, or this throws
	 * NullPointerException.
	 */
	public static boolean update(final long now) {
		StateController.changed = false;
		if (StateController.paused) {
			return false;
		}
		if (StateController.current.isFinished()) {
			if (!allSettled()) {
				return false;
			}
			// Clock-driven states hold while the present time lies inside their window, and step
			// to next() once it leaves.
			if (TimeOfDay.now().isBetween(StateController.current.getPosition(), StateController.current.getVelocity(), true)) {
				return false;
			}
			StateController.current = StateController.current.next();
			return true;
		} else {
			// Other states hold for getTime() milliseconds after stateTime, the moment of the last
			// timed step.
			if (now < StateController.stateTime + StateController.current.getTime()) {
				return false;
			}
			StateController.current = StateController.current.next();
			StateController.stateTime = now;
			return true;
		}
	}

	/**
	 * Non-looping states always report 0; others report the elapsed share of their window or
	 * duration, clamped to 0..1.
	 */
	public static float getProgress(final long now) {
		if (!StateController.current.isLooping()) {
			return 0.0f;
		}
		float t;
		long div;
		if (StateController.current.isFinished()) {
			// Fields 11 to 14 are hour of day, minute, second and millisecond; e.g. 01:02:03.004
			// gives 3,723,004 ms.
			final Calendar now2 = Calendar.getInstance();
			// milliseconds since midnight
			final long milli = now2.get(11) * 60 * 60 * 1000 + now2.get(12) * 60 * 1000 + now2.get(13) * 1000
					+ now2.get(14);
			div = TimeOfDay.between(StateController.current.getVelocity(), StateController.current.getPosition());
			// Elapsed time is measured from the window start held in getPosition(), over midnight
			// when the window crosses it.
			t = (milli - StateController.current.getPosition().getMillis() + 86400000L) % 86400000L;
		} else {
			t = now - StateController.stateTime;
			div = StateController.current.getTime();
		}
		return VectorMath.clamp(t / div, 0.0f, 1.0f);
	}

	public static String getName() {
		return getNameOf(StateController.current);
	}

	public static String getNameOf(final State state) {
		if (StateController.names.containsKey(state)) {
			return (String) StateController.names.get(state);
		}
		return null;
	}

	public static float[] getCurves() {
		return getCurvesOf(StateController.current);
	}

	public static float[] getCurvesOf(final State state) {
		if (StateController.curves.containsKey(state)) {
			return (float[]) StateController.curves.get(state);
		}
		return null;
	}

	public static State getCurrent() {
		return StateController.current;
	}

	public static boolean isChanged() {
		return StateController.changed;
	}

	/**
	 * Requires all eight states to be configured; advance and clock-driven update both stall until
	 * then.
	 */
	public static boolean allSettled() {
		return State.run.isStill() && State.sit.isStill() && State.fly.isStill() && State.stand.isStill()
				&& State.walk.isStill() && State.fall.isStill() && State.land.isStill() && State.jump.isStill();
	}
}

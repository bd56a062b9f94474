/*
 * Process-wide driver of the state cycle. updateTime jumps to the state whose daily window holds a
 * given time, or setState forces one; after that, each update call may advance current one step,
 * by wall clock for clock-driven states or by the passed-in now otherwise. getProgress reports how
 * far through a looping state it is, and side tables keep per-state names, labels and colour
 * curves.
 */
package com.quatevo.wallpaper.familiars.lite.state;

import com.quatevo.leengl.geom.VectorMath;
import com.quatevo.leengl.time.TimeOfDay;

import java.util.Hashtable;

/**
 * All fields are static, so there is one controller per process; current stays null until
 * updateTime or setState runs.
 */
public class StateController {
	private static State current;
	private static long stateTime;
	private static boolean paused;
	/**
	 * Tables keyed by State instance; their getters return null for a state never registered.
	 */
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

	public static String getLabelOf(final State state) {
		if (StateController.labels.containsKey(state)) {
			return (String) StateController.labels.get(state);
		}
		return null;
	}

	public static void updateTime(final TimeOfDay area) {
		if (!allSettled()) {
			return;
		}
		if (StateController.current == null) {
			StateController.current = State.run;
		}
		// The walk is capped at 64 steps, eight laps of the eight-state cycle, so if no window
		// contains area, current ends on the state it began from.
		final State prev = StateController.current;
		// step through the cycle until a state's window contains the given time
		for (int i = 0; !area.isBetween(StateController.current.getStart(), StateController.current.getEnd(),
				true) && i < 64; ++i) {
			StateController.current = StateController.current.next();
		}
		StateController.changed = !prev.equals(StateController.current);
		StateController.paused = false;
	}

	public static void setStateTime(final State state, final TimeOfDay start, final TimeOfDay end, final boolean clockDriven) {
		state.setStart(start);
		state.setEnd(end);
		state.setClockDriven(clockDriven);
	}

	public static void registerTextures(final State state, final String name, final String label) {
		StateController.names.put(state, name);
		StateController.labels.put(state, label);
	}

	public static void setState(final State state, final boolean pause) {
		// changed is true when nothing was current yet or the state differs; the pause flag is
		// applied either way.
		StateController.changed = (StateController.current == null || !StateController.current.equals(state));
		if (StateController.changed) {
			StateController.current = state;
		}
		StateController.paused = pause;
	}

	public static void setStateColor(final State state, final float[] curve) {
		StateController.curves.put(state, curve);
	}

	public static boolean update(final long now) {
		// changed is cleared on every call and not set again here, so an advance shows only in the
		// return value.
		StateController.changed = false;
		if (StateController.paused) {
			return false;
		}
		if (StateController.current.isClockDriven()) {
			if (!allSettled()) {
				return false;
			}
			// Inside the window, inclusive, it stays; otherwise it advances exactly one state,
			// even if the next window does not hold the time either.
			if (TimeOfDay.now().isBetween(StateController.current.getStart(), StateController.current.getEnd(), true)) {
				return false;
			}
			StateController.current = StateController.current.next();
			return true;
		} else {
			// E.g. stateTime 1,000 and a 5,000 duration advance at now 6,000, and the next state's
			// timer starts from that now.
			if (now < StateController.stateTime + StateController.current.getTime()) {
				return false;
			}
			StateController.current = StateController.current.next();
			StateController.stateTime = now;
			return true;
		}
	}

	public static float getProgress(final long now) {
		if (!StateController.current.isLooping()) {
			return 0.0f;
		}
		float t;
		long div;
		if (StateController.current.isClockDriven()) {
			// Milliseconds since midnight; e.g. 01:02:03.004 gives 3,723,004 ms.
			final long milli = TimeOfDay.now().getMillis();
			// Adding DAY keeps t non-negative after midnight: with a day of 86,400,000 ms, a 23:00
			// start (82,800,000) and 01:00 now (3,600,000) give t = 7,200,000.
			div = TimeOfDay.between(StateController.current.getEnd(), StateController.current.getStart());
			// Elapsed time is measured from the window start held in getStart(), over midnight
			// when the window crosses it.
			t = (milli - StateController.current.getStart().getMillis() + TimeOfDay.DAY) % TimeOfDay.DAY;
		} else {
			// E.g. 2,500 ms into a 5,000 ms duration gives 0.5.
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

	public static boolean hasChanged() {
		return StateController.changed;
	}

	/**
	 * Requires all eight states to be configured; updateTime and clock-driven update both stall
	 * until then.
	 */
	public static boolean allSettled() {
		return State.run.isScheduled() && State.sit.isScheduled() && State.fly.isScheduled() && State.stand.isScheduled()
				&& State.walk.isScheduled() && State.fall.isScheduled() && State.land.isScheduled() && State.jump.isScheduled();
	}
}

package com.quatevo.wallpaper.familiars.lite.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quatevo.leengl.time.TimeOfDay;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The eight day phases, each scheduled in a window of the day as FamiliarsScene's "auto"
 * mode does.
 */
public class DayPhasesTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static final State[] PHASES = {State.run, State.sit, State.fly, State.stand, State.walk, State.fall, State.land, State.jump};

	@Before
	@After
	public void clearPhases() {
		StateController.setState(null, false);
		for (State s : PHASES) {
			StateController.setStateTime(s, TimeOfDay.create(), TimeOfDay.create(), false);
		}
	}

	// The eight phases from run to jump, each starting at the given time and ending where the next
	// starts, as FamiliarsScene's "auto" mode configures them
	private static void schedule(String... starts) {
		for (int i = 0; i < PHASES.length; i++) {
			StateController.setStateTime(PHASES[i], TimeOfDay.parse(starts[i], 0, 0), TimeOfDay.parse(starts[(i + 1) % 8], 0, 0), true);
		}
	}

	// sets the phone's clock (through the default time zone) to the given time of day
	private static void clockAt(String time) {
		long utc = System.currentTimeMillis() % DAY;
		long wanted = TimeOfDay.parse(time, 0, 0).getMillis();
		TimeZone.setDefault(new SimpleTimeZone((int) (((wanted - utc) % DAY + DAY) % DAY), "test"));
	}

	@Test
	public void phaseFollowsTheTimeOfDay() {
		StateController.updateTime(TimeOfDay.parse("09:00", 0, 0));
		assertSame("nothing happens before all eight are scheduled", null, StateController.getCurrent());

		schedule("08:00", "08:40", "09:20", "10:00", "20:00", "20:40", "21:20", "22:00");
		StateController.updateTime(TimeOfDay.parse("09:00", 0, 0));
		assertSame(State.sit, StateController.getCurrent());
		assertTrue(StateController.hasChanged());
		StateController.updateTime(TimeOfDay.parse("03:00", 0, 0));
		assertSame("the night phase runs over midnight", State.jump, StateController.getCurrent());
		StateController.updateTime(TimeOfDay.parse("03:00", 0, 0));
		assertFalse(StateController.hasChanged());
	}

	@Test
	public void loopingPhaseOverMidnightHoldsThenSteps() {
		// land from 23:40 to 00:40
		schedule("08:00", "08:40", "09:20", "10:00", "22:00", "22:50", "23:40", "00:40");
		clockAt("00:10");
		StateController.updateTime(TimeOfDay.now());
		assertSame(State.land, StateController.getCurrent());
		// half an hour into the hour
		assertEquals(0.5f, StateController.getProgress(0), 0.01f);
		assertFalse(StateController.update(0));
		assertSame(State.land, StateController.getCurrent());

		clockAt("00:50");
		assertTrue(StateController.update(0));
		assertSame(State.jump, StateController.getCurrent());
		assertEquals("jump does not loop", 0f, StateController.getProgress(0), 0f);
	}

	@Test
	public void pinnedPhaseIgnoresTheClock() {
		schedule("08:00", "08:40", "09:20", "10:00", "20:00", "20:40", "21:20", "22:00");
		clockAt("12:00");
		StateController.setState(State.jump, true);
		assertFalse(StateController.update(0));
		assertSame(State.jump, StateController.getCurrent());
		StateController.updateTime(TimeOfDay.now());
		assertSame(State.stand, StateController.getCurrent());
	}
}

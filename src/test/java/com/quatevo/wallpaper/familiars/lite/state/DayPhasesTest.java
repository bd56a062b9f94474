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
 * The eight day phases, scheduled from the four preference times as FamiliarsScene's "auto"
 * mode does.
 */
public class DayPhasesTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Before
	@After
	public void clearPhases() {
		StateController.setCurrent(null, false);
		for (State s : new State[]{State.run, State.sit, State.fly, State.stand, State.walk, State.fall, State.land, State.jump}) {
			StateController.configure(s, TimeOfDay.create(), TimeOfDay.create(), false);
		}
	}

	// FamiliarsScene.updateTimeSchedule
	private static void schedule(String dawn, String day, String dusk, String night) {
		TimeOfDay dawnTime = TimeOfDay.parse(dawn, 8, 0);
		TimeOfDay dayTime = TimeOfDay.parse(day, 10, 0);
		TimeOfDay duskTime = TimeOfDay.parse(dusk, 20, 0);
		TimeOfDay nightTime = TimeOfDay.parse(night, 22, 0);
		long morningIncrement = TimeOfDay.between(dayTime, dawnTime) / 3;
		TimeOfDay run = new TimeOfDay(dawnTime);
		TimeOfDay sit = new TimeOfDay(dawnTime).plus(morningIncrement);
		TimeOfDay fly = new TimeOfDay(sit).plus(morningIncrement);
		TimeOfDay stand = new TimeOfDay(fly).plus(morningIncrement);
		long eveningIncrement = TimeOfDay.between(nightTime, duskTime) / 3;
		TimeOfDay walk = new TimeOfDay(duskTime);
		TimeOfDay fall = new TimeOfDay(duskTime).plus(eveningIncrement);
		TimeOfDay land = new TimeOfDay(fall).plus(eveningIncrement);
		TimeOfDay jump = new TimeOfDay(land).plus(eveningIncrement);
		StateController.configure(State.run, run, sit, true);
		StateController.configure(State.sit, sit, fly, true);
		StateController.configure(State.fly, fly, stand, true);
		StateController.configure(State.stand, stand, walk, true);
		StateController.configure(State.walk, walk, fall, true);
		StateController.configure(State.fall, fall, land, true);
		StateController.configure(State.land, land, jump, true);
		StateController.configure(State.jump, jump, run, true);
	}

	// sets the phone's clock (through the default time zone) to the given time of day
	private static void clockAt(String time) {
		long utc = System.currentTimeMillis() % DAY;
		long wanted = TimeOfDay.parse(time, 0, 0).getMillis();
		TimeZone.setDefault(new SimpleTimeZone((int) (((wanted - utc) % DAY + DAY) % DAY), "test"));
	}

	@Test
	public void phaseFollowsTheTimeOfDay() {
		StateController.advance(TimeOfDay.parse("09:00", 0, 0));
		assertSame("nothing happens before all eight are scheduled", null, StateController.getCurrent());

		schedule("08:00", "10:00", "20:00", "22:00");
		StateController.advance(TimeOfDay.parse("09:00", 0, 0));
		assertSame(State.sit, StateController.getCurrent());
		assertTrue(StateController.isChanged());
		StateController.advance(TimeOfDay.parse("13:00", 0, 0));
		assertSame(State.stand, StateController.getCurrent());
		StateController.advance(TimeOfDay.parse("21:30", 0, 0));
		assertSame(State.land, StateController.getCurrent());
		StateController.advance(TimeOfDay.parse("03:00", 0, 0));
		assertSame("the night phase runs over midnight", State.jump, StateController.getCurrent());
		StateController.advance(TimeOfDay.parse("03:00", 0, 0));
		assertFalse(StateController.isChanged());
	}

	@Test
	public void loopingPhaseOverMidnightHoldsThenSteps() {
		// evening from 22:00 to 00:40: walk, fall, then land from 23:46:40 to 00:40
		schedule("08:00", "10:00", "22:00", "00:40");
		clockAt("00:10");
		StateController.advance(TimeOfDay.now());
		assertSame(State.land, StateController.getCurrent());
		// 23m20s into a 53m20s window
		assertEquals(0.4375f, StateController.getProgress(0), 0.01f);
		assertFalse(StateController.update(0));
		assertSame(State.land, StateController.getCurrent());

		clockAt("00:50");
		assertTrue(StateController.update(0));
		assertSame(State.jump, StateController.getCurrent());
		assertEquals("jump does not loop", 0f, StateController.getProgress(0), 0f);
	}

	@Test
	public void pinnedPhaseIgnoresTheClock() {
		schedule("08:00", "10:00", "20:00", "22:00");
		clockAt("12:00");
		StateController.setCurrent(State.jump, true);
		assertFalse(StateController.update(0));
		assertSame(State.jump, StateController.getCurrent());
		StateController.advance(TimeOfDay.now());
		assertSame(State.stand, StateController.getCurrent());
	}
}

package com.quatevo.leengl.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeOfDayTest {
	private static final long MINUTE = 60 * 1000L;

	@Test
	public void parseFallsBackOnBadText() {
		assertEquals((6 * 60 + 30) * MINUTE, TimeOfDay.parse("06:30", 8, 0).getMillis());
		assertEquals((22 * 60 + 5) * MINUTE, TimeOfDay.parse("22:5", 8, 0).getMillis());
		for (String bad : new String[]{"", "7", "ab:cd", "10-30"}) {
			assertEquals(bad, (20 * 60 + 15) * MINUTE, TimeOfDay.parse(bad, 20, 15).getMillis());
		}
	}

	@Test
	public void plusAndBetweenWrapRoundMidnight() {
		TimeOfDay late = TimeOfDay.parse("23:30", 0, 0);
		TimeOfDay early = new TimeOfDay(late).plus(45 * MINUTE);
		assertEquals(15 * MINUTE, early.getMillis());
		assertEquals(23 * 60 * MINUTE, new TimeOfDay(early).plus(-75 * MINUTE).getMillis());
		assertEquals(45 * MINUTE, TimeOfDay.between(early, late));
		assertEquals((24 * 60 - 45) * MINUTE, TimeOfDay.between(late, early));
		assertEquals(0, TimeOfDay.between(late, new TimeOfDay(late)));

		// a window from 23:30 to 00:15
		assertTrue(TimeOfDay.parse("00:05", 0, 0).isBetween(late, early, true));
		assertTrue(TimeOfDay.parse("23:45", 0, 0).isBetween(late, early, true));
		assertFalse(TimeOfDay.parse("12:00", 0, 0).isBetween(late, early, true));
		assertFalse(TimeOfDay.parse("23:00", 0, 0).isBetween(late, early, true));
		// an empty window holds nothing
		assertFalse(TimeOfDay.parse("12:00", 0, 0).isBetween(early, early, true));

		assertTrue(TimeOfDay.create().isEmpty());
		TimeOfDay fromMidnight = TimeOfDay.create().plus(90 * MINUTE);
		assertFalse(fromMidnight.isEmpty());
		assertEquals(90 * MINUTE, fromMidnight.getMillis());
	}
}

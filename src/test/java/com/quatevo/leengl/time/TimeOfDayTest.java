/*
 * Checks that TimeOfDay.parse turns "HH:MM" text into milliseconds since midnight, and falls back
 * to the given hour and minute when the text is not a valid time.
 */
package com.quatevo.leengl.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeOfDayTest {
	private static final long MINUTE = 60 * 1000L;

	@Test
	public void parseFallsBackOnBadText() {
		// 06:30 is 390 minutes, so 23,400,000 ms.
		assertEquals((6 * 60 + 30) * MINUTE, TimeOfDay.parse("06:30", 8, 0).getMillis());
		// Empty text, a missing colon or minutes, letters, the wrong separator and out-of-range
		// fields must all give the 20:15 fallback, which is 72,900,000 ms.
		for (String bad : new String[]{"", "7", "ab:cd", "10-30", "25:99"}) {
			assertEquals(bad, (20 * 60 + 15) * MINUTE, TimeOfDay.parse(bad, 20, 15).getMillis());
		}
	}
}

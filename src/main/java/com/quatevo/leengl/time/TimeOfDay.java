package com.quatevo.leengl.time;

import java.util.Calendar;

/**
 * A time of day in milliseconds since midnight. An empty one (see create) holds no time until
 * set, or moved on from midnight with plus.
 */
public class TimeOfDay {
	public static final long DAY = 24 * 60 * 60 * 1000L;

	private long millis;
	private boolean empty;

	private TimeOfDay(long millis) {
		this.millis = millis;
	}

	public TimeOfDay(TimeOfDay t) {
		set(t);
	}

	public static TimeOfDay create() {
		TimeOfDay t = new TimeOfDay(0);
		t.empty = true;
		return t;
	}

	/**
	 * The phone's clock.
	 */
	public static TimeOfDay now() {
		Calendar c = Calendar.getInstance();
		return new TimeOfDay(((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60
				+ c.get(Calendar.SECOND)) * 1000L + c.get(Calendar.MILLISECOND));
	}

	/**
	 * Reads "HH:MM" (hours 0 to 23, minutes 0 to 59); text that does not read so gives
	 * defaultHour:defaultMinute.
	 */
	public static TimeOfDay parse(String text, int defaultHour, int defaultMinute) {
		try {
			String[] parts = text.split(":");
			int hour = Integer.parseInt(parts[0].trim()), minute = Integer.parseInt(parts[1].trim());
			if (hour < 0 || hour > 23 || minute < 0 || minute > 59) throw new NumberFormatException(text);
			return new TimeOfDay((hour * 60 + minute) * 60 * 1000L);
		} catch (RuntimeException e) {
			return new TimeOfDay((defaultHour * 60 + defaultMinute) * 60 * 1000L);
		}
	}

	/**
	 * The milliseconds from b forward to a, over midnight where a is the earlier clock time.
	 */
	public static long between(TimeOfDay a, TimeOfDay b) {
		return ((a.millis - b.millis) % DAY + DAY) % DAY;
	}

	/**
	 * Moves this time on (or back, for a negative amount) round midnight; returns this.
	 */
	public TimeOfDay plus(long amount) {
		millis = ((millis + amount) % DAY + DAY) % DAY;
		empty = false;
		return this;
	}

	/**
	 * True when this time lies in the window from start to end, which crosses midnight when end
	 * is the earlier clock time. The start is included; the end only when inclusive is set.
	 */
	public boolean isBetween(TimeOfDay start, TimeOfDay end, boolean inclusive) {
		long offset = between(this, start);
		long length = between(end, start);
		return offset < length || (inclusive && offset == length);
	}

	public void set(TimeOfDay t) {
		millis = t.millis;
		empty = t.empty;
	}

	public long getMillis() {
		return millis;
	}

	public boolean isEmpty() {
		return empty;
	}
}

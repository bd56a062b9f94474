/*
 * Checks how RotationTarget, TranslationTarget and ScaleTarget step when they are driven in 16 ms
 * frames from the shared clock field. The first test covers one-shot moves, which run until a
 * trigger time passes and then must return true from update exactly once, on the frame they
 * finish. The second test covers endless moves, set with a repeat count of -1, which must never
 * return true. It also shows the second argument of update acting as the time counting restarts
 * from, so paused time is skipped.
 */
package com.quatevo.leengl.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatevo.leengl.math.Vector2;

import org.junit.Test;

/**
 * The targets as FamiliarActor and FlowerLayer drive them, in 16 ms frames.
 */
public class AnimTargetsTest {
	/**
	 * Each test starts this clock at 1000 and moves it on itself. Trigger times are set relative
	 * to it, so they always lie after the first update.
	 */
	private long now = 1000;

	@Test
	public void flapBurstAndEarReportOnceWhenDone() {
		// left wing renewed at rest (60): a two-flap burst toward 40 after a second's delay
		RotationTarget wing = new RotationTarget(60, 0.1f);
		// One update at the current time, made before the burst is set up.
		wing.update(now, 1);
		wing.setBounce(true);
		// The trigger is at 2000, so for the first second the wing must hold at 60, as checked
		// inside the loop.
		wing.triggerTime = now + 1000;
		wing.setTarget(40);
		// Worked numbers: 60 to 40 is 20 degrees at 0.1 per ms, so each leg takes 200 ms. Two
		// bounced flaps make four legs, 800 ms in all from 2000.
		wing.setRepeatCount(2);
		float lowest = 60;
		int ends = 0;
		long end = 0;
		while (now < 4000) {
			// The loop runs on to 4000, well past the finish near 2800, to prove that no second
			// true comes after it.
			if (wing.update(now += 16, 1)) {
				ends++;
				end = now;
			}
			lowest = Math.min(lowest, wing.value);
			if (now < 2000) assertEquals(60f, wing.value, 0f);
		}
		assertEquals(1, ends);
		// The upper bound allows for the 16 ms frame steps past the exact 2800.
		assertTrue("four 200 ms legs from 2000: " + end, end >= 2800 && end <= 2900);
		// The lowest value is exactly 40, so the wing reaches its target and never passes it.
		assertEquals(40f, lowest, 0f);
		// With bounce on, the burst ends back at its start value.
		assertEquals(60f, wing.value, 0f);

		// left ear: down to -10, then up to 0 once its trigger time comes
		RotationTarget ear = new RotationTarget(0, 0.2f);
		ear.setTarget(-10f);
		// 10 degrees at 0.2 per ms takes 50 ms, so the next update, 50 ms on, finishes the move.
		ear.update(now, 1);
		assertTrue(ear.update(now += 50, 1));
		assertEquals(-1, ear.getDirection());
		// The return leg starts from the ear's current value, -10, rather than from its old start
		// of 0.
		ear.setStart(ear.value);
		ear.triggerTime = now + 500;
		ear.setTarget(0f);
		assertEquals(1, ear.getDirection());
		// 400 ms is still short of the 500 ms trigger, so the ear holds at -10 and nothing is
		// reported.
		assertFalse(ear.update(now += 400, 1));
		assertEquals(-10f, ear.value, 0f);
		// At 600 ms the ear is 100 ms past its trigger, more than the 50 ms it needs to cover 10
		// degrees.
		assertTrue(ear.update(now += 200, 1));
		assertEquals(0f, ear.value, 0f);
	}

	@Test
	public void endlessTargetsNeverReportAndSkipPausedTime() {
		// Covering 120 degrees at 1.5 per ms takes 80 ms, five frames a leg, which is roughly 60
		// legs over the 5 s loop.
		RotationTarget wing = new RotationTarget(-60, 1.5f);
		wing.setTarget(60f);
		wing.setBounce(true);
		wing.setRepeatCount(-1);
		TranslationTarget iris = new TranslationTarget(Vector2.zero(), 0.2f, true, true);
		iris.setTarget(new Vector2(-0.025f, 0));
		iris.setBounce(false);
		iris.setRepeatCount(-1);
		int turns = 0;
		float last = -60;
		for (long end = now + 5000; now < end; now += 16) {
			assertFalse(wing.update(now, 1));
			assertFalse(iris.update(now, 1, true));
			// A turn counts only when the wing reaches an end other than the last end it reached,
			// so frames spent resting at one end count once.
			if (Math.abs(wing.value) == 60 && wing.value != last) turns++;
			if (Math.abs(wing.value) == 60) last = wing.value;
		}
		assertTrue("flaps on: " + turns, turns > 50);
		// After 5 s of updates without bounce, the iris sits exactly on its target.
		assertEquals(new Vector2(-0.025f, 0), iris.position);

		// the torso bob after a 10 s pause, restarted at 20000: one frame's worth moves
		ScaleTarget bob = new ScaleTarget(0.000025f);
		bob.setTarget(1.035f);
		bob.setBounce(true);
		bob.setRepeatCount(-1);
		// Starts the bob at 10000 and counts from 1. Its value is taken to start at 1, as the
		// expected value below shows.
		bob.update(10000, 1);
		bob.update(20016, 20000);
		// Only the 16 ms since the restart at 20000 count, not the 10 s gap: 1 + 0.000025 × 16 =
		// 1.0004.
		assertEquals(1f + 0.000025f * 16, bob.value, 1e-6f);
	}
}

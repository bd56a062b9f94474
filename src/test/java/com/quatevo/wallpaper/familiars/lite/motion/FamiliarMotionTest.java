/*
 * Drives StateMachine directly with fixed bounds and three resting points, sets the global day
 * phase through StateController and feeds update from a hand-kept millisecond clock. Each machine
 * made by machine() is recorded so tearDown can dispose it. The phase is cleared afterwards
 * because StateController is shared by all tests.
 */
package com.quatevo.wallpaper.familiars.lite.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quatevo.leengl.math.Bounds;
import com.quatevo.leengl.math.Randoms;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

/**
 * The familiar's state machine (no actor: the owner is only handed to listeners).
 */
public class FamiliarMotionTest {
	private static final Bounds BOUNDS = new Bounds(-6.5f, 3f, 6.5f, -2f);
	private final Vector2[] points = {new Vector2(-4f, -2f), new Vector2(0f, -1f), new Vector2(4f, -2f)};
	private final List<StateMachine> machines = new ArrayList<StateMachine>();
	/**
	 * Starts at 1 and only grows, by 16 ms steps or larger jumps, so the time passed to update
	 * never goes back.
	 */
	private long now = 1;

	@After
	public void tearDown() {
		for (StateMachine m : machines) m.dispose();
		StateController.setState(null, false);
	}

	private StateMachine machine() {
		StateMachine m = new StateMachine(null, BOUNDS, points);
		machines.add(m);
		return m;
	}

	private static void phase(com.quatevo.wallpaper.familiars.lite.state.State p) {
		StateController.setState(p, true);
	}

	@Test
	public void goesFromRestThroughFlightBackToAPoint() {
		phase(com.quatevo.wallpaper.familiars.lite.state.State.stand);
		StateMachine m = machine();
		final List<State> seen = new ArrayList<State>();
		// The listener is added before reset, so the chase state that reset enters is the first
		// entry recorded.
		m.addListener((sender, previous, current) -> seen.add(current));

		m.reset();
		assertSame(m.getChaseState(), m.getCurrentState());
		assertTrue(Arrays.asList(points).contains(m.getLastTarget()));

		// 16 ms frames until the machine has flown back to a point and rests there
		for (int i = 0; i < 20000 && !(seen.contains(m.getReturnState()) && m.getCurrentState() == m.getChaseState()); i++) {
			m.update(now += 16);
		}
		// The first three transitions must be chase, approach and settle, and the last two return
		// then chase; the 20000-frame cap allows about 320 s of simulated time.
		assertEquals(Arrays.asList(m.getChaseState(), m.getApproachState(), m.getSettleState()), seen.subList(0, 3));
		assertSame(m.getChaseState(), seen.get(seen.size() - 1));
		assertSame(m.getReturnState(), seen.get(seen.size() - 2));
		assertTrue(Arrays.asList(points).contains(m.getLastTarget()));
	}

	@Test
	public void landPhaseHoldsTheRestingMachine() {
		StateMachine m = machine();
		phase(com.quatevo.wallpaper.familiars.lite.state.State.land);
		m.reset();
		m.update(now);
		m.update(now += 16);
		assertSame(m.getWanderState(), m.getCurrentState());
		// A 5 s jump still leaves the machine wandering, so under land only a phase change moves
		// it on.
		m.update(now += 5000);
		assertSame(m.getWanderState(), m.getCurrentState());
		phase(com.quatevo.wallpaper.familiars.lite.state.State.walk);
		m.update(now += 16);
		assertSame(m.getChaseState(), m.getCurrentState());
	}

	@Test
	public void pickRefusesThePointAnotherMachineHolds() throws Exception {
		// Randoms keeps its Random in a private static field named random; it is swapped for a
		// scripted one, and a fresh Random is put back in finally so later tests draw normally.
		Field field = Randoms.class.getDeclaredField("random");
		field.setAccessible(true);
		// every pick takes the first point, but the third one
		field.set(null, new Random() {
			int calls;

			@Override
			public int nextInt(int n) {
				return ++calls == 3 ? 2 : 0;
			}
		});
		try {
			phase(com.quatevo.wallpaper.familiars.lite.state.State.stand);
			StateMachine a = machine();
			StateMachine b = machine();
			a.reset();
			assertEquals(points[0], a.getLastTarget());
			// Only the call that returns 2 can yield points[2], so b's earlier draw of points[0],
			// which a holds, must have been refused.
			assertEquals("a resting machine holds its point", points[2], b.pickPoint());
		} finally {
			field.set(null, new Random());
		}
	}
}

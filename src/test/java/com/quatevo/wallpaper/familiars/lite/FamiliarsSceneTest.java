/*
 * Builds the scene through WallpaperHost before each test and reads the renderer's FamiliarsScene
 * and its object list by reflection. The tests check layer order and loaded textures, and that
 * preference changes are applied once GL events run: the familiar is swapped and the day mode and
 * clock set the StateController phase, the sky textures and the sun's visibility. Changes made
 * while the wallpaper is hidden wait until it is shown. Reloading a familiar in flight must keep
 * its flying sprites, and a frame must update and draw objects only once every object has loaded.
 * The renderer is released and the time zone restored after each test, because both outlive a
 * single test.
 */
package com.quatevo.wallpaper.familiars.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quatevo.leengl.time.TimeOfDay;
import com.quatevo.leengl.util.DriftGroup;
import com.quatevo.leengl.wallpaper.GameObject;
import com.quatevo.leengl.wallpaper.GameObjectList;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.WallpaperHost;
import com.quatevo.wallpaper.familiars.lite.layers.FamiliarActor;
import com.quatevo.wallpaper.familiars.lite.state.State;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The scene as the renderer builds it on the (host-played) GL thread: initScene, then the preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperHost.ShadowEngine.class, WallpaperHost.GLCount.class})
public class FamiliarsSceneTest {

	// Saved so the test that moves the clock can put the default zone back.
	private final TimeZone zone = TimeZone.getDefault();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private WallpaperHost host;
	private FamiliarsScene scene;

	@Before
	public void start() {
		host = WallpaperHost.start(FamiliarsService.class, 480, 800);
		// The renderer's scene is kept in its data field, which is read by reflection.
		scene = ReflectionHelpers.getField(host.renderer(), "data");
	}

	@After
	public void release() {
		// Releases the renderer after each test so its textures are freed before the next host
		// starts.
		host.renderer().release();
		TimeZone.setDefault(zone);
	}

	// The names come in the order of the scene's object list, which the first test checks runs
	// from far to near.
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (GameObject o : ReflectionHelpers.<GameObjectList>getField(scene, "objects")) names.add(o.getName());
		return names;
	}

	// Collects every texture path loaded by any sprite of the layer. It fails, naming the layer
	// and sprite, if a sprite has no textures loaded.
	private static Set<String> texturePaths(GameObject o) {
		Layer layer = (Layer) o;
		Set<String> paths = new HashSet<String>();
		for (int i = 0; i < layer.spriteCount(); i++) {
			String[] loaded = layer.findSprite(layer.spriteIdAt(i)).getTexturePaths();
			assertNotNull(o.getName() + " " + layer.spriteIdAt(i), loaded);
			paths.addAll(Arrays.asList(loaded));
		}
		return paths;
	}

	@Test
	public void sceneHoldsEveryLayerFarToNearWithItsTextures() {
		List<String> names = names();
		assertEquals(Arrays.asList("Sky", "Sun", "Cloud10", "Cloud9", "Cloud8", "Cloud7", "Cloud6", "Cloud5", "Cloud4",
				"Cloud3", "Cloud2", "Cloud1", "MiddleBackgroundTree", "MiddleBackground", "ForegroundTree", "Foreground",
				"Flower1", "ForegroundUpperLeaves"), names.subList(0, 18));
		// Flower2 and the familiar's wings share a depth
		assertEquals(new HashSet<String>(Arrays.asList("Flower2", "Familiar_Cloud")), new HashSet<String>(names.subList(18, 20)));
		assertEquals(Arrays.asList("Flower3"), names.subList(20, names.size()));

		Set<String> paths = new HashSet<String>();
		for (String name : names) paths.addAll(texturePaths(scene.findDrawable(name)));
		assertTrue(paths.containsAll(Arrays.asList("Sky/far_sky_day.pkm", "Sky/far_sky_sunset.pkm", "Sky/Sun/sun_alpha.pkm",
				"Sky/Clouds/cloud10_alpha.pkm", "Background/middle_green_p4.pkm", "Background/middle_green_tree_p2.pkm",
				"Foreground/spring/p5_alpha.pkm", "Foreground/fore_tree_p2.pkm", "Foreground/flower_night3.pkm",
				"Foreground/spring/upper_leaves_p16.pkm", "Familiars/Cloud/flying_torso_right_alpha.pkm",
				"Familiars/Cloud/sleeping_muzzle.pkm", "Familiars/Cloud/ear_left.pkm")));
		// 2 skies, the sun, 10 clouds, 4 + 2 background, 5 + 2 foreground, 6 flowers, 16 leaves in
		// colour and alpha; the familiar's 15 pairs and its sleeping muzzle
		assertEquals(2 + 2 * (1 + 10 + 4 + 2 + 5 + 2 + 6 + 16) + 31, paths.size());

		// The familiar, hidden while it was built, is on screen once loaded
		assertTrue(((Layer) scene.findDrawable("Familiar_Cloud")).getRoot().isVisible());
	}

	@Test
	public void changedFamiliarPreferenceReplacesTheFamiliar() {
		// The old layer is kept so that its sprites can still be checked after it leaves the
		// scene.
		Layer cloud = (Layer) scene.findDrawable("Familiar_Cloud");
		prefs.edit().putBoolean("familiar_cloud", false).putBoolean("familiar_red", true).commit();
		// The preference change reaches the scene only as a queued GL event, which this runs.
		host.runGlEvents();

		assertNull(scene.findDrawable("Familiar_Cloud"));
		// Once released, the old familiar's torso reports no texture paths.
		assertNull("the old familiar's textures are freed", cloud.findSprite("torso").getTexturePaths());
		Layer red = (Layer) scene.findDrawable("Familiar_Red");
		assertTrue(texturePaths(red).contains("Familiars/Red/torso.pkm"));
		assertTrue(red.getRoot().isVisible());
		// Only one drawable is found for "Familiar", so the old familiar was replaced, not joined.
		assertEquals(1, scene.findDrawables("Familiar").size());
		// Flower3 stays the nearest layer, so the new familiar is inserted at its depth and not
		// appended at the end.
		assertEquals("Flower3", names().get(names().size() - 1));
	}

	// The phone's time of day moved by the given minutes, as "HH:MM"
	private static String clockPlus(int minutes) {
		// Hours come from whole 3,600,000 ms units and minutes from the minute count mod 60. For
		// example, 37,200,000 ms is "10:20".
		long millis = TimeOfDay.now().plus(minutes * 60000L).getMillis();
		return String.format("%02d:%02d", millis / 3600000, millis / 60000 % 60);
	}

	@Test
	public void eachDayModeSetsThePhaseAndTheSky() {
		String[] modes = {"sunrise", "day", "sunset", "night"};
		// Each mode is paired with the phase at the same index.
		State[] phases = {State.sit, State.stand, State.fall, State.jump};
		for (int i = 0; i < modes.length; i++) {
			prefs.edit().putString("day_time_mode", modes[i]).commit();
			host.runGlEvents();
			assertSame(modes[i], phases[i], StateController.getCurrent());
		}
		// After the loop the last mode set is night, so the sky must hold the night texture.
		assertTrue(texturePaths(scene.findDrawable("Sky")).contains("Sky/far_sky_night.pkm"));

		// auto: the evening runs from two hours ago for four and a half hours, so the phone's time
		// lies in its second third
		prefs.edit().putString("dawn_time", clockPlus(-240)).putString("day_time", clockPlus(-180))
				.putString("dusk_time", clockPlus(-120)).putString("night_time", clockPlus(150))
				.putString("day_time_mode", "auto").commit();
		host.runGlEvents();
		assertSame(State.fall, StateController.getCurrent());
		assertEquals(new HashSet<String>(Arrays.asList("Sky/far_sky_sunset.pkm", "Sky/far_sky_night.pkm")),
				texturePaths(scene.findDrawable("Sky")));
	}

	@Test
	public void changesMadeWhileHiddenApplyWhenShown() {
		host.setVisible(false);
		// These changes are committed while the wallpaper is hidden.
		prefs.edit().putBoolean("familiar_cloud", false).putBoolean("familiar_red", true).putString("day_time_mode", "night").commit();
		host.setVisible(true);
		// The changes apply once the wallpaper is shown and a frame is drawn.
		host.drawFrame();
		assertNull(scene.findDrawable("Familiar_Cloud"));
		assertNotNull(scene.findDrawable("Familiar_Red"));
		assertTrue(texturePaths(scene.findDrawable("Sky")).contains("Sky/far_sky_night.pkm"));
	}

	@Test
	public void phaseTheClockMovesReachesTheSkyAndTheSun() {
		// auto: fly until a quarter of an hour from now, then the day
		prefs.edit().putString("dawn_time", clockPlus(-75)).putString("day_time", clockPlus(15))
				.putString("dusk_time", clockPlus(240)).putString("night_time", clockPlus(300))
				.putString("day_time_mode", "auto").commit();
		host.drawFrame();
		// Between dawn and day, the sun is hidden.
		assertFalse(scene.findDrawable("Sun").visible);

		// the phone's clock moves half an hour on
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 30 * 60000, "moved"));
		// The next frame notices the clock moving by itself, and the sky switches to the day and
		// sunset textures.
		host.drawFrame();
		assertEquals(new HashSet<String>(Arrays.asList("Sky/far_sky_day.pkm", "Sky/far_sky_sunset.pkm")),
				texturePaths(scene.findDrawable("Sky")));
		assertTrue(scene.findDrawable("Sun").visible);
	}

	@Test
	public void reloadInFlightKeepsTheFlyingLook() {
		FamiliarActor cloud = (FamiliarActor) scene.findDrawable("Familiar_Cloud");
		cloud.getStateMachine().changeState(cloud.getStateMachine().getApproachState());
		// Reloads the familiar while it is in the approach state.
		cloud.reload(null, true);
		// the resting torso off, one direction's flying torso on
		Object[] torso = ReflectionHelpers.getField(cloud.findSprite("torso"), "units");
		boolean[] on = new boolean[torso.length];
		for (int i = 0; i < on.length; i++) on[i] = ReflectionHelpers.getField(torso[i], "enabled");
		assertFalse(on[0] || on[1]);
		assertTrue(on[2] && on[3] || on[4] && on[5]);

		// a second familiar turned on resets the first into chase while it flies
		prefs.edit().putBoolean("familiar_spotty", true).commit();
		host.drawFrame();
		// Adding the second familiar puts the first into chase.
		assertSame(cloud.getStateMachine().getChaseState(), cloud.getStateMachine().getCurrentState());
		torso = ReflectionHelpers.getField(cloud.findSprite("torso"), "units");
		// In chase the resting torso pair is on again and the hind legs are visible.
		assertTrue(ReflectionHelpers.<Boolean>getField(torso[0], "enabled") && ReflectionHelpers.<Boolean>getField(torso[1], "enabled"));
		assertTrue(cloud.findSprite("hind_legs").isVisible());
	}

	/** An object that counts its updates and draws. */
	private static class Probe extends GameObject {
		boolean loaded = true;
		int updates, draws;

		@Override public String getName() { return "Probe"; }
		@Override public void update(long time, boolean stateChanged) { updates++; }
		@Override public void reload(String key, boolean rebuilding) { }
		@Override public void draw() { draws++; }
		@Override public void release() { }
		@Override public void setMatrices(float[] viewMatrix, float[] projectionMatrix) { }
		@Override public boolean isLoaded() { return loaded; }
	}

	@Test
	public void frameUpdatesEveryObjectAndDrawsTheVisibleOnes() {
		// The hidden probe starts both invisible and still loading.
		Probe shown = new Probe(), hidden = new Probe();
		hidden.visible = false;
		hidden.loaded = false;
		scene.addDrawable(shown);
		scene.addDrawable(hidden);

		// Nothing runs while an object is still loading
		host.drawFrame();
		// While the hidden probe is loading, even the loaded, visible probe gets no update and no
		// draw.
		assertEquals(0, shown.updates + shown.draws);

		hidden.loaded = true;
		// The first cloud's drift position before the frame, to compare with after it.
		float cloudX = DriftGroup.positionFor("Clouds", scene, 0).x;
		host.drawFrame();
		assertEquals(1, shown.updates);
		// Every object is updated, including the invisible one. Only the drawing depends on
		// visibility.
		assertEquals(1, hidden.updates);
		assertEquals(1, shown.draws);
		assertEquals(0, hidden.draws);
		assertTrue("the clouds drift", DriftGroup.positionFor("Clouds", scene, 0).x > cloudX);
	}
}

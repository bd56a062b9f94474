/*
 * Drives the engine that FamiliarsService creates through WallpaperHost. The host calls the
 * surface-holder callbacks, visibility changes and touches itself, and runs the GL thread's queued
 * events and the renderer's calls on the test thread. Each test starts a 480x800 visible wallpaper
 * and then checks one behaviour from the outside: where the camera sits, whether a tap starts an
 * activity, how many quads a frame draws, how many textures are deleted, how long a frame waits,
 * or which state the schedule picks. Preferences go to the app's default SharedPreferences and
 * reach the renderer as queued GL events, which the next drawFrame or setVisible runs. SunTracker
 * and the default time zone are shared across tests, so tearDown puts both back.
 */
package com.quatevo.leengl.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.quatevo.leengl.util.SunTracker;
import com.quatevo.wallpaper.familiars.lite.FamiliarsService;
import com.quatevo.wallpaper.familiars.lite.FamiliarsSettings;
import com.quatevo.wallpaper.familiars.lite.state.State;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.ZoneOffset;
import java.util.TimeZone;

/** The wallpaper's engine as FamiliarsService gives it, with the host playing Android and the GL thread. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperHost.ShadowEngine.class, WallpaperHost.GLCount.class})
public class WallpaperEngineTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	// The GPS test replaces the default zone, so the zone in force at construction is kept here to
	// be restored.
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		// SunTracker is static, so a tracker left running would carry into the next test.
		SunTracker.stop();
		TimeZone.setDefault(zone);
	}

	private static WallpaperHost start() {
		return WallpaperHost.start(FamiliarsService.class, 480, 800);
	}

	// Drawing a frame first runs any queued events, so offsets and preference changes are applied
	// before cameraPos is read.
	private static float camera(WallpaperHost host) {
		host.drawFrame();
		return host.renderer().cameraPos;
	}

	@Test
	public void framesAreDrawnAndScrollMovesTheCamera() {
		WallpaperHost host = start();
		assertTrue(host.drawFrame() > 0);
		assertEquals(0.0f, camera(host), 1e-4f);

		// Auto: paging offsets from the launcher scroll
		host.engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
		assertEquals(-2.25f, camera(host), 1e-4f);

		// Custom: offsets are ignored; a leftward drag of half the screen scrolls an eighth of
		// the way over five virtual screens, and ending on the direct button is no tap on it
		prefs.edit().putString("scrolling_mode", "custom").commit();
		host.setVisible(false);
		host.setVisible(true);
		// An offset of 1.0 would move the camera in auto mode, but the expected value below
		// depends only on the drag.
		host.engine.onOffsetsChanged(1.0f, 0, 0.25f, 0, 0, 0);
		// The drag is half the display's width, which is read from the display metrics and not
		// from the 480 px surface.
		float width = app.getResources().getDisplayMetrics().widthPixels;
		// The drag starts half a screen to the right and ends on the button's spot at (430, 50),
		// so a drag ending on the button is tested.
		host.touch(MotionEvent.ACTION_DOWN, 430 + width / 2, 50);
		host.touch(MotionEvent.ACTION_MOVE, 430, 50);
		host.touch(MotionEvent.ACTION_UP, 430, 50);
		// 0.375 × 9 − 4.5 gives −1.125.
		assertEquals(0.375f * 9 - 4.5f, camera(host), 1e-4f);
		// Because the drag ended on the button without a tap, no settings activity was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// A press and release on one spot, then a frame so that the tap is handled. Returns the
	// activity that was started, or null.
	private static Intent tap(WallpaperHost host, float x, float y) {
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.touch(MotionEvent.ACTION_UP, x, y);
		host.drawFrame();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void tapOnTheDirectButtonOpensTheSettings() {
		WallpaperHost host = start();
		host.engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
		host.drawFrame();
		// The middle of the screen holds no button.
		assertNull(tap(host, 240, 400));
		// The button's middle, top right on the 480x800 screen, wherever the camera is
		Intent settings = tap(host, 430, 50);
		assertEquals(FamiliarsSettings.class.getName(), settings.getComponent().getClassName());
	}

	@Test
	public void tapWhereNoButtonIsDrawnOpensNothing() {
		// The preference is written before the wallpaper starts, so the engine is built without
		// the button.
		prefs.edit().putBoolean("show_direct_button", false).commit();
		WallpaperHost host = start();
		host.drawFrame();
		assertNull(tap(host, 240, 400));
	}

	@Test
	public void hiddenStopsDrawingAndVisibleResumes() {
		WallpaperHost host = start();
		host.setVisible(false);
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, host.engine.surfaceView.getRenderMode());
		// While hidden, a frame draws no quads at all.
		assertEquals(0, host.drawFrame());

		host.setVisible(true);
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, host.engine.surfaceView.getRenderMode());
		assertTrue(host.drawFrame() > 0);
	}

	@Test
	public void surfaceDestroyedReleasesTheGlResources() throws InterruptedException {
		WallpaperHost host = start();
		host.drawFrame();
		// The GLCount counters are static and grow across tests, so only the increase after this
		// baseline is checked.
		int deleted = WallpaperHost.GLCount.texturesDeleted;
		long startTime = System.nanoTime();
		// surfaceDestroyed waits on the GL thread, so the host runs GL events on a second thread
		// until the callbacks return.
		host.destroySurface();
		// 2,000,000,000 ns is two seconds.
		assertTrue("the release was signalled, not waited out", System.nanoTime() - startTime < 2000000000L);
		assertTrue(WallpaperHost.GLCount.texturesDeleted > deleted);
		assertFalse(host.renderer().isGlReady());
		assertEquals(0, host.drawFrame());
		host.destroy();
	}

	@Test
	public void rotationRebuildsTheScene() {
		WallpaperHost host = start();
		host.drawFrame();
		Object portraitLayer = ReflectionHelpers.getField(host.renderer(), "scrollLayer");
		// A surface change to the same size keeps the layer built earlier.
		host.changeSurface(480, 800);
		assertSame(portraitLayer, ReflectionHelpers.getField(host.renderer(), "scrollLayer"));

		int deleted = WallpaperHost.GLCount.texturesDeleted;
		// Swapping width and height counts as a rotation: the scroll layer is rebuilt and the old
		// textures are deleted.
		host.changeSurface(800, 480);
		assertNotSame(portraitLayer, ReflectionHelpers.getField(host.renderer(), "scrollLayer"));
		assertTrue(WallpaperHost.GLCount.texturesDeleted > deleted);
		assertTrue(host.drawFrame() > 0);
	}

	@Test
	public void fpsLimitPacesTheFrames() {
		WallpaperHost host = start();
		long startTime = SystemClock.uptimeMillis();
		host.drawFrame();
		// With no limit set, drawing a frame takes no time on the test clock.
		assertEquals(0, SystemClock.uptimeMillis() - startTime);

		// A preference change reaches the renderer through the GL thread
		prefs.edit().putBoolean("limit_fps", true).putInt("fps", 20).commit();
		startTime = SystemClock.uptimeMillis();
		host.drawFrame();
		// At 20 fps each frame gets 1000 / 20 = 50 ms, which the renderer waits out on the test
		// clock.
		assertEquals(50, SystemClock.uptimeMillis() - startTime);
	}

	private static Location equator(int longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(0);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** On the equator, by its solar clock: sunrise and sunset near six, civil twilight some twenty minutes. */
	private static void assertEquatorSunTimes() {
		long hour = 3600000L, minute = 60000L;
		long sunrise = SunTracker.getSunrise().getMillis(), sunset = SunTracker.getSunset().getMillis();
		// Each sun time is allowed half an hour of tolerance, and each twilight length five
		// minutes.
		assertEquals(6 * hour, sunrise, hour / 2);
		assertEquals(18 * hour, sunset, hour / 2);
		assertEquals(22 * minute, sunrise - SunTracker.getDawn().getMillis(), 5 * minute);
		assertEquals(22 * minute, SunTracker.getDusk().getMillis() - sunset, 5 * minute);
	}

	@Test
	public void gpsModeWaitsForALocationThenFollowsIt() {
		// where it is midnight now by the sun, whose solar clock the phone keeps
		int longitude = (int) ((540 - System.currentTimeMillis() / 60000 % 1440 / 4) % 360) - 180;
		// 240 seconds per degree sets the phone's clock to local solar time. For example, −180
		// gives −43,200 s, which is −12 h.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(longitude * 240)));
		prefs.edit().putString("day_time_mode", "gps").commit();
		WallpaperHost host = start();
		host.drawFrame();
		assertTrue(SunTracker.isRunning());
		assertFalse(SunTracker.hasLocation());
		// Before any location arrives, the state is stand.
		assertEquals(State.stand, StateController.getCurrent());

		// Hidden, the tracker does not follow the location; visible again, it takes it up
		host.setVisible(false);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(equator(longitude));
		// Idling the main looper delivers the simulated location to its listeners.
		shadowOf(Looper.getMainLooper()).idle();
		// The tracker does not pick up the location while the wallpaper is hidden.
		assertFalse(SunTracker.hasLocation());
		host.setVisible(true);
		assertTrue(SunTracker.hasLocation());
		assertEquatorSunTimes();
		// the schedule comes from the sun times there: night
		assertEquals(State.jump, StateController.getCurrent());
	}
}

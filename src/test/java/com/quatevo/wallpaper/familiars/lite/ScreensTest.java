/*
 * Drives the app's activities under Robolectric and checks the intents they start or return and
 * the preferences they store. The main activity shows its name and thumbnail and opens the live
 * wallpaper preview. The shortcut activity answers a create-shortcut request with a result and
 * finishes, and launching the shortcut it made opens the wallpaper chooser. The settings screen
 * keeps at most one familiar checked, asks for coarse location when GPS day mode is chosen, stores
 * int list choices as ints, and opens the full-version link from its button's tag. Started
 * activities are read in order from the application's shadow.
 */
package com.quatevo.wallpaper.familiars.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevo.leengl.preferences.ImageCheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Each test runs in its own Robolectric application, so activities started by one test are not
 * seen by another.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The five familiar keys, each checked against the single familiar that should be on.
	 */
	private static final String[] FAMILIARS = { "familiar_cloud", "familiar_red", "familiar_green", "familiar_spotty", "familiar_blue" };

	/**
	 * The shadow's next started activity is null once every started activity has been read.
	 */
	private ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	@Test
	public void mainActivityShowsTheWallpaperAndOpensItsPreview() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Familiars Lite", ((TextView) activity.findViewById(R.id.appName)).getText().toString());
		ImageView thumbnail = activity.findViewById(R.id.thumbnail);
		assertEquals(R.drawable.familiars_thumb, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

		// The button starts the live wallpaper change action, naming FamiliarsService as the
		// component.
		activity.findViewById(R.id.setWallpaper).performClick();
		Intent started = app().getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
		assertEquals(new ComponentName(activity, FamiliarsService.class),
				started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void shortcutActivityAnswersCreateShortcutAndTheShortcutOpensTheChooser() {
		ShortcutActivity asked = Robolectric.buildActivity(ShortcutActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		// Asked with ACTION_CREATE_SHORTCUT, the activity returns RESULT_OK with the shortcut's
		// intent, name and icon, and finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(asked).getResultCode());
		Intent result = shadowOf(asked).getResultIntent();
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(new ComponentName(asked, ShortcutActivity.class), shortcut.getComponent());
		assertEquals("Familiars Lite", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(asked.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		assertTrue(asked.isFinishing());
		// Answering the request starts no activity.
		assertNull(app().getNextStartedActivity());

		// The shortcut's intent names ShortcutActivity without the create action, so the shortcut
		// opens the chooser instead.
		ShortcutActivity launched = Robolectric.buildActivity(ShortcutActivity.class, shortcut).setup().get();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, app().getNextStartedActivity().getAction());
		assertTrue(launched.isFinishing());
	}

	@Test
	public void settingsKeepOneFamiliarCheckedAndUncheckingLeavesNone() {
		FamiliarsSettings activity = Robolectric.setupActivity(FamiliarsSettings.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		((ImageCheckBoxPreference) activity.findPreference("familiar_spotty")).setChecked(true);
		for (String key : FAMILIARS) {
			assertEquals(key, key.equals("familiar_spotty"), prefs.getBoolean(key, false));
			assertEquals(key, key.equals("familiar_spotty"), ((ImageCheckBoxPreference) activity.findPreference(key)).isChecked());
		}

		((ImageCheckBoxPreference) activity.findPreference("familiar_spotty")).setChecked(false);
		for (String key : FAMILIARS) {
			// Reading with a default of true, a false result means false is actually stored for
			// every familiar.
			assertFalse(key, prefs.getBoolean(key, true));
		}
	}

	@Test
	public void settingsStoreEachValueWithTheTypeTheWallpaperReads() {
		FamiliarsSettings activity = Robolectric.setupActivity(FamiliarsSettings.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Choosing the "gps" day mode asks for the location
		((ListPreference) activity.findPreference("day_time_mode")).setValue("gps");
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		// A choice in an int list is stored as an int, and shown again on the next opening
		((ListPreference) activity.findPreference("virt_screens")).setValue("3");
		// The choice "3" is stored as the int 3, not as a string.
		assertEquals(3, prefs.getInt("virt_screens", -1));
		FamiliarsSettings reopened = Robolectric.setupActivity(FamiliarsSettings.class);
		// A freshly opened screen shows the stored int as its list value "3".
		assertEquals("3", ((ListPreference) reopened.findPreference("virt_screens")).getValue());
	}

	@Test
	public void fullVersionButtonStartsItsTaggedActionAndAnUntaggedButtonNothing() {
		FamiliarsSettings activity = Robolectric.setupActivity(FamiliarsSettings.class);
		Button button = activity.findViewById(R.id.getFullVer);
		button.performClick();
		Intent started = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The view intent's data is the button's tag, and it is started in a new task.
		assertEquals(button.getTag(), started.getDataString());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// With no tag, a click starts nothing.
		button.setTag(null);
		button.performClick();
		assertNull(app().getNextStartedActivity());
	}
}

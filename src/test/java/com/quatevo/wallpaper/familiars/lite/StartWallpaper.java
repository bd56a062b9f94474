/*
 * Runs the familiars wallpaper end to end under Robolectric: it writes the preferences the scene
 * reads and starts the service through WallpaperHost at 480 by 800. It then reaches the scene's
 * objects by reflection and prints their textures. Before each frame it advances the shadow clock,
 * and after each it prints what was drawn and each familiar's motion. Last it hides, shows and
 * tears down the surface and then the engine.
 */
package com.quatevo.wallpaper.familiars.lite;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quatevo.leengl.wallpaper.GameObject;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.WallpaperHost;
import com.quatevo.wallpaper.familiars.lite.layers.FamiliarActor;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Starts the wallpaper as a phone would, with Robolectric as the host: the service gives its engine,
 * the engine gets its surface, the host plays the GL thread; it prints the textures each object loaded,
 * then what each frame drew.
 * Run: mvn -q test -Dtest=StartWallpaper [-Dfamiliar=red] [-Dday_time_mode=night] [-Dscrolling_mode=custom] [-Dframes=3]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WallpaperHost.ShadowEngine.class, WallpaperHost.GLCount.class})
public class StartWallpaper {

	@Test
	public void run() throws InterruptedException {
		// All puts go through this one editor and are written by the commit chained onto the
		// scrolling_mode put, so they are stored before the host starts the service.
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		String familiar = System.getProperty("familiar", "cloud");
		// Exactly one flag ends up true; for example, -Dfamiliar=red sets familiar_red and clears
		// the other four, while a name outside these five leaves all five false.
		for (String name : new String[] {"cloud", "red", "green", "spotty", "blue"}) {
			prefs.putBoolean("familiar_" + name, name.equals(familiar));
		}
		prefs.putString("day_time_mode", System.getProperty("day_time_mode", "day"));
		prefs.putString("scrolling_mode", System.getProperty("scrolling_mode", "auto")).commit();

		WallpaperHost host = WallpaperHost.start(FamiliarsService.class, 480, 800);
		// The renderer's data field and the scene's objects field are private and read by
		// reflection, so renaming either breaks this run; the same objects iterable is walked
		// again on every frame below.
		FamiliarsScene scene = ReflectionHelpers.getField(host.renderer(), "data");
		Iterable<GameObject> objects = ReflectionHelpers.getField(scene, "objects");
		for (GameObject object : objects) {
			System.out.println("loaded " + object.getName() + " " + texturePaths(object));
		}
		// Integer.getInteger reads the frames system property and defaults to 3; zero or a
		// negative count skips the frame loop.
		int frames = Integer.getInteger("frames", 3);
		for (int frame = 1; frame <= frames; frame++) {
			// a frame's time passes on the clock that the scene reads, as on a phone
			ShadowSystemClock.advanceBy(Duration.ofMillis(33));
			System.out.println("frame " + frame + ": " + host.drawFrame() + " quads, day phase "
					+ StateController.getCurrent().getClass().getSimpleName());
			StringBuilder drawn = new StringBuilder("  drawn far to near:");
			for (GameObject object : objects) {
				if (object.visible) drawn.append(' ').append(object.getName());
				if (object instanceof FamiliarActor) {
					FamiliarActor actor = (FamiliarActor) object;
					System.out.println("  " + actor.getName() + " " + actor.getStateMachine().getCurrentState().getClass().getSimpleName()
							+ " at " + actor.getStateMachine().getLastTarget().x + ", " + actor.getStateMachine().getLastTarget().y);
				}
			}
			System.out.println(drawn);
		}
		// One draw while hidden and one after showing again print the quad count for both
		// visibility states before teardown.
		host.setVisible(false);
		System.out.println("hidden: " + host.drawFrame() + " quads");
		host.setVisible(true);
		System.out.println("shown: " + host.drawFrame() + " quads");
		host.destroySurface();
		System.out.println("surface destroyed: " + WallpaperHost.GLCount.texturesDeleted + " textures released");
		host.destroy();
	}

	// Gathers the texture paths of every sprite on the object's layer, keeping first-seen order
	// and dropping duplicates through the LinkedHashSet; sprites that report null add nothing.
	// Each scene object must be a Layer, because the cast throws ClassCastException otherwise.
	private static Set<String> texturePaths(GameObject object) {
		Set<String> paths = new LinkedHashSet<String>();
		Layer layer = (Layer) object;
		for (int i = 0; i < layer.spriteCount(); i++) {
			String[] loaded = layer.findSprite(layer.spriteIdAt(i)).getTexturePaths();
			if (loaded != null) paths.addAll(Arrays.asList(loaded));
		}
		return paths;
	}
}

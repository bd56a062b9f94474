/*
 * Wallpaper service that gives the engine a Familiars renderer and turns the stored scrolling
 * preference into a scroll mode.
 */
package com.quatevo.wallpaper.familiars.lite;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.LeenService;
import com.quatevo.leengl.wallpaper.ScrollMode;

public class FamiliarsService extends LeenService {

    @Override
    public LeenRenderer createRenderer() {
        // Each call builds a new renderer, with this service as its context.
        return new FamiliarsRenderer(this);
    }
    
    @Override
    public ScrollMode getScrollMode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "builtin" gives Launcher and "custom" gives Custom. Any other value, including the
        // default "auto" when the key is unset, gives Auto.
        String scrollMode = prefs.getString("scrolling_mode", "auto");
        if (scrollMode.equals("builtin"))
            return ScrollMode.Launcher;
        if (scrollMode.equals("custom"))
            return ScrollMode.Custom;
        return ScrollMode.Auto;
    }

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

package com.quatevo.leengl.wallpaper;

import android.service.wallpaper.WallpaperService;

import com.quatevo.leengl.util.SunTracker;

/**
 * Wallpaper service whose engines draw with the renderer its subclass creates.
 */
public abstract class LeenService extends WallpaperService {

	/** Create the renderer for a new engine */
	public abstract LeenRenderer createRenderer();
	
	/** The scrolling mode chosen in the preferences */
	public abstract ScrollMode getScrollMode();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The sun tracker is static and has no context of its own
		SunTracker.setContext(this);
	}
	
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}
}

package com.quatevo.leengl.input;

/** Hears the wallpaper become visible or hidden */
public interface VisibilityListener {
	void onVisibilityChanged(boolean visible);
}

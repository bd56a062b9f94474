package com.quatevo.wallpaper.utils;

import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;

/**
 * The layer NativeGL draws after the scene. It holds no sprites of its own.
 */
public class SO1 extends Layer {

	public SO1(LeenSurfaceView surfaceView, int program) {
		super(program);
	}

	@Override
	public void update(long time, boolean stateChanged) {
	}

	@Override
	public void reload(String key, boolean rebuilding) {
	}

	@Override
	public String getName() {
		return "SO1";
	}
}

package com.quatevo.wallpaper.utils;

import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;

/**
 * Stand-in for the native renderer's particle layer, which the project does not have: the layer
 * NativeGL draws after the scene. It holds no sprites of its own and draws nothing.
 */
public class ParticleLayer extends Layer {

	public ParticleLayer(LeenSurfaceView surfaceView, int program) {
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
		return "ParticleLayer";
	}
}

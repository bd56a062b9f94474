package com.quatevo.leengl.wallpaper;

/**
 * Queued on the GL thread when the surface is destroyed: releases the renderer's GL resources,
 * then lets the engine, which waits for it, go on.
 */
class ContextReleaser implements Runnable {
	
	private final WallpaperEngine engine;
	
	ContextReleaser(WallpaperEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public void run() {
		engine.surfaceView.renderer.release();
		engine.signalRelease();
	}
}

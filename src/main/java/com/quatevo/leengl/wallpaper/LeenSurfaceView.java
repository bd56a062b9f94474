package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * GLSurfaceView that draws on the wallpaper engine's surface. Its GL thread runs the renderer,
 * and with it the scene building and texture loads, and every queued event.
 */
public class LeenSurfaceView extends GLSurfaceView {
	
	// The engine whose surface we draw on
	private final WallpaperEngine engine;
	
	// The renderer, once set
	LeenRenderer renderer = null;
	
	public LeenSurfaceView(WallpaperEngine engine, Context context) {
		// The parent registers its holder callback while engine is still unset, so on its own
		// holder; it is registered again on the engine's holder, the one that is drawn on.
		super(context);
		this.engine = engine;
		engine.getSurfaceHolder().addCallback(this);
	}
	
	@Override
	public SurfaceHolder getHolder() {
		// engine is null only while the parent constructor runs
		if (engine == null) return super.getHolder();
		return engine.getSurfaceHolder();
	}
	
	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
		this.renderer = (LeenRenderer) renderer;
	}
	
	public boolean getRendererSet() {
		return renderer != null;
	}
	
	/**
	 * Stop the GL thread, as when a view is detached from its window.
	 */
	public void destroy() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Tell the renderer, on the GL thread, that the wallpaper is visible, so that it runs again
	 * before drawing resumes.
	 */
	public void prepareResume() {
		queueVisibility(true);
	}
	
	public void resumeDrawing() {
		onResume();
	}
	
	public void pauseDrawing() {
		queueVisibility(false);
		onPause();
	}
	
	private void queueVisibility(final boolean visible) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.getScroller().onVisibilityChanged(visible);
			}
		});
	}
}

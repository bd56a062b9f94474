package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.quatevo.leengl.input.OffsetListener;
import com.quatevo.leengl.input.ScrollController;
import com.quatevo.leengl.input.TouchListener;
import com.quatevo.leengl.input.VisibilityListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base renderer of a wallpaper engine: holds the camera, matrices and viewport, limits the frame
 * rate, and applies the preferences once the surface exists, again whenever they change, and
 * when the wallpaper is shown again.
 */
public abstract class LeenRenderer implements GLSurfaceView.Renderer, OffsetListener, TouchListener, VisibilityListener {
	
	/** Camera view matrix, filled by setCameraPos */
	protected float[] viewMatrix = new float[16];
	
	/** Perspective projection matrix */
	protected float[] projectionMatrix = new float[16];
	
	/** x, y, width and height of the surface; null until the surface has a size */
	protected int[] viewport = null;
	
	/** Camera x position */
	protected float cameraPos = 0.0f;
	
	/** True when drawing the wallpaper chooser's preview */
	protected boolean preview = false;
	
	/** Set by a new GL context: the next settings change reloads everything */
	protected boolean reloadPending = false;
	
	private final Context context;
	
	private LeenSurfaceView surfaceView = null;
	
	private ScrollController scroller = null;
	
	// A GL context exists and the resources are not released
	private volatile boolean glReady = false;
	
	// The wallpaper is visible
	private volatile boolean running = true;
	
	private boolean fpsLimited = false;
	
	private int targetFps = 30;
	
	// A preference change is applied on the GL thread. Held here, since the preferences hold
	// their listeners weakly.
	private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = 
			new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			surfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					onSettingsChanged(false);
				}
			});
		}
	};
	
	public LeenRenderer(Context context) {
		this.context = context;
		PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(prefsListener);
	}
	
	/** Apply the preferences; reload forces every resource to be reloaded */
	public abstract void onSettingsChanged(boolean reload);
	
	/** Move the camera to x = pos */
	public abstract void setCameraPos(float pos);
	
	/** Called on the GL thread when the wallpaper becomes visible */
	protected abstract void onGlResume();
	
	/** Called on the GL thread when the wallpaper is hidden */
	protected abstract void onGlPause();
	
	/** Scale to use when checking for screen taps */
	protected abstract float getTapScale();
	
	/** Maximum distance where a screen tap is valid */
	protected abstract float getTapRange();
	
	public Context getContext() {
		return context;
	}
	
	public LeenSurfaceView getSurfaceView() {
		return surfaceView;
	}
	
	void setSurfaceView(LeenSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}
	
	public ScrollController getScroller() {
		return scroller;
	}
	
	void setScrollController(ScrollController scroller) {
		this.scroller = scroller;
	}
	
	public boolean isGlReady() {
		return glReady;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void requestRedraw() {
		surfaceView.requestRender();
	}
	
	public void setFpsLimited(boolean limited) {
		fpsLimited = limited;
	}
	
	public void setTargetFps(int fps) {
		targetFps = fps;
	}
	
	/**
	 * Called with a frame's start and end times. With the FPS limit on, sleeps out the rest of
	 * the frame's share of a second.
	 */
	protected void recordFrameTime(long startTime, long endTime) {
		if (!fpsLimited) return;
		long remaining = 1000L / targetFps - (endTime - startTime);
		if (remaining > 0) SystemClock.sleep(remaining);
	}
	
	@Override
	public void onOffsetChanged(float position) {
		requestRedraw();
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		running = visible;
		if (visible) {
			onGlResume();
			// Changes made while hidden were not applied
			onSettingsChanged(false);
		} else {
			onGlPause();
		}
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		glReady = true;
		// A new GL context needs every texture again
		reloadPending = true;
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewport = new int[] {0, 0, width, height};
		GLES20.glViewport(0, 0, width, height);
		
		final float ratio = (float) width / height;
		Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 200);
		setCameraPos(cameraPos);
		
		// The surface exists now, so the preferences can be applied
		onSettingsChanged(false);
	}
	
	/**
	 * Release the GL resources. Runs on the GL thread.
	 */
	public void release() {
		glReady = false;
		PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(prefsListener);
	}
}

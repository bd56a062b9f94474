package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A scene of game objects that a renderer builds, updates and draws on the GL thread.
 */
public abstract class SceneBase {

	/** Builds the scene's objects for the given surface. */
	protected abstract void initScene(LeenSurfaceView surfaceView, boolean forTablet);

	/** Applies the preferences; reloadAll forces every object to load its textures again. */
	protected abstract void applyPreferences(SharedPreferences prefs, boolean reloadAll);

	protected abstract void updateLayers(SharedPreferences prefs, boolean useLakeReflections, boolean reloadAll);

	protected abstract void addDrawable(GameObject gameObject);

	protected abstract boolean removeDrawable(GameObject gameObject);

	protected abstract GameObject findDrawable(String name);

	protected abstract void setMatrices(float[] viewMatrix, float[] projectionMatrix);

	protected abstract boolean isReady();

	/** Updates every object for the frame. */
	protected abstract void updateFrame();

	/** Updates and draws one frame; false when nothing was drawn. */
	public abstract boolean drawFrame();

	/** Releases the objects; a full release also frees what the next initScene would reuse. */
	protected abstract void releaseResources(boolean fullRelease);

	protected abstract int loadSingleTexShader(Context appContext);

	protected abstract int loadMultiTexShader(Context appContext);
}

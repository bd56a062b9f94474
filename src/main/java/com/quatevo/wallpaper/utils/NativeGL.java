package com.quatevo.wallpaper.utils;

import android.content.Context;
import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.wallpaper.familiars.lite.FamiliarsScene;

/**
 * Stand-in for the native renderer, which the project does not have: draws a frame of the scene and
 * then the given layer, with Java GL calls.
 */
public class NativeGL {

	/**
	 * Nothing needs setting up before a GL context exists: drawing is done in Java.
	 */
	public static void init(Context context, LeenRenderer renderer) {
	}

	public static void render(FamiliarsScene scene, ParticleLayer layer) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		scene.drawFrame();
		layer.draw();
	}
}

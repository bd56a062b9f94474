package com.quatevo.leengl.wallpaper;

import android.opengl.Matrix;
import android.util.Pair;

/**
 * A textured quad of a layer. It keeps its own model transform, which the layer applies on top
 * of the sprite's place in the layer.
 */
public abstract class Sprite extends TextureUnitBinder {

	private final float width;
	private final float height;

	private boolean visible = true;

	// The sprite's own model transform
	protected final float[] transform = new float[16];

	public Sprite(LeenSurfaceView surfaceView, float width, float height) {
		super(surfaceView, width, height);
		this.width = width;
		this.height = height;
		Matrix.setIdentityM(transform, 0);

		// One unit for each texture a sprite may hold: a familiar's torso holds six.
		setUniformNames("u_Tex1", "u_Tex2", "u_Tex3", "u_Tex4", "u_Tex5", "u_Tex6");
	}

	public Pair<Float, Float> getSize() {
		return new Pair<Float, Float>(width, height);
	}

	public void setShown(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}

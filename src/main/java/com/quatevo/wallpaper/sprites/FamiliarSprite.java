package com.quatevo.wallpaper.sprites;

import android.opengl.Matrix;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.Sprite;

/**
 * A sprite that can be moved, turned around a pivot and scaled. Its transform is the translation,
 * then the turn, then the scale.
 */
public class FamiliarSprite extends Sprite {

	private float tx, ty, tz;
	private float pivotX, pivotY, angle;
	private float sx = 1, sy = 1, sz = 1;

	public FamiliarSprite(LeenSurfaceView surfaceView, float width, float height) {
		super(surfaceView, width, height);
	}

	private void updateTransform() {
		Matrix.setIdentityM(transform, 0);
		Matrix.translateM(transform, 0, tx + pivotX, ty + pivotY, tz);
		Matrix.rotateM(transform, 0, angle, 0, 0, 1);
		Matrix.translateM(transform, 0, -pivotX, -pivotY, 0);
		Matrix.scaleM(transform, 0, sx, sy, sz);
	}

	/**
	 * Turns the sprite by angle degrees around the point (px, py) of the sprite.
	 */
	public void setRotation(float px, float py, float angle) {
		pivotX = px;
		pivotY = py;
		this.angle = angle;
		updateTransform();
	}

	public void setTranslation(float x, float y, float z) {
		tx = x;
		ty = y;
		tz = z;
		updateTransform();
	}

	public void setScale(float x, float y, float z) {
		sx = x;
		sy = y;
		sz = z;
		updateTransform();
	}
}

package com.quatevo.leengl.wallpaper;

/**
 * A sprite with no transform of its own.
 */
public class BasicSprite extends Sprite {

	public BasicSprite(LeenSurfaceView surfaceView, float width, float height) {
		super(surfaceView, width, height);
	}
}

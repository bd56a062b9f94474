/*
 * Draws two stacked tree sprites tinted by a shared color. Each frame, update copies the first
 * three values of StateController.getCurves into hueColor, and applyUniforms sends them as the
 * hueColor uniform. reload rebinds each sprite's color and alpha textures to units 0 and 1. draw
 * offsets the layer by a size-dependent amount before the base draw.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.familiars.lite.state.StateController;
import com.quatevo.wallpaper.sprites.FamiliarSprite;

/**
 * 中间绿色树层。
 */
public class MiddleBackgroundTree extends Layer {
	// 状态颜色块
	private float[] hueColor = new float[3];

	// 是否为big形态
	private boolean large;

	public MiddleBackgroundTree(LeenSurfaceView scene, int program, boolean isLarge) {
		super(program);
		int tot_tree = 2;
		large = isLarge;
		
		// Sprite edge is 28, or 32 for the large form.
		float f = 28;
		if (isLarge) f = 32;
		for (int i = 0; i < tot_tree; i++) {
			String k = Integer.toString(i + 1);
			// Sprite ids are "1" and "2"; each is placed on top of the sprite added before it.
			addSprite(scene, k, f, f);
			placeRelative(lastSpriteId(), Placement.TopOf, previousSpriteId());
		}
		setDepth(-30.001f);
	}

	@Override
	protected Sprite newSprite(LeenSurfaceView scene, float x, float y) {
		return new FamiliarSprite(scene, x, y);
	}

	@Override
	public void update(long nowMillis, boolean texturesChanged) {
		// getCurves must return at least three values, or arraycopy throws.
		System.arraycopy(StateController.getCurves(), 0, hueColor, 0, 3);
	}

	@Override
	protected void applyUniforms(String k) {
		setUniform3f("hueColor", hueColor[0], hueColor[1], hueColor[2]);
	}

	@Override
	public void reload(String id, boolean xSpritesChanged) {
		unloadTextures();

		for (int i = 0; i < spriteCount(); i++) {
			String k = spriteIdAt(i);
			// For id "2" this loads Background/middle_green_tree_p2.pkm with
			// Background/middle_green_tree_p2_alpha.pkm.
			setTextures(k, 
				"Background/middle_green_tree_p" + k + ".pkm", 
				"Background/middle_green_tree_p" + k + "_alpha.pkm");
			getLayer(k).setTextureUnit(0, 0);
			getLayer(k).setTextureUnit(1, 1);
		}
	}

	@Override
	public Sprite findSprite(String id) {
		return getLayer(id);
	}

	public FamiliarSprite getLayer(String id) {
		return (FamiliarSprite) super.findSprite(id);
	}

	@Override
	public void draw() {
		// glUseProgram is called only when another program is current.
		if (getCurrentProgram() != getProgram()) {
			GLES20.glUseProgram(getProgram());
		}
		float ox = -10f;
		float oy = 4f;
		
		if (large) {
			ox = -38f;
			oy = -2f;
		}
		
		setPosition(ox, oy);
		super.draw();
	}

	@Override
	public String getName() {
		return "MiddleBackgroundTree";
	}
}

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

	/**
	 * Adds two sprites with ids "1" and "2", each stacked on top of the one added before it. The
	 * large form uses 32-unit squares instead of 28.
	 */
	public MiddleBackgroundTree(LeenSurfaceView surfaceView, int program, boolean isLarge) {
		super(program);
		int treeCount = 2;
		large = isLarge;
		
		float size = 28;
		if (isLarge) size = 32;
		for (int i = 0; i < treeCount; i++) {
			String id = Integer.toString(i + 1);
			addSprite(surfaceView, id, size, size);
			placeRelative(lastSpriteId(), Placement.TopOf, previousSpriteId());
		}
		setDepth(-30.001f);
	}

	@Override
	protected Sprite newSprite(LeenSurfaceView surfaceView, float width, float height) {
		return new FamiliarSprite(surfaceView, width, height);
	}

	@Override
	public void update(long nowMillis, boolean stateChanged) {
		// Copies the first three colour values each frame so applyUniforms reads this layer's own
		// copy.
		System.arraycopy(StateController.getColor(), 0, hueColor, 0, 3);
	}

	@Override
	protected void applyUniforms(String id) {
		setUniform3f("hueColor", hueColor[0], hueColor[1], hueColor[2]);
	}

	@Override
	public void reload(String key, boolean rebuilding) {
		unloadTextures();

		// Texture files follow the sprite ids, so sprite "1" loads middle_green_tree_p1.pkm and
		// middle_green_tree_p1_alpha.pkm, bound to units 0 and 1.
		for (int i = 0; i < spriteCount(); i++) {
			String id = spriteIdAt(i);
			setTextures(id, 
				"Background/middle_green_tree_p" + id + ".pkm", 
				"Background/middle_green_tree_p" + id + "_alpha.pkm");
			getSprite(id).setTextureUnit(0, 0);
			getSprite(id).setTextureUnit(1, 1);
		}
	}

	@Override
	public Sprite findSprite(String id) {
		return getSprite(id);
	}

	public FamiliarSprite getSprite(String id) {
		return (FamiliarSprite) super.findSprite(id);
	}

	@Override
	public void draw() {
		// Switches programs only when another program is active.
		if (getCurrentProgram() != getProgram()) {
			GLES20.glUseProgram(getProgram());
		}
		float ox = -10f;
		float oy = 4f;
		
		// The large form shifts the trees further left and lower. The offset is reapplied on every
		// draw.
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

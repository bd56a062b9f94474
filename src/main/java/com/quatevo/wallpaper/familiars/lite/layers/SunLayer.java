/*
 * Draws a slowly turning sun sprite at a fixed spot, tinted by the shared curve color. update
 * records the frame time and copies the color. transformSprite then advances the rotation angle by
 * the time since the previous advance. reload shows the layer only while the state is stand.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.familiars.lite.state.State;
import com.quatevo.wallpaper.familiars.lite.state.StateController;
import com.quatevo.wallpaper.sprites.FamiliarSprite;

/**
 * 太阳层
 */
public class SunLayer extends Layer {

	private float[] hueColor = new float[3];

	private boolean large;

	/**
	 * Time of the latest update; advanceAngle measures rotation from lastTimeMillis up to this
	 * value.
	 */
	private long timeMillis;
	// 记录时间
	private long lastTimeMillis = 0;
	private float angle = 0;

	public SunLayer(LeenSurfaceView scene, int program, boolean isLarge) {
		super(program);

		large = isLarge;
		
		float f = 28;
		if (isLarge) f = 40;

		addSprite(scene, "sun", f, f);
		placeRelative(lastSpriteId(), Placement.RightOf, null);
		setDepth(-99f);

		setTextures("sun", 
			"Sky/Sun/sun" + ".pkm", 
			"Sky/Sun/sun" + "_alpha.pkm");
		getLayer("sun").setTextureUnit(0, 0);
		getLayer("sun").setTextureUnit(1, 1);
	}

	// 返回角度
	private float advanceAngle() {
		long delta = timeMillis - lastTimeMillis;
		// The angle drops by 0.0036 degrees per unit of time, one full turn per 100000 units.
		angle -= delta * (360f / 100000f);
		if (Math.abs(angle) >= 360f) {
			// Past a full turn the angle snaps to 0 instead of wrapping, so -359.9 minus 0.36
			// gives 0, not -0.26.
			angle = 0;
		}
		
		lastTimeMillis = timeMillis;
		return angle;
	}


	private Vector2 computeSunPosition() {
		float ox = 20;
		if (large) ox = 30;
		
		float oy = 55;

		return new Vector2(ox, oy);
	}
	
	@Override
	protected Sprite newSprite(LeenSurfaceView scene, float x, float y) {
		return new FamiliarSprite(scene, x, y);
	}

	@Override
	public void update(long nowMillis, boolean texturesChanged) {
		timeMillis = nowMillis;
		// getCurves must return at least three values, or arraycopy throws.
		System.arraycopy(StateController.getCurves(), 0, hueColor, 0, 3);
	}

	@Override
	protected void applyUniforms(String k) {
		setUniform3f("hueColor", hueColor[0], hueColor[1], hueColor[2]);
	}

	@Override
	public void reload(String id, boolean xSpritesChanged) {
		// Textures are set once in the constructor; reload only toggles visibility.
		visible = StateController.getCurrent().equals(State.stand);
	}

	@Override
	protected void transformSprite(String k) {
		getLayer(k).setRotation(0, 0, advanceAngle());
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
		// The position is fixed: (20, 55), or (30, 55) for the large form.
		Vector2 position = computeSunPosition();
		setPosition(position.x, position.y);
		super.draw();
	}

	@Override
	public String getName() {
		return "Sun";
	}
}

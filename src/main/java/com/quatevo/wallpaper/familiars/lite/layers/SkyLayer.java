/*
 * Draws the farthest sky as one sprite that blends between two sky textures chosen by the current
 * StateController state. The constructor registers a texture pair for every state, and reload
 * loads the pair named by StateController. While the current state is looping, applyUniforms feeds
 * its progress as transitionFactor. draw lifts the layer by 20, or 40 for the large form.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.familiars.lite.state.State;
import com.quatevo.wallpaper.familiars.lite.state.StateController;
import com.quatevo.wallpaper.sprites.FamiliarSprite;

/**
 * 背景天空层，最远景。
 */
public class SkyLayer extends Layer {

	// 阶段
	private int program;
	// 大图还是小图
	private boolean large;

	/**
	 * Creates a single "main" sprite, 220 units square, or 380 when isLarge is set.
	 */
	public SkyLayer(LeenSurfaceView scene, int program, int blendProgram, boolean isLarge) {
		// The base starts with program 0; the program passed in is applied once the sprite and
		// texture registrations exist.
		super(0);
		large = isLarge;
		this.program = program;

		float f = 220;
		if (isLarge) f = 380;
		
		addSprite(scene, "main", f, f);
		placeRelative(lastSpriteId(), Placement.RightOf, null);
		setDepth(-100f);

		// 所有状态贴图 
		StateController.registerTextures(State.sit, "Sky/far_sky_sunrise.pkm", "Sky/far_sky_day.pkm");
		StateController.registerTextures(State.fly, "Sky/far_sky_sunrise.pkm", "Sky/far_sky_day.pkm");
		// States share texture pairs two by two, and the pairs run sunrise to day, day to sunset,
		// sunset to night, night to sunrise.
		StateController.registerTextures(State.stand, "Sky/far_sky_day.pkm", "Sky/far_sky_sunset.pkm");
		StateController.registerTextures(State.walk, "Sky/far_sky_day.pkm", "Sky/far_sky_sunset.pkm");
		StateController.registerTextures(State.fall, "Sky/far_sky_sunset.pkm", "Sky/far_sky_night.pkm");
		StateController.registerTextures(State.land, "Sky/far_sky_sunset.pkm", "Sky/far_sky_night.pkm");
		StateController.registerTextures(State.jump, "Sky/far_sky_night.pkm", "Sky/far_sky_sunrise.pkm");
		StateController.registerTextures(State.run, "Sky/far_sky_night.pkm", "Sky/far_sky_sunrise.pkm");

		setProgram(program);
	}

	@Override
	protected Sprite newSprite(LeenSurfaceView scene, float x, float y) {
		return new FamiliarSprite(scene, x, y);
	}

	@Override
	public void update(long nowMillis, boolean texturesChanged) {
	}

	@Override
	protected void applyUniforms(String k) {
		State current = StateController.getCurrent();
		
		if (current.isLooping()) {
			// When the current state is not looping, the uniform keeps whatever value it last had.
			setUniform1f("transitionFactor", StateController.getProgress(0));
		}
	}

	@Override
	public void reload(String id, boolean xSpritesChanged) {
		unloadTextures();
		
		setTextures("main", StateController.getName(), StateController.getLabel());
		getLayer("main").setTextureUnit(0, 0);
		getLayer("main").setTextureUnit(1, 1);

		setProgram(program);
		// This runs after setProgram, so texture 1 always ends up disabled after a reload.
		getLayer("main").setLayerVisible(1, false);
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

		float ox = 0;
		float oy = 20;
		if (large) oy = 40;

		setPosition(ox, oy);
		super.draw();
	}

	@Override
	public String getName() {
		return "Sky";
	}
}

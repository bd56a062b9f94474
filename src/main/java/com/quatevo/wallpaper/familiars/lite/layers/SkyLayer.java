package com.quatevo.wallpaper.familiars.lite.layers;

import com.quatevo.leengl.wallpaper.Alignment;
import com.quatevo.leengl.wallpaper.Scene;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.leengl.wallpaper.SpriteLayer;
import com.quatevo.wallpaper.familiars.lite.behavior.state.Phase;
import com.quatevo.wallpaper.familiars.lite.state.StateController;
import com.quatevo.wallpaper.sprite.FamiliarSprite;

/**
 * 背景天空层，最远景。
 */
public class SkyLayer extends SpriteLayer {

	// 阶段
	private int phase;
	// 大图还是小图
	private boolean large;

	/**
	 * Creates a single "main" sprite, 220 units square, or 380 when scaleFactor is set.
	 */
	public SkyLayer(Scene scene, int phases, int factor, boolean scaleFactor) {
		super(0);
		large = scaleFactor;
		phase = phases;

		float f = 220;
		if (scaleFactor) f = 380;
		
		addSprite(scene, "main", f, f);
		align(lastSprite(), Alignment.RightOf, null);
		setDepth(-100f);

		// 所有状态贴图 
		StateController.registerTextures(Phase.sit, "Sky/far_sky_sunrise.pkm", "Sky/far_sky_day.pkm");
		// Each phase blends one sky into the next in the cycle sunrise, day, sunset, night and
		// back to sunrise. Phases are registered in pairs that share the same two skies.
		StateController.registerTextures(Phase.fly, "Sky/far_sky_sunrise.pkm", "Sky/far_sky_day.pkm");
		StateController.registerTextures(Phase.stand, "Sky/far_sky_day.pkm", "Sky/far_sky_sunset.pkm");
		StateController.registerTextures(Phase.walk, "Sky/far_sky_day.pkm", "Sky/far_sky_sunset.pkm");
		StateController.registerTextures(Phase.fall, "Sky/far_sky_sunset.pkm", "Sky/far_sky_night.pkm");
		StateController.registerTextures(Phase.land, "Sky/far_sky_sunset.pkm", "Sky/far_sky_night.pkm");
		StateController.registerTextures(Phase.jump, "Sky/far_sky_night.pkm", "Sky/far_sky_sunrise.pkm");
		StateController.registerTextures(Phase.run, "Sky/far_sky_night.pkm", "Sky/far_sky_sunrise.pkm");

		setPhase(phase);
	}

	@Override
	protected Sprite createSprite(Scene scene, float x, float y) {
		return new FamiliarSprite(scene, x, y);
	}

	@Override
	public void update(long nowMillis, boolean texturesChanged) {
	}

	@Override
	protected void applyUniforms(String k) {
		Phase current = StateController.getCurrent();
		
		// Only looping phases write transitionFactor. For other phases the uniform keeps whatever
		// value it was last given.
		if (current.isLooping()) {
			setUniform1f("transitionFactor", StateController.getProgress(0));
		}
	}

	@Override
	public void reloadTextures(String id, boolean xSpritesChanged) {
		releaseTextures();
		
		// Loads the two sky textures named by StateController for its current state.
		loadTextures("main", StateController.getName(), StateController.getLabel());
		getLayer("main").setTextureUnit(0, 0);
		getLayer("main").setTextureUnit(1, 1);

		setPhase(phase);
		// This runs after setPhase, so texture 1 always ends up disabled after a reload.
		getLayer("main").setTextureEnabled(1, false);
	}

	@Override
	public Sprite getSprite(String id) {
		return getLayer(id);
	}

	public FamiliarSprite getLayer(String id) {
		return (FamiliarSprite) super.getSprite(id);
	}

	@Override
	public void draw() {

		float ox = 0;
		float oy = 20;
		// The large sky sits twice as high: 40 instead of 20.
		if (large) oy = 40;

		setOffset(ox, oy);
		super.draw();
	}

	@Override
	public String getName() {
		return "Sky";
	}
}

package com.quatevo.wallpaper.familiars.lite.layers;

import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.util.DriftGroup;
import com.quatevo.leengl.wallpaper.BasicSprite;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.familiars.lite.FamiliarsScene;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

import java.lang.ref.WeakReference;

/*
 * Floating cloud instance with its own drift group, tinting and depth. Map:
 * <ul>
 *   <li>{@link #updateTint()} — mirrors root tint from {@link StateController}.</li>
 * </ul>
 */
public class CloudLayer extends Layer {

    /**
     * The scene is held weakly, and release() clears this reference. After that, get() returns
     * null.
     */
    private WeakReference sceneRef;
    private String groupName;
    private int cloudIndex;
    private float[] tint = new float[3];
    private float opacity = 1.0f;

    public CloudLayer(LeenSurfaceView surfaceView, FamiliarsScene scene,
            int program, boolean isWide, int index, String group) {
        super(program);

        sceneRef = new WeakReference(scene);
        cloudIndex = index;
        groupName = group;
        // Wide screens use a 53-unit square and narrow ones a 32-unit one.
        float size = isWide ? 53.0f : 32.0f;
        String namePrefix = "Sky/Clouds/cloud" + index;
        addSprite(surfaceView, "cloud", size, size);
        placeRelative(lastSpriteId(), Placement.RightOf, null);
        setTextures(lastSpriteId(), namePrefix + ".pkm", namePrefix + "_alpha.pkm");
        // The two textures set above go to units 0 and 1, in the order they were passed.
        this.getSprite(this.lastSpriteId()).setTextureUnit(0, 0);
        this.getSprite(this.lastSpriteId()).setTextureUnit(1, 1);
        // Each cloud index gets its own depth just past -75. Index 1 gives -75.01 and index 3
        // gives -75.03, so clouds with different indices never share a depth.
        this.setDepth(-75.0f - index / 100.0f);
    }

    private void updateTint() {
        System.arraycopy(StateController.getCurves(), 0, tint, 0, 3);
    }

    @Override
    protected Sprite newSprite(LeenSurfaceView textureQueue, float width, float height) {
        return new BasicSprite(textureQueue, width, height);
    }

    @Override
    public void update(long timeOffset, boolean forceCatchup) {
        // Nothing else writes opacity, so clouds are drawn fully opaque every frame.
        opacity=1.0f;
        updateTint();
    }

    @Override
    protected void applyUniforms(String id) {
        setUniform1f("opacity", opacity);

        setUniform3f("hueColor", tint[0], tint[1], tint[2]);
    }

    @Override
    public void reload(String alreadyRreloadedKey, boolean rebuilding) {
    }

    @Override
    public Sprite findSprite(String layerId) {
        return this.getSprite(layerId);
    }

    public BasicSprite getSprite(String id) {
        return (BasicSprite) super.findSprite(id);
    }

    @Override
    public void draw() {
        // The position is looked up on every draw from the group name and this cloud's frame. This
        // must not run after release(), which leaves the reference empty.
        Vector2 offset = DriftGroup.positionFor(groupName, (SceneBase) sceneRef.get(), frameIndex());
        setPosition(offset.x, offset.y);

        super.draw();
    }

    @Override
    public void release() {
        if (sceneRef != null) {
        	sceneRef.clear();
        }
        super.release();
    }

    @Override
	public String getName() {
		return "Cloud"+cloudIndex;
	}

    /**
     * Cloud indices start at 1 and frames start at 0, so "Cloud1" uses frame 0.
     */
    protected int frameIndex() {
        return cloudIndex - 1;
    }

}

/*
 * Builds a fixed foreground of five equal square tiles at depth -5. Tiles 1 to 4 form a row, each
 * right of the previous one, and tile 5 is stacked on top of tile 4. Each update copies the
 * current tint from StateController, and applyUniforms sends it with full opacity. reload swaps
 * all five textures for the given key, and draw offsets the whole group by screen width class.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.sprites.FamiliarSprite;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

/*
 * Foreground quad stack with seasonal textures. Map:
 * <ul>
 *   <li>{@link #updateTint()} — applies root tint from {@link StateController}.</li>
 *   <li>{@link #createSprite(LeenSurfaceView, float, float)} — produces {@link FamiliarSprite} layers.</li>
 * </ul>
 */
public class ForegroundLayer extends Layer {

    private float[] tint = new float[3];
    private boolean wide;

    public ForegroundLayer(LeenSurfaceView textureQueue, int renderOrder, boolean isWide) {
        super(renderOrder);
        wide = isWide;
        float tileSize = wide ? 5.8f : 3.8f;
        // The counter is incremented inside the body, so the ids run "1" to "4", not "0" to "3".
        for (int i = 0; i < 4; ) {
            String str = Integer.toString(++i);
            addSprite(textureQueue, str, tileSize, tileSize);
            placeRelative(lastSpriteId(), Placement.RightOf, previousSpriteId());
            setSpriteDepth(lastSpriteId(), -5.0f);
        }
        // previousSpriteId() here is tile 4, the last one the loop added.
        addSprite(textureQueue, "5", tileSize, tileSize);
        placeRelative(lastSpriteId(), Placement.TopOf, previousSpriteId());
        setSpriteDepth(lastSpriteId(), -5.0f);
    }

    private void updateTint() {
        System.arraycopy(StateController.getCurves(), 0, tint, 0, 3);
    }

    /**
     * newSprite delegates here, so a subclass can override this to change the tile sprite type.
     */
    protected FamiliarSprite createSprite(LeenSurfaceView textureQueue, float width, float height) {
        return new FamiliarSprite(textureQueue, width, height);
    }

    @Override
    protected Sprite newSprite(LeenSurfaceView textureQueue, float width, float height) {
        return createSprite(textureQueue, width, height);
    }

    @Override
    public void update(long timeOffset, boolean forceCatchup) {
        updateTint();
    }

    @Override
    protected void applyUniforms(String id) {
        setUniform1f("opacity", 1.0f);

        setUniform3f("hueColor", tint[0], tint[1], tint[2]);
    }

    @Override
    public void reload(String alreadyRreloadedKey, boolean rebuilding) {
        unloadTextures();
        // For key "spring", tile 3 loads Foreground/spring/p3.pkm and
        // Foreground/spring/p3_alpha.pkm.
        String texturePath = "Foreground/" + alreadyRreloadedKey + "/p";
        for (int i = 0; i < 5; ) {
            String str = Integer.toString(++i);
            setTextures(str, texturePath + str + ".pkm", texturePath + str + "_alpha.pkm");
            getSprite(str).setTextureUnit(0, 0);
            getSprite(str).setTextureUnit(1, 1);
        }
    }

    @Override
    public Sprite findSprite(String layerId) {
        return this.getSprite(layerId);
    }

    public FamiliarSprite getSprite(String id) {
        return (FamiliarSprite) super.findSprite(id);
    }

    @Override
    public void draw() {
        // Wide screens place the group at (0, 1), narrow ones at (-0.4, -0.2).
        float xOffset = wide ? 0 : -0.4f;
        float yOffset = wide ? 1 : -0.2f;
        setPosition(xOffset, yOffset);

        super.draw();
    }

    @Override
    public String getName() {
        return "Foreground";
    }
}

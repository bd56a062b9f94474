/*
 * Draws a row of four large tiles at depth -30, each placed right of the previous one. Each update
 * copies the phase tint from StateController. reload chooses the tile textures by season key. draw
 * binds this layer's GL program if another one is current, then places the row at a fixed offset
 * for the screen width class.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.sprites.FamiliarSprite;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

/*
 * Mid-distance background strip. Map:
 * <ul>
 *   <li>{@link #update(long, boolean)} — copies the current tint from {@link StateController}.</li>
 *   <li>{@link #newSprite(LeenSurfaceView, float, float)} — creates {@link FamiliarSprite} chunks.</li>
 * </ul>
 */
public class MiddleBackgroundLayer extends Layer {

    private float[] tint = new float[3];
    private boolean wide;

    public MiddleBackgroundLayer(LeenSurfaceView textureQueue, int renderOrder, boolean isWide) {
        super(renderOrder);
        wide = isWide;
        // Tiles are 32 units square on wide screens and 24 on narrow ones.
        float tileSize = wide ? 32 : 24;
        for (int i = 0; i < 4; ) {
        	String str=Integer.toString(++i);
        	addSprite(textureQueue, str, tileSize, tileSize);
            placeRelative(lastSpriteId(), Placement.RightOf, previousSpriteId());
            setSpriteDepth(lastSpriteId(), -30.0f);
        }
    }

    @Override
    protected Sprite newSprite(LeenSurfaceView textureQueue, float width, float height) {
        return new FamiliarSprite(textureQueue, width, height);
    }

    @Override
    public void update(long timeOffset, boolean forceCatchup) {
        System.arraycopy(StateController.getCurves(), 0, tint, 0, 3);
    }

    @Override
    protected void applyUniforms(String id) {
        setUniform3f("hueColor", tint[0], tint[1], tint[2]);
    }

    @Override
    public void reload(String alreadyRreloadedKey, boolean rebuilding) {
        unloadTextures();
        // Only "spring" and "summer" set a prefix; any other key leaves it empty, so tile "3"
        // loads "3.pkm" and "3_alpha.pkm".
        String texturePath = "";
        if (alreadyRreloadedKey
                .equals("spring") || alreadyRreloadedKey.equals("summer")) {
            texturePath = "Background/middle_green_p";
        }
        for (int i = 0; i < spriteCount(); ) {
            String str = spriteIdAt(i++);
            // With "summer", tile 2 loads Background/middle_green_p2.pkm and
            // Background/middle_green_p2_alpha.pkm.
            setTextures(str, texturePath + str + ".pkm", texturePath + (str) + "_alpha.pkm");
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
        // make sure this layer's program is the active one
        if (getCurrentProgram() != getProgram()) {
            GLES20.glUseProgram(getProgram());
        }

        // Wide screens place the row at (0, -12), narrow ones at (-7, -14).
        float xPos = wide ? 0 : -7;
        float yPos = wide ? -12 : -14;
        setPosition(xPos, yPos);
        super.draw();
    }

    @Override
    public String getName() {
        return "MiddleBackground";
    }
}

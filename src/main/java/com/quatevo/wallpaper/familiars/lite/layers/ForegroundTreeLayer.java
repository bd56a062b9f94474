/*
 * Draws two equal tree tiles, the second stacked on top of the first, at layer depth -5.001, just
 * off the -5 used by the other foreground sprites. Each update copies the phase tint from
 * StateController, and applyUniforms sends only hueColor, with no opacity uniform. reload ignores
 * its key and loads fixed tree textures named after each sprite id.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.sprites.FamiliarSprite;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

// Two stacked foreground tree quads tinted by the current phase.
public class ForegroundTreeLayer extends Layer {

    private float[] tint = new float[3];
    private boolean wide;

    public ForegroundTreeLayer(LeenSurfaceView textureQueue, int renderOrder, boolean isWide) {
        super(renderOrder);
        wide = isWide;
        float tileSize = wide ? 6.0f : 4.4f;
        // ++i in the body gives the ids "1" and "2".
        for (int i = 0; i < 2; ) {
            String str = Integer.toString(++i);
            addSprite(textureQueue, str, tileSize, tileSize);
            placeRelative(lastSpriteId(), Placement.TopOf, previousSpriteId());
        }

        setDepth(-5.001f);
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

        int i = 0;
        while (i < spriteCount()) {
            String m=spriteIdAt(i);
            // Sprite "2" loads Foreground/fore_tree_p2.pkm with its _alpha file; the reload key
            // plays no part.
            setTextures(m, "Foreground/fore_tree_p" + m + ".pkm", "Foreground/fore_tree_p"
                    + m + "_alpha.pkm");
            getSprite(m).setTextureUnit(0, 0);
            getSprite(m).setTextureUnit(1, 1);
            i++;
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

        // Wide screens place the tree at (6.8, -1.5), narrow ones at (4.6, 0).
        float xPos = wide ? 6.8f : 4.6f;
        float yPos = wide ? -1.5f : 0;
        setPosition(xPos, yPos);

        super.draw();
    }

    @Override
    public String getName() {
        return "ForegroundTree";
    }
}

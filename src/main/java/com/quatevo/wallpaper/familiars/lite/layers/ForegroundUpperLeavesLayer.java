/*
 * Base layer for canopy leaves that rotate one by one. It adds no sprites itself: a subclass adds
 * the sprites and fills the leaves table, which maps each sprite id to a LeafSway. Each update
 * copies the phase tint and advances every sway by the time since the previous update.
 * transformSprite then rotates each leaf by its sway's angle about a point half its height below
 * its origin. Until leaves is set, both steps do nothing.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.sprites.FamiliarSprite;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

import java.util.Hashtable;
import java.util.Iterator;

/*
 * Seasonal overlay of the upper canopy. Map:
 * <ul>
 *   <li>{@link #updateLeaves(long)} — feeds leaf sway instances.</li>
 *   <li>{@link #getSprite(String)} — typed accessor for per-leaf quads.</li>
 * </ul>
 */
public class ForegroundUpperLeavesLayer extends Layer {

    protected boolean wide;
    /**
     * Keyed by sprite id; a sprite with no entry is drawn unrotated.
     */
    protected Hashtable leaves;
    /**
     * Timestamp of the previous update. 0 means none yet, so the first advance is by 0 ms.
     */
    private long lastTime = 0l;
    private float[] tint = new float[3];
    public ForegroundUpperLeavesLayer(LeenSurfaceView textureQueue,
                                      int renderOrder, boolean isWide) {
        super(renderOrder);
        wide = isWide;
    }

    private void updateLeaves(long elapsedMillis) {
        if (leaves == null) {
            return;
        }
        if (lastTime == 0l) {
            lastTime = elapsedMillis;
        }
        // Updates at 1000 and 1016 advance each sway by 16 ms; every sway gets the same delta.
        long advanceMillis = elapsedMillis - lastTime;
        Iterator iter = leaves.values().iterator();
        while (iter.hasNext()) {
            LeafSway leafSway = (LeafSway) iter.next();
            leafSway.advance(advanceMillis);
        }
        lastTime = elapsedMillis;
    }

    @Override
    protected Sprite newSprite(LeenSurfaceView textureQueue, float width, float height) {
        return new FamiliarSprite(textureQueue, width, height);
    }

    @Override
    public void update(long timeOffset, boolean forceCatchup) {
        System.arraycopy(StateController.getCurves(), 0, tint, 0, 3);
        updateLeaves(timeOffset);
    }

    @Override
    protected void applyUniforms(String id) {
        setUniform3f("hueColor", tint[0], tint[1], tint[2]);
    }

    @Override
    public void reload(String alreadyRreloadedKey, boolean rebuilding) {
        unloadTextures();
        // For key "summer", sprite "4" loads Foreground/summer/upper_leaves_p4.pkm and its _alpha
        // file.
        String basePath = "Foreground/" + alreadyRreloadedKey + "/upper_leaves_p";
        for (int i = 0; i < spriteCount(); ) {
            String str = spriteIdAt(i++);
            setTextures(str, basePath + (str) + ".pkm", basePath
                    + (str) + "_alpha.pkm");
            getSprite(str).setTextureUnit(0, 0);
            getSprite(str).setTextureUnit(1, 1);
        }
    }

    @Override
    protected void transformSprite(String layerId) {
        if (leaves == null) {
            return;
        }
        LeafSway leaf = (LeafSway) leaves.get(layerId);
        if (leaf == null) {
            return;
        }
        FamiliarSprite sprite = getSprite(layerId);
        float h = sprite.getSize().second;

        // For a leaf 2.2 tall the pivot is (0, -1.1), so the leaf swings about a point 1.1 below
        // its origin.
        sprite.setRotation(0, -h / 2, leaf.getPosition());
    }

    @Override
    public Sprite findSprite(String layerId) {
        return this.getSprite(layerId);
    }

    public FamiliarSprite getSprite(String id) {
        return (FamiliarSprite) super.findSprite(id);
    }

    @Override
    public String getName() {
        return "ForegroundUpperLeaves";
    }

}

/*
 * Fills the canopy layer with a row of sixteen overlapping leaf tiles, gives each tile its own
 * LeafSway, and places the row at a fixed height in draw.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;

import java.util.Hashtable;

/*
 * Row of swaying upper leaves. Map:
 * <ul>
 *   <li>{@link #draw()} — positions the row, then draws it.</li>
 *   <li>{@link #createLeaves()} — seeds leaf parameter set.</li>
 * </ul>
 */
public class UpperLeavesLayer extends ForegroundUpperLeavesLayer {

    public UpperLeavesLayer(LeenSurfaceView textureQueue,
            int renderOrder, boolean isWide) {
        super(textureQueue, renderOrder, isWide);
        float z = -4.997f;
        float tileWidth = wide ? 2.2f : 1.2f;
        float tileHeight = wide ? 2.2f : 1.2f;
        addSprite(textureQueue, "1", tileWidth, tileHeight);
        placeOffset(lastSpriteId(), Vector2.zero(), null);
        // Ids "2" to "16" each sit 0.85 tile widths right of the previous one: 1.87 apart on wide
        // screens, a 15% overlap.
        for (int i = 1; i < 16; ) {
        	String str=Integer.toString(++i);
        	addSprite(textureQueue, str, tileWidth, tileHeight);
            placeOffset(lastSpriteId(), new Vector2(0.85f * tileWidth, 0.0f), previousSpriteId());
        }
        setDepth(z);
        createLeaves();
    }

    /**
     * Must run after every sprite is added, because it makes one sway per existing sprite id. Each
     * sway is built with limits -2.5 and 2.5 and rate 0.015 before LeafSway randomizes them.
     */
    private void createLeaves() {
        leaves = new Hashtable();
        int i = 0;
        while (i < spriteCount()) {
            String s = spriteIdAt(i);
            leaves.put(s, new LeafSway(this, -2.5f, 2.5F, 0.015F));
            i++;
        }
    }

    @Override
    public void draw() {
        float x = 0.0f;
        float y = wide ? 3.1f : 3.4f;
        setPosition(x, y);

        super.draw();
    }

}

/*
 * Bounces one leaf angle between a low and a high limit at a fixed rate, reversing and counting a
 * bounce at each limit; limits and step are scaled by Scale.factor(). After 40 bounces the limits
 * and the rate are redrawn within a third of their bases, and each instance draws its own values.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import com.quatevo.leengl.math.Randoms;
import com.quatevo.leengl.util.Scale;

/*
 * Per-leaf oscillator for the upper canopy leaves. Map:
 * <ul>
 *   <li>{@link #LeafSway(ForegroundUpperLeavesLayer, float, float, float)} — configures sway range and speed.</li>
 *   <li>{@link #advance(long)} — integrates sway each frame.</li>
 * </ul>
 */
public class LeafSway {

    private float lowLimit;
    private float highLimit;
    private float rate;
    final ForegroundUpperLeavesLayer owner;
    private int bounces;
    private float position;
    private float spread;
    private float base;
    private float secondBase;
    private float direction;

    public LeafSway(ForegroundUpperLeavesLayer sidUpperLeaves, float baseRotation, float baseScale, float baseSpeed) {
        owner = sidUpperLeaves;
        direction = 1.0F;
        this.position = 0.0F;
        this.bounces = 0;
        this.base = baseRotation;
        this.secondBase = baseScale;
        this.spread = baseSpeed;
        this.randomize();
    }

    private void randomize() {
        this.lowLimit = Randoms.range(this.base - this.base / 3.0F, this.base + this.base / 3.0F);
        this.highLimit = Randoms.range(this.secondBase - this.secondBase / 3.0F, this.secondBase + this.secondBase / 3.0F);
        this.rate = Randoms.range(this.spread - this.spread / 3.0F, this.spread + this.spread / 3.0F);
    }

    public float getPosition() {
        return this.position;
    }

    public void advance(long elapsedTime) {
        float lowBound = this.lowLimit * Scale.factor();
        float highBound = this.highLimit * Scale.factor();
        // With the rate 0.015 that UpperLeavesLayer passes, a 16 ms step at scale 1 moves the
        // angle by 0.24.
        this.position += this.rate * Scale.factor() * elapsedTime * this.direction;
        // A step that passes a limit is cut back to that limit, so a long elapsed time never
        // carries the angle beyond it.
        if (this.position <= lowBound) {
            this.position = lowBound;
            this.direction *= -1.0f;
            ++this.bounces;
        }

        if (this.position >= highBound) {
            this.position = highBound;
            this.direction *= -1.0f;
            ++this.bounces;
        }

        // Redrawing resets the count, so new limits and a new rate take effect every 40 reversals.
        if (this.bounces >= 40) {
            this.randomize();
            this.bounces = 0;
        }

    }
}

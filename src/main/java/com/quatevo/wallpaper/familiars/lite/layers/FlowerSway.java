/*
 * Drives one sway angle that bounces between a low and a high limit at a constant rate, with
 * limits and step scaled by Scale.factor(). The limits and the rate are redrawn around their base
 * values at construction and after every 40 bounces, so the motion shifts slowly over time.
 * Callers pass elapsed milliseconds to advance and read the angle with getPosition.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import com.quatevo.leengl.math.Randoms;
import com.quatevo.leengl.util.Scale;

/*
 * Autonomous wiggle animator for flowers while unclaimed. Map:
 * <ul>
 *   <li>{@link #advance(long)} — clamps angle within randomized bounds.</li>
 * </ul>
 */
public class FlowerSway {

    private float lowLimit;
    private float highLimit;
    private float rate;
    final FlowerLayer owner;
    private int bounces;
    private float position;
    private float spread;
    private float base;
    private float secondBase;
    private float direction;

    public FlowerSway(FlowerLayer sidStem, float baseRotation, float baseScale, float baseSpeed) {
        owner = sidStem;
        direction = 1.0F;
        this.position = 0.0F;
        this.bounces = 0;
        this.base = baseRotation;
        this.secondBase = baseScale;
        this.spread = baseSpeed;
        this.randomize();
    }

    private void randomize() {
        // Each value is drawn between its base minus and plus a third: for base -1 the arguments
        // are -0.667 and -1.333.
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
        // The step is rate × scale × elapsed ms: rate 0.005 over 16 ms at scale 1 moves the angle
        // by 0.08.
        this.position += this.rate * Scale.factor() * elapsedTime * this.direction;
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

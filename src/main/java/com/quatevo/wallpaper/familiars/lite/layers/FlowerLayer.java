/*
 * Draws one flower as two overlapping sprites, a day copy and a night copy, which share a rotation
 * pivot and turn together. Each update recomputes the day tint and the night copy's opacity from
 * StateController and advances the free sway. draw then places the layer at the accumulated drift
 * and stamps startTime, so the next update measures time from this frame. State changes from
 * familiar state machines switch the flower between free sway (sway set), a decaying spring swing
 * after getLaunchPair (spring set, sway null), and a still pose while a familiar, named in
 * activeFlower, claims it.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import android.util.Pair;

import com.quatevo.leengl.anim.RotationTarget;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.sprites.FamiliarSprite;
import com.quatevo.wallpaper.familiars.lite.FamiliarsScene;
import com.quatevo.wallpaper.familiars.lite.motion.StateListener;
import com.quatevo.wallpaper.familiars.lite.motion.StateMachine;
import com.quatevo.wallpaper.familiars.lite.state.State;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/*
 * Interactive flower prop that toggles variants and can attach to characters. Map:
 * <ul>
 *   <li>{@link #tryAttach(StateMachine, State)} / {@link #tryDetach(StateMachine, State, State)} — handoff between free swaying and creature ownership.</li>
 *   <li>{@link #updateSway(long)} — oscillates stem angle.</li>
 *   <li>{@link StateListener} — reacts to familiar states.</li>
 * </ul>
 */
public class FlowerLayer extends Layer implements StateListener {

    /**
     * Free sway driver. While it is non-null it takes priority over the spring in transformSprite,
     * and tryAttach clears it when a familiar claims the flower.
     */
    private FlowerSway sway;

    /**
     * Spring swing created by launch(). It is read only while sway is null, and it is dropped once
     * its reversing target decays to 0.25 or less.
     */
    private RotationTarget spring;
    private float velocity;
    private float damping = 0.02f;
    private long currentTime;
    /**
     * Reset to currentTime after each draw, so currentTime minus startTime is the time since the
     * last drawn frame; 0 means nothing has run yet.
     */
    private long startTime = 0l;
    /**
     * Name of the familiar that currently claims the flower. Only a machine whose owner has this
     * name can release it.
     */
    private String activeFlower = null;
    private float minSway;
    private float maxSway;

    private WeakReference sceneRef;
    // which flower variant this layer shows
    private int variant;
    private boolean wide;

    // tint and night-variant opacity derived from the current phase
    private float[] tint = new float[3];
    private float opacityFactor = 1.0f;
    private float restAngle;
    /**
     * Position that a chasing familiar must target to claim this flower; setAnchor stores a copy
     * of it.
     */
    private Vector2 anchor;
    /**
     * Rotation pivot for both sprites, set per variant in the constructor.
     */
    private Vector2 restPoint;
    /**
     * Running sum of every offset passed to addOffset; draw positions the layer here.
     */
    private Vector2 drift = new Vector2();

    public FlowerLayer(LeenSurfaceView surfaceView, FamiliarsScene scene,
            int program, boolean isWide, int variant) {
        super(program);
        minSway = wide ? 0.12f : 0.08f;
        maxSway = wide ? 0.3f : 0.22f;
        sceneRef = new WeakReference(scene);
        wide = isWide;
        this.variant = variant;
        float size = isWide ? 5.8f : 3.8f;
        String flowerName = "flower";
        addSprite(surfaceView, flowerName, size, size);
        placeOffset(lastSpriteId(), Vector2.zero(), null);
        // Each variant takes two depth slots 0.001 apart just above -5: variant 2 gives -4.996 for
        // the day sprite and -4.995 for the night one.
        setSpriteDepth(lastSpriteId(), variant * 2 / 1000.0f - 5.0f);
        String flowerNightName = "flower_night";
        addSprite(surfaceView, flowerNightName, size, size);
        // Zero offset from the day sprite, so the night copy covers it exactly and its opacity
        // blends it over the day one.
        placeOffset(lastSpriteId(), Vector2.zero(), previousSpriteId());
        setSpriteDepth(lastSpriteId(), (variant * 2 + 1) / 1000.0f - 5.0f);
        // Each variant has a slightly different stem anchor and rest angle.
        switch (variant) {
            // Pivots are fractions of the sprite size: at the wide size 5.8, variant 1 pivots at
            // about (1.597, -0.159). Variants other than 1 to 3 leave restPoint null and restAngle
            // 0.
            case 1:
                restPoint = new Vector2(getSprite(flowerName).getSize().first / 3.631f,
                        -getSprite("flower").getSize().second / 36.571f);
                restAngle = -4.0f;
                break;
            case 2:
                restPoint = new Vector2(getSprite(flowerName).getSize().first / 3.22f,
                        getSprite("flower").getSize().second / 7.112f);
                restAngle = -4.0f;
                break;
            case 3:
                restPoint = new Vector2(-getSprite(flowerName).getSize().first / 4.162f,
                        getSprite("flower").getSize().second / 6.32f);
                restAngle = 4.0f;
                break;
            default:
                break;
        }

        // Starts in free sway, so the flower moves before any familiar interacts with it.
        resetSway();

    }

    private void updateSway(long timeMillis) {
        if (sway == null) {
            return;
        }
        if (startTime == 0l) {
            startTime = timeMillis;
        }
        // Advances by the time since the last drawn frame. On the first call startTime equals
        // timeMillis, so the first step is 0.
        sway.advance(timeMillis - startTime);
    }

    /**
     * Claims the flower only when the machine enters its chase state aimed at this flower's
     * anchor. Dropping the sway leaves the last rotation in place unless a spring runs, and the
     * scene reorders the familiar relative to this layer.
     */
    private void tryAttach(StateMachine machine, com.quatevo.wallpaper.familiars.lite.motion.State state) {
        if (state.equals(machine.getChaseState())) {
            if (machine.getLastTarget().equals(anchor)) {
                sway = null;
                activeFlower = machine.getOwner().getName();
                ((FamiliarsScene) sceneRef.get()).reorderFamiliar(machine.getOwner(), this);
            }
        }
    }

    /**
     * Releases the flower when its owning familiar moves to approach, hold or idle. Changes from
     * other familiars are ignored, because the owner name must match activeFlower.
     */
    private void tryDetach(StateMachine machine, com.quatevo.wallpaper.familiars.lite.motion.State prevState, com.quatevo.wallpaper.familiars.lite.motion.State state) {
        if (activeFlower == null) {
            return;
        }
        // Restore the free-swaying rest pose once no creature claims this flower.
        if (state.equals(machine.getApproachState()) || state.equals(machine.getHoldState())
                || state.equals(machine.getIdleState())) {
            if (machine.getOwner().getName().equals(activeFlower)) {
                activeFlower = null;
                spring = null;
                resetSway();
            }
        }
    }

    private Pair launch() {
        velocity = restAngle;
        // The spring starts at angle 0 and heads for restAngle. velocity holds the current swing
        // target, which transformSprite reverses and shrinks each time the spring reports true.
        spring = new RotationTarget(0, damping);
        spring.setTarget(velocity);
        spring.pivot = new Vector2(restPoint);
        // The pair holds the same Vector2 instance the spring pivots on, so changing it moves the
        // spring's pivot.
        return new Pair(spring.pivot, restAngle);
    }

    private void resetSway() {
        // FlowerSway randomizes the range -1 to 1 and the rate 0.005 per instance.
        sway = new FlowerSway(this, -1.0f, 1.0f, 0.005f);
    }

    private void updateTint() {
        // During jump the tint is plain white.
        if (StateController.getCurrent().equals(State.jump)) {
            Arrays.fill(tint, 1.0f);
        } else if (StateController.getCurrent().isLooping()) {
            float progress = StateController.getProgress(0);
            float[] current = StateController.getCurves();
            float[] nextCurves = StateController.getCurvesOf(StateController.getCurrent().next());
            for (int i = 0; i < 3; i++) {
                tint[i] = current[i] * (1 - progress) + nextCurves[i] * progress;
            }
        } else {
            System.arraycopy(StateController.getCurves(), 0, tint, 0, 3);
        }
    }

    /**
     * Only the night sprite uses opacityFactor. It is fully shown in jump, fades in with progress
     * during land, fades out during run, and is hidden in every other state.
     */
    private void updateOpacity() {
        if (StateController.getCurrent().equals(State.jump)) {
            opacityFactor = 1.0f;
        } else if (StateController.getCurrent().equals(State.land)) {
            opacityFactor = StateController.getProgress(0);
        } else if (StateController.getCurrent().equals(State.run)) {
            opacityFactor = 1 - StateController.getProgress(0);
        } else {
            opacityFactor = 0.0f;
        }
    }

    @Override
    protected Sprite newSprite(LeenSurfaceView textureQueue, float width, float height) {
        return new FamiliarSprite(textureQueue, width, height);
    }

    @Override
    public void update(long timeOffset, boolean forceCatchup) {
        currentTime = timeOffset;
        // Covers an update that comes before any draw, so the first sway delta is 0.
        if (startTime == 0l) {
            startTime = currentTime;
        }
        updateTint();
        updateOpacity();
        updateSway(timeOffset);
    }

    public void addOffset(Vector2 offset) {
        drift.add(offset);
    }

    @Override
    public void onStateChanged(StateMachine machine, com.quatevo.wallpaper.familiars.lite.motion.State prevState, com.quatevo.wallpaper.familiars.lite.motion.State state) {
        // Detach is checked before attach, so a release by the owning machine is applied before
        // any claim in the same call.
        tryDetach(machine, prevState, state);
        tryAttach(machine, state);
    }

    @Override
    protected void applyUniforms(String id) {
        // Ids containing "night" select the night sprite, which uses opacityFactor with no tint.
        // The day sprite is tinted and hidden only in jump, so in jump only the night copy shows.
        if (id.contains("night")) {
            setUniform1f("opacity", opacityFactor);
            setUniform3f("hueColor", 1.0f, 1.0f, 1.0f);
        } else {
            setUniform1f("opacity", StateController.getCurrent().equals(State.jump) ? 0.0f : 1);
            setUniform3f("hueColor", tint[0], tint[1], tint[2]);
        }
    }

    @Override
    public void reload(String alreadyRreloadedKey, boolean rebuilding) {
        unloadTextures();
        // Textures depend only on variant; the reload key is not used here. Variant 2 loads
        // Foreground/flower2.pkm with Foreground/flower2_alpha.pkm.
        setTextures("flower", "Foreground/flower" + variant + ".pkm", "Foreground/flower" + variant + "_alpha.pkm");
        setTextures("flower_night", "Foreground/flower_night" + variant + ".pkm", "Foreground/flower_night" + variant + "_alpha.pkm");
        // Texture units 0 and 1 are set again on both sprites after every reload.
        for (int i = 0; i < spriteCount(); i++) {
            String s = spriteIdAt(i);
            getSprite(s).setTextureUnit(0, 0);
            getSprite(s).setTextureUnit(1, 1);
        }
    }

    public void setAnchor(Vector2 pos) {
        anchor = new Vector2(pos);
    }

    @Override
    protected void transformSprite(String layerId) {
        FamiliarSprite flowerSprite;
        float dx, dy, angle;
        // Sway has priority: while it exists, any launched spring is ignored.
        if (sway != null) {
            flowerSprite = getSprite(layerId);
            dx = restPoint.x;
            dy = restPoint.y;
            angle = sway.getPosition();
        } else if (spring != null) {
            // Each time update reports true, the swing reverses at 75% of its size. From restAngle
            // -4 the targets run 3, -2.25, 1.69 and so on, and the tenth reversal, to -0.225, ends
            // the spring.
            if (spring.update(currentTime, startTime)) {
                velocity *= -0.75f;
                // After decelerating to almost zero, fall back to the unowned sway path.
                if (Math.abs(velocity) <= 0.25f) {
                    spring = null;
                    if (activeFlower == null) {
                        resetSway();
                    }
                    // Returning here skips setRotation for this frame. Free sway resumes only if
                    // no familiar owns the flower.
                    return;
                }
                spring.setStart(spring.value);
                spring.setTarget(velocity);
                // Speed shrinks with the swing: for target 3 and restAngle -4 it is |0.02 × 3 /
                // -4| × 0.75 = 0.01125.
                spring.setSpeed(Math.abs(damping * velocity / restAngle) * 0.75f);
            }
            flowerSprite = getSprite(layerId);
            dx = spring.pivot.x;
            dy = spring.pivot.y;
            angle = spring.value;
        } else {
            // Neither sway nor spring is active, so a claimed flower keeps its last rotation.
            return;
        }

        flowerSprite.setRotation(dx, dy, angle);
    }

    @Override
    public Sprite findSprite(String id) {
        return this.getSprite(id);
    }

    public FamiliarSprite getSprite(String id) {
        return (FamiliarSprite) super.findSprite(id);
    }

    @Override
    public void draw() {
        setPosition(drift.x, drift.y);
        super.draw();

        // Stamped after drawing, so the next update's sway step and the spring measure time from
        // this frame.
        startTime = currentTime;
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
        return "Flower" + variant;
    }

    public Pair getLaunchPair() {
        return launch();
    }
}

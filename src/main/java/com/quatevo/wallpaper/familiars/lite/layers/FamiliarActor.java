/*
 * Builds one familiar as a layer of part sprites and animates them frame by frame. The constructor
 * places the parts, and reload binds each part's textures and layer texture units. A StateMachine
 * built by createStateMachine moves the familiar and calls onStateChanged, which swaps the flying
 * or standing look, the muzzle layers and the sets of rotation targets. Each frame, update()
 * positions the layer, chooses whether the eyes are closed, and advances the curve path and hue;
 * transformSprite then runs per part, applying its rotation target, iris translation and torso bob
 * or glow scale. reload, transformSprite and updateIdleTimer use the state machine and curve path
 * without null checks, so createStateMachine and createCurvePath need to run first.
 */
package com.quatevo.wallpaper.familiars.lite.layers;

import android.os.SystemClock;
import android.util.Pair;

import com.quatevo.leengl.anim.RotationTarget;
import com.quatevo.leengl.anim.ScaleTarget;
import com.quatevo.leengl.anim.TranslationTarget;
import com.quatevo.leengl.geom.VectorMath;
import com.quatevo.leengl.math.Bounds;
import com.quatevo.leengl.math.Randoms;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.familiars.lite.behavior.CurvePath;
import com.quatevo.wallpaper.familiars.lite.motion.StateListener;
import com.quatevo.wallpaper.familiars.lite.motion.StateMachine;
import com.quatevo.wallpaper.familiars.lite.state.State;
import com.quatevo.wallpaper.familiars.lite.state.StateController;
import com.quatevo.wallpaper.sprites.FamiliarSprite;

import java.util.Hashtable;

/**
 * Familiar actor for the wallpaper.
 * Contains sprite objects and targets that animate them.
 * There are three types of targets: part targets responsible for rotation/transformation,
 * iris targets responsible for shifting the face toward the flying direction, and a torso bob
 * that scales the torso.
*/
public class FamiliarActor extends Layer implements StateListener {

    /**
     * Every sprite the layer creates is a FamiliarSprite, which is what lets getSprite cast the
     * result of findSprite.
     */
    @Override
    protected Sprite newSprite(LeenSurfaceView scene,float x,float y) {
        return(new FamiliarSprite(scene,x,y));
    }

    private String familiarName;
    private boolean hasFrontLegs;
    private boolean hasEars;
    private boolean large;
    /**
     * Set by applyPlacement to 0.65 times the given scale. It is the first target angle of every
     * spring that setBodyOffset creates, and updatePartTarget divides by it when it recomputes a
     * spring's speed.
     */
    private float wobbleScale;

    /**
     * Stays null until createStateMachine runs.
     */
    private StateMachine stateMachine;
    private CurvePath curvePath;

    /**
     * Three components written by updateHue each frame and passed to the shader as the hueColor
     * uniform, except in the idle state.
     */
    private float[] hueColor = new float[3];
    /**
     * Used in place of the state curves for the jump state, and also for run when blending between
     * looping phases.
     */
    private float[] defaultHue = new float[]{0.333f,0.565f,0.949f};

    /**
     * currentTime mirrors the latest gameTime. startTime is set on the first update and again on
     * restart, and both are handed to every target's update.
     */
    private long currentTime;
    private long startTime;
    /**
     * Blink timing for updateSleepState: lastActionTime marks when the last blink began,
     * nextActionDelay is the wait until the next one, and blinkWindow is how long the eyes stay
     * shut.
     */
    private long lastActionTime = 0;
    private long nextActionDelay = 2500;
    /**
     * When pendingWake is set and wakeTime has passed, updateSleepState turns both eye flags on.
     */
    private long wakeTime;
    private int blinkWindow = 150;
    private boolean pendingWake = false;
    private boolean awake = false;
    private boolean sleeping = false;
    /**
     * How long the curve path must have run before updateIdleTimer restarts it. The first wait is
     * 8000 and later waits are redrawn between 9000 and 12000.
     */
    private long nextIdleDelay = 8000;

    /**
     * Null while flying or glowing, so updateTorsoBob leaves the torso scale where it was.
     */
    private ScaleTarget torsoBob = null;
    /**
     * Non-null from entering the idle state until update() finds it inactive and switches to the
     * chase state.
     */
    private ScaleTarget glowSpring = null;

    /**
     * Flap parameters drawn when the left wing's target finishes and reused as they stand by the
     * right wing, so the two wings flap as mirrors.
     */
    private int wingFlapDelay = 0;
    private int wingFlapCount = 1;
    private float wingAngle = 0;
    private float wingSpeed = 0;

    /**
     * Stays at zero. It is the reference point for the iris look and the curve path output.
     */
    private Vector2 origin;

    /**
     * wingTargets holds rotation targets for the wings, ears and front legs. irisTargets holds
     * translation targets for the face parts. torsoTargets holds the body-offset springs, which
     * take precedence over wingTargets in updatePartTarget.
     */
    private Hashtable wingTargets;
    private Hashtable irisTargets;
    private Hashtable torsoTargets = new Hashtable();

    /**
     * Used as the speed of each new spring and as the factor in the speed that updatePartTarget
     * recomputes.
     */
    private float springDamping = 0.02f;

    /**
     * Parts are added in back-to-front order. Front legs and ears are added only when their flags
     * are set, so every later use of those parts checks the same flag.
     */
    public FamiliarActor(LeenSurfaceView scene,int program,
                         final boolean isLarge,final String name,
                         final boolean hasEars,final boolean hasFrontLegs){
        super(program);
        this.large=isLarge;
        this.familiarName=name;
        this.hasEars=hasEars;
        this.hasFrontLegs=hasFrontLegs;

        // On a large screen familiars use larger scales and offsets throughout, for example wings
        // at 1.6 against 1 and the body at 1.4 against 0.9.
        float wingScale = isLarge?1.6f:1f;

        // lastSpriteId() refers to the part added just before, so each offset and depth call must
        // follow its addPart. Depths rise from -4.996 for the wings to -4.988 for the glow, and
        // paired parts share a value.
        addSprite(scene,"left_wing",wingScale, wingScale);
        {
            placeOffset(lastSpriteId(), large?new Vector2(-0.6f,0):
                    new Vector2(-0.42f,0), null);
            setSpriteDepth(lastSpriteId(),-4.996f);
        }
        addSprite(scene,"right_wing",wingScale, wingScale);
        {
            placeOffset(lastSpriteId(), large?new Vector2(0.73f,0):
                    new Vector2(0.5f,0), null);
            setSpriteDepth(lastSpriteId(),-4.996f);
        }
        float bodyScale = isLarge?1.4f:0.9f;
        addSprite(scene,"torso",bodyScale, bodyScale);
        {
            placeOffset(lastSpriteId(), Vector2.zero(), null);
            setSpriteDepth(lastSpriteId(),-4.995f);
        }
        addSprite(scene,"hind_legs",bodyScale, bodyScale);
        {
            // This part and every part after it names "torso" as its reference part. setBodyOffset
            // later reads these offsets back through getPartOffset.
            placeOffset(lastSpriteId(), Vector2.zero(),"torso");
            setSpriteDepth(lastSpriteId(),-4.994f);
        }
        float legScale = isLarge?0.7f:0.45f;
        if (hasFrontLegs){
            addSprite(scene,"left_front_leg",legScale, legScale);
            {
                placeOffset(lastSpriteId(),large?
                        new Vector2(-0.35f,-0.35f):
                        new Vector2(-0.23f,-0.23f),"torso");
                setSpriteDepth(lastSpriteId(),-4.993f);
            }
            addSprite(scene,"right_front_leg",legScale, legScale);
            {
                placeOffset(lastSpriteId(),large?
                        new Vector2(0.4f,-0.35f):
                        new Vector2(0.26f,-0.23f),"torso");
                setSpriteDepth(lastSpriteId(),-4.993f);
            }
        }
        float earScale = isLarge?0.7f:0.45f;
        if (hasEars){
            addSprite(scene,"left_ear",earScale, earScale);
            {
                placeOffset(lastSpriteId(),large?
                        new Vector2(-0.35f,0.35f):
                        new Vector2(-0.23f,0.23f),"torso");
                setSpriteDepth(lastSpriteId(),-4.992f);
            }
            addSprite(scene,"right_ear",earScale, earScale);
            {
                placeOffset(lastSpriteId(),large?
                        new Vector2(0.43f,0.35f):
                        new Vector2(0.28f,0.23f),"torso");
                setSpriteDepth(lastSpriteId(),-4.992f);
            }
        }
        float irisScale = isLarge?0.32f:0.21f;
        addSprite(scene,"left_iris",irisScale, irisScale);
        {
            placeOffset(lastSpriteId(),large?
                    new Vector2(-0.17f,0.008f):
                    new Vector2(-0.109f,0.008f),
                    "torso");
            setSpriteDepth(lastSpriteId(),-4.991f);
        }
        addSprite(scene,"right_iris",irisScale, irisScale);
        {
            placeOffset(lastSpriteId(),large?
                    new Vector2(0.223f,0.008f):
                    new Vector2(0.143f,0.008f),
                    "torso");
            setSpriteDepth(lastSpriteId(),-4.991f);
        }
        addSprite(scene,"muzzle",bodyScale, bodyScale);
        {
            placeOffset(lastSpriteId(), Vector2.zero(),"torso");
            setSpriteDepth(lastSpriteId(),-4.99f);
        }
        addSprite(scene,"closed_eyes",bodyScale, bodyScale);
        {
            placeOffset(lastSpriteId(), Vector2.zero(),"torso");
            setSpriteDepth(lastSpriteId(),-4.989f);
        }
        addSprite(scene,"glow",bodyScale, bodyScale);
        {
            placeOffset(lastSpriteId(), Vector2.zero(),"torso");
            setSpriteDepth(lastSpriteId(),-4.988f);
        }

        // The layer starts hidden.
        getRoot().setShown(false);

        origin = Vector2.zero();
        // The tables must exist before the create calls below fill them. torsoTargets is already
        // built where it is declared.
        wingTargets = new Hashtable();
        irisTargets = new Hashtable();

        // These read sprite sizes for their pivots, so they must follow the addSprite calls.
        // Together they give the standing look: ear twitches, wings easing to ±60, the bob and the
        // leg sway.
        createEarTargets();
        createWingTargets();
        createTorsoBob();
        createFrontLegTargets();
    }

    /**
     * Called when the glow state entered.
     * Stops the torso bob, removes the targets from ears, front legs and wings,
     * shows the glow part and hides the other parts,
     * and creates a scale target for the glow.
     */
    private void startGlowPulse(){
        removeEarTargets();
        removeWingTargets();
        removeFrontLegTargets();
        stopTorsoBob();

        // Only the glow part stays visible, so the glow scale that updateTorsoBob applies to every
        // part shows only on the glow.
        for (int i=0;i<spriteCount();i++){
            final String partName = spriteIdAt(i);
            if (partName.equals("glow"))
                getSprite(partName).setShown(true);
            else
                getSprite(partName).setShown(false);
        }

        // Starts a scale target with speed 0.008 that heads to 0. updateTorsoBob drives it, and
        // update() drops it once isActive() reports false.
        glowSpring = new ScaleTarget(0.008f);
        glowSpring.setTarget(0f);
    }

    /**
     * Called when the glow state left.
     * Stops the glow target, hides the glow part
     * and shows the other parts.
     */
    private void stopGlowPulse(){
        // glowSpring itself is left set here. update() clears it and switches to the chase state
        // once isActive() is false.
        glowSpring.stop();
        for (int i=0;i<spriteCount();i++){
            final String partName = spriteIdAt(i);
            if (partName.equals("glow"))
                getSprite(partName).setShown(false);
            else
                getSprite(partName).setShown(true);
        }
    }

    /**
     * Called on each update.
     * Updates the hue color. While the current phase is looping, the color
     * is blended between this phase's color and the next's.
     */
    private void updateHue(){
        // For a non-looping phase the color snaps straight to the phase's curves, or to defaultHue
        // in the jump state.
        if (!StateController.getCurrent().isLooping()){
            float[] targetColor;

            if (StateController.getCurrent().equals(State.jump))
                targetColor = defaultHue;
            else
                targetColor = StateController.getCurves();

            System.arraycopy(targetColor, 0, hueColor, 0, 3);
        } else {
            // Blends linearly by progress. For example, at progress 0.25 with components 0.4 now
            // and 0.8 next, the result is 0.4*0.75 + 0.8*0.25 = 0.5.
            final float progress = StateController.getProgress(0);
            float[] hsv1,hsv2;

            if (!StateController.getCurrent().equals(State.jump) &&
                    !StateController.getCurrent().equals(State.run))
                hsv1 = StateController.getCurves();
            else
                hsv1 = defaultHue;

            if (!StateController.getCurrent().next().  equals(State.jump) &&
                    !StateController.getCurrent().next().equals(State.run))
                hsv2 = StateController.getCurvesOf(StateController.getCurrent().next());
            else
                hsv2 = defaultHue;

            for (int i=0;i<3;i++)
                hueColor[i]= (hsv1[i]*(1-progress) + hsv2[i]*progress);
        }
    }

    /**
     * Called when the state changed.
     * Replaces the wing targets with the ones that fit the current state.
     */
    private void applyStateAnimations(){
        // Removing first means that a state matching none of the branches below leaves the wings
        // with no target, so updatePartTarget skips them and they hold their last rotation.
        removeWingTargets();

        if (getStateMachine().getCurrentState().equals(getStateMachine().getApproachState()) ||
                getStateMachine().getCurrentState().equals(getStateMachine().getReturnState())){
            // Approach and return states flap endlessly at speed 1.5, while settle and hold states
            // use speed 3.
            createWingTargetsFast();
        }
        if (getStateMachine().getCurrentState().equals(getStateMachine().getSettleState()) ||
                getStateMachine().getCurrentState().equals(getStateMachine().getHoldState())){
            createWingTargetsSlow();
        }
        if (getStateMachine().getCurrentState().equals(getStateMachine().getWanderState())){
            // createWingTargetsLevel builds the same targets as createWingTargets, so wander and
            // chase start their wings alike.
            createWingTargetsLevel();
        }
        if (getStateMachine().getCurrentState().equals(getStateMachine().getChaseState())){
            createWingTargets();
        }
    }

    /**
     * Only the chase state keeps leg sway targets. Leaving chase removes them, and the legs then
     * hold their last rotation.
     */
    private void applyFrontLegAnimations(){
        if (!hasFrontLegs)
            return;

        if (getStateMachine().getCurrentState().equals(getStateMachine().getChaseState()))
            createFrontLegTargets();
        else
            removeFrontLegTargets();
    }

    /**
     * Sets a new body position.
     * Creates a torso target so that the body's position smoothly changes,
     * then loops through other body parts to smoothly change each of their local origins.
     */
    private void setBodyOffset(Vector2 offset){
        // Each part gets a spring that starts at 0 and heads to wobbleScale, pivoting at its torso
        // offset plus the new offset. For example, with offset (0.1, 0) and getPartOffset giving
        // (-0.23, -0.23), the pivot is (-0.13, -0.23). put replaces any spring still running for
        // that part.
        RotationTarget target;

        // Crunch the offset to the torso first.
        target = new RotationTarget(0,springDamping);
        torsoTargets.put("torso",target);
        target.setTarget(wobbleScale);
        target.pivot = new Vector2(offset.x,offset.y);

        // Then take care of the rest of the body.
        for (int i = 0; i < spriteCount(); i++)
        {
            final String partName = spriteIdAt(i);
            if (partName.equals("torso"))
                continue;

            // Offset the local origins of the attached body parts
            target = new RotationTarget(0,springDamping);
            torsoTargets.put(partName,target);
            target.setTarget(wobbleScale);
            target.pivot = new Vector2(
                    getPartOffset(partName,"torso").x + offset.x,
                    getPartOffset(partName,"torso").y + offset.y);
        }
    }

    /**
     * Sets the awake status. While not awake, the eyes stay closed.
     */
    private void setAwake(final boolean isAwake){
        // Both flags take the opposite of the argument. setAwake(false) sets both to true, so
        // updateSleepState returns true on each call and the closed eyes show. setAwake(true)
        // clears both flags and any pending wake.
        sleeping = !isAwake;
        awake = !isAwake;
        if (isAwake) {
            pendingWake = false;
        }
    }

    /**
     * Returns true while the eyes should be closed, either for a blink or for sleeping.
     */
    private boolean updateSleepState(final long timestamp){
        // Measures time since the last blink began. With the initial values, the first call at a
        // timestamp of 2500 or later starts a blink.
        final long timeSinceWake = timestamp - lastActionTime;

        if (pendingWake && timestamp >= wakeTime){
            pendingWake = false;
            sleeping = true;
            awake = true;
        }

        // While this flag is set, the eyes stay shut and the blink timer is neither checked nor
        // advanced.
        if (awake)
            return(true);

        // The eyes reopen once the blink window has passed, for example 150 after the blink began.
        if (timeSinceWake>=blinkWindow)
            sleeping = false;

        // Starts the next blink. The eyes shut now, the next wait is drawn between 4500 and 6000,
        // and the window between 100 and 250.
        if (timeSinceWake >= nextActionDelay){
            lastActionTime = timestamp;
            nextActionDelay = Randoms.nextInt(4500,6000);
            blinkWindow = Randoms.nextInt(100,250);
            sleeping = true;
        }

        return(sleeping);
    }

    /**
     * Creates the iris targets that shift the face toward the flying direction.
     * scale = -1 or 1, depending on the direction.
     */
    private void createEyeTargets(final float scale){
        float irisScale;

        // The face shifts by 0.025 (0.035 when large) in the direction of scale, for example
        // -0.025 when flying left.
        if (large)
            irisScale = scale*0.035f;
        else
            irisScale = scale*0.025f;

        TranslationTarget target;

        // The muzzle, both irises and the closed eyes get identical targets so the face slides as
        // one piece from zero to (irisScale, 0) at speed 0.2, without bouncing. put replaces the
        // targets from an earlier direction.
        target = new TranslationTarget(Vector2.zero(),0.2f,true,true);
        irisTargets.put("muzzle",target);
        target.setTarget(new Vector2(irisScale,0));
        target.setBounce(false);
        target.setRepeatCount(-1);

        target = new TranslationTarget(Vector2.zero(),0.2f,true,true);
        irisTargets.put("left_iris",target);
        target.setTarget(new Vector2(irisScale,0));
        target.setBounce(false);
        target.setRepeatCount(-1);

        target = new TranslationTarget(Vector2.zero(),0.2f,true,true);
        irisTargets.put("right_iris",target);
        target.setTarget(new Vector2(irisScale,0));
        target.setBounce(false);
        target.setRepeatCount(-1);

        target = new TranslationTarget(Vector2.zero(),0.2f,true,true);
        irisTargets.put("closed_eyes",target);
        target.setTarget(new Vector2(irisScale,0));
        target.setBounce(false);
        target.setRepeatCount(-1);
    }

    /**
     * Restarts the path once it has run for nextIdleDelay. While it is moving, its output is
     * pinned along the scratch vector at the distance between the last target and the destination,
     * but never closer than 3. For example, a distance of 1.2 places the output 3 from origin.
     */
    private void updateIdleTimer(final long gameTime){
        if (!curvePath.isFinished() && curvePath.elapsedSince(gameTime) >= nextIdleDelay) {
            curvePath.start(gameTime);
            nextIdleDelay = Randoms.nextInt(9000,12000);
        }

        if (curvePath.isMoving()){
            float targetDistance = Math.max(getStateMachine().getLastTarget().distanceTo(
                    getStateMachine().getDestination()),3);
            curvePath.setOutput(VectorMath.translate(origin,
                    getStateMachine().getScratchVector(),targetDistance));
        }

        // The path advances by itself only when it is neither moving nor finished.
        if (!curvePath.isMoving() && !curvePath.isFinished())
        {
            curvePath.update(gameTime);
        }
    }

    /**
     * The wander state is the only caller that passes true. It closes the eyes through
     * setAwake(false) and shows muzzle layer 2 in place of layer 0.
     */
    private void setMuzzleState(final boolean isAttacking){
        setAwake(!isAttacking);

        getSprite("muzzle").setLayerVisible(0,!isAttacking);
        getSprite("muzzle").setLayerVisible(2,isAttacking);
    }

    /**
     * Called when the flying state changed.
     * Shows different flying parts depending on the direction that the familiar is moving in
     * and creates iris targets for that direction; removes the ear targets and the torso bob
     * while flying and creates them again when it isn't.
     */
    private void setFlying(final boolean isFlying){
        // A negative scratch vector x selects the left-facing torso layers 2 and 3 and muzzle
        // layers 3 and 4, with the face shifted by -1. Anything else, including x of 0, selects
        // torso layers 4 and 5 and muzzle layers 0 and 1 with a shift of +1. Muzzle layer 2 is
        // left to setMuzzleState.
        if (isFlying) {
            getSprite("torso").setLayerVisible(0,false);
            getSprite("torso").setLayerVisible(1,false);
            float targetScale;
            if (getStateMachine().getScratchVector().x<0) {
                getSprite("torso").setLayerVisible(2,true);
                getSprite("torso").setLayerVisible(3,true);
                getSprite("torso").setLayerVisible(4,false);
                getSprite("torso").setLayerVisible(5, false);

                getSprite("muzzle").setLayerVisible(0,false);
                getSprite("muzzle").setLayerVisible(1,false);
                getSprite("muzzle").setLayerVisible(3,true);
                getSprite("muzzle").setLayerVisible(4,true);

                targetScale = -1;
            }else{
                getSprite("torso").setLayerVisible(2,false);
                getSprite("torso").setLayerVisible(3,false);
                getSprite("torso").setLayerVisible(4,true);
                getSprite("torso").setLayerVisible(5, true);

                getSprite("muzzle").setLayerVisible(0,true);
                getSprite("muzzle").setLayerVisible(1,true);
                getSprite("muzzle").setLayerVisible(3,false);
                getSprite("muzzle").setLayerVisible(4,false);

                targetScale = 1;
            }

            // While flying, the ears lose their targets and the torso loses its bob. Landing
            // clears the face shift and rebuilds both.
            createEyeTargets(targetScale);
            removeEarTargets();
            stopTorsoBob();
        }else{
            getSprite("torso").setLayerVisible(0,true);
            getSprite("torso").setLayerVisible(1,true);
            getSprite("torso").setLayerVisible(2,false);
            getSprite("torso").setLayerVisible(3,false);
            getSprite("torso").setLayerVisible(4,false);
            getSprite("torso").setLayerVisible(5,false);

            getSprite("muzzle").setLayerVisible(0,true);
            getSprite("muzzle").setLayerVisible(1,true);
            getSprite("muzzle").setLayerVisible(3,false);
            getSprite("muzzle").setLayerVisible(4,false);

            clearIrisTargets();
            createEarTargets();
            createTorsoBob();
        }
        // The legs and ears are hidden while flying, each guarded by the same flags the
        // constructor used.
        getSprite("hind_legs").setShown(!isFlying);
        if (hasFrontLegs){
            getSprite("left_front_leg").setShown(!isFlying);
            getSprite("right_front_leg").setShown(!isFlying);
        }
        if (hasEars){
            getSprite("left_ear").setShown(!isFlying);
            getSprite("right_ear").setShown(!isFlying);
        }
        // Taking off sets the curve path moving, so updateIdleTimer pins its output. Landing
        // restarts it so it advances on its own.
        if (isFlying){
            curvePath.startMoving(SystemClock.uptimeMillis());
        }else
            curvePath.start(SystemClock.uptimeMillis());
    }

    /**
     * Shifts the iris toward the current point of the curve path.
     */
    private void updateIrisLook(final String partName){
        // The iris moves toward the path output by distance/200, capped at 0.03. For example, a
        // distance of 4 gives 0.02, and a distance of 10 is capped at 0.03. updateIrisTarget runs
        // after this and sets the translation again for parts that have an iris target.
        final float distance = origin.distanceTo(curvePath.getOutput());
        final Vector2 normal = VectorMath.normalize(VectorMath.direction(origin,curvePath.getOutput()));
        final Vector2 screwOffset = VectorMath.translate(
                origin, normal,
                Math.min(distance / 200, 0.03f));

        getSprite(partName).setTranslation(screwOffset.x, screwOffset.y, 0);
    }

    /**
     * Updates the rotation target of a part and applies it to the part's sprite.
     * A torso target (from a new body offset) takes precedence and swings out with
     * decreasing amplitude; otherwise the part's wing, ear or front leg target is used
     * and renewed with random values when it finishes.
     */
    private void updatePartTarget(final String partName){
        RotationTarget spring;
        // When a spring finishes, its next target is -0.75 times its amplitude. For example, an
        // amplitude of 2 gives -1.5, then 1.125 and so on, until a value of 0.25 or less removes
        // the spring and lets the part's usual target take over from the next frame.
        if ((spring = (RotationTarget)torsoTargets.get(partName)) != null){
            if (spring.update(currentTime,startTime)) {
                float actionVelocity = spring.getAmplitude() * 0.75f * -1f;
                if (Math.abs(actionVelocity)<=0.25f)
                {
                    torsoTargets.remove(partName);
                    return;
                }
                spring.setStart(spring.value);
                spring.setTarget(actionVelocity);
                // Speed shrinks with the swing. With wobbleScale 1.3 and a next target of -1.5,
                // the speed is |0.02 * -1.5 / 1.3| ≈ 0.023.
                spring.setSpeed(Math.abs(springDamping*actionVelocity/wobbleScale));
            }

            getSprite(partName).setRotation(spring.pivot.x,spring.pivot.y,spring.value);
            return;
        }
        RotationTarget target = (RotationTarget)wingTargets.get(partName);

        if (target == null)
            return;

        // A finished target restarts from where it stopped. triggerTime is measured in currentTime
        // units, so each new motion waits until then.
        if (target.update(currentTime,startTime)){
            target.setStart(target.value);

            // Resets the ear animation toggler, changing the ears' direction (up/down).
            if (partName.equals("left_ear")){
                // The left ear alternates. With direction -1 it returns to 0 after 500 to 1500;
                // otherwise it folds to -10 after 3000 to 10000. The right ear mirrors this with
                // direction 1 and +10.
                if (target.getDirection()==-1) {
                    target.triggerTime = currentTime + Randoms.nextInt(500,1500);
                    target.setTarget(0f);
                }else{
                    target.triggerTime = currentTime + Randoms.nextInt(3000,10000);
                    target.setTarget(-10f);
                }
            }
            if (partName.equals("right_ear")){
                if (target.getDirection()==1) {
                    target.triggerTime = currentTime + Randoms.nextInt(500,1500);
                    target.setTarget(0f);
                } else {
                    target.triggerTime = currentTime + Randoms.nextInt(3000,10000);
                    target.setTarget(10f);
                }
            }

            // Wander waits 7000 to 15000 and uses a flap count from nextInt(1,2) with angles of 40
            // to 50. Other states wait 4000 to 12000 and use nextInt(2,5) flaps at 35 to 45. Speed
            // grows with the count, so a base of 0.05 with 3 flaps gives 0.15.
            if (partName.equals("left_wing")){
                float angleMin,angleMax;
                if (getStateMachine().getCurrentState().equals(getStateMachine().getWanderState())){
                    wingFlapDelay = Randoms.nextInt(7000,15000);
                    wingFlapCount = Randoms.nextInt(1,2);
                    angleMin = 40;
                    angleMax = 50;
                }else{
                    wingFlapDelay = Randoms.nextInt(4000,12000);
                    wingFlapCount = Randoms.nextInt(2,5);
                    angleMin = 35;
                    angleMax = 45;
                }
                wingAngle = Randoms.range(angleMin,angleMax);
                wingSpeed = Randoms.range(0.04f,0.06f)*wingFlapCount;

                // Set angle and frequency of left wing
                target.setBounce(true);
                target.triggerTime = currentTime +wingFlapDelay;
                target.setTarget(wingAngle);
                target.setSpeed(wingSpeed);
                target.setRepeatCount(wingFlapCount);
            }
            // Uses the angle, delay, speed and count from the left wing's most recent finish,
            // negated in angle.
            if (partName.equals("right_wing")){
                /*
                 * Makes the right wing move in the opposite direction as the left wing.
                 */
                target.setBounce(true);
                target.triggerTime = currentTime + wingFlapDelay;
                target.setTarget(-wingAngle);
                target.setSpeed(wingSpeed);
                target.setRepeatCount(wingFlapCount);
            }

            // Each finish flips the leg's sway to the opposite sign with a fresh magnitude of 4 to
            // 7. The left leg goes negative after a positive target; the right leg goes positive
            // after a negative one.
            if (partName.equals("left_front_leg")){
                target.triggerTime = currentTime + Randoms.nextInt(4000,10000);
                target.setTarget(target.getTarget()>0?
                        Randoms.range(-7f,-4f):
                        Randoms.range(4f,7f));
            }

            if (partName.equals("right_front_leg")){
                target.triggerTime = currentTime +Randoms.nextInt(4000,10000);
                target.setTarget(target.getTarget()<0?
                        Randoms.range(4f,7f):
                        Randoms.range(-7f,-4f));
            }
        }
        // Applied every frame, including frames in which the target did not finish.
        getSprite(partName).setRotation(target.pivot.x,target.pivot.y,target.value);
    }

    /**
     * Sets the current iris position depending on the current state.
     * @param partName The part name (left eye, right eye, muzzle, closed eyes).
     */
    private void updateIrisTarget(final String partName){
        final TranslationTarget target = (TranslationTarget)irisTargets.get(partName);

        if (target == null)
            return;

        // Parts with no iris target, such as every part once clearIrisTargets has run, keep their
        // last translation.
        target.update(currentTime,startTime,true);
        getSprite(partName).setTranslation(target.position.x, target.position.y, 0);
    }

    /**
     * Scales the part by the glow target while it exists; otherwise scales
     * the torso by the torso bob.
     */
    private void updateTorsoBob(final String partName){
        // While a glow target exists it scales whichever part is passed, and the rest of the
        // method is skipped, including the torso bob.
        if (glowSpring!=null){
            if (glowSpring.update(currentTime,startTime)){
                // A finished glow whose repeat count is not -1 ends the pulse and restores the
                // normal parts.
                if (glowSpring.getRepeatCount()!=-1)
                {
                    stopGlowPulse();
                    return;
                }
                // With an unlimited repeat count, each finished cycle moves the familiar to a
                // newly picked point and sends the scale back toward 1.
                getStateMachine().moveTo(getStateMachine().pickPoint());

                glowSpring.setStart(glowSpring.value);
                glowSpring.setTarget(1);
            }
            getSprite(partName).setScale(
                    glowSpring.value,glowSpring.value,1);
            return;
        }
        // Only the torso bobs, and only while a bob target exists.
        if (!partName.equals("torso") ||
                torsoBob == null)
            return;

        torsoBob.update(currentTime,startTime);

        getSprite(partName).setScale(
                torsoBob.value,torsoBob.value,1);
    }

    private void createEarTargets(){
        if (!hasEars)
            return;

        RotationTarget target;

        // The ears start at 0 and head to -10 and +10 at speed 0.2. Pivots are fractions of the
        // sprite size; for example, a left ear of size 1 by 1 pivots at (-0.133, 0.109).
        target = new RotationTarget(0,0.2f);
        wingTargets.put("left_ear",target);
        target.setTarget(-10f);
        target.pivot = new Vector2(-getSprite("left_ear").getSize().first/7.53f,
                getSprite("left_ear").getSize().second/9.14f);

        target = new RotationTarget(0,0.2f);
        wingTargets.put("right_ear",target);
        target.setTarget(10f);
        target.pivot = new Vector2(getSprite("right_ear").getSize().first/5.33f,
                getSprite("right_ear").getSize().second/9.14f);
    }
    private void removeEarTargets(){
        if (!hasEars)
            return;

        wingTargets.remove("right_ear");
        wingTargets.remove("left_ear");
    }

    private void createWingTargets(){
        RotationTarget target;
        // Eases from 0 to ±60 at speed 10 without bouncing. When it finishes, updatePartTarget
        // reprograms it into delayed bouncing flaps.
        target = new RotationTarget(0,10f);
        wingTargets.put("left_wing",target);
        target.setTarget(60f);
        target.pivot = new Vector2(-getSprite("left_wing").getSize().first/4.13f,0);

        target = new RotationTarget(0,10f);
        wingTargets.put("right_wing",target);
        target.setTarget(-60f);
        target.pivot = new Vector2(getSprite("right_wing").getSize().first/3.2f,0);
    }

    private void createWingTargetsFast(){
        RotationTarget target;
        // Starts at the opposite extreme and bounces between -60 and 60 with no end. It differs
        // from the slow version only in speed, 1.5 against 3.
        target = new RotationTarget(-60,1.5f);
        wingTargets.put("left_wing",target);
        target.setTarget(60f);
        target.setBounce(true);
        target.setRepeatCount(-1);
        target.pivot = new Vector2(-getSprite("left_wing").getSize().first/4.13f,0);

        target = new RotationTarget(60,1.5f);
        wingTargets.put("right_wing",target);
        target.setTarget(-60f);
        target.setBounce(true);
        target.setRepeatCount(-1);
        target.pivot = new Vector2(getSprite("right_wing").getSize().first/3.2f,0);
    }

    private void createWingTargetsSlow(){
        RotationTarget target;
        target = new RotationTarget(-60,3f);
        wingTargets.put("left_wing",target);
        target.setTarget(60f);
        target.setBounce(true);
        target.setRepeatCount(-1);
        target.pivot = new Vector2(-getSprite("left_wing").getSize().first/4.13f,0);

        target = new RotationTarget(60,3f);
        wingTargets.put("right_wing",target);
        target.setTarget(-60f);
        target.setBounce(true);
        target.setRepeatCount(-1);
        target.pivot = new Vector2(getSprite("right_wing").getSize().first/3.2f,0);
    }

    private void createWingTargetsLevel(){
        RotationTarget target;
        target = new RotationTarget(0,10f);
        wingTargets.put("left_wing",target);
        target.setTarget(60f);
        target.pivot = new Vector2(-getSprite("left_wing").getSize().first/4.13f,0);

        target = new RotationTarget(0,10f);
        wingTargets.put("right_wing",target);
        target.setTarget(-60f);
        target.pivot = new Vector2(getSprite("right_wing").getSize().first/3.2f,0);
    }

    private void removeWingTargets(){
        wingTargets.remove("right_wing");
        wingTargets.remove("left_wing");
    }

    private void createFrontLegTargets(){
        if (!hasFrontLegs)
            return;

        RotationTarget target;

        // The legs start swaying toward a random 4 to 7 degrees in opposite directions at speed
        // 0.03, pivoting below the sprite center by a fraction of its height.
        target = new RotationTarget(0,0.03f);
        wingTargets.put("left_front_leg",target);
        target.setTarget(Randoms.range(4f,7f));
        target.pivot = new Vector2(0,-getSprite("left_front_leg").getSize().second/5.57f);

        target = new RotationTarget(0,0.03f);
        wingTargets.put("right_front_leg",target);
        target.setTarget(Randoms.range(-7f,-4f));
        target.pivot = new Vector2(0,-getSprite("right_front_leg").getSize().second/4.74f);
    }
    private void removeFrontLegTargets(){
        if (!hasFrontLegs)
            return;

        wingTargets.remove("right_front_leg");
        wingTargets.remove("left_front_leg");
    }

    private void clearIrisTargets(){
        irisTargets.clear();
    }
    private void stopTorsoBob(){
        torsoBob = null;
    }

    private void createTorsoBob(){
        // The large familiar bobs slightly faster, 0.0000253 against 0.000025.
        final float speed = large?0.0000253f:0.000025f;
        final float maxScale = large?1.047f:1.035f;

        // Swings toward 1.035 (1.047 when large) and back without end.
        final ScaleTarget target = torsoBob = new ScaleTarget(speed);
        target.setTarget(maxScale);
        target.setBounce(true);
        target.setRepeatCount(-1);
    }

    @Override
    public void update(final long gameTime,final boolean isTouching){
        // gameTime is the clock for every target, the blink timer and the curve path in this
        // method.
        currentTime = gameTime;

        if (startTime==0)
            startTime = currentTime;

        // Closed eyes are shown during a blink and whenever the eye flags are held on.
        getSprite("closed_eyes").setShown(updateSleepState(gameTime));

        // The familiar is drawn where its state machine has moved it
        if (getStateMachine()!=null) {
            getStateMachine().update(gameTime);
            setPosition(getStateMachine().getLastTarget().x,
                getStateMachine().getLastTarget().y);
        }

        // A glow that has run its course hands control back to the chase state.
        if (glowSpring != null && !glowSpring.isActive()) {
            glowSpring = null;
            getStateMachine().changeState(getStateMachine().getChaseState());
        }

        updateIdleTimer(gameTime);
        updateHue();
    }

    /**
     * first must be a Vector2 offset and second a Float scale, or the casts throw a
     * ClassCastException. For example, a scale of 2 gives a wobbleScale of 1.3 before the springs
     * are built.
     */
    public void applyPlacement(final Pair unifiedScale){
        wobbleScale = (Float)unifiedScale.second*0.65f;
        setBodyOffset((Vector2)unifiedScale.first);
    }

    /**
     * Creates a new state machine to control the body movements and the movement targets.
     */
    public void createStateMachine(Bounds route){
        Vector2[] breakPoints;
        // Ten break points ordered by x. The large set spans -9.247 to 9.17, the other -6.284
        // to 6.292.
        if (large){
            breakPoints = new Vector2[]{
                    new Vector2(-9.247f,-0.445f),
                    new Vector2(-6.573f,-2.398f),
                    new Vector2(-4.213f,1.575f),
                    new Vector2(-1.543f,-2.19f),
                    new Vector2(0.961f,-0.784f),
                    new Vector2(3.613f,-2.482f),
                    new Vector2(5.275f,0.10900003f),
                    new Vector2(5.344f,-2.529f),
                    new Vector2(7.423f,-2.398f),
                    new Vector2(9.17f,-2.315f)
            };
        }else{
            breakPoints = new Vector2[]{
                    new Vector2(-6.284f,-1.14f),
                    new Vector2(-4.49f,-2.31f),
                    new Vector2(-3.095f,0.15900001f),
                    new Vector2(-1.576f,-2.2849998f),
                    new Vector2(0.237f,-1.3939999f),
                    new Vector2(1.89f,-2.48f),
                    new Vector2(2.784f,-0.903f),
                    new Vector2(3.146f,-2.2849998f),
                    new Vector2(4.606f,-2.355f),
                    new Vector2(6.292f,-2.2849998f)
            };
        }
        // The actor is passed in as the machine's owner and then registered as its listener, so
        // state changes call onStateChanged.
        stateMachine = new StateMachine(this,route,breakPoints);
        getStateMachine().addListener(this);
    }

    /**
     * Called by the state machine when the state changed.
     * Ignores changes out of the sleep state, starts the glow when entering the idle state
     * and otherwise updates the flying look, the muzzle and the wing and leg targets.
     */
    @Override
    public void onStateChanged(StateMachine stateMachine,
                               com.quatevo.wallpaper.familiars.lite.motion.State source,
                               com.quatevo.wallpaper.familiars.lite.motion.State destination) {
        // A change out of the sleep state returns at once, so the look from before sleeping stays
        // in place.
        if (source.equals(stateMachine.getSleepState()))
            return;

        // Entering idle starts the glow, drops all body springs, and skips the flying, muzzle and
        // wing updates.
        if (destination.equals(stateMachine.getIdleState())){
            startGlowPulse();
            torsoTargets.clear();
            return;
        }
        // Body springs survive only into the chase and wander states.
        if (!(destination.equals(stateMachine.getChaseState()) ||
                destination.equals(stateMachine.getWanderState())) &&
                torsoTargets.size()!=0)
            torsoTargets.clear();

        // Only approach and return count as flying.
        setFlying(destination.equals(stateMachine.getApproachState()) ||
                destination.equals(stateMachine.getReturnState()));
        setMuzzleState(destination.equals(stateMachine.getWanderState()));
        applyStateAnimations();
        applyFrontLegAnimations();
    }

    @Override
    protected void applyUniforms(String id){
        // Outside idle the shader gets the blended hue at full opacity. In idle it gets white,
        // with opacity following the glow target's progress.
        float opacity = 1;

        if (getStateMachine().getCurrentState().equals(getStateMachine().getIdleState())) {
            setUniform3f("hueColor", 1f, 1f, 1f);

            opacity = glowSpring.getProgress();
        }else
            setUniform3f("hueColor", hueColor[0], hueColor[1], hueColor[2]);

        setUniform1f("opacity", opacity);
    }

    @Override
    public void reload(final String familiarName,boolean reload){
        // Texture paths sit under "Familiars/" plus the name given to the constructor. Front legs
        // and ears are loaded only when they exist.
        unloadTextures();
        final String prefsDir = "Familiars/"+ this.familiarName +"/";

        setTextures("left_wing",
                prefsDir+"wing_left.pkm",
                prefsDir+"wing_left_alpha.pkm");
        setTextures("right_wing",
                prefsDir+"wing_right.pkm",
                prefsDir+"wing_right_alpha.pkm");
        setTextures("torso",
                prefsDir+"torso.pkm",
                prefsDir+"torso_alpha.pkm",
                prefsDir+"flying_torso_left.pkm",
                prefsDir+"flying_torso_left_alpha.pkm",
                prefsDir+"flying_torso_right.pkm",
                prefsDir+"flying_torso_right_alpha.pkm");
        setTextures("hind_legs",
                prefsDir+"hind_legs.pkm",
                prefsDir+"hind_legs_alpha.pkm");
        if (hasFrontLegs){
            setTextures("left_front_leg",
                    prefsDir+"front_leg_left.pkm",
                    prefsDir+"front_leg_left_alpha.pkm");
            setTextures("right_front_leg",
                    prefsDir+"front_leg_right.pkm",
                    prefsDir+"front_leg_right_alpha.pkm");
        }
        if (hasEars){
            setTextures("left_ear",
                    prefsDir+"ear_left.pkm",
                    prefsDir+"ear_left_alpha.pkm");
            setTextures("right_ear",
                    prefsDir+"ear_right.pkm",
                    prefsDir+"ear_right_alpha.pkm");
        }
        setTextures("left_iris",
                prefsDir+"eye_iris.pkm",
                prefsDir+"eye_iris_alpha.pkm");
        setTextures("right_iris",
                prefsDir+"eye_iris.pkm",
                prefsDir+"eye_iris_alpha.pkm");
        setTextures("muzzle",
                prefsDir+"muzzle_right.pkm",
                prefsDir+"muzzle_right_alpha.pkm",
                prefsDir+"sleeping_muzzle.pkm",
                prefsDir+"muzzle_left.pkm",
                prefsDir+"muzzle_left_alpha.pkm");
        setTextures("closed_eyes",
                prefsDir+"closed_eyes.pkm",
                prefsDir+"closed_eyes_alpha.pkm");
        setTextures("glow",
                prefsDir+"glowing.pkm",
                prefsDir+"glowing_alpha.pkm");

        // Every part draws layer 0 from unit 0 and layer 1 from unit 1. The torso's extra flying
        // layers pair up the same way and start hidden.
        for (int i=0;i<spriteCount();i++){
            final String partName = spriteIdAt(i);
            getSprite(partName).setTextureUnit(0,0);
            getSprite(partName).setTextureUnit(1,1);

            if (partName.equals("torso")) {
                getSprite(partName).setTextureUnit(2,0);
                getSprite(partName).setTextureUnit(3,1);
                getSprite(partName).setLayerVisible(2,false);
                getSprite(partName).setLayerVisible(3,false);

                getSprite(partName).setTextureUnit(4,0);
                getSprite(partName).setTextureUnit(5,1);
                getSprite(partName).setLayerVisible(4,false);
                getSprite(partName).setLayerVisible(5, false);
            }

            // The sleeping muzzle layer 2 has no alpha layer and uses unit 0 alone. Layers 3 and 4
            // take units 0 and 1 and start hidden, like the torso's.
            if (partName.equals("muzzle")) {
                getSprite(partName).setTextureUnit(2,0);
                getSprite(partName).setLayerVisible(2,false);

                getSprite(partName).setTextureUnit(3,0);
                getSprite(partName).setTextureUnit(4,1);
                getSprite(partName).setLayerVisible(3,false);
                getSprite(partName).setLayerVisible(4,false);
            }
        }

        // A reload keeps the look that the current motion gave
        final com.quatevo.wallpaper.familiars.lite.motion.State motion = getStateMachine().getCurrentState();
        setFlying(motion.equals(getStateMachine().getApproachState()) ||
                motion.equals(getStateMachine().getReturnState()));
        setMuzzleState(motion.equals(getStateMachine().getWanderState()));
    }

    /**
     * Creates the curve path and starts it.
     */
    public void createCurvePath(Bounds cameraPlane){
        // The path uses speed 0.02 and starts on the uptime clock, which setFlying also uses when
        // it restarts the path.
        curvePath = new CurvePath(cameraPlane,0.02f);
        curvePath.start(SystemClock.uptimeMillis());
    }

    /**
     * Updates a single part.
     * If the part is an iris and the familiar isn't wandering,
     * updateIrisLook() makes the iris look toward the current point of the curve path.
     */
    @Override
    protected void transformSprite(String partName){
        // The order matters here. The iris look runs first so that an iris target can override it,
        // and the glow scale runs last.
        if ((partName .equals("left_iris") ||
                partName.equals("right_iris"))){
            if (!getStateMachine().getCurrentState().  equals(getStateMachine().getWanderState())) {
                updateIrisLook(partName);
            }
        }

        updatePartTarget(partName);
        updateIrisTarget(partName);
        updateTorsoBob(partName);
    }

    /**
     * Routes through getSprite so callers of the base lookup also receive the FamiliarSprite cast.
     */
    @Override
    public Sprite findSprite(final String partName){
        return (getSprite(partName));
    }
    public FamiliarSprite getSprite(final String partName){
        return(
                (FamiliarSprite)super.findSprite(partName));
    }

    @Override
    public void restart(){
        // The position is synced to the state machine before the base restart, and the target
        // clock restarts from the latest frame time.
        if (getStateMachine()!=null)
            setPosition(getStateMachine().getLastTarget().x,
                getStateMachine().getLastTarget().y);

        super.restart();

        startTime = currentTime;
    }

    @Override
    public void release(){
        // The state machine is disposed before the base layer releases its resources.
        if (getStateMachine() != null)
            getStateMachine().dispose();

        super.release();
    }

    @Override
    public String getName(){
        // For example, a familiar named "Cat" is reported as "Familiar_Cat".
        return "Familiar_"+familiarName;
    }

    public StateMachine getStateMachine(){
        return(stateMachine);
    }
}

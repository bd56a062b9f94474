/*
 * Builds and runs a layered live-wallpaper scene: sky, sun and drifting clouds at the back, middle
 * and foreground scenery with three flowers, a spring-only leaf layer and up to five optional
 * familiar actors. initScene adds the static layers, and applyPreferences then sets the day-time
 * mode and its state schedule, the season and the familiars, sorts the list and reloads the
 * layers. On each frame, updateFrame advances the clock, the clouds, the GPS schedule (every five
 * seconds) and the state controller, then runs every object's update task on the executor;
 * drawFrame then draws the visible objects in list order. Shader programs are loaded lazily into
 * one shared array and deleted only on a full release.
 */
package com.quatevo.wallpaper.familiars.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.quatevo.leengl.math.Bounds;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.shader.ShaderLoader;
import com.quatevo.leengl.time.TimeOfDay;
import com.quatevo.leengl.util.DriftGroup;
import com.quatevo.leengl.util.FrameClock;
import com.quatevo.leengl.util.SunTracker;
import com.quatevo.leengl.util.tasks.UpdateTask;
import com.quatevo.leengl.util.tasks.UpdateTaskList;
import com.quatevo.leengl.wallpaper.GameObject;
import com.quatevo.leengl.wallpaper.GameObjectList;
import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.wallpaper.familiars.lite.layers.CloudLayer;
import com.quatevo.wallpaper.familiars.lite.layers.FamiliarActor;
import com.quatevo.wallpaper.familiars.lite.layers.FlowerLayer;
import com.quatevo.wallpaper.familiars.lite.layers.ForegroundLayer;
import com.quatevo.wallpaper.familiars.lite.layers.ForegroundTreeLayer;
import com.quatevo.wallpaper.familiars.lite.layers.ForegroundUpperLeavesLayer;
import com.quatevo.wallpaper.familiars.lite.layers.MiddleBackgroundLayer;
import com.quatevo.wallpaper.familiars.lite.layers.MiddleBackgroundTree;
import com.quatevo.wallpaper.familiars.lite.layers.SkyLayer;
import com.quatevo.wallpaper.familiars.lite.layers.SunLayer;
import com.quatevo.wallpaper.familiars.lite.layers.UpperLeavesLayer;
import com.quatevo.wallpaper.familiars.lite.state.State;
import com.quatevo.wallpaper.familiars.lite.state.StateController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FamiliarsScene extends SceneBase {

    /**
     * Set from initScene's forTablet flag; it picks the wider familiar bounds, the cloud drift
     * values and the flower offsets.
     */
    private boolean largeScreen;

    /**
     * Draw order is list order, so sortDrawables and reorderFamiliar decide layering; both lock on
     * this list.
     */
    private GameObjectList objects;
    /**
     * Holds one update task per object in objects; addDrawable and removeDrawable keep the two
     * lists in step.
     */
    private UpdateTaskList updateTasks;
    private ExecutorService executor;

    /**
     * Read from the "day_time_mode" preference and passed to the Sky layer on each reload.
     */
    private String dayTimeMode;
    /**
     * Uptime in milliseconds of the last GPS check; starting at 0 lets the first check run once
     * uptime reaches 5000.
     */
    private long lastUpdateTime = 0;

    /**
     * True only when some familiar was created in the last updateFamiliars pass, not merely left
     * enabled.
     */
    private boolean anyFamiliarEnabled;

    private String lastSeason; // Null means not initialized, both variables are used to initialize all scene elements (if different from new).
    private String season;

    private float[] viewMatrix;
    private float[] projectionMatrix;

    /**
     * Slot value -1 marks a program not yet loaded; slot 0 holds single-texture, 1 multi-texture,
     * 3 hue-color, 4 hue-opacity and 5 two-texture blend.
     */
    private int[] shaderPrograms = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Holds the renderer given to the constructor; it is only cleared on a full release.
     */
    private WeakReference<LeenRenderer> rendererHolder;
    /**
     * Surface view whose context loads shaders and preferences; it is null until initScene runs.
     */
    private WeakReference<LeenSurfaceView> refRenderer;
    /**
     * Maps "Familiar_<name>" to the enabled flag last applied, so unchanged familiars are not
     * rebuilt on each preference pass.
     */
    private Hashtable familiarStates = new Hashtable();

    public FamiliarsScene(LeenRenderer renderer) {
        objects = new GameObjectList();
        updateTasks = new UpdateTaskList();
        executor = Executors.newCachedThreadPool();

        dayTimeMode = "day";
        lastSeason = null;
        season = "spring";

        rendererHolder = new WeakReference<LeenRenderer>(renderer);
    }

    /**
     * Spreads the clouds evenly: with 370 and 10 clouds the spacing is 37, so the third argument
     * runs 37, 74, up to 370, all at the same start x.
     */
    private void positionClouds(DriftGroup cloudCollection, int cloudCount, float distanceBetweenClouds, float startCloudsX) {
        float spacing = distanceBetweenClouds / cloudCount;

        for (int i = 0; i < cloudCount; i++) {
            cloudCollection.setPosition(i, startCloudsX, (i + 1) * spacing);
        }
    }

    /**
     * Maps the mode preference to the state controller: "auto" uses the user's times, "gps" uses
     * sun times from the tracker, and the fixed modes pin a single state.
     */
    private void applyDayTimeMode(SharedPreferences prefs) {
        if (getRenderer() == null) return;

        dayTimeMode = prefs.getString("day_time_mode", "day");

        if (dayTimeMode.equals("auto")) {
            updateTimeSchedule(prefs);
            SunTracker.stop();
        } else if (dayTimeMode.equals("gps")) {
            SunTracker.start();

            if (SunTracker.hasLocation()) {
                updateGpsSchedule();
            }
        } else {
            if (dayTimeMode.equals("sunrise")) {
                StateController.setState(State.sit, true);
            }

            if (dayTimeMode.equals("day")) {
                StateController.setState(State.stand, true);
            }

            if (dayTimeMode.equals("sunset")) {
                StateController.setState(State.fall, true);
            }

            if (dayTimeMode.equals("night")) {
                StateController.setState(State.jump, true);
            }

            // Fixed and unknown modes stop the tracker, so updateFrame's GPS branch stays idle.
            SunTracker.stop();
        }
    }

    /**
     * Registers every object returned for "Flower" as a listener on the familiar's state machine,
     * so the flowers follow its state changes.
     */
    private void attachFlowers(FamiliarActor familiar) {
        ArrayList<GameObject> flowers = findDrawables("Flower");

        for (GameObject flower : flowers) {
            FlowerLayer flowerLayer = (FlowerLayer) flower;
            familiar.getStateMachine().addListener(flowerLayer);
        }
    }

    /**
     * Returns true only when a new actor was built in this call; an enabled familiar whose stored
     * flag matches and with updateNow false returns false.
     */
    private boolean createFamiliar(SharedPreferences prefs, boolean updateNow, Bounds bounds, String name, boolean hasEars, boolean hasFrontLegs) {
        String familiarName = "Familiar_" + name;

        // The preference key is the lower-cased name, e.g. "familiar_cloud"; only Cloud defaults
        // to enabled.
        boolean familiarEnabled = prefs.getBoolean(familiarName.toLowerCase(Locale.ENGLISH), name.equals("Cloud"));
        Boolean givenEnabled = (Boolean)familiarStates.get(familiarName);

        // Disabling removes and releases the drawable, and the stored false flag makes a later
        // enable rebuild it.
        if (!familiarEnabled) {
            this.removeDrawableByName(familiarName);
            familiarStates.put(familiarName, familiarEnabled);
        } else if (givenEnabled == null || givenEnabled.booleanValue() != familiarEnabled || updateNow) {
            FamiliarActor actor = new FamiliarActor(getRenderer(), loadHueOpacityShader(getRenderer().getContext()), largeScreen, name, hasEars, hasFrontLegs);

            addDrawable(actor);

            // Matrices are set on the new actor here because setMatrices only reaches objects that
            // existed when it ran.
            actor.setMatrices(viewMatrix, projectionMatrix);

            actor.createStateMachine(bounds);
            actor.createCurvePath(bounds);

            attachFlowers(actor);

            familiarStates.put(familiarName, true);

            return true;
        }

        return false;
    }

    /**
     * Splits dawn-to-day into three equal steps for run, sit and fly, and dusk-to-night into walk,
     * fall and land. Integer division can leave a short gap: a span of 100 gives steps of 33, so
     * stand starts at dawn plus 99, one unit before day time.
     */
    private void updateTimeSchedule(SharedPreferences prefs) {
        TimeOfDay dawnTime = TimeOfDay.parse(prefs.getString("dawn_time", "08:00"), 8, 0);
        TimeOfDay dayTime = TimeOfDay.parse(prefs.getString("day_time", "10:00"), 10, 0);
        TimeOfDay duskTime = TimeOfDay.parse(prefs.getString("dusk_time", "20:00"), 20, 0);
        TimeOfDay nightTime = TimeOfDay.parse(prefs.getString("night_time", "22:00"), 22, 0);

        // AM
        long morningLength = TimeOfDay.between(dayTime, dawnTime);
        long morningIncrement = morningLength / 3;

        TimeOfDay run = new TimeOfDay(dawnTime);
        TimeOfDay sit = new TimeOfDay(dawnTime).plus(morningIncrement);
        TimeOfDay fly = new TimeOfDay(sit).plus(morningIncrement);
        TimeOfDay stand = new TimeOfDay(fly).plus(morningIncrement);

        // PM
        long eveningLength = TimeOfDay.between(nightTime, duskTime);
        long eveningIncrement = eveningLength / 3;

        TimeOfDay walk = new TimeOfDay(duskTime);
        TimeOfDay fall = new TimeOfDay(duskTime).plus(eveningIncrement);
        TimeOfDay land = new TimeOfDay(fall).plus(eveningIncrement);
        TimeOfDay jump = new TimeOfDay(land).plus(eveningIncrement);

        // Each state ends where the next begins, and jump ends at run, closing the cycle over the
        // full day.
        StateController.setStateTime(State.run, run, sit, true);
        StateController.setStateTime(State.sit, sit, fly, true);
        StateController.setStateTime(State.fly, fly, stand, true);
        StateController.setStateTime(State.stand, stand, walk, true);
        StateController.setStateTime(State.walk, walk, fall, true);
        StateController.setStateTime(State.fall, fall, land, true);
        StateController.setStateTime(State.land, land, jump, true);
        StateController.setStateTime(State.jump, jump, run, true);

        // Applies the new schedule to the current time at once instead of waiting for a frame.
        StateController.updateTime(TimeOfDay.now());
    }

    /**
     * The bounds are passed to each new familiar's state machine and curve path; the large-screen
     * range is -10 to 10 wide against -6.5 to 6.5.
     */
    private void updateFamiliars(SharedPreferences prefs, boolean updateNow) {
        Bounds bounds;

        if (largeScreen) {
            bounds = new Bounds(-10.0f, 3.0f, 10.0f, -2.0f);
        } else {
            bounds = new Bounds(-6.5f, 3.0f, 6.5f, -2.0f);
        }

        // Reset before the five calls, so it reflects only this pass.
        anyFamiliarEnabled = false;

        if (createFamiliar(prefs, updateNow, bounds, "Cloud", true, true)) {
            anyFamiliarEnabled = true;
        }

        if (createFamiliar(prefs, updateNow, bounds, "Red", true, true)) {
            anyFamiliarEnabled = true;
        }

        if (createFamiliar(prefs, updateNow, bounds, "Green", false, false)) {
            anyFamiliarEnabled = true;
        }

        if (createFamiliar(prefs, updateNow, bounds, "Spotty", true, true)) {
            anyFamiliarEnabled = true;
        }

        if (createFamiliar(prefs, updateNow, bounds, "Blue", false, false)) {
            anyFamiliarEnabled = true;
        }

        // Apply general effects to active familiars right away
        if (!anyFamiliarEnabled) return;

        // For each familiar whose stored flag is true, re-anchors the three flowers at points 2, 4
        // and 6 of its state machine and resets that machine.
        Iterator i = familiarStates.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();

            if (!(Boolean) entry.getValue()) {
                continue;
            }

            // Looks the actor up by the same key under which it was stored, "Familiar_<name>".
            FamiliarActor actor = (FamiliarActor)findDrawable((String)entry.getKey());

            FlowerLayer flower1 = (FlowerLayer) findDrawable("Flower1");
            flower1.setAnchor(actor.getStateMachine().getPoints()[2]);

            FlowerLayer flower2 = (FlowerLayer) findDrawable("Flower2");
            flower2.setAnchor(actor.getStateMachine().getPoints()[4]);

            FlowerLayer flower3 = (FlowerLayer) findDrawable("Flower3");
            flower3.setAnchor(actor.getStateMachine().getPoints()[6]);

            actor.getStateMachine().reset();
        }
    }

    /**
     * Runs only when updateNow is true; it then removes any old leaf layer and adds a fresh one in
     * spring.
     */
    private void addUpperLeaves(boolean updateNow) {
        if (!updateNow) return;

        // Remove upper leaves
        removeDrawableByName("ForegroundUpperLeaves");

        ForegroundUpperLeavesLayer upperLeavesLayer = null;

        // Show upper leaves in spring only
        if (season.equals("spring")) {
            upperLeavesLayer = new UpperLeavesLayer(getRenderer(), loadHueColorShader(getRenderer().getContext()), largeScreen);
        }
        // Outside spring the leaf layer is just removed, so updateLayers finds none and skips it.
        if (upperLeavesLayer == null) return;

        upperLeavesLayer.setMatrices(viewMatrix, projectionMatrix);

        addDrawable(upperLeavesLayer);
    }

    private void loadSeason(SharedPreferences prefs) {
        season = prefs.getString("season", "spring");
    }

    private void loadSeasonAndRefresh(SharedPreferences prefs, boolean updateNow) {
        loadSeason(prefs);

        // Recreate the upper leaves when forced or when the season changed
        boolean reloadSeasonGraphics = updateNow || lastSeason == null || !lastSeason.equals(season);

        // The leaves are rebuilt when forced, on the first pass (lastSeason null) or when the
        // season preference changed.
        addUpperLeaves(reloadSeasonGraphics);
    }

    /**
     * Returns null before initScene or after the view has been collected; callers that need a
     * context check this first.
     */
    private LeenSurfaceView getRenderer() {
        if (refRenderer == null) return null;
        return refRenderer.get();
    }

    /**
     * Builds the schedule from tracker sun times; it returns early unless all four times are
     * known.
     */
    private void updateGpsSchedule() {
        if (SunTracker.getSunrise() == null || SunTracker.getDawn() == null || SunTracker.getDusk() == null || SunTracker.getSunset() == null) return;

        // Each span is stretched by 1.5 and rounded, e.g. a span of 40 becomes 60, giving steps of
        // 20.
        long morningLength = Math.round(1.50 * TimeOfDay.between(SunTracker.getSunrise(), SunTracker.getDawn()));
        long eveningLength = Math.round(1.50 * TimeOfDay.between(SunTracker.getDusk(), SunTracker.getSunset()));

        TimeOfDay dawn = new TimeOfDay(SunTracker.getDawn());
        TimeOfDay sunset = new TimeOfDay(SunTracker.getSunset());

        TimeOfDay run = new TimeOfDay(dawn);
        TimeOfDay sit = new TimeOfDay(dawn).plus(morningLength / 3);
        TimeOfDay fly = new TimeOfDay(sit).plus(morningLength / 3);
        TimeOfDay stand = new TimeOfDay(fly).plus(morningLength / 3);
        // The evening chain starts one third of the span before sunset, so walk, fall, land and
        // jump sit around sunset: with a span of 60, walk is at sunset minus 20 and jump at sunset
        // plus 40.
        TimeOfDay walk = new TimeOfDay(sunset).plus(-eveningLength / 3);

        TimeOfDay fall = new TimeOfDay(walk).plus(eveningLength / 3);
        TimeOfDay land = new TimeOfDay(fall).plus(eveningLength / 3);
        TimeOfDay jump = new TimeOfDay(land).plus(eveningLength / 3);

        StateController.setStateTime(State.run, run, sit, true);
        StateController.setStateTime(State.sit, sit, fly, true);
        StateController.setStateTime(State.fly, fly, stand, true);
        StateController.setStateTime(State.stand, stand, walk, true);
        StateController.setStateTime(State.walk, walk, fall, true);
        StateController.setStateTime(State.fall, fall, land, true);
        StateController.setStateTime(State.land, land, jump, true);
        StateController.setStateTime(State.jump, jump, run, true);

        StateController.updateTime(TimeOfDay.now());
    }

    /**
     * The sky is added first, then the sun and clouds; sortDrawables later fixes the final draw
     * order.
     */
    private void addBackgroundLayers() {
        addDrawable(new SkyLayer(getRenderer(), loadSingleTexShader(getRenderer().getContext()), loadTwoTexBlendShader(getRenderer().getContext()), largeScreen));

        addSun();
        addClouds();
    }

    private void addSun() {
        addDrawable(new SunLayer(getRenderer(), loadHueColorShader(getRenderer().getContext()), largeScreen));
    }

    private void addClouds() {
        if (largeScreen) {
            // In both layouts the start x is minus half the distance, -185 for 370 and -90 for
            // 180, and positionClouds is given the same values.
            DriftGroup cloudList = DriftGroup.create("Clouds", this, 10, 370f, -185f, 9f, 45f, 0.016f);
            positionClouds(cloudList, 10, 370f, -185f);
        } else {
            DriftGroup cloudList = DriftGroup.create("Clouds", this, 10, 180f, -90f, 20f, 55f, 0.008f);
            positionClouds(cloudList, 10, 180f, -90f);
        }

        // Adds ten cloud layers numbered 1 to 10, tied by the "Clouds" name to the drift group's
        // ten slots.
        for (int i = 0; i < 10; i++) {
            addDrawable(new CloudLayer(getRenderer(), this,loadHueOpacityShader(getRenderer().getContext()), largeScreen, i + 1, "Clouds"));
        }
    }

    private void addMiddleObjects() {
        addDrawable(new MiddleBackgroundLayer(getRenderer(), loadHueColorShader(getRenderer().getContext()), largeScreen));

        addDrawable(new MiddleBackgroundTree(getRenderer(), loadHueColorShader(getRenderer().getContext()), largeScreen));
    }

    private void addForegroundObjects() {
        addDrawable(new ForegroundLayer(getRenderer(), loadHueOpacityShader(getRenderer().getContext()), largeScreen));
        addDrawable(new ForegroundTreeLayer(getRenderer(), loadHueColorShader(getRenderer().getContext()), largeScreen));

        addFlowers();
    }

    /**
     * Adds three numbered flowers, each with a screen-size offset; updateFamiliars later looks up
     * "Flower1" to "Flower3" by name.
     */
    private void addFlowers() {
        FlowerLayer flower1 = new FlowerLayer(getRenderer(), this,loadHueOpacityShader(getRenderer().getContext()), largeScreen, 1);
        addDrawable(flower1);
        flower1.addOffset(largeScreen ? new Vector2(-3.85f, 0.25f) : new Vector2(-2.8f, -0.7f));

        FlowerLayer flower2 = new FlowerLayer(getRenderer(), this, loadHueOpacityShader(getRenderer().getContext()), largeScreen, 2);
        addDrawable(flower2);
        flower2.addOffset(largeScreen ? new Vector2(1.3f, -2.20f) : new Vector2(0.5f, -2.30f));

        FlowerLayer flower3 = new FlowerLayer(getRenderer(), this, loadHueOpacityShader(getRenderer().getContext()), largeScreen, 3);
        addDrawable(flower3);
        flower3.addOffset(largeScreen ? new Vector2(5.66f, -1.3f) : new Vector2(3.08f, -1.8f));
    }

    @Override
    protected int loadSingleTexShader(Context appContext) {
        // Loads the program once and returns the cached id after that.
        if (shaderPrograms[0] == -1) {
            shaderPrograms[0] = ShaderLoader.loadProgram(appContext, R.raw.single_tex_vs, R.raw.single_tex_fs);
        }

        return shaderPrograms[0];
    }

    @Override
    protected GameObject findDrawable(String name) {
        return objects.findByName(name);
    }

    @Override
    protected void applyPreferences(SharedPreferences prefs, boolean reloadAll) {
        if (getRenderer() == null) return;

        applyDayTimeMode(prefs);

        loadSeasonAndRefresh(prefs, reloadAll);

        // Make sure familiars are created before updating layers
        updateFamiliars(prefs, reloadAll);

        sortDrawables();
        updateLayers(prefs, false, reloadAll);

        lastSeason = season;
    }

    @Override
    protected void updateLayers(SharedPreferences prefs, boolean useLakeReflections, boolean reloadAll) {
        // Each named layer is expected to exist, which holds once initScene has added the static
        // layers.
        if (reloadAll || StateController.hasChanged()) {
            findDrawable("Sky").reload(dayTimeMode, true);
        }

        // Render layers only when necessary
        boolean reloadSceneGraphics = reloadAll || lastSeason == null || !lastSeason.equals(season);

        // Every seasonal layer, including all flowers, gets the season string, so they switch
        // together.
        if (reloadSceneGraphics) {
            findDrawable("MiddleBackground").reload(season, true);
            findDrawable("MiddleBackgroundTree").reload(season, true);
            findDrawable("Foreground").reload(season, true);
            findDrawable("ForegroundTree").reload(season, true);

            ArrayList<GameObject> flowers = findDrawables("Flower");

            for (GameObject flower : flowers) {
                flower.reload(season, true);
            }

            // The upper leaves exist in spring only.
            GameObject upperLeaves = findDrawable("ForegroundUpperLeaves");
            if (upperLeaves != null) upperLeaves.reload(season, true);
        }
        // Each familiar reloads and then restarts from its state machine's target.
        if (anyFamiliarEnabled) {
            // Always update all active familiars
            ArrayList<GameObject> familiars = findDrawables("Familiar");

            for (GameObject familiar : familiars) {
                familiar.reload(null, true);
                // Loaded, the familiar starts at its state machine's target and comes on screen
                ((FamiliarActor) familiar).restart();
            }
        }

        // Always update the sun
        findDrawable("Sun").reload(null, true);
    }

    /**
     * Locks the list so sorting does not overlap reorderFamiliar.
     */
    public void sortDrawables() {
        synchronized (objects) {
            objects.sort();
        }
    }

    @Override
    protected void addDrawable(GameObject gameObject) {
        objects.add(gameObject);
        updateTasks.add(new UpdateTask(gameObject));
    }

    @Override
    protected void initScene(LeenSurfaceView renderer, boolean forTablet) {
        largeScreen = forTablet;

        // Drops any old weak reference before the new view replaces it.
        if (refRenderer != null) {
            refRenderer.clear();
        }
        refRenderer = new WeakReference<LeenSurfaceView>(renderer);

        // Setup states
        StateController.setStateColor(State.run, new float[]{0.176f, 0.337f, 0.604f});
        StateController.setStateColor(State.sit, new float[]{0.957f, 0.784f, 0.659f});
        StateController.setStateColor(State.fly, new float[]{0.957f, 0.784f, 0.659f});
        StateController.setStateColor(State.stand, new float[]{1.0f, 1.0f, 1.0f});
        StateController.setStateColor(State.walk, new float[]{1.0f, 1.0f, 1.0f});
        StateController.setStateColor(State.fall, new float[]{0.980f, 0.643f, 0.69f});
        StateController.setStateColor(State.land, new float[]{0.980f, 0.643f, 0.69f});
        StateController.setStateColor(State.jump, new float[]{0.176f, 0.337f, 0.604f});

        // Starts in stand and runs one controller update so the layers load with a defined state.
        StateController.setState(State.stand, true);
        StateController.update(0L);

        // Ticks the frame clock once before the layers are built.
        FrameClock.tick();

        // Add static layers
        addBackgroundLayers();
        addMiddleObjects();
        addForegroundObjects();
    }

    // Moves the familiar to the draw position of the first familiar in the list
    public void reorderFamiliar(FamiliarActor familiar, FlowerLayer flower) {
        // Moves the given familiar to the list index of the first familiar, so it is drawn before
        // the other familiars.
        synchronized (objects) {
            FamiliarActor firstFamiliar = (FamiliarActor) findDrawableByKey("Familiar");

            if (!firstFamiliar.equals(familiar)) {
                int firstIndex = objects.indexOf(firstFamiliar);

                objects.remove(familiar);
                objects.add(firstIndex, familiar);
            }
        }

        // Runs outside the lock and places the familiar using the flower's launch pair.
        familiar.applyPlacement(flower.getLaunchPair());
    }

    @Override
    protected void releaseResources(boolean fullRelease) {
        if (!isReady()) return;

        // Tasks are cleared before the objects they wrap are released.
        updateTasks.clear();

        for (GameObject gameObject : objects) {
            if (gameObject == null) continue;
            gameObject.release();
        }
        objects.clear();

        DriftGroup.releaseAll(this);

        if (!fullRelease) return;

        // On a full release also shut down the executor and delete the shader programs
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        for (int i = 0; i < 6; i++) {
            if (shaderPrograms[i] != -1) GLES20.glDeleteProgram(shaderPrograms[i]);
            shaderPrograms[i] = -1;
        }

        if (rendererHolder == null) return;

        rendererHolder.clear();
    }

    @Override
    protected void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
        this.viewMatrix = viewMatrix;
        this.projectionMatrix = projectionMatrix;

        for (GameObject gameObject : objects) {
            if (gameObject == null) continue;

            gameObject.setMatrices(viewMatrix, projectionMatrix);
        }
    }

    @Override
    public boolean drawFrame() {
        if (!isReady() || !objects.isLoaded()) {
            return false;
        }

        updateFrame();

        for (GameObject gameObject : objects) {
            if (gameObject == null || !gameObject.visible) continue;
            gameObject.draw();
        }
        return true;
    }

    @Override
    protected boolean isReady() {
        return objects != null;
    }

    @Override
    protected int loadMultiTexShader(Context appContext) {
        if (shaderPrograms[1] == -1) {
            shaderPrograms[1] = ShaderLoader.loadProgram(appContext, R.raw.multi_tex_vs, R.raw.multi_tex_fs);
        }

        return shaderPrograms[1];
    }

    @Override
    protected void updateFrame() {
        FrameClock.tick();

        DriftGroup.update("Clouds", this);

        long now = SystemClock.uptimeMillis();

        // Check GPS state update
        if (SunTracker.isRunning() && SunTracker.hasLocation() && now - lastUpdateTime >= 5000) {
            // Missing morning times pin jump, and missing evening times pin stand; the full
            // schedule is used only when all four times are known.
            if (SunTracker.getSunrise() == null || SunTracker.getDawn() == null) {
                StateController.setState(State.jump, true);
            } else if (SunTracker.getSunset() == null || SunTracker.getDusk() == null) {
                StateController.setState(State.stand, true);
            } else {
                updateGpsSchedule();
            }

            // Will update all active familiars
            updateLayers(PreferenceManager.getDefaultSharedPreferences(getRenderer().getContext()), false, false);

            // Throttles GPS checks to one every 5000 ms of uptime.
            lastUpdateTime = now;
        }

        // Check state update
        boolean stateRefresh = StateController.update(0L);

        // A phase the clock moved reaches the sky and the sun before this frame is drawn
        if (stateRefresh) {
            // A phase change from the clock reaches the sky and sun in this frame.
            findDrawable("Sky").reload(dayTimeMode, true);
            findDrawable("Sun").reload(null, true);
        }

        // Loop with updateCallables
        for (UpdateTask gameObjectUpdateTask : updateTasks) {
            // Every task gets the same state flag and timestamp for this frame.
            gameObjectUpdateTask.setStateChanged(stateRefresh);
            gameObjectUpdateTask.setTime(now);
        }

        try {
            // invokeAll blocks until every task has finished, so drawing never overlaps updates.
            executor.invokeAll(updateTasks);
        } catch (InterruptedException e) {
        }
    }

    @Override
    protected boolean removeDrawable(GameObject gameObject) {
        if (gameObject == null) return false;

        boolean removed = objects.remove(gameObject);

        if (removed) {
            updateTasks.removeFor(gameObject);
            gameObject.release();
        }

        return removed;
    }

    /**
     * Returns false when no object has the name.
     */
    protected boolean removeDrawableByName(String name) {
        GameObject gameObject = findDrawable(name);

        if (gameObject == null) return false;

        return removeDrawable(gameObject);
    }

    /**
     * Slot 3; it shares the multi-texture vertex shader and is used by most scenery layers.
     */
    protected int loadHueColorShader(Context appContext) {
        if (shaderPrograms[3] == -1) {
            shaderPrograms[3] = ShaderLoader.loadProgram(appContext, R.raw.multi_tex_vs, R.raw.multi_tex_hue_color_fs);
        }

        return shaderPrograms[3];
    }

    /**
     * Returns the first object matching the key in list order, which reorderFamiliar uses to find
     * the front familiar.
     */
    protected GameObject findDrawableByKey(String key) {
        return objects.findFirst(key);
    }

    @SuppressWarnings("rawtypes")
    protected ArrayList findDrawables(String name) {
        return objects.findAll(name);
    }

    /**
     * Slot 4, used by the familiars, clouds, flowers and the Foreground layer.
     */
    protected int loadHueOpacityShader(Context appContext) {
        if (shaderPrograms[4] == -1) {
            shaderPrograms[4] = ShaderLoader.loadProgram(appContext, R.raw.multi_tex_vs, R.raw.multi_tex_hue_color_opacity_fs);
        }

        return shaderPrograms[4];
    }

    /**
     * Slot 5, the blend program passed to the sky layer.
     */
    protected int loadTwoTexBlendShader(Context appContext) {
        if (shaderPrograms[5] == -1) {
            shaderPrograms[5] = ShaderLoader.loadProgram(appContext, R.raw.multi_tex_vs, R.raw.two_tex_blend_fs);
        }

        return shaderPrograms[5];
    }
}

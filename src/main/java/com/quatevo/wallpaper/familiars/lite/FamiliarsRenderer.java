package com.quatevo.wallpaper.familiars.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.quatevo.leengl.common.TouchInfo;
import com.quatevo.leengl.math.TouchHelper;
import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.wallpaper.layers.ScrollLayer;
import com.quatevo.wallpaper.utils.NativeGL;
import com.quatevo.wallpaper.utils.ParticleLayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that draws the scene through the native renderer, then draws the scrollable button
 * layer on top.
 */
public class FamiliarsRenderer extends LeenRenderer {
	/** Scrollable layer holding the direct button */
	private ScrollLayer scrollLayer = null;
	
	/** Layer handed to the native renderer together with the scene */
	private ParticleLayer particleLayer = null;
	
	/** Scene data shared with the native renderer */
	private FamiliarsScene data;
	
	/** App preference manager */
	private SharedPreferences prefs;
	
	/** Signifies that we have an OpenGL context and are ready to draw */
	private boolean ready = false;
	
	/** Whether to draw the static choose button */
	private boolean showDirectButton = true;
	
	/** True if the GL context was created in a landscape orientation */
	private boolean landscape;
	
	public FamiliarsRenderer(Context context) {
		super(context);

		// Retrieve our preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Create our data class, which will handle all of the important values
		data = new FamiliarsScene(this);
		
		// The native side is set up here, before any GL context exists.
		NativeGL.init(context,this);
	}
	
	/**
	 * Return the scale to use when checking for screen taps
	 */
	@Override
	protected float getTapScale() {
		return 1.0f;
	}
	
	/**
	 * Return the maximum distance where a screen tap will be valid
	 */
	@Override
	protected float getTapRange() { 
		return 100.0f; 
	}
	
	/**
	 * Create a new scrollable layer
	 * @param landscape True will create a landscape layer, otherwise portrait
	 */
	private void createScrollLayer(boolean landscape) {
		// Layer geometry differs by orientation. Landscape uses a taller screen, a much longer
		// scroll range and a centred start.
		float screenHeight = landscape ? 2.0f : 1.9f;
		float maxScroll = landscape ? 3.9f : 1.35f;
		float initialPos = landscape ? 0.5f : 0.3f;
		
		scrollLayer = new ScrollLayer(
				getSurfaceView(), 
				initialPos, 
				data.loadMultiTexShader(getContext()), 
				maxScroll, 
				screenHeight);
	}
	
	/**
	 * Generate the layer drawn by the native renderer
	 */
	private void createParticleLayer() {
		particleLayer = new ParticleLayer(getSurfaceView(), data.loadSingleTexShader(getContext()));
	}
	
	/**
	 * Apply the FPS settings contained in Preferences, or defaults if none.
	 */
	private void applyFpsSettings() {
		setFpsLimited(prefs.getBoolean("limit_fps", false));
		// Defaults: no FPS limit, with a target of 30.
		setTargetFps(prefs.getInt("fps", 30));
	}
	
	/**
	 * Apply settings relevant to the clickable button layer
	 */
	private void applyButtonSettings() {
		showDirectButton = prefs.getBoolean("show_direct_button", true);
		scrollLayer.setButtonPosition(
				prefs.getString("button_position", "topright"), 
				prefs.getInt("h_adjustment", 0), 
				prefs.getInt("v_adjustment", 0));
	}
	
	@Override
	public void onTouch(float x, float y) {
		// scrollLayer exists only after onSurfaceCreated, so touches arriving earlier are dropped.
		if (!isGlReady() || !isRunning()) return;	
		TouchInfo touchInfo = TouchHelper.getTouchInfo(
				x, 						// the x coordinate of the touch
				y, 						// the y coordinate of the touch
				scrollLayer.getScrollMatrix(), 		// the scroll matrix of the layer
				viewMatrix, 			// view matrix
				projectionMatrix,	// projection matrix  
				viewport, 		// viewport rect
				getTapScale(), 			// the scale to use when checking for widget taps
				getTapRange()			// the maximum distance where a widget touch will be valid
		);
		
		// A redraw is requested only when the layer consumed the tap.
		if (!scrollLayer.handleTouch(touchInfo)) return;
		
		requestRedraw();
	}
	
	@Override
	public void onSettingsChanged(boolean reload) {
		// ready is set only at the end of onSurfaceCreated, so settings changes arriving before
		// the layers exist are ignored.
		if (!ready || !isRunning() || !isGlReady()) return;
		
		// Update and apply screen settings
		getScroller().setVirtualScreens(prefs.getInt("virt_screens", 5));
		
		// Update FPS
		applyFpsSettings();
		
		// Update button display settings
		applyButtonSettings();
		
		//Reload the data if necessary
		data.applyPreferences(prefs, reload || reloadPending);
		
		// We can safely set this to false here
		if (reloadPending) reloadPending = false;
	}
	
	@Override
	protected void onGlResume() {
		com.quatevo.leengl.input.ControlState.resume();	
	}
	
	@Override
	protected void onGlPause() {
		com.quatevo.leengl.input.ControlState.pause();	
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		if (!isRunning() || !isGlReady()) return;
		
		// Disable depth testing
    	GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		
		// Enable texture blending
    	GLES20.glEnable(GLES20.GL_BLEND);
    	// Premultiplied-alpha blending: source colours are expected to be multiplied by their
    	// alpha already.
    	GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);		
		
		// Set the background clear color
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Orientation at creation comes from the display size; onSurfaceChanged re-derives it from
        // the surface size.
        landscape = dm.widthPixels > dm.heightPixels;

        // Initialize the scene
		data.initScene(getSurfaceView(), landscape);
		
		// Allocate layers
		createScrollLayer(landscape);
		createParticleLayer();
		ready = true;
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (!isRunning() || !isGlReady()) return;
		
		
		landscape = width > height;			
		// Read before the base call. viewport holds x, y, width, height, so [2] > [3] means
		// landscape. A null viewport counts as portrait.
		final boolean oldLandscape = (viewport != null && viewport[2] > viewport[3]);
		
        
		// If we're flipping between landscape/portrait, regenerate the screen
		if (!reloadPending && (landscape != oldLandscape)) {
			// Release existing scene resources
			data.releaseResources(false);
			
			// Initialize the scene
			data.initScene(getSurfaceView(), landscape);
    		
    		// Reset layer data
    		scrollLayer.release();
    		createScrollLayer(landscape);
    		
    		// Force a reapplication of settings
    		onSettingsChanged(true);
        }
    	
		super.onSurfaceChanged(gl, width, height);
		
		// Layers receive the matrices only after the base call, which may have just recomputed
		// them.
		scrollLayer.setMatrices(viewMatrix, projectionMatrix);

		// Update particle layer data
		particleLayer.setMatrices(viewMatrix, projectionMatrix);
		
		// Update Scene data
		data.setMatrices(viewMatrix, projectionMatrix);
	}
	
	@Override
	public void release() {
		super.release();
		// Free the data class
		data.releaseResources(true);
		// data is null from here on, so this renderer can't be reused after release.
		data = null;
		
		// Dispose of layers if any
		if (particleLayer != null) {
			particleLayer.release();
			particleLayer = null;
		}
		if (scrollLayer != null) {
			scrollLayer.release();
			scrollLayer = null;
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!isRunning() || !isGlReady()) return;

        // Get the current time
        long startTime = SystemClock.uptimeMillis();

		// Maps a scroller position of 0 to 1 onto a camera x from -4.5 to 4.5. For example, 0.5
		// gives 0 and 1 gives 4.5.
		float scrollIndex = (getScroller().getPosition() * 9.0f) - 4.5f;
		setCameraPos(scrollIndex);
		// Drawn before the button layer so the button appears on top.
		NativeGL.render(data,particleLayer);

		// Draw the button layer
		if (!preview && showDirectButton) {
			scrollLayer.setScrollPosition(scrollIndex);
			scrollLayer.draw();
		}
        // Calculate fps
        recordFrameTime(startTime, SystemClock.uptimeMillis());
	}
		
	@Override
	public void setCameraPos(float pos) {
		// Eye and centre share the same x, so the camera only slides along x. It looks down -Z
		// with Y up and never rotates.
		Matrix.setLookAtM(
				viewMatrix, 			// mtx - Result matrix will be copied into.
				0, 					// rmOffset - Offset into array where result matrix will be copied.
				pos, 				// eyeX - The eye point
				0, 					// eyeY point
				0, 					// eyeZ point
				pos, 				// centerX - The center of view
				0, 					// centerY
				-1, 				// centerZ
				0, 					// upX - The direction of up
				1, 					// upY
				0					// upZ
		);
		
		cameraPos = pos;
	}
}

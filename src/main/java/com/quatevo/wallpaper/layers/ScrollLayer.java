package com.quatevo.wallpaper.layers;

import android.content.Context;
import android.content.Intent;
import android.opengl.Matrix;

import com.quatevo.leengl.common.TouchInfo;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.familiars.lite.FamiliarsSettings;

/**
 * The direct button: a small button in a corner of the screen that opens the settings. Its plane
 * follows the camera, so it stays put on screen while the wallpaper scrolls.
 */
public class ScrollLayer extends Layer {

	// Distance of the button's plane from the eye; the plane's visible half-height is the same
	private static final float DEPTH = 2.0f;
	private static final float SIZE = 0.3f;
	private static final float MARGIN = 0.1f;

	private final Context context;

	// The layer's model matrix: the plane at the camera
	private final float[] scrollMatrix = new float[16];

	private float[] projectionMatrix;

	private String buttonPosition = "topright";
	private int hAdjust;
	private int vAdjust;

	// The button's middle on the plane
	private float buttonX;
	private float buttonY;

	// The button was drawn since its settings were last set, so taps can hit it
	private boolean drawn = false;

	/**
	 * The button keeps to the screen whatever the scroll range, so initialPos, maxScroll and
	 * screenHeight do not move it.
	 */
	public ScrollLayer(LeenSurfaceView surfaceView, float initialPos, int program, float maxScroll, float screenHeight) {
		super(program);
		context = surfaceView.getContext();

		addSprite(surfaceView, "button", SIZE, SIZE);
		setTextures("button", "Button/direct_button.pkm", "Button/direct_button_alpha.pkm");
		findSprite("button").setTextureUnit(0, 0);
		findSprite("button").setTextureUnit(1, 1);
		setDepth(-DEPTH);

		Matrix.setIdentityM(scrollMatrix, 0);
		Matrix.translateM(scrollMatrix, 0, 0, 0, -DEPTH);
	}

	public float[] getScrollMatrix() {
		return scrollMatrix;
	}

	/**
	 * @param position topleft, topright, bottomleft or bottomright
	 * @param hAdjust Moves the button right by hundredths of the screen's half-height
	 * @param vAdjust Moves the button up by hundredths of the screen's half-height
	 */
	public void setButtonPosition(String position, int hAdjust, int vAdjust) {
		buttonPosition = position;
		this.hAdjust = hAdjust;
		this.vAdjust = vAdjust;
		drawn = false;
	}

	/**
	 * Moves the plane to the camera and places the button in its corner.
	 */
	public void setScrollPosition(float cameraX) {
		// The projection's x and y scales give the screen's width to height ratio
		float halfWidth = DEPTH * projectionMatrix[5] / projectionMatrix[0];
		float x = halfWidth - SIZE / 2 - MARGIN;
		float y = DEPTH - SIZE / 2 - MARGIN;

		buttonX = (buttonPosition.endsWith("left") ? -x : x) + DEPTH * hAdjust / 100f;
		buttonY = (buttonPosition.startsWith("bottom") ? -y : y) + DEPTH * vAdjust / 100f;

		Matrix.setIdentityM(scrollMatrix, 0);
		Matrix.translateM(scrollMatrix, 0, cameraX, 0, -DEPTH);
		setPosition(cameraX + buttonX, buttonY);
	}

	@Override
	public void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
		super.setMatrices(viewMatrix, projectionMatrix);
		this.projectionMatrix = projectionMatrix;
	}

	/**
	 * A valid tap on the button opens the settings.
	 */
	public boolean handleTouch(TouchInfo touchInfo) {
		if (!touchInfo.valid || !drawn) return false;
		if (Math.abs(touchInfo.x - buttonX) > SIZE / 2 || Math.abs(touchInfo.y - buttonY) > SIZE / 2) return false;

		Intent intent = new Intent(context, FamiliarsSettings.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	@Override
	public void draw() {
		super.draw();
		drawn = true;
	}

	@Override
	public void update(long time, boolean stateChanged) {
	}

	@Override
	public void reload(String key, boolean rebuilding) {
	}

	@Override
	public String getName() {
		return "ScrollLayer";
	}
}

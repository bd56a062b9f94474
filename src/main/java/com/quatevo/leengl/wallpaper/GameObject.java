package com.quatevo.leengl.wallpaper;

/**
 * Something a scene updates and draws. Scenes draw their objects far to near, by depth.
 */
public abstract class GameObject {

	// Hidden objects are not drawn
	public boolean visible = true;

	// The distance along -Z; more negative is farther
	protected float depth = 0;

	public abstract String getName();

	/**
	 * Called once a frame, before drawing.
	 * @param time The frame time in milliseconds
	 * @param stateChanged True when the day phase changed on this frame
	 */
	public abstract void update(long time, boolean stateChanged);

	/**
	 * Loads the textures again for the given key (a season or a day mode).
	 */
	public abstract void reload(String key, boolean rebuilding);

	public abstract void draw();

	public abstract void release();

	public abstract void setMatrices(float[] viewMatrix, float[] projectionMatrix);

	/** True once the textures needed to draw are loaded. */
	public abstract boolean isLoaded();

	public void setDepth(float depth) {
		this.depth = depth;
	}

	/** The depth the scene sorts by. */
	public float getDepth() {
		return depth;
	}
}

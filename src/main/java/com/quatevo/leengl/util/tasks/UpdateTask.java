/*
 * Holds one game object with a frame time and a day-phase flag that are set before each frame, so
 * that call passes them to the object's update.
 */
package com.quatevo.leengl.util.tasks;

import com.quatevo.leengl.wallpaper.GameObject;

import java.util.concurrent.Callable;

/**
 * Updates one game object for a frame, on the scene's executor.
 */
public class UpdateTask implements Callable<Void> {

	final GameObject gameObject;
	private long time;
	private boolean stateChanged;

	public UpdateTask(GameObject gameObject) {
		this.gameObject = gameObject;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setStateChanged(boolean stateChanged) {
		this.stateChanged = stateChanged;
	}

	@Override
	public Void call() {
		gameObject.update(time, stateChanged);
		// A Callable of Void can only return null.
		return null;
	}
}

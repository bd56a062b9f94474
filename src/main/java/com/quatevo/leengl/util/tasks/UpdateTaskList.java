package com.quatevo.leengl.util.tasks;

import com.quatevo.leengl.wallpaper.GameObject;

import java.util.ArrayList;

/**
 * The update tasks of a scene, one for each object.
 */
public class UpdateTaskList extends ArrayList<UpdateTask> {

	/** Removes the tasks that update the given object. */
	public void removeFor(GameObject gameObject) {
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i).gameObject == gameObject) remove(i);
		}
	}
}

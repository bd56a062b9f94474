package com.quatevo.leengl.wallpaper;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The objects of a scene, in drawing order.
 */
public class GameObjectList extends ArrayList<GameObject> {

	public GameObject findByName(String name) {
		for (GameObject gameObject : this) {
			if (gameObject.getName().equals(name)) return gameObject;
		}
		return null;
	}

	/** The first object whose name starts with the prefix, or null. */
	public GameObject findFirst(String prefix) {
		for (GameObject gameObject : this) {
			if (gameObject.getName().startsWith(prefix)) return gameObject;
		}
		return null;
	}

	/** Every object whose name starts with the prefix, in list order. */
	public ArrayList<GameObject> findAll(String prefix) {
		ArrayList<GameObject> found = new ArrayList<GameObject>();
		for (GameObject gameObject : this) {
			if (gameObject.getName().startsWith(prefix)) found.add(gameObject);
		}
		return found;
	}

	/** Sorts far to near; objects at the same depth keep their order. */
	public void sort() {
		sort(new Comparator<GameObject>() {
			@Override
			public int compare(GameObject a, GameObject b) {
				return Float.compare(a.getDepth(), b.getDepth());
			}
		});
	}

	public boolean isLoaded() {
		for (GameObject gameObject : this) {
			if (!gameObject.isLoaded()) return false;
		}
		return true;
	}
}

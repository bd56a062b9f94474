package com.quatevo.leengl.util;

import com.quatevo.leengl.math.Randoms;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.wallpaper.SceneBase;

import java.util.ArrayList;

/**
 * Positions that drift to the right across a band of a scene and wrap around at its right end.
 * Groups are kept by name for each scene; every wallpaper engine draws its own scene, so the
 * groups are shared between GL threads.
 */
public class DriftGroup {

	private static final ArrayList<DriftGroup> groups = new ArrayList<DriftGroup>();

	private final String name;
	private final SceneBase scene;
	private final float width;
	private final float startX;
	private final float speed;
	private final Vector2[] positions;

	private DriftGroup(String name, SceneBase scene, int count, float width, float startX, float minY, float maxY, float speed) {
		this.name = name;
		this.scene = scene;
		this.width = width;
		this.startX = startX;
		this.speed = speed;

		// Each position keeps a height of its own within minY and maxY
		positions = new Vector2[count];
		for (int i = 0; i < count; i++) {
			positions[i] = new Vector2(startX, Randoms.range(minY, maxY));
		}
	}

	/**
	 * Creates a group of count positions in the band from startX to startX + width.
	 * @param speed The distance each position drifts on every update
	 */
	public static synchronized DriftGroup create(String name, SceneBase scene, int count, float width, float startX, float minY, float maxY, float speed) {
		DriftGroup group = new DriftGroup(name, scene, count, width, startX, minY, maxY, speed);
		groups.add(group);
		return group;
	}

	private static synchronized DriftGroup find(String name, SceneBase scene) {
		for (DriftGroup group : groups) {
			if (group.scene == scene && group.name.equals(name)) return group;
		}
		return null;
	}

	/** Puts a position offset to the right of startX. */
	public void setPosition(int index, float startX, float offset) {
		positions[index].x = startX + offset;
	}

	/** Moves every position of the named group on by one step. */
	public static synchronized void update(String name, SceneBase scene) {
		DriftGroup group = find(name, scene);
		if (group == null) return;

		for (Vector2 position : group.positions) {
			position.x += group.speed;
			if (position.x > group.startX + group.width) position.x -= group.width;
		}
	}

	public static Vector2 positionFor(String name, SceneBase scene, int index) {
		return find(name, scene).positions[index];
	}

	/** Drops every group of the scene. */
	public static synchronized void releaseAll(SceneBase scene) {
		for (int i = groups.size() - 1; i >= 0; i--) {
			if (groups.get(i).scene == scene) groups.remove(i);
		}
	}
}

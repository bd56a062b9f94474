package com.quatevo.leengl.anim;

import com.quatevo.leengl.math.Vector2;

/**
 * A position that moves in a straight line from its start toward a target at speed units per
 * millisecond, with the runs, bounce and repeat count of a RotationTarget. Only the axes given
 * at construction move.
 */
public class TranslationTarget {
	public Vector2 position;

	private final Vector2 start;
	private Vector2 target;
	private final float speed;
	private final boolean moveX;
	private final boolean moveY;
	// the share of the way from start to target
	private final RotationTarget way = new RotationTarget(0, 0);

	public TranslationTarget(Vector2 start, float speed, boolean moveX, boolean moveY) {
		this.start = new Vector2(start);
		this.position = new Vector2(start);
		this.target = new Vector2(start);
		this.speed = speed;
		this.moveX = moveX;
		this.moveY = moveY;
	}

	public void setTarget(Vector2 target) {
		this.target = new Vector2(target);
		way.setSpeed(speed / start.distanceTo(target));
		way.setTarget(1);
	}

	public void setBounce(boolean bounce) {
		way.setBounce(bounce);
	}

	public void setRepeatCount(int repeatCount) {
		way.setRepeatCount(repeatCount);
	}

	/**
	 * As RotationTarget.update; with apply false the run goes on but position is left as it is.
	 */
	public boolean update(long now, long startTime, boolean apply) {
		boolean ended = way.update(now, startTime);
		if (apply) {
			if (moveX) position.x = start.x + (target.x - start.x) * way.value;
			if (moveY) position.y = start.y + (target.y - start.y) * way.value;
		}
		return ended;
	}
}

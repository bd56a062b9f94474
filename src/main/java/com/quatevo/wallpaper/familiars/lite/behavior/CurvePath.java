/*
 * Moves a point along a chain of quadratic Bézier segments whose end points are picked at random
 * inside the given bounds. Each update turns the time since the segment began into a progress
 * value and blends the start, control and end points into output. When output equals the end
 * point, advanceSegment begins a new segment at that end. The new control point continues the
 * previous segment's closing direction, so each joint turns smoothly.
 */
package com.quatevo.wallpaper.familiars.lite.behavior;

import com.quatevo.leengl.geom.VectorMath;
import com.quatevo.leengl.math.Bounds;
import com.quatevo.leengl.math.Randoms;
import com.quatevo.leengl.math.Vector2;

/**
 * 曲线路径，在 start 和 target 点之间进行插值，并生成路径上的点。
 */
public class CurvePath {

	// 当前起点
	private Vector2 current;
	// 控制点
	private Vector2 control;
	// 终点
	private Vector2 target;
	// 输出
	private Vector2 output;

	/**
	 * Progress added per unit of elapsed time; steps is 1/step rounded, and setDuration sets both.
	 */
	private float step;
	private int steps = 0;
	private long lastTime = 0;
	private long startTime = 0;
	
	private boolean moving = false;
	// 标记已完成
	private boolean finished = false;
	private Bounds bounds;

	public CurvePath(Bounds bounds, float seconds) {
		this.bounds = new Bounds(bounds);
		setDuration(seconds);
	}

	// 二次贝塞尔插值
	private float quadraticBlend(float v0, float p1, float v1, float delta) {
		float inv = 1f - delta;
		return (inv * inv) * v0 + 2f * delta * inv * p1 + (delta * delta) * v1;
	}

	private void setDuration(float seconds) {
		// For seconds = 2, steps = 50 and step = 0.02, so one segment lasts 50 units of elapsed
		// time.
		steps = Math.round(100f / seconds);
		step = 1f / steps;
	}

	private void advanceSegment(long elapsedMillis) {
		
		// The new control point lies half the old control-to-target distance beyond the old
		// target, on the same line, so the new segment starts in the direction the old one ended.
		float dis = control.distanceTo(target) / 2;

		// 波动的距离
		Vector2 n = VectorMath.normalize(VectorMath.direction(control, target));
		// current must take the old target before control is rebuilt from it.
		current.set(target);
		control = new Vector2(
			current.x + dis * n.x,
			current.y + dis * n.y);
		
		target = new Vector2(
			Randoms.range(bounds.left, bounds.right), 
			Randoms.range(bounds.bottom, bounds.top));
		// Resetting lastTime makes the next update start the new segment at progress 0.
		lastTime = elapsedMillis;
	}

	private boolean step(long time) {
		// Progress is clamped at 1, where the blend gives exactly target's coordinates and step
		// reports the end of the segment.
		float progress = VectorMath.clamp(step * time, 0f, 1f);

		output.x = quadraticBlend(current.x, control.x, target.x, progress);
		output.y = quadraticBlend(current.y, control.y, target.y, progress);

		return output.equals(target);
	}

	public Vector2 getOutput() {
		return output;
	}

	public void setOutput(Vector2 o) {
		output.set(o);
	}

	/**
	 * Creates current, control, target and output. update, getOutput and setOutput need this to have
	 * run first.
	 */
	public void start(long now) {
		moving = false;
		finished = false;
		current = new Vector2(Randoms.range(bounds.left, bounds.right), 
			Randoms.range(bounds.bottom, bounds.top));
		control = new Vector2(Randoms.range(bounds.left, bounds.right), 
			Randoms.range(bounds.bottom, bounds.top));
		target = new Vector2(Randoms.range(bounds.left, bounds.right), 
			Randoms.range(bounds.bottom, bounds.top));
		output = new Vector2(current);

		lastTime = now;
		startTime = now;
	}

	public void startMoving(long now) {
		moving = true;
		finished = false;
		startTime = now;
		lastTime = now;
	}

	public boolean isMoving() {
		return moving;
	}

	public void update(long now) {
		if (step(now - lastTime)) {
			advanceSegment(now);
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public long elapsedSince(long millis) {
		return millis - startTime;
	}
}

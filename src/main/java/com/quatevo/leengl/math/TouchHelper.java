package com.quatevo.leengl.math;

import android.opengl.Matrix;

import com.quatevo.leengl.common.TouchInfo;

/**
 * Turns screen taps into scene coordinates.
 */
public final class TouchHelper {
	
	/**
	 * Cast the ray through screen pixel (x, y) into the layer's local space, through the inverse
	 * of projection * view * scrollMatrix, and hit its plane z = 0. The hit is divided by
	 * tapScale; it is valid if the ray crosses the plane between the near and far planes within
	 * tapRange of the eye.
	 */
	public static TouchInfo getTouchInfo(float x, float y, float[] scrollMatrix, float[] view, float[] proj, int[] viewport, float tapScale, float tapRange) {
		TouchInfo info = new TouchInfo();
		
		float[] modelView = new float[16];
		float[] mvp = new float[16];
		float[] inverse = new float[16];
		Matrix.multiplyMM(modelView, 0, view, 0, scrollMatrix, 0);
		Matrix.multiplyMM(mvp, 0, proj, 0, modelView, 0);
		if (!Matrix.invertM(inverse, 0, mvp, 0)) return info;
		
		// Normalized device coordinates; screen y grows downwards
		float ndcX = 2.0f * x / viewport[2] - 1.0f;
		float ndcY = 1.0f - 2.0f * y / viewport[3];
		float[] near = unproject(inverse, ndcX, ndcY, -1.0f);
		float[] far = unproject(inverse, ndcX, ndcY, 1.0f);
		
		// Where the ray crosses z = 0, as a fraction of the way from near to far; a ray that
		// never crosses it gives no fraction in 0..1
		float t = near[2] / (near[2] - far[2]);
		if (!(t >= 0.0f && t <= 1.0f)) return info;
		float[] hit = {near[0] + t * (far[0] - near[0]), near[1] + t * (far[1] - near[1]), 0.0f, 1.0f};
		
		// The distance from the eye is the hit's length in camera space
		float[] eyeHit = new float[4];
		Matrix.multiplyMV(eyeHit, 0, modelView, 0, hit, 0);
		if (Matrix.length(eyeHit[0], eyeHit[1], eyeHit[2]) > tapRange) return info;
		
		info.x = hit[0] / tapScale;
		info.y = hit[1] / tapScale;
		info.valid = true;
		return info;
	}
	
	private static float[] unproject(float[] inverse, float x, float y, float z) {
		float[] point = new float[4];
		Matrix.multiplyMV(point, 0, inverse, 0, new float[] {x, y, z, 1.0f}, 0);
		point[0] /= point[3];
		point[1] /= point[3];
		point[2] /= point[3];
		return point;
	}
}

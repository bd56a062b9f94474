package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.quatevo.leengl.math.Vector2;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A group of named sprites drawn with one program. Each sprite is placed from the root or next to
 * another sprite, and the group is drawn around the middle of the box the sprites span, at the
 * layer's position. A sprite's z is the layer's depth plus its own.
 */
public abstract class Layer extends GameObject {

	// Sprite ids in the order they were added, which is the drawing order
	private final ArrayList<String> ids = new ArrayList<String>();
	private final Hashtable<String, Sprite> sprites = new Hashtable<String, Sprite>();
	private final Hashtable<String, Vector2> offsets = new Hashtable<String, Vector2>();
	private final Hashtable<String, Float> spriteDepths = new Hashtable<String, Float>();

	// The node every sprite is placed from; while it is hidden nothing of the layer is drawn
	private final Sprite root = new BasicSprite(null, 0, 0);

	private final Vector2 position = new Vector2();
	private int program;

	private float[] viewMatrix;
	private float[] projectionMatrix;
	private final float[] modelMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];

	public Layer(int program) {
		this.program = program;
	}

	/**
	 * Creates the sprite that addSprite adds.
	 */
	protected Sprite newSprite(LeenSurfaceView surfaceView, float width, float height) {
		return new BasicSprite(surfaceView, width, height);
	}

	/**
	 * Adds a sprite at the root. The place calls move it.
	 */
	public void addSprite(LeenSurfaceView surfaceView, String id, float width, float height) {
		sprites.put(id, newSprite(surfaceView, width, height));
		offsets.put(id, Vector2.zero());
		spriteDepths.put(id, 0f);
		ids.add(id);
	}

	/**
	 * Places a sprite right of or on top of another, edge to edge. With no other sprite it sits
	 * at the root.
	 */
	public void placeRelative(String id, Placement placement, String relativeTo) {
		if (relativeTo == null) {
			offsets.get(id).set(0, 0);
			return;
		}
		Vector2 other = offsets.get(relativeTo);
		float w = sprites.get(id).getSize().first + sprites.get(relativeTo).getSize().first;
		float h = sprites.get(id).getSize().second + sprites.get(relativeTo).getSize().second;

		if (placement == Placement.RightOf) {
			offsets.get(id).set(other.x + w / 2, other.y);
		} else {
			offsets.get(id).set(other.x, other.y + h / 2);
		}
	}

	/**
	 * Places a sprite at an offset from another sprite, or from the root when relativeTo is null.
	 */
	public void placeOffset(String id, Vector2 offset, String relativeTo) {
		offsets.get(id).set(offset);
		if (relativeTo != null) offsets.get(id).add(offsets.get(relativeTo));
	}

	/** The offset of a sprite from another one. */
	public Vector2 getPartOffset(String id, String relativeTo) {
		return new Vector2(offsets.get(id).x - offsets.get(relativeTo).x,
				offsets.get(id).y - offsets.get(relativeTo).y);
	}

	public void setSpriteDepth(String id, float depth) {
		spriteDepths.put(id, depth);
	}

	public String lastSpriteId() {
		return ids.get(ids.size() - 1);
	}

	/** The id added before the last one, or null when there is none. */
	public String previousSpriteId() {
		return ids.size() < 2 ? null : ids.get(ids.size() - 2);
	}

	public int spriteCount() {
		return ids.size();
	}

	public String spriteIdAt(int index) {
		return ids.get(index);
	}

	public Sprite findSprite(String id) {
		return sprites.get(id);
	}

	public Sprite getRoot() {
		return root;
	}

	/** Loads the textures of a sprite from the given assets. */
	public void setTextures(String id, String... paths) {
		sprites.get(id).loadTextures(paths);
	}

	/** Deletes the textures of every sprite. */
	public void unloadTextures() {
		for (String id : ids) sprites.get(id).deleteTextures();
	}

	/** Shows the layer again from its root. */
	public void restart() {
		root.setShown(true);
	}

	public void setPosition(float x, float y) {
		position.set(x, y);
	}

	protected void setProgram(int program) {
		this.program = program;
	}

	public int getProgram() {
		return program;
	}

	protected int getCurrentProgram() {
		int[] current = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, current, 0);
		return current[0];
	}

	protected void setUniform1f(String name, float x) {
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), x);
	}

	protected void setUniform3f(String name, float x, float y, float z) {
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, name), x, y, z);
	}

	/** Called for each sprite before it is drawn, to move it. */
	protected void transformSprite(String id) {
	}

	/** Called for each sprite before it is drawn, to set the program's uniforms. */
	protected void applyUniforms(String id) {
	}

	@Override
	public float getDepth() {
		// A layer sorts by its farthest sprite
		float farthest = 0;
		for (String id : ids) farthest = Math.min(farthest, spriteDepths.get(id));
		return depth + farthest;
	}

	@Override
	public boolean isLoaded() {
		for (String id : ids) {
			if (sprites.get(id).getTexturePaths() == null) return false;
		}
		return true;
	}

	@Override
	public void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
		this.viewMatrix = viewMatrix;
		this.projectionMatrix = projectionMatrix;
	}

	@Override
	public void draw() {
		if (!root.isVisible()) return;

		GLES20.glUseProgram(program);

		// The middle of the box the sprites span
		float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = Float.MAX_VALUE, top = -Float.MAX_VALUE;
		for (String id : ids) {
			Vector2 offset = offsets.get(id);
			float w = sprites.get(id).getSize().first / 2, h = sprites.get(id).getSize().second / 2;
			left = Math.min(left, offset.x - w);
			right = Math.max(right, offset.x + w);
			bottom = Math.min(bottom, offset.y - h);
			top = Math.max(top, offset.y + h);
		}

		for (String id : ids) {
			transformSprite(id);
			applyUniforms(id);

			Sprite sprite = sprites.get(id);
			if (!sprite.isVisible() || !sprite.isReady()) continue;

			Vector2 offset = offsets.get(id);
			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.translateM(modelMatrix, 0,
					position.x + offset.x - (left + right) / 2,
					position.y + offset.y - (bottom + top) / 2,
					depth + spriteDepths.get(id));
			Matrix.multiplyMM(mvpMatrix, 0, modelMatrix, 0, sprite.transform, 0);
			Matrix.multiplyMM(modelMatrix, 0, viewMatrix, 0, mvpMatrix, 0);
			Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
			sprite.draw(program, mvpMatrix);
		}
	}

	@Override
	public void release() {
		for (String id : ids) sprites.get(id).release();
	}
}

package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one textured quad with a GL program. Textures are ETC1 files in the assets ("PKM 10"
 * header) and are loaded at once when asked, so this must run on the GL thread.
 */
public abstract class TextureRenderer {

	// GL's name for ETC1 compressed RGB data (GL_ETC1_RGB8_OES)
	private static final int ETC1_RGB8 = 0x8D64;

	// Handles of the loaded textures, in the order their paths were given
	protected int[] textures;

	// The asset paths the textures were loaded from
	private String[] texturePaths;

	// Names of the sampler uniforms
	private String[] uniformNames;

	// The program this quad is drawn with
	private int program;

	private final LeenSurfaceView surfaceView;

	// x, y, z, u, v for the four corners of the quad
	private final FloatBuffer vertices;

	/**
	 * @param surfaceView The surface view whose assets hold the textures
	 * @param width The quad's width
	 * @param height The quad's height
	 */
	public TextureRenderer(LeenSurfaceView surfaceView, float width, float height) {
		this.surfaceView = surfaceView;

		float w = width / 2, h = height / 2;
		// Texture row 0 is the top of the image, so the top corners take v = 0.
		float[] quad = {
			-w, -h, 0, 0, 1,
			 w, -h, 0, 1, 1,
			-w,  h, 0, 0, 0,
			 w,  h, 0, 1, 0
		};
		vertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertices.put(quad).position(0);
	}

	/** Binds the textures to the units the program samples. */
	protected abstract void bindTextures();

	public void setUniformNames(String... names) {
		uniformNames = names;
	}

	protected int getUniformHandle(String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	/**
	 * Loads the given assets as textures 0, 1, ... replacing any loaded before.
	 */
	public void loadTextures(String... paths) {
		deleteTextures();
		texturePaths = paths;
		textures = new int[paths.length];
		GLES20.glGenTextures(paths.length, textures, 0);

		for (int i = 0; i < paths.length; i++) {
			byte[] pkm = readAsset(paths[i]);
			ByteBuffer header = ByteBuffer.wrap(pkm);
			// After the "PKM 10" magic and the format: extended width and height, then the size
			// of the picture. ETC1 keeps 8 bytes for every 4x4 block.
			int size = (header.getShort(8) / 4) * (header.getShort(10) / 4) * 8;
			ByteBuffer data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
			data.put(pkm, 16, size).position(0);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1_RGB8,
					header.getShort(12), header.getShort(14), 0, size, data);
		}
	}

	private byte[] readAsset(String path) {
		try {
			InputStream in = surfaceView.getContext().getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Texture " + path + " could not be read", e);
		}
	}

	/** The asset paths of the loaded textures, or null while none are loaded. */
	public String[] getTexturePaths() {
		return texturePaths;
	}

	public boolean isReady() {
		return textures != null;
	}

	/**
	 * Draws the quad with the given program and model-view-projection matrix.
	 */
	public void draw(int program, float[] mvpMatrix) {
		this.program = program;

		int position = GLES20.glGetAttribLocation(program, "a_Position");
		int texCoord = GLES20.glGetAttribLocation(program, "a_TexCoord");

		vertices.position(0);
		GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 20, vertices);
		GLES20.glEnableVertexAttribArray(position);
		vertices.position(3);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 20, vertices);
		GLES20.glEnableVertexAttribArray(texCoord);

		GLES20.glUniformMatrix4fv(getUniformHandle("u_MVPMatrix"), 1, false, mvpMatrix, 0);
		bindTextures();

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** Deletes the loaded textures. */
	public void deleteTextures() {
		if (textures == null) return;
		GLES20.glDeleteTextures(textures.length, textures, 0);
		textures = null;
		texturePaths = null;
	}

	public void release() {
		deleteTextures();
	}
}

/*
 * Reads each raw resource into shader text, compiles it as the given shader type, attaches the
 * vertex and then the fragment shader to a new program and links it, returning the program handle.
 * Every GLES20 call here needs a current GL context on the calling thread.
 */
package com.quatevo.leengl.shader;

import android.content.Context;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Compiles a vertex and a fragment shader from raw resources and links them into a program.
 */
public class ShaderLoader {

	public static int loadProgram(Context context, int vertexShaderId, int fragmentShaderId) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, read(context, vertexShaderId)));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, read(context, fragmentShaderId)));
		GLES20.glLinkProgram(program);
		return program;
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static String read(Context context, int resourceId) {
		StringBuilder source = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resourceId)));
			// readLine drops line ends, so each one is put back; without them the GLSL lines would
			// run together, and a line comment would swallow the code after it.
			for (String line; (line = reader.readLine()) != null; ) source.append(line).append('\n');
			reader.close();
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so callers of loadProgram need no throws
			// clause.
			throw new RuntimeException("Shader " + resourceId + " could not be read", e);
		}
		return source.toString();
	}
}

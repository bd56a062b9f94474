package com.quatevo.leengl.wallpaper;

/**
 * One texture of a TextureRenderer bound to a texture unit of its program.
 */
public class TextureUnit {

	// The renderer whose textures this unit binds
	final TextureRenderer renderer;

	// Index of the texture in the renderer's list
	int textureIndex;

	// The texture unit it is bound to
	int unit;

	// Whether the texture is bound when drawing
	boolean enabled;

	public TextureUnit(TextureRenderer renderer, int textureIndex, int unit, boolean enabled) {
		this.renderer = renderer;
		this.textureIndex = textureIndex;
		this.unit = unit;
		this.enabled = enabled;
	}
}

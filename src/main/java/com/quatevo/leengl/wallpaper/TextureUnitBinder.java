package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;

/**
 * This class operates similarly to its parent, however its uniform names
 * must be set before textures can be used. Also permits binding and
 * enabling multiple texture units in the shader.
 *
 */
public class TextureUnitBinder extends TextureRenderer {
	
	// The texture units which can be bound to textures
	private TextureUnit[] units;

	/**
	 * Initialize the renderer
	 * @param surfaceView The surface view which is drawn on
	 * @param width The quad's width, passed on to the parent renderer
	 * @param height The quad's height, passed on to the parent renderer
	 */
	public TextureUnitBinder(LeenSurfaceView surfaceView, float width, float height) {
		// units stays null until setUniformNames is called. Until then, bindTextures,
		// setTextureUnit, setLayerVisible and isReady would all fail.
		super(surfaceView, width, height);
	}

	@Override
	protected void bindTextures() {				
		// Bind the textures to the appropriate shader locations
		for (int i = 0; i < units.length; ++i) { 
			// Skip if there's no textures
			if (units[i] == null) continue;
			if (units[i].enabled == false) continue;
			
			// Tell GL which texture unit we're modifying
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + units[i].unit);
			
			// Connect the sampler to the appropriate texture unit index
	        final int textureUniformHandle = this.getUniformHandle("u_Tex" + (units[i].unit + 1));
	        GLES20.glUniform1i(textureUniformHandle, units[i].unit);
	        
	        // Bind the texture to the associated texture unit
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[units[i].textureIndex]);
		}
	}
	
	/**
	 * Bind a texture to a texture unit
	 * @param index The index of the texture
	 * @param unit The texture unit it will be bound to
	 */
	public void setTextureUnit(int index, int unit) {		
		// The index must fall inside the texture list. It also addresses the units array, which is
		// sized by the uniform name count.
		if (index < 0 || index >= textures.length) {
			throw new RuntimeException("BindTextureIndexToUnit. List index out of bounds.");
		}
		// If nothing exists for this index, create a new one
		if (units[index] == null) {
			// New entries start out enabled. Re-binding an existing index changes only its unit
			// and keeps its enabled state.
			units[index] = new TextureUnit(
				this, 			// Attached to this TextureRenderer
				index, 			// User-specified index
				unit, 			// User-specified unit
				true 			// Enabled by default
			);
		} else {
			// One already exists for this index, so re-bind it
			units[index].unit = unit;
		}		
	}
	
	/***
	 * Enable or disable a texture unit
	 * @param unit The index of the texture
	 * @param enabled Whether the texture unit will be used
	 */
	public void setLayerVisible(int unit, boolean enabled) {
		if (unit < 0 || unit >= textures.length) {
			throw new RuntimeException("EnableTexture. List index out of bounds.");
		}
		// Indexes with no unit assigned are silently ignored.
		if (units[unit] == null) return;
		
		units[unit].enabled = enabled;
	}
	
	@Override
	public void setUniformNames(String... names) {
		super.setUniformNames(names);
		
		// Create a number of texture units equal to the number of uniforms		
		units = new TextureUnit[names.length];		
	}

	/**
	 * Ready only when textures exist, at least one unit is enabled, and every enabled unit has a
	 * nonzero texture name. Zero is GL's "no texture".
	 */
	@Override
	public boolean isReady() {
		// Textures have not been allocated
		if (textures == null) return false;
		
		int enabled = 0;
		for (int i = 0; i < units.length; ++i) {
			if (units[i] == null) continue;
			if (!units[i].enabled) continue;
			enabled++;
				
			// An enabled unit must reference a loaded texture
			if (textures[units[i].textureIndex] == 0) return false;
		}
		
		return (enabled != 0);
	}
	
	@Override
	public void release() {
		super.release();
		// After release, setUniformNames must run again before this binder is used.
		units = null;
	}
}

package com.quatevo.leengl.wallpaper;

/**
 * Where a layer's sprite is placed next to another one.
 */
public enum Placement {
	RightOf,
	TopOf
}

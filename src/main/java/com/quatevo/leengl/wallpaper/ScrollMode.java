package com.quatevo.leengl.wallpaper;

/**
 * How the wallpaper scrolls: Auto follows the launcher's offsets once they show real paging,
 * Launcher always follows them, Custom scrolls by touch drags over virtual screens.
 */
public enum ScrollMode {
	Auto,
	Launcher,
	Custom
}

package com.quatevo.leengl;

import com.quatevo.wallpaper.familiars.lite.R;

/**
 * Attribute ids of the declare-styleable sets in res/values/attrs.xml.
 */
public final class StyleableIds {

	/** AdPreference's attributes: 0 is adUnitId. */
	public static final int[] AdPreference = R.styleable.AdPreference;
}

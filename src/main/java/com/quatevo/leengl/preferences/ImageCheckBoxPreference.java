package com.quatevo.leengl.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * Checkbox row with a picture beside its title; the picture is the row's android:icon.
 */
public class ImageCheckBoxPreference extends CheckBoxPreference {

	public ImageCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

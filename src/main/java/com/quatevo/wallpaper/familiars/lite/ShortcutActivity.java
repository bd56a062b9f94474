/*
 * Shortcut activity that gives its base class this class as the shortcut target, the app name as
 * label and the launcher icon.
 */
package com.quatevo.wallpaper.familiars.lite;

import android.content.ComponentName;

import com.quatevo.leengl.wallpaper.ShortcutBaseActivity;

public class ShortcutActivity extends ShortcutBaseActivity {
	
	@Override
	protected ComponentName getShortcutComponent() {
		return new ComponentName(this, ShortcutActivity.class);
	}
	
	@Override
	protected String getShortcutLabel() {
		return getString(R.string.app_name);
	}
	
	@Override
	protected int getIconResId() {
		return R.drawable.ic_launcher;
	}
}

package com.quatevo.leengl.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asked with CREATE_SHORTCUT, answers with a shortcut to getShortcutComponent(); started from that
 * shortcut, opens the system's live wallpaper chooser. Either way it finishes at once.
 */
public abstract class ShortcutBaseActivity extends Activity {

	protected abstract ComponentName getShortcutComponent();

	protected abstract String getShortcutLabel();

	protected abstract int getIconResId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
			Intent shortcut = new Intent();
			shortcut.setComponent(getShortcutComponent());
			Intent result = new Intent();
			result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
			result.putExtra(Intent.EXTRA_SHORTCUT_NAME, getShortcutLabel());
			result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, getIconResId()));
			setResult(RESULT_OK, result);
		} else {
			startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
		}
		finish();
	}
}

package com.quatevo.leengl.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevo.wallpaper.familiars.lite.R;

/**
 * Start screen of a wallpaper app: its name, its thumbnail and a button that opens the system's
 * live wallpaper preview of the service (the live wallpaper chooser where there is no preview).
 */
public abstract class WallpaperActivity extends Activity {

	protected abstract String getAppName();

	protected abstract int getThumbnail();

	protected abstract ComponentName getServiceComponent();

	protected abstract int getLayoutResId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		((TextView)findViewById(R.id.appName)).setText(getAppName());
		((ImageView)findViewById(R.id.thumbnail)).setImageResource(getThumbnail());
		findViewById(R.id.setWallpaper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, getServiceComponent());
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
				}
			}
		});
	}
}

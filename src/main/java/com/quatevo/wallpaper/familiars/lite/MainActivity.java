/*
 * Launcher activity for the wallpaper. It gives its base class the app name, thumbnail, layout and
 * wallpaper service. It also ties a banner ad to its lifecycle: loaded in onCreate, paused and
 * resumed with the activity, and destroyed before the activity is.
 */
package com.quatevo.wallpaper.familiars.lite;

import android.content.ComponentName;
import android.os.Bundle;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.quatevo.leengl.wallpaper.WallpaperActivity;

public class MainActivity extends WallpaperActivity {
	
	/** The advertisement on the screen */
	private AdView adView;

	@Override
	protected String getAppName() {
		return getResources().getString(R.string.app_name);
	}
	
	@Override
	protected int getThumbnail() {
		return R.drawable.familiars_thumb;
	}
	
	@Override
	protected ComponentName getServiceComponent() {
		return new ComponentName(this, FamiliarsService.class);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.main_activity_ads;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // adView must be found here, because onPause, onResume and onDestroy use it with no null
        // check.
        adView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addTestDevice("G");
        adView.loadAd(adRequest.build());
	}
	
	@Override 
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The ad resumes after super.onResume, the reverse of onPause, where the ad pauses before
		// super runs.
		adView.resume();
	}
}

/*
 * Settings screen that loads the preference XML, starts the ads library and keeps the five
 * familiar image checkboxes mutually exclusive. onCreate fills the key-to-preference table that
 * onSharedPreferenceChanged reads, so it must run first. The updating flag keeps the unchecks it
 * makes from being handled again while it runs.
 */
package com.quatevo.wallpaper.familiars.lite;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.MobileAds;
import com.quatevo.leengl.common.ActionLauncher;
import com.quatevo.leengl.preferences.ImageCheckBoxPreference;
import com.quatevo.leengl.preferences.PreferenceBaseActivity;

import java.util.Hashtable;
import java.util.Iterator;

public class FamiliarsSettings extends PreferenceBaseActivity {
	
	private Hashtable imagePrefs;
	private boolean updating = false;

	@Override
	protected int getPreferencesXml() {
		return R.xml.settings;
	}
	
	/**
	 * When the clicked button has a tag, that tag string is passed to ActionLauncher to start an
	 * action. An untagged button does nothing.
	 */
	public void b_getFullVer_Click(View view) {
		Button theButton = (Button) view;
		if (theButton.getTag() != null) {
			String stringTag = (String) theButton.getTag();
		    ActionLauncher.launch(theButton.getContext(), stringTag);            
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		setContentView(R.layout.prefscreen_layout);
		imagePrefs = new Hashtable();
		// Hashtable rejects null values, so each of these keys must exist in the settings XML or
		// put throws.
		imagePrefs.put("familiar_cloud", this.findPreference("familiar_cloud"));
		imagePrefs.put("familiar_red", this.findPreference("familiar_red"));
		imagePrefs.put("familiar_green", this.findPreference("familiar_green"));
		imagePrefs.put("familiar_spotty", this.findPreference("familiar_spotty"));
		imagePrefs.put("familiar_blue", this.findPreference("familiar_blue"));
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		
		// The "gps" day mode reads the location, which the user is asked to allow
		if ("day_time_mode".equals(key) && sharedPreferences.getString(key, "").equals("gps")) {
			requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
		}
		
		// If the unchecks below call this method again, those nested calls stop here.
		if (updating) return;
		
		updating = true;
		
		// Make sure that only one checkbox is selected at any given time
		if (imagePrefs.keySet().contains(key)) {
			boolean checked = sharedPreferences.getBoolean(key, false);
			// Only a newly checked box clears the others; unchecking one can leave all of them
			// off. For example, checking familiar_red unchecks cloud, green, spotty and blue.
			if (checked) {
				Iterator i = imagePrefs.values().iterator();
				while (i.hasNext()) {
					ImageCheckBoxPreference item = (ImageCheckBoxPreference)i.next();
					if (!item.getKey().equals(key)) {
						item.setChecked(false);
					}
				}
			}
		}
		
		updating = false;
	}
}

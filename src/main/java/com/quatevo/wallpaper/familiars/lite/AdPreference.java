/*
 * Settings row that can add a banner ad below the row's usual preference view. The three
 * constructors chain down to the styled one, which reads the ad unit id from XML once.
 * onCreateView builds the normal row first, and only adds and loads a banner when that id was
 * found.
 */
package com.quatevo.wallpaper.familiars.lite;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class AdPreference extends Preference {
	
	// The ad unit id
	private String adUnitId = null;
	
	public AdPreference(Context context) {
		this(context, null);
	}	
	
	public AdPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AdPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Get the xml values and assign them appropriately
		final TypedArray array = context.obtainStyledAttributes(
				attrs, R.styleable.AdPreference);
		try {
			// It is null when the attribute is missing, which leaves the row without an ad.
			adUnitId = array.getString(R.styleable.AdPreference_adUnitId);
		} finally {
		    array.recycle();
		}
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		parent.setPadding(0, 0, 0, 0);
		View layout = super.onCreateView(parent);

		if (adUnitId == null) return layout;
		
		// Add advertisement to list item view
		AdView adView = new AdView(getContext());
		// The cast below requires super.onCreateView to return a LinearLayout. The banner is added
		// after the row's own children, full width and as tall as its banner size needs.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(params);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        ((LinearLayout)layout).addView(adView);				
        // The device id given here is marked as a test device, and then the ad is loaded as soon
        // as the view is built.
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addTestDevice("G");
		adView.loadAd(adRequest.build());
		
		return layout;	
	}
}

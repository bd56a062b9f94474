package com.quatevo.leengl.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts what a button's tag names: the tag is a URI to view, such as a market:// link.
 */
public class ActionLauncher {

	public static void launch(Context context, String tag) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Nothing on the device opens this URI (a phone without a store)
		}
	}
}

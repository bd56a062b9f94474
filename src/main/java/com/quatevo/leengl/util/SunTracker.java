package com.quatevo.leengl.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.quatevo.leengl.time.TimeOfDay;

import org.shredzone.commons.suncalc.SunTimes;

import java.time.ZonedDateTime;

/**
 * Follows the device's location and gives today's dawn, sunrise, sunset and dusk there, in local
 * time. Without a location, hasLocation is false and the times are not to be used.
 */
public final class SunTracker {
	
	private static Context context = null;
	
	private static boolean running = false;
	
	private static Location location = null;
	
	private static TimeOfDay dawn, sunrise, sunset, dusk;
	
	private static final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location newLocation) {
			setLocation(newLocation);
		}
	};
	
	public static void setContext(Context appContext) {
		context = appContext.getApplicationContext();
	}
	
	/** Take the last known location, then follow its updates */
	public static synchronized void start() {
		if (running) return;
		running = true;
		setListening(true);
	}
	
	public static synchronized void stop() {
		setListening(false);
		running = false;
	}
	
	/** Start or stop following the location updates of a running tracker */
	public static synchronized void setListening(boolean listening) {
		if (!running) return;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			if (!listening) {
				locationManager.removeUpdates(listener);
				return;
			}
			
			// The newest fix any enabled provider has
			Location lastKnown = null;
			for (String provider : locationManager.getProviders(true)) {
				Location fix = locationManager.getLastKnownLocation(provider);
				if (fix != null && (lastKnown == null || fix.getTime() > lastKnown.getTime())) lastKnown = fix;
			}
			setLocation(lastKnown);
			
			// Passive updates come with the fixes that other apps ask for, at no cost of their own
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60000L, 1000.0f, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			// No location permission: no location
		}
	}
	
	public static boolean isRunning() {
		return running;
	}
	
	public static boolean hasLocation() {
		return location != null;
	}
	
	public static TimeOfDay getDawn() {
		return dawn;
	}
	
	public static TimeOfDay getSunrise() {
		return sunrise;
	}
	
	public static TimeOfDay getSunset() {
		return sunset;
	}
	
	public static TimeOfDay getDusk() {
		return dusk;
	}
	
	/**
	 * Dawn and dusk at civil twilight, sunrise and sunset when the sun's upper edge crosses the
	 * horizon, for today at the location. A time that does not come today (polar day or night)
	 * is null.
	 */
	private static synchronized void setLocation(Location newLocation) {
		location = newLocation;
		if (location == null) return;
		
		SunTimes.Parameters today = SunTimes.compute().today().oneDay().at(location.getLatitude(), location.getLongitude());
		SunTimes civil = today.twilight(SunTimes.Twilight.CIVIL).execute();
		SunTimes visual = today.twilight(SunTimes.Twilight.VISUAL).execute();
		
		dawn = toTimeOfDay(civil.getRise());
		sunrise = toTimeOfDay(visual.getRise());
		sunset = toTimeOfDay(visual.getSet());
		dusk = toTimeOfDay(civil.getSet());
	}
	
	private static TimeOfDay toTimeOfDay(ZonedDateTime time) {
		if (time == null) return null;
		return TimeOfDay.create().plus(time.toLocalTime().toNanoOfDay() / 1000000L);
	}
}

/*
 * Reads the device position from whichever of the GPS and network providers are enabled, and
 * writes latitude and longitude into the shared GlobalVar instance. getLocation registers this
 * object for future updates and fills GlobalVar at once from the newest cached position. Later
 * updates arrive through onLocationChanged. A caller can check providers first with canGetLocation
 * and, when none is on, use showSettingsAlert to send the user to the location settings.
 */
package com.welnerel.iwatch.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Finds the device's position from the GPS or the network provider and keeps it in GlobalVar.
 */
public class GPSTracker implements LocationListener {

	// at most one update a minute, or every 10 meters
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private final Context mContext;
	private final LocationManager locationManager;

	public GPSTracker(Context context) {
		this.mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Whether the GPS or the network provider is on.
	 */
	public boolean canGetLocation() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Asks the providers that are on for updates and stores the newest fix they hold.
	 */
	public void getLocation() {
		Location newest = null;
		// GPS is checked before network, but the stored position is picked by its time, not by
		// this order. For example, a GPS reading at 1000 ms and a network reading at 2000 ms store
		// the network one.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (locationManager.isProviderEnabled(provider)) {
				// Every enabled provider registers this listener, so both can deliver updates
				// later. Each is limited to one update a minute or every 10 meters.
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		}
		// With no cached position, GlobalVar keeps the coordinates it already had, which are 0.0
		// and 0.0 if nothing ever set them.
		if (newest != null) {
			onLocationChanged(newest);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		GlobalVar.getInstance().setLat(location.getLatitude());
		GlobalVar.getInstance().setLng(location.getLongitude());
	}

	/**
	 * Offers the location settings when no provider is on.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}

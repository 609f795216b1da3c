/*
 * Checks the share-location prompt. Answering yes passes the newest cached position to the page
 * through a javascript: URL, and answering no calls NotAgree. With no provider on, a second dialog
 * leads to the location settings. Positions and provider states are set through Robolectric's
 * ShadowLocationManager before the activity starts.
 */
package com.welnerel.iwatch.library;

import static com.welnerel.iwatch.library.AppHost.click;
import static com.welnerel.iwatch.library.AppHost.lastUrl;
import static com.welnerel.iwatch.library.AppHost.startMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class ShareLocationTest {

	private final ShadowLocationManager locations =
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));

	/**
	 * Enables the provider and caches this location for it, so getLastKnownLocation for that
	 * provider returns it.
	 */
	private void fix(String provider, double lat, double lng, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(time);
		locations.setProviderEnabled(provider, true);
		locations.setLastKnownLocation(provider, location);
	}

	private static void answer(iWatch main, int which) {
		main.ShareLocation();
		click(ShadowAlertDialog.getLatestAlertDialog(), which);
	}

	@Test
	public void yesSendsTheNewestFixNoDeclines() {
		// The network reading is newer (2000 against 1000), and the expected URL carries its
		// coordinates 30.5 and -97.5, not the GPS ones.
		fix(LocationManager.GPS_PROVIDER, 30.25, -97.75, 1000);
		fix(LocationManager.NETWORK_PROVIDER, 30.5, -97.5, 2000);
		iWatch main = startMain(new Intent());

		answer(main, AlertDialog.BUTTON_POSITIVE);
		assertEquals("javascript:LocationUpdate('30.5','-97.5')", lastUrl(main));
		answer(main, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("javascript:NotAgree()", lastUrl(main));
	}

	@Test
	public void noProviderOnOffersTheLocationSettings() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		iWatch main = startMain(new Intent());

		answer(main, AlertDialog.BUTTON_POSITIVE);
		// The first click answers yes to sharing; this second click presses Settings on the dialog
		// that appears next.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}
}

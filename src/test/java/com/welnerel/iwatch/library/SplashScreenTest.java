/*
 * Checks SplashScreen. A tap moves on to iWatch and finishes the splash. With no network, a dialog
 * offers two choices: continue, which still opens iWatch after a wait, or open the system
 * settings, after which the splash checks the connection again when it gets that activity's
 * result. The connectivity shadow is fetched before each test so that going offline and
 * reconnecting act on the application's manager.
 */
package com.welnerel.iwatch.library;

import static com.welnerel.iwatch.library.AppHost.click;
import static com.welnerel.iwatch.library.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private ShadowConnectivityManager network;

	@Before
	public void setUp() {
		network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
	}

	/**
	 * Polls because iWatch may start after a delay, then checks that the started component is
	 * iWatch and returns its intent.
	 */
	private static Intent startedIWatch(Activity splash) throws InterruptedException {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(iWatch.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	private void goOffline() {
		// Clears the active network and both the wifi and mobile entries, so no connection is
		// found whichever of them the splash reads.
		network.setActiveNetworkInfo(null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	@Test
	public void splashOpensIWatchOnTap() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertNotNull(splash.findViewById(R.id.imageView1));

		// A single ACTION_DOWN touch is enough to leave the splash.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		startedIWatch(splash);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineContinueOpensIWatchAfterTheSplashTime() throws Exception {
		goOffline();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		startedIWatch(splash);
	}

	@Test
	public void offlineSettingsChecksAgainOnReturn() throws Exception {
		goOffline();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());

		click(prompt, AlertDialog.BUTTON_POSITIVE);
		Intent settings = shadowOf(splash).getNextStartedActivity();
		assertEquals(Settings.ACTION_SETTINGS, settings.getAction());

		// Connects wifi before the settings result comes back, so the check that follows finds a
		// network.
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The splash receives the settings activity's result, here RESULT_CANCELED; with wifi now
		// connected, a tap opens iWatch.
		shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		startedIWatch(splash);
	}
}

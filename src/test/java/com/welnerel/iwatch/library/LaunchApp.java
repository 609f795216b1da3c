/*
 * Starts the whole app under Robolectric and prints what happens instead of asserting. It finds
 * the launcher activity through the package manager and waits until that activity starts another
 * one. It then builds iWatch from that intent and passes the next started service intent to
 * GCMIntentService by calling onHandleIntent directly. Finally it prints every URL the WebView
 * recorded.
 */
package com.welnerel.iwatch.library;

import static com.welnerel.iwatch.library.AppHost.urls;
import static com.welnerel.iwatch.library.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, doing the host's part and no more: the launcher activity that
 * the manifest names, then the activity that the splash starts, then GCMIntentService with the
 * intent that the GCM stand-in sent. Prints each screen and each URL that the WebView loads.
 * Run with: mvn -q test -Dtest=LaunchApp (stubs/server running).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is looked up at run time, so the manifest alone decides which
		// activity runs first.
		Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(first, launcher).setup().get();
		System.out.println("screen: " + splash.getLocalClassName());

		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand the intent out. Polling is needed because the
		// splash starts the next activity only after setup has returned.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		iWatch main = Robolectric.buildActivity(iWatch.class, next[0]).setup().get();
		System.out.println("screen: " + main.getLocalClassName() + (main.pd.isShowing() ? " (loading)" : ""));

		Intent registration = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);
		Thread.sleep(1000); // the registration's post runs on its own thread
		for (String url : urls(main)) {
			System.out.println("WebView loads: " + url);
		}
	}
}

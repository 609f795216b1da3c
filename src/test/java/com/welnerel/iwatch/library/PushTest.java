/*
 * Covers the GCM path against AppServer. It follows registration from the first start into the
 * server's locations map and messages becoming notifications whose tap intents open iWatch. It
 * also checks tracking reported with the held regId and a new registration after a location
 * change. GCMIntentService is built by Robolectric and its onHandleIntent runs on the test thread,
 * so posts that run on their own threads are awaited with waitFor.
 */
package com.welnerel.iwatch.library;

import static com.welnerel.iwatch.library.AppHost.lastUrl;
import static com.welnerel.iwatch.library.AppHost.server;
import static com.welnerel.iwatch.library.AppHost.startMain;
import static com.welnerel.iwatch.library.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** GCMIntentService handles the intent, as its own thread would. */
	private static void handle(Intent intent) {
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	private static Intent message(String msg, String data, String val, String tracking) {
		// Builds a message the way GCM delivers it: the RECEIVE action with msg, data, val and
		// tracking extras, any of which may be null.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg)
				.putExtra("data", data).putExtra("val", val).putExtra("tracking", tracking);
	}

	private Intent tapOnNotification() {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// Unwraps the PendingIntent of the notification with id 0 into the Intent a tap would
		// send. The second message in messageNotifiesAndTracks comes back through this same id, so
		// it replaces the first.
		return shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
	}

	@Test
	public void newRegistrationReachesTheServer() throws Exception {
		AppServer server = server();
		startMain(new Intent());
		// The first start asks GCM for an id by starting a service; the assert checks that this
		// service resolves to GCMIntentService, which the test then runs by hand.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(),
				app.getPackageManager().resolveService(registration, 0).serviceInfo.name);
		String regId = GCMRegistrar.getRegistrationId(app);

		handle(registration);
		// The post runs on another thread, so the test polls until the server maps the id to
		// location 1.
		waitFor(() -> "1".equals(server.locations.get(regId)));
		assertEquals(regId, GlobalVar.getInstance().getRegId());

		// an id already held goes to the server at once
		server.locations.remove(regId);
		startMain(new Intent());
		// No service is started this time, which shows that the held id is not registered with GCM
		// again.
		assertNull(shadowOf(app).getNextStartedService());
		waitFor(() -> "1".equals(server.locations.get(regId)));
	}

	@Test
	public void messageNotifiesAndTracks() throws Exception {
		AppServer server = server();
		GlobalVar.getInstance().setRegId("reg-5");
		handle(message("Road closed", "url", "http://localhost/itag/mobile/alert/1", "t5"));
		Intent tap = tapOnNotification();
		assertEquals(iWatch.class.getName(), tap.getComponent().getClassName());
		assertEquals("http://localhost/itag/mobile/alert/1", tap.getStringExtra("val"));
		// The tracking value t5 reaches the server paired with the regId held in GlobalVar.
		assertEquals("reg-5", server.tracking.get("t5"));

		// a later message, without tracking, opens its own item
		handle(message("New post", "post", "77", null));
		// Post 77 opens post/1/77, where 1 is the default location id.
		assertEquals("http://localhost/itag/mobile/post/1/77", lastUrl(startMain(tapOnNotification())));

		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		notifications.cancelAll();
		// A message with an empty msg posts no notification at all.
		handle(message("", "feed", "1", null));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void changeLocationRegistersAgain() throws Exception {
		AppServer server = server();
		iWatch main = startMain(new Intent());
		GlobalVar.getInstance().setRegId("reg-13");
		main.ChangeLocation("7");
		assertEquals("7", PreferenceManager.getDefaultSharedPreferences(main).getString("LOCATION_ID", null));
		assertEquals("7", GlobalVar.getInstance().getLocationID());
		// ChangeLocation stores 7 in both the preferences and GlobalVar, then sends the held id to
		// the server again with the new location.
		waitFor(() -> "7".equals(server.locations.get("reg-13")));
	}
}

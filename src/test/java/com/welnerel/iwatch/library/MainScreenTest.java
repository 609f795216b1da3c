/*
 * Checks the iWatch activity through its WebView. It covers the URL loaded at start and for each
 * pushed item type, how links and resources inside pages are routed, the set-home-page dialog,
 * back navigation and GPS status toasts. The location id is 1 unless LOCATION_ID is saved in the
 * default shared preferences.
 */
package com.welnerel.iwatch.library;

import static com.welnerel.iwatch.library.AppHost.click;
import static com.welnerel.iwatch.library.AppHost.lastUrl;
import static com.welnerel.iwatch.library.AppHost.startMain;
import static com.welnerel.iwatch.library.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationProvider;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Every expected page URL starts with this. Feed and post items add the location id and then
	 * the item id.
	 */
	private static final String HOME = "http://localhost/itag/mobile/";

	/**
	 * An outside link is expected as an ACTION_VIEW intent carrying the exact URL, not as a
	 * WebView load.
	 */
	private static void assertOpensOutside(iWatch main, String url) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void startLoadsHomeWithTheSavedLocation() {
		iWatch main = startMain(new Intent());
		assertEquals(HOME, lastUrl(main));
		assertTrue(main.pd.isShowing());
		assertEquals("1", GlobalVar.getInstance().getLocationID());

		// commit writes synchronously, so the second start reads 42 and shows that the preference
		// is read on each start.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("LOCATION_ID", "42").commit();
		startMain(new Intent());
		assertEquals("42", GlobalVar.getInstance().getLocationID());
	}

	@Test
	public void pushedItemsOpenByType() {
		String own = HOME + "alert/5";
		iWatch main = startMain(new Intent().putExtra("data", "url").putExtra("val", own));
		assertEquals(own, lastUrl(main));

		// A url item that points off HOME opens outside the app, while the alert under HOME above
		// loaded in the WebView.
		main.onNewIntent(new Intent().putExtra("data", "url").putExtra("val", "https://example.com/a"));
		assertOpensOutside(main, "https://example.com/a");
		main.onNewIntent(new Intent().putExtra("data", "feed").putExtra("val", "9"));
		// Feed 9 becomes feed/1/9, where 1 is the default location id.
		assertEquals(HOME + "feed/1/9", lastUrl(main));
		main.onNewIntent(new Intent().putExtra("data", "post").putExtra("val", "3"));
		assertEquals(HOME + "post/1/3", lastUrl(main));
	}

	@Test
	public void linksInPages() throws Exception {
		iWatch main = startMain(new Intent());
		WebView view = main.webView;
		WebViewClient client = shadowOf(view).getWebViewClient();

		client.shouldOverrideUrlLoading(view, HOME + "news");
		assertEquals(HOME + "news", lastUrl(main));
		// Links off HOME leave the app; links under HOME, like news above, stay in the WebView.
		client.shouldOverrideUrlLoading(view, "http://example.com/x");
		assertOpensOutside(main, "http://example.com/x");
		// The page:complete_tip link is not loaded but stored as POST_URL, the address that
		// submitting a tip later posts to.
		client.shouldOverrideUrlLoading(view, HOME + "page:complete_tip");
		assertEquals(HOME + "page:complete_tip", main.POST_URL);
		// An mp4 resource under HOME is handed to another app, unlike the news page above.
		client.onLoadResource(view, HOME + "clip.mp4");
		assertOpensOutside(main, HOME + "clip.mp4");

		client.onPageFinished(view, HOME);
		// The progress dialog shown at start closes only some time after onPageFinished, so the
		// test waits instead of checking at once.
		waitFor(() -> !main.pd.isShowing());
	}

	@Test
	public void setHomePageLoadsTheOfficePage() {
		iWatch main = startMain(new Intent());
		main.SetHomePageDialog("Austin PD", "12");
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The office id 12 ends up in the URL path, along with make_home_page:true.
		assertEquals(HOME + "office/id:12/make_home_page:true", lastUrl(main));
	}

	@Test
	public void backGoesBackInTheWebViewElseToTheBackground() {
		iWatch main = startMain(new Intent());
		ShadowWebView web = shadowOf(main.webView);
		web.pushEntryToHistory(HOME);
		web.pushEntryToHistory(HOME + "news");

		// With two history entries, the first back press calls goBack once and keeps the task. The
		// second press, with no history left, moves the task to the background.
		main.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		main.onBackPressed();
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void gpsStatusMessages() {
		iWatch main = startMain(new Intent());
		main.onStatusChanged("gps", LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		assertEquals("GPS Status Changed: Temporarily Unavailable", ShadowToast.getTextOfLatestToast());
		main.onProviderDisabled("gps");
		assertEquals("Gps Disabled !!! Please, Enable It.", ShadowToast.getTextOfLatestToast());
		// Disabling GPS both shows a toast and opens the location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}
}

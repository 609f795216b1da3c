/*
 * Shared helpers for this package's Robolectric tests. It provides one AppServer on port 80,
 * started when first needed, and a WebView shadow that keeps every URL loaded. It also has helpers
 * to start iWatch, click dialog buttons and wait for work posted from background threads. urls
 * casts the extracted shadow to RecordingWebView, so it works only when that shadow is the one in
 * use.
 */
package com.welnerel.iwatch.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import server.AppServer;

/**
 * The host's part in the tests: the stand-in server, a WebView that records every URL it is
 * asked to load, and waiting for the app's own threads.
 */
public class AppHost {

	private static AppServer server;

	/** The stand-in server on MY_DOMAIN, started once. */
	static synchronized AppServer server() throws IOException {
		// Every test class in the JVM shares this one server; synchronized stops two callers from
		// each constructing one.
		if (server == null) {
			server = new AppServer(80);
		}
		return server;
	}

	/** Keeps every URL loaded, javascript: ones too; robolectric.properties names it. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		final List<String> urls = new CopyOnWriteArrayList<>();

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
			// Each URL is added before delegating, so the list keeps every load in order, while
			// getLastLoadedUrl keeps only the latest.
			urls.add(url);
			super.loadUrl(url, additionalHttpHeaders);
		}
	}

	static List<String> urls(iWatch main) {
		return ((RecordingWebView) Shadow.extract(main.webView)).urls;
	}

	static String lastUrl(iWatch main) {
		return shadowOf(main.webView).getLastLoadedUrl();
	}

	static iWatch startMain(Intent intent) {
		return Robolectric.buildActivity(iWatch.class, intent).setup().get();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs anything the click posted to the main thread before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the app's threads post to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Waits for at most ten seconds. Each round sleeps 20 ms so worker threads can post, then
		// drains the main looper so that posted work runs before the condition is checked again.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

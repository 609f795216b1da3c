/*
 * Checks form submission from iWatch to AppServer. It covers tip posts with fields, files,
 * location and cookies, escaping in the server's answer, and the empty-tip and server-down cases.
 * It also covers generic forms built with InitFormParts and formAddPart, and files picked from the
 * gallery being queued in mapFiles. The server's answer is written into the page by a javascript:
 * URL, which is followed by one that calls trigger('create'), and assertAnswerLists reads that
 * answer.
 */
package com.welnerel.iwatch.library;

import static com.welnerel.iwatch.library.AppHost.lastUrl;
import static com.welnerel.iwatch.library.AppHost.server;
import static com.welnerel.iwatch.library.AppHost.startMain;
import static com.welnerel.iwatch.library.AppHost.urls;
import static com.welnerel.iwatch.library.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class SubmitTest {

	private iWatch main;
	private File photo;

	@Before
	public void setUp() throws Exception {
		// Starts AppServer before the activity, so posts have somewhere to go.
		server();
		main = startMain(new Intent());
		photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		// A real 300 by 200 PNG, so a preview can be decoded from it and uploads send a file that
		// isn't empty.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
	}

	/** The server's answer, put into the page's #content_of_content, lists each part. */
	private void assertAnswerLists(String... parts) throws InterruptedException {
		// Waits until the last load is the trigger('create') call, which always comes after the
		// content is written.
		waitFor(() -> lastUrl(main).contains("trigger('create')"));
		List<String> urls = urls(main);
		// The answer is the load just before the trigger call, hence size minus 2.
		String page = urls.get(urls.size() - 2);
		assertTrue(page, page.startsWith("javascript:document.getElementById('content_of_content').innerHTML = '"));
		for (String part : parts) {
			assertTrue(part + " in " + page, page.contains(part));
		}
	}

	@Test
	public void tipIsPostedWithFieldsFilesAndCookies() throws Exception {
		// Two cookies for localhost; the expected answer lists them as lang=en; sid=abc==, so the
		// == inside a value has to arrive unchanged.
		CookieManager.getInstance().setCookie("localhost", "sid=abc==");
		CookieManager.getInstance().setCookie("localhost", "lang=en");
		main.setCrime_type("4");
		main.setIcity("Austin");
		main.setSubmit_type("3");
		main.setTip("Car broken into");
		// go sets the coordinates that are sent as lat and lon.
		main.go(30.25, -97.75);
		// mapFiles maps a form field name to a local file path, and each entry is sent as a file
		// part named by its key.
		main.mapFiles.put("upload1", photo.getPath());
		main.onHTMLSubmitClicked();

		assertAnswerLists("crime_type: 4", "icity: Austin", "tip: Car broken into", "lat: 30.25", "lon: -97.75",
				"upload1: photo.png (" + photo.length() + " bytes)", "cookie: lang=en; sid=abc==");
	}

	@Test
	public void requestAnswerWithApostropheStaysOneString() throws Exception {
		main.setCrime_type("4");
		main.setSubmit_type("1");
		main.setTip("Bob's car");
		main.onHTMLSubmitClicked();

		// The apostrophe comes back as \' so the answer doesn't end the javascript string it is
		// put into.
		assertAnswerLists("tip: Bob\\'s car");
	}

	@Test
	public void emptyTipIsNotSent() throws Exception {
		main.setCrime_type("4");
		int loaded = urls(main).size();
		main.onHTMLSubmitClicked();
		// An empty tip only shows the alert titled below, and no page is loaded, so the URL count
		// doesn't change.
		waitFor(() -> main.alertDialog.isShowing());
		assertEquals("Please fill in all required fields.", shadowOf(main.alertDialog).getTitle());
		assertEquals(loaded, urls(main).size());
	}

	@Test
	public void serverDownAsksToTryAgain() throws Exception {
		// POST_URL points at port 1 on localhost, where AppServer doesn't listen, so the post
		// fails and the page shows the retry message.
		main.POST_URL = "http://localhost:1/itag/mobile/android";
		main.setCrime_type("4");
		main.setTip("Car broken into");
		main.onHTMLSubmitClicked();
		waitFor(() -> lastUrl(main).contains("Sorry, please try again"));
	}

	@Test
	public void genericFormIsPostedWithLocationAndFiles() throws Exception {
		// Calling formAddPart before InitFormParts shows an alert instead of adding the part.
		main.formAddPart("subject", "Graffiti");
		assertTrue(main.alertDialog.isShowing());
		assertEquals("Form was not initialized, try again later.", shadowOf(main.alertDialog).getTitle());

		main.InitFormParts();
		main.formAddPart("subject", "Graffiti");
		main.go(1.5, 2.5);
		main.mapFiles.put("photo", photo.getPath());
		// The copy's name contains a space, and the expected answer shows it sent unchanged as my
		// scan.
		File scan = new File(photo.getParent(), "my scan");
		Files.copy(photo.toPath(), scan.toPath());
		main.mapFiles.put("scan", scan.getPath());
		// SendForm is called from a plain thread and joined before checking, so its network work
		// runs off the main looper's thread.
		Thread page = new Thread(() -> main.SendForm("http://localhost/itag/mobile/contact"));
		page.start();
		page.join();

		assertAnswerLists("subject: Graffiti", "lat: 1.5", "lon: 2.5", "photo: photo.png (" + photo.length() + " bytes)",
				"scan: my scan (" + scan.length() + " bytes)");
	}

	@Test
	public void pickedPhotoAndVideoAreQueued() {
		main.onHTMLButtonClicked("1");
		assertEquals("image/*", pick(photo).getType());
		assertEquals(photo.getPath(), main.mapFiles.get("upload1"));
		// A picked image gets a base64 preview, which is passed to attachImage for the upload1
		// field.
		assertTrue(lastUrl(main), lastUrl(main).matches("javascript:attachImage\\('upload1','[A-Za-z0-9+/=]+'\\);"));

		File video = new File(photo.getParent(), "clip.mp4");
		main.onHTMLButtonClicked("video");
		assertEquals("video/*", pick(video).getType());
		assertEquals(video.getPath(), main.mapFiles.get("video"));
		assertTrue(lastUrl(main).contains("Video selected"));

		// a file that is no image gets no preview; a picked entry with no local file is not queued
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		main.onHTMLButtonClicked("2");
		pick(video);
		assertEquals(video.getPath(), main.mapFiles.get("upload2"));
		main.onHTMLButtonClicked("3");
		// A null DATA column means the entry has no local path, so nothing is queued for upload3.
		pick(null);
		assertFalse(main.mapFiles.keySet().toString(), main.mapFiles.containsKey("upload3"));
	}

	/** The picker answers with a media store entry for the file (null: no local file); returns the picker's request. */
	private Intent pick(File file) {
		IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		// Every pick in these tests uses request code 100.
		assertEquals(100, picker.requestCode);
		// The URI only has to match the cursor registered below, which the content resolver shadow
		// returns for it.
		Uri entry = Uri.parse("content://com.example.gallery/media/" + (file == null ? "cloud" : file.getName()));
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		// One row whose MediaStore DATA column holds the file path (or null).
		cursor.setResults(new Object[][] {{file == null ? null : file.getPath()}});
		shadowOf(main.getContentResolver()).setCursor(entry, cursor);
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(entry));
		return picker.intent;
	}
}

/*
 * Tests the voice recorder screen under Robolectric by clicking its buttons and reading its status
 * text after each click: once launched from iWatch, checking that the recorded file's path returns
 * to iWatch, and once with a MediaRecorder that fails to start.
 */
package com.welnerel.iwatch.library;

import static com.welnerel.iwatch.library.AppHost.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {

	/** A microphone that can't be had. */
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone {
		@Implementation
		protected void start() {
			throw new IllegalStateException("microphone busy");
		}
	}

	private static String message(Activity recorder) {
		return ((TextView) recorder.findViewById(R.id.recText)).getText().toString();
	}

	@Test
	public void recordedMessageIsQueuedAsTaptotell() {
		iWatch main = startMain(new Intent());
		main.showVoiceRecorder();
		// showVoiceRecorder only asks for the activity; Robolectric launches nothing itself, so
		// the shadow's recorded request supplies the intent that the recorder is then built from.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(102, request.requestCode);
		Activity recorder = Robolectric.buildActivity(AudioRecordingActivity.class, request.intent).setup().get();

		recorder.findViewById(R.id.btnStart).performClick();
		assertEquals(recorder.getString(R.string.recText), message(recorder));
		recorder.findViewById(R.id.btnStop).performClick();
		assertEquals(recorder.getString(R.string.recTextCompleted), message(recorder));
		recorder.findViewById(R.id.btnSetRecord).performClick();

		ShadowActivity result = shadowOf(recorder);
		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		String file = result.getResultIntent().getStringExtra("audio_file");
		assertTrue(file.startsWith(recorder.getFilesDir().getPath()));
		// The result must be handed back by hand with the same intent, and iWatch is expected to
		// keep the file path under the key taptotell.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result.getResultIntent());
		assertEquals(file, main.mapFiles.get("taptotell"));
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void recorderThatFailsToStartShowsTheError() {
		// Built without iWatch's intent, since only the failing start click is checked.
		Activity recorder = Robolectric.buildActivity(AudioRecordingActivity.class).setup().get();
		recorder.findViewById(R.id.btnStart).performClick();
		assertEquals(recorder.getString(R.string.recTextError), message(recorder));
	}
}

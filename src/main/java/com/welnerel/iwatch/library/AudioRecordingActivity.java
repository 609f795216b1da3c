/*
 * Records one voice clip from the microphone into a fixed file in the app's files directory and
 * returns that file's absolute path to the activity that started it. The start and stop buttons
 * call startRecording and stopRecording, which share the recorder and audioFile fields and switch
 * which buttons are enabled. Once recording starts, the set button is disabled and only a stop
 * that succeeds enables it again. Cancel returns RESULT_CANCELED with no data.
 */
package com.welnerel.iwatch.library;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * Records a voice message to a file in the app's storage and hands the file's path back to the
 * caller as the extra audio_file.
 */
public class AudioRecordingActivity extends Activity {

	/**
	 * A new recorder is created on each start, and releaseRecorder sets this field to null, so it
	 * is non-null only while a recording runs.
	 */
	private MediaRecorder recorder;
	/**
	 * The file name is always the same, so each new recording overwrites the previous one.
	 */
	private File audioFile;

	private TextView recText;
	private ProgressBar recProgress;
	private Button btnStart;
	private Button btnStop;
	private Button btnSetRecord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_record);

		recText = (TextView) findViewById(R.id.recText);
		recProgress = (ProgressBar) findViewById(R.id.recProgress);
		btnStart = (Button) findViewById(R.id.btnStart);
		btnStop = (Button) findViewById(R.id.btnStop);
		btnSetRecord = (Button) findViewById(R.id.btnSetRecord);

		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRecording();
			}
		});
		btnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRecording();
			}
		});
		btnSetRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				// Only the path is returned, so the caller reads the recording from this app's
				// files directory.
				result.putExtra("audio_file", audioFile.getAbsolutePath());
				setResult(RESULT_OK, result);
				finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void startRecording() {
		audioFile = new File(getFilesDir(), "taptotell.3gp");
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs these calls in this order: source, format, encoder, output file,
			// prepare, start. Setting the encoder before the output format throws
			// IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// IOException from prepare, RuntimeException where the microphone can't be had
			Log.e("AudioRecording", "Could not start recording", e);
			// Releasing the half-configured recorder frees the microphone; the buttons are left as
			// they were, so start can be pressed again.
			releaseRecorder();
			recText.setText(R.string.recTextError);
			return;
		}
		recText.setText(R.string.recText);
		recProgress.setVisibility(View.VISIBLE);
		// While recording, only stop is usable, so start can't create a second recorder on top of
		// the first.
		btnStart.setEnabled(false);
		btnStop.setEnabled(true);
		btnSetRecord.setEnabled(false);
	}

	private void stopRecording() {
		boolean completed = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop fails when no audio was received
			Log.e("AudioRecording", "Could not stop recording", e);
			completed = false;
		}
		// The recorder is released whether or not stop succeeded, so the next start always begins
		// with a fresh recorder.
		releaseRecorder();
		recText.setText(completed ? R.string.recTextCompleted : R.string.recTextError);
		recProgress.setVisibility(View.GONE);
		btnStart.setEnabled(true);
		btnStop.setEnabled(false);
		// After a failed stop the set button stays disabled, so no broken recording's path is
		// handed back.
		btnSetRecord.setEnabled(completed);
	}

	private void releaseRecorder() {
		recorder.release();
		recorder = null;
	}
}

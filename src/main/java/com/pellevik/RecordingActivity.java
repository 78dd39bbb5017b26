/*
 * Records mono 16-bit PCM from the microphone into the sound file FileHelper names, as a WAV. The
 * record button toggles between startRecording and stopRecording. startRecording opens an
 * AudioRecord at the first rate that initialises, saves that rate in shared preferences, and
 * starts a thread running writeRecording, which loops while the volatile recording flag is set.
 * stopRecording clears the flag and joins that thread so the header is written, then stops and
 * releases the recorder. Next stops any recording and opens the effects screen only when
 * FileHelper reports an existing sound file that passes its check.
 */
package com.pellevik;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSMain;
import com.pellevik.helpers.FileHelper;
import com.pellevik.helpers.FontsHelper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the voice from the microphone into FileHelper's WAV file (mono, 16-bit PCM, at the first
 * rate the device takes) and stores the rate as "sampleRate" for the sound effects.
 */
public class RecordingActivity extends CMSFragmentActivity {

	/**
	 * Tried in this order; the rate that opens goes to sampleRate and into the WAV header.
	 */
	private static final int[] RATES = { 44100, 22050, 11025, 8000 };
	/**
	 * 12 bytes of RIFF header, 24 of fmt chunk and 8 for the data chunk's id and size.
	 */
	private static final int HEADER_SIZE = 44;

	FileHelper files;
	TextView progressT;
	View recordingButtonR;
	View loadingAnimationI;
	AudioRecord recorder;
	Thread recordingThread;
	volatile boolean recording = false;
	int sampleRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording);
		files = new FileHelper(this);

		progressT = (TextView) findViewById(R.id.progressT);
		progressT.setTypeface(new FontsHelper(this).font);
		loadingAnimationI = findViewById(R.id.loadingAnimationI);
		recordingButtonR = findViewById(R.id.recordingButtonR);
		recordingButtonR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recording)
					stopRecording();
				else
					startRecording();
			}
		});

		NextButtonFragment next = (NextButtonFragment) getSupportFragmentManager()
				.findFragmentById(R.id.next_button_fragment);
		next.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecording();
				if (!files.checkIfSoundRecordExists()) {
					Toast.makeText(RecordingActivity.this, getString(R.string.record_first), Toast.LENGTH_SHORT).show();
				} else if (!files.checkIfSoundRecordIsOk()) {
					Toast.makeText(RecordingActivity.this, getString(R.string.problem_recording), Toast.LENGTH_SHORT).show();
				} else {
					CMSMain.showInterstitial(RecordingActivity.this,
							getString(R.string.nextAfterSoundRecordedFire_cms_action));
					startActivity(new Intent(RecordingActivity.this, SoundEffectsActivity.class));
				}
			}
		});
	}

	/** The first rate of RATES that the device records at, or null. */
	private AudioRecord openRecorder() {
		for (int rate : RATES) {
			int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// getMinBufferSize returns a negative error code for an unsupported rate or format, so
			// that rate is skipped without creating a recorder.
			if (size <= 0)
				continue;
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
			if (record.getState() == AudioRecord.STATE_INITIALIZED) {
				sampleRate = rate;
				return record;
			}
			// A recorder that failed to initialise is released before the next rate is tried.
			record.release();
		}
		return null;
	}

	void startRecording() {
		recorder = openRecorder();
		if (recorder == null) {
			Toast.makeText(this, getString(R.string.problem_recording), Toast.LENGTH_SHORT).show();
			return;
		}
		// SaveActivity reads "sampleRate" from the same preferences file to render the effect and
		// mux the audio track at this rate.
		getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("sampleRate", sampleRate).apply();
		// The flag is set before the thread starts; otherwise writeRecording's loop could see it
		// false and end at once.
		recording = true;
		recorder.startRecording();
		recordingButtonR.setBackgroundResource(R.drawable.stop_btn);
		loadingAnimationI.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point));
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeRecording(recorder);
			}
		}, "Recording");
		recordingThread.start();
	}

	void stopRecording() {
		// Lets next and onStop call this whether or not a recording is running; recordingThread
		// and recorder are only set while one is.
		if (!recording)
			return;
		recording = false;
		try {
			// Waits until writeRecording has left its loop and written the header, so the recorder
			// is not stopped and released while the thread still reads it; an interrupted wait
			// just goes on.
			recordingThread.join();
		} catch (InterruptedException e) {
		}
		recorder.stop();
		recorder.release();
		recorder = null;
		recordingButtonR.setBackgroundResource(R.drawable.record_btn);
		loadingAnimationI.clearAnimation();
	}

	/** Writes the samples after a WAV header, whose sizes are filled in when recording stops. */
	private void writeRecording(AudioRecord record) {
		// A tenth of a second per read: at 44100 Hz that is 4410 shorts, written as 8820 bytes.
		short[] buffer = new short[sampleRate / 10];
		byte[] bytes = new byte[buffer.length * 2];
		long samples = 0;
		try (RandomAccessFile out = new RandomAccessFile(files.returnSoundFilePath(), "rw")) {
			// Truncates the file, so a longer earlier recording leaves no tail behind the new
			// data.
			out.setLength(0);
			// A zeroed placeholder; the real header needs the sample count, so it is written over
			// this after the loop.
			out.write(new byte[HEADER_SIZE]);
			while (recording) {
				int read = record.read(buffer, 0, buffer.length);
				for (int i = 0; i < read; i++) {
					// Each sample is stored low byte first, as WAV is little-endian: 0x1234
					// becomes 0x34, then 0x12.
					bytes[2 * i] = (byte) buffer[i];
					bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
				}
				if (read > 0) {
					out.write(bytes, 0, read * 2);
					samples += read;
					// Whole seconds so far, for example 66150 samples at 22050 Hz gives 3.
					final long seconds = samples / sampleRate;
					// The TextView may only be changed on the UI thread, so the update is posted
					// there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressT.setText(String.valueOf(seconds));
						}
					});
				}
			}
			out.seek(0);
			out.write(wavHeader(samples * 2, sampleRate));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** A RIFF/WAVE header for mono 16-bit PCM. */
	static byte[] wavHeader(long dataSize, int rate) {
		ByteBuffer h = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
		// plus the data.
		h.put("RIFF".getBytes()).putInt((int) (dataSize + 36)).put("WAVE".getBytes());
		// fmt chunk: size 16, format 1 (PCM), 1 channel, the rate, a byte rate of rate * 2 and a
		// block size of 2 because each frame is one 2-byte sample, then 16 bits; at 22050 Hz the
		// byte rate is 44100.
		h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
				.putInt(rate * 2).putShort((short) 2).putShort((short) 16);
		h.put("data".getBytes()).putInt((int) dataSize);
		return h.array();
	}

	@Override
	protected void onStop() {
		// Leaving the screen ends the recording, so the thread stops and the file gets its header.
		stopRecording();
		super.onStop();
	}
}

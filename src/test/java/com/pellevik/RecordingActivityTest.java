/*
 * Drives the recording screen with a fake microphone and checks the WAV it writes and when the
 * next button lets the user go on. The shadow audio source hands out a 440 Hz tone until one
 * second of samples has been given, then returns 0. The test waits for that count before stopping
 * the recording, so the file holds exactly RATE samples. It then checks the 44-byte header,
 * sampled data and the stored sample rate, and that next opens the effects screen once the file
 * reports a duration.
 */
package com.pellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pellevik.helpers.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

	static final int RATE = 44100;

	/**
	 * Sample i of a 440 Hz sine with amplitude 10000 at RATE. Both the fake microphone and the
	 * data check use it, so the written samples must match it exactly.
	 */
	static short tone(int i) {
		return (short) (10000 * Math.sin(2 * Math.PI * 440 * i / RATE));
	}

	@Test
	public void recordsTheMicrophoneIntoAWavAndNextOpensTheEffects() throws Exception {
		// The microphone hears one second of a 440 Hz tone, then silence.
		final AtomicInteger given = new AtomicInteger();
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Gives at most what is left of the one second; once given reaches RATE, every
				// call returns 0.
				int n = Math.min(size, RATE - given.get());
				for (int i = 0; i < n; i++)
					data[offset + i] = tone(given.getAndIncrement());
				return n;
			}
		});
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		View next = activity.getSupportFragmentManager().findFragmentById(R.id.next_button_fragment).getView();
		next.performClick();
		// Before any recording, next only shows the record_first toast and starts nothing.
		assertEquals(activity.getString(R.string.record_first), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		View button = activity.findViewById(R.id.recordingButtonR);
		button.performClick();
		// Recording runs on another thread; polling keeps the second click from stopping it before
		// the whole tone has been read.
		while (given.get() < RATE)
			Thread.sleep(10);
		button.performClick();
		// Runs the posted UI updates so progressT shows the one recorded second.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((TextView) activity.findViewById(R.id.progressT)).getText().toString());

		String path = new FileHelper(activity).returnSoundFilePath();
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
		// 44 header bytes plus 2 bytes per 16-bit sample: 44 + 88200 = 88244.
		assertEquals(44 + 2 * RATE, wav.capacity());
		assertEquals("RIFF", new String(wav.array(), 0, 4));
		// The RIFF size counts the file after its first 8 bytes, which is 36 header bytes plus the
		// data.
		assertEquals(36 + 2 * RATE, wav.getInt(4));
		// Canonical WAV header offsets: format 1 (PCM) at 22, rate at 24, bits per sample at 34,
		// data length at 40.
		assertEquals(1, wav.getShort(22));
		assertEquals(RATE, wav.getInt(24));
		assertEquals(16, wav.getShort(34));
		assertEquals(2 * RATE, wav.getInt(40));
		// Checks every 97th sample rather than all 44100.
		for (int i = 0; i < RATE; i += 97)
			assertEquals(tone(i), wav.getShort(44 + 2 * i));
		assertEquals(RATE, activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
				.getInt("sampleRate", 0));

		// Robolectric's retriever knows no duration for a file unless told; this gives it 1000 ms
		// before next is pressed again.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		next.performClick();
		assertEquals(SoundEffectsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Checks the native sound effects by rendering a synthetic recorded voice through the activity's
 * private save method and measuring the samples it writes. save() reaches that method by
 * reflection, writes to a temporary WAV, reads the data back through SaveActivity.readWavData and
 * unpacks it as little-endian 16-bit samples. zeroCrossings and peak then measure pitch and
 * loudness over sample ranges. The voice is written first with
 * SoundEffectsActivityTest.recordVoice, whose sample rate this test shares.
 */
package com.pellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** The native library's effects, measured on what save() writes. */
@RunWith(RobolectricTestRunner.class)
public class NativeEffectsTest {

	/**
	 * One second of voice is RATE samples, so a 200 Hz tone crosses zero 400 times in it.
	 */
	static final int RATE = SoundEffectsActivityTest.RATE;

	/**
	 * Only created, with no lifecycle steps run; the test calls its private methods directly.
	 */
	SoundEffectsActivity activity = Robolectric.buildActivity(SoundEffectsActivity.class).get();

	/**
	 * Renders the voice with the given effect number at RATE and returns the written data as
	 * samples.
	 */
	short[] save(String voice, int effect) throws Exception {
		File out = File.createTempFile("effect" + effect, ".wav");
		Method save = SoundEffectsActivity.class.getDeclaredMethod("save", String.class, String.class, float.class, int.class);
		save.setAccessible(true);
		save.invoke(activity, voice, out.getPath(), (float) RATE, effect);
		byte[] data = SaveActivity.readWavData(out.getPath());
		// Two bytes per sample; an odd trailing byte would be dropped by the integer division.
		short[] samples = new short[data.length / 2];
		ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		return samples;
	}

	/**
	 * Counts sign changes between neighbouring samples in [from, to). A full sine period crosses
	 * twice, so 200 Hz over one second gives 400. Zero counts as non-negative here.
	 */
	static int zeroCrossings(short[] s, int from, int to) {
		int n = 0;
		for (int i = from + 1; i < to; i++)
			if ((s[i - 1] < 0) != (s[i] < 0))
				n++;
		return n;
	}

	/**
	 * Largest absolute sample in [from, to), or 0 for an empty range; the short is promoted to
	 * int, so -32768 gives 32768.
	 */
	static int peak(short[] s, int from, int to) {
		int max = 0;
		for (int i = from; i < to; i++)
			max = Math.max(max, Math.abs(s[i]));
		return max;
	}

	@Test
	public void eachEffectTransformsTheVoiceItsOwnWay() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// One second of 200 Hz that fills the whole recording.
		String voice = SoundEffectsActivityTest.recordVoice(context, 200, RATE, RATE);
		short[] normal = save(voice, 0);
		short[] squirrel = save(voice, 4);
		short[] hexafluoride = save(voice, 2);

		// Normal is the voice as it is: one second of 200 Hz.
		assertEquals(RATE, normal.length);
		// A delta of 2 allows for where the sine starts and ends.
		assertEquals(400, zeroCrossings(normal, 0, RATE), 2);
		// Squirrel doubles the pitch: half the length, twice the frequency.
		assertEquals(RATE / 2, squirrel.length);
		// Half the samples but the same 400 crossings means 400 Hz.
		assertEquals(400, zeroCrossings(squirrel, 0, RATE / 2), 2);
		// Hexafluoride lowers it: longer and lower.
		assertEquals((int) (RATE / 0.6), hexafluoride.length, 1);
		// The same 400 crossings spread over 36750 samples (about 1.67 s) is about 120 Hz, which
		// is 200 × 0.6.
		assertEquals(400, zeroCrossings(hexafluoride, 0, hexafluoride.length), 4);
		// Fails if the first second of the output is the unchanged voice.
		assertFalse(Arrays.equals(normal, Arrays.copyOf(hexafluoride, RATE)));

		// Cave echoes a short burst a quarter second later, at half its strength.
		voice = SoundEffectsActivityTest.recordVoice(context, 200, RATE / 20, RATE / 2);
		short[] burst = save(voice, 0);
		short[] cave = save(voice, 8);
		// The plain voice is silent from 0.1 s to 0.2 s, so any later peak in cave comes from the
		// effect.
		assertEquals(0, peak(burst, RATE / 10, RATE / 5));
		// Direct peak in the first 50 ms; echo peak in the 50 ms starting at 0.25 s, which is
		// sample 5512 at RATE 22050.
		int direct = peak(cave, 0, RATE / 20), echo = peak(cave, RATE / 4, RATE / 4 + RATE / 20);
		assertEquals(0.5, echo / (double) direct, 0.05);

		// Each name in effectsName must be the label getButtonLabel gives for its index, and the
		// array must hold more than the indices up to 8 used above.
		String[] names = context.getResources().getStringArray(R.array.effectsName);
		Method label = SoundEffectsActivity.class.getDeclaredMethod("getButtonLabel", int.class);
		label.setAccessible(true);
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], label.invoke(activity, i));
		assertTrue(names.length > 8);
	}
}

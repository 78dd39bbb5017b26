/*
 * Exercises the effects list screen: listing, playing and stopping effects, the back-button
 * confirmation, handing the chosen effect to the save screen, and shutting down cleanly when the
 * screen goes away early. recordVoice is also the fixture for the other tests. It writes a WAV at
 * FileHelper's voice path with RecordingActivity's header and stores the sample rate in the
 * package preferences. The tests idle Robolectric's main looper by hand and also sleep in real
 * time, because playback and the main() loop run on threads of their own.
 */
package com.pellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevik.helpers.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fixes the screen size and density, so the rows reached through getChildAt below are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SoundEffectsActivityTest {

	/**
	 * The sample rate of every fixture voice; NativeEffectsTest and SaveActivityTest use it too.
	 */
	static final int RATE = 22050;

	/** A recorded voice, as RecordingActivity writes it: a tone of that frequency and length, then silence. */
	static String recordVoice(Context context, double hz, int samples, int total) throws Exception {
		// The buffer holds total samples. Only the first samples get the tone and the rest stay
		// zero, so samples must not exceed total.
		byte[] pcm = new byte[2 * total];
		for (int i = 0; i < samples; i++) {
			short s = (short) (12000 * Math.sin(2 * Math.PI * hz * i / RATE));
			// Little-endian 16-bit PCM: the low byte first, then the high byte from the
			// sign-preserving shift.
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		String path = new FileHelper(context).returnSoundFilePath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			// The header comes from the app's own writer, given the data length in bytes, so the
			// fixture's header is built the same way as a recorded one's.
			out.write(RecordingActivity.wavHeader(pcm.length, RATE));
			out.write(pcm);
		}
		// commit() writes synchronously, so the rate is stored before any activity reads it.
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
				.putInt("sampleRate", RATE).commit();
		return path;
	}

	@Test
	public void listsPlaysStopsAsksOnBackAndHandsTheEffectToSave() throws Exception {
		// Half a second of 440 Hz, so playback ends on its own shortly after it starts.
		recordVoice(org.robolectric.RuntimeEnvironment.getApplication(), 440, RATE / 2, RATE / 2);
		ActivityController<SoundEffectsActivity> controller = Robolectric.buildActivity(SoundEffectsActivity.class).setup();
		SoundEffectsActivity activity = controller.get();
		// Lets a second of delayed main-thread work run so the list is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String[] names = activity.getResources().getStringArray(R.array.effectsName);
		ListView list = (ListView) activity.findViewById(R.id.effectLists);
		assertEquals(names.length, list.getCount());
		assertEquals(names[0], text(activity, R.id.currentEffectT));
		assertIcon(R.drawable.tab_check, list, 0, R.id.selectedI);
		assertIcon(R.drawable.icon_robot, list, 3, R.id.effectI);
		assertEquals(names[3], ((TextView) list.getChildAt(3).findViewById(R.id.titleT)).getText().toString());

		// Play on effect 3: stop shows on its row until the half-second sound has passed.
		list.getChildAt(3).findViewById(R.id.playI).performClick();
		// Runs the click's posted work before the icon and the current effect name are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertIcon(R.drawable.tab_stop_btn, list, 3, R.id.playI);
		assertEquals(names[3], text(activity, R.id.currentEffectT));
		// Waits in real time, for up to 5 s, for effect 3 to stop playing. It idles the looper
		// each round so the updates posted from playback run.
		long deadline = System.currentTimeMillis() + 5000;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		} while (activity.effects.get(3).isPlaying() && System.currentTimeMillis() < deadline);
		shadowOf(Looper.getMainLooper()).idle();
		assertIcon(R.drawable.tab_play_btn, list, 3, R.id.playI);

		// Stop: a second tap stops it at once.
		list.getChildAt(2).findViewById(R.id.playI).performClick();
		// The icon flips on the click itself, without idling the looper.
		assertIcon(R.drawable.tab_stop_btn, list, 2, R.id.playI);
		list.getChildAt(2).findViewById(R.id.playI).performClick();
		assertIcon(R.drawable.tab_play_btn, list, 2, R.id.playI);
		// Leaving the screen stops what plays: back on it, the row shows play.
		list.getChildAt(2).findViewById(R.id.playI).performClick();
		// Pausing and stopping the activity must stop the playing effect; after resuming, the row
		// shows play.
		controller.pause().stop().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertIcon(R.drawable.tab_play_btn, list, 2, R.id.playI);
		// Selecting row 3 makes it the effect that is handed on below.
		list.getChildAt(3).performClick();

		activity.onBackPressed();
		// No keeps the screen open; Yes, on the second back press, finishes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonNo).performClick();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
		assertTrue(activity.isFinishing());

		// Even after finishing, next still starts the save screen with the selected index.
		activity.getSupportFragmentManager().findFragmentById(R.id.next_button_fragment).getView().performClick();
		Intent save = shadowOf(activity).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
		assertEquals(3, save.getIntExtra("currentEffectId", -1));
		controller.pause().stop().destroy();
	}

	@Test
	public void aScreenLeftBeforeItsListShowsLeavesNoLoopThatHoldsUpTheNext() throws Exception {
		recordVoice(org.robolectric.RuntimeEnvironment.getApplication(), 440, RATE / 2, RATE / 2);
		ActivityController<SoundEffectsActivity> first = Robolectric.buildActivity(SoundEffectsActivity.class).setup();
		// Next is pressed while the list is still hidden, then the screen is torn down at once.
		first.get().mNextButtonFragment.getView().performClick();
		first.pause().stop().destroy();
		// Its timer is cancelled: the list never shows and main() never starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, first.get().findViewById(R.id.effectLists).getVisibility());

		ActivityController<SoundEffectsActivity> second = Robolectric.buildActivity(SoundEffectsActivity.class).setup();
		// Play before main() has loaded the voice: nothing plays, and the row shows play again.
		ListView list = (ListView) second.get().findViewById(R.id.effectLists);
		// Row 1 is tapped right after setup, before main() has had time to load the voice.
		list.getChildAt(1).findViewById(R.id.playI).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertIcon(R.drawable.tab_play_btn, list, 1, R.id.playI);
		// Gives the second screen's timer time to show the list and start main().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// The destroy joins its main(): a watchdog interrupts that join if it hangs.
		Thread test = Thread.currentThread();
		AtomicBoolean hung = new AtomicBoolean();
		// If destroy blocks for 10 s, the watchdog sets hung and interrupts the test thread, so a
		// hanging join ends the test instead of the run.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(10000);
				hung.set(true);
				test.interrupt();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		second.pause().stop().destroy();
		// Ends the watchdog early: its sleep throws, so hung stays false.
		watchdog.interrupt();
		watchdog.join();
		// Clears any interrupt the watchdog may have left on the test thread, so later waits
		// aren't cut short.
		Thread.interrupted();
		assertFalse(hung.get());
		// Any thread named "Example Main" that is left must end within 2 s.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("Example Main")) {
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
	}

	private static String text(SoundEffectsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertIcon(int drawable, ListView list, int row, int view) {
		// Compares the resource id the shadow records for the drawable, so it only matches images
		// set from a resource.
		ImageView image = (ImageView) list.getChildAt(row).findViewById(view);
		assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}

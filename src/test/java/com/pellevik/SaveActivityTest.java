/*
 * Runs the save screen end to end on a prepared picture and voice, then inspects what it produces.
 * writePicture and SoundEffectsActivityTest.recordVoice write the inputs at FileHelper's paths,
 * and the activity is started with effect 4. Its worker thread is joined and the main looper idled
 * before the started activity is checked. The rendered effect WAV and the MP4 are then read back,
 * the MP4 with jcodec's demuxer, to check the H.264 frame size and that video and audio both last
 * half a second.
 */
package com.pellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.pellevik.helpers.FileHelper;

import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

	@Test
	public void rendersTheEffectAndMakesTheVideoThenOpensFinish() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FileHelper files = new FileHelper(context);
		writePicture(files, 120, 90, 0xFF1E88E5);
		SoundEffectsActivityTest.recordVoice(context, 200, SoundEffectsActivityTest.RATE, SoundEffectsActivityTest.RATE);

		// currentEffectId 4 is the effect that halves the voice's length.
		Intent intent = new Intent(context, SaveActivity.class).putExtra("currentEffectId", 4).putExtra("type", 0);
		SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
		// Waits up to 60 s for the rendering thread; if it takes longer, the assertions below fail
		// rather than hang.
		activity.worker.join(60000);
		// Runs anything the worker posted to the main thread before the next started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FinishActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Effect 4 (Squirrel) halves the one-second voice.
		byte[] effect = SaveActivity.readWavData(files.returnSoundEffectFilePath());
		// Half of one second at 22050 Hz is 11025 samples, or 22050 bytes, which is why the byte
		// count equals RATE.
		assertEquals(SoundEffectsActivityTest.RATE, effect.length);

		MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(files.returnVideoFilePath())));
		DemuxerTrackMeta video = mp4.getVideoTracks().get(0).getMeta();
		assertEquals(Codec.H264, video.getCodec());
		assertEquals(120, video.getVideoCodecMeta().getSize().getWidth());
		assertEquals(90, video.getVideoCodecMeta().getSize().getHeight());
		// Both tracks must match the half-second effect, not the one-second recording.
		assertEquals(0.5, video.getTotalDuration(), 0.01);
		assertEquals(0.5, mp4.getAudioTracks().get(0).getMeta().getTotalDuration(), 0.01);
		mp4.close();
	}

	/** The editor's picture: one colour, as a JPEG. */
	static void writePicture(FileHelper files, int width, int height, int color) throws Exception {
		// One solid colour at the given size, compressed as JPEG at quality 90 into the stream
		// from FileHelper.writeImageFile; try-with-resources closes that stream.
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		try (OutputStream out = files.writeImageFile()) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}

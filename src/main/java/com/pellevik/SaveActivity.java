/*
 * Turns the recorded voice and the edited picture into an MP4 on a background thread, while the
 * recording layout, with its record and next controls hidden, shows a spinner and a percentage.
 * The worker reads the rate RecordingActivity stored and calls the native save with the recording
 * path, the effect file path, that rate and the chosen effect. Then makeVideo encodes the picture
 * as repeated H.264 frames spanning the effect sound's length and muxes that sound as a PCM track.
 * When it is done FinishActivity opens, unless back was pressed, which sets leaving and returns to
 * the effects screen with the same effect. FMOD is initialised in onCreate and closed in onDestroy
 * once the worker has been joined.
 */
package com.pellevik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pellevik.helpers.FileHelper;
import com.pellevik.helpers.FontsHelper;

import org.fmod.FMOD;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Renders the voice with the chosen effect ("currentEffectId") into the effect WAV, then makes the
 * video: the edited picture as an H.264 still for the length of that sound, with the sound as its
 * audio track. Then FinishActivity opens.
 */
public class SaveActivity extends CMSFragmentActivity {

	/**
	 * Native method, bound when the libraries in the static block below load; the worker calls it
	 * with the recording path, the effect output path, the stored rate and the effect id.
	 */
	private native void save(String soundPath, String path, float rate, int currentEffect);

	/**
	 * Each FMOD pair is tried in turn and a missing one is ignored, so whichever pair is packaged
	 * gets loaded; stlport_shared and mylibrary have no catch, so a failure there throws while the
	 * class initialises.
	 */
	static
	{
	    try
	    {
	        System.loadLibrary("fmodD");
	        System.loadLibrary("fmodstudioD");
	    }
	    catch (UnsatisfiedLinkError e)
	    {
	    }

	    try
	    {
	        System.loadLibrary("fmodL");
	        System.loadLibrary("fmodstudioL");
	    }
	    catch (UnsatisfiedLinkError e)
	    {
	    }

	    try
	    {
	        System.loadLibrary("fmod");
	        System.loadLibrary("fmodstudio");
	    }
	    catch (UnsatisfiedLinkError e)
	    {
	    }
	    System.loadLibrary("stlport_shared");
	    System.loadLibrary("mylibrary");
	}

	/** Seconds of video per encoded frame of the still. */
	private static final int FRAME_SECONDS = 1;

	FileHelper files;
	TextView progressT;
	int currentEffect;
	Thread worker;
	volatile boolean leaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording);
		files = new FileHelper(this);
		// With no extra given, effect 0 is used.
		currentEffect = getIntent().getIntExtra("currentEffectId", 0);

		findViewById(R.id.recordingButtonR).setVisibility(View.GONE);
		findViewById(R.id.next_button_fragment).setVisibility(View.GONE);
		progressT = (TextView) findViewById(R.id.progressT);
		progressT.setTypeface(new FontsHelper(this).font);
		findViewById(R.id.loadingAnimationI).startAnimation(
				AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point));

		FMOD.init(this);
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				// The same preferences file and key RecordingActivity writes; 44100 if no
				// recording has stored a rate.
				int rate = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("sampleRate", 44100);
				showProgress(0);
				save(files.returnSoundFilePath(), files.returnSoundEffectFilePath(), rate, currentEffect);
				// An IOException while making the video is only printed; the finish screen still
				// opens afterwards.
				try {
					makeVideo(rate);
				} catch (IOException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// leaving is set by onBackPressed on the UI thread, so this check keeps
						// the finish screen from opening over the effects screen the user went
						// back to.
						if (leaving)
							return;
						startActivity(new Intent(SaveActivity.this, FinishActivity.class));
						finish();
					}
				});
			}
		}, "Save");
		worker.start();
	}

	private void showProgress(final int percent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressT.setText(percent + "%");
			}
		});
	}

	/** The picture as a still for the length of the effect sound, which is the audio track. */
	void makeVideo(int rate) throws IOException {
		byte[] pcm = readWavData(files.returnSoundEffectFilePath());
		// Two bytes per mono 16-bit sample.
		long samples = pcm.length / 2;
		Picture picture = readPicture(files.returnImageFilePath());
		H264Encoder encoder = H264Encoder.createH264Encoder();

		SeekableByteChannel out = NIOUtils.writableChannel(new File(files.returnVideoFilePath()));
		try {
			MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
			MuxerTrack video = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
					new Size(picture.getWidth(), picture.getHeight()), ColorSpace.YUV420J));
			PCMMP4MuxerTrack audio = muxer.addPCMAudioTrack(AudioFormat.MONO_S16_LE(rate));

			// For example 66150 samples at 22050 Hz gives 3000 ms.
			long durationMs = samples * 1000 / rate;
			// Rounds up to whole frames and never goes below one: 3000 ms gives 3 frames, 3001 ms
			// gives 4, 0 ms gives 1.
			int frames = (int) Math.max(1, (durationMs + FRAME_SECONDS * 1000 - 1) / (FRAME_SECONDS * 1000));
			// One buffer sized for this picture is reused for every frame; clear resets its
			// position and limit before each encode.
			ByteBuffer buffer = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
			for (int i = 0; i < frames; i++) {
				buffer.clear();
				VideoEncoder.EncodedFrame frame = encoder.encodeFrame(picture, buffer);
				// Video timestamps use a timescale of 1000, so they are in milliseconds and frame
				// i starts at i seconds.
				long start = (long) i * FRAME_SECONDS * 1000;
				// The last frame is cut to the time left, so 3500 ms gives frames of 1000, 1000,
				// 1000 and 500; the minimum of 1 keeps each duration above zero.
				long length = Math.max(1, Math.min(FRAME_SECONDS * 1000, durationMs - start));
				video.addFrame(Packet.createPacket(frame.getData(), start, 1000, length, i,
						frame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
				// Dividing by frames + 1 keeps the last step for the audio and finish: with 3
				// frames it shows 25, 50, 75, then 100 after muxer.finish.
				showProgress(100 * (i + 1) / (frames + 1));
			}
			// The whole sound is one audio packet whose timescale is the rate and whose duration
			// is the sample count.
			audio.addFrame(Packet.createPacket(ByteBuffer.wrap(pcm), 0, rate, samples, 0,
					Packet.FrameType.KEY, null));
			muxer.finish();
			showProgress(100);
		} finally {
			// The channel is closed even when encoding or muxing throws.
			out.close();
		}
	}

	/** The picture in jcodec's YUV420J, its sides cut to even numbers. */
	private static Picture readPicture(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// & ~1 clears the lowest bit, so each side rounds down to an even number as the 4:2:0
		// chroma planes need: 641x480 becomes 640x480.
		int width = bitmap.getWidth() & ~1, height = bitmap.getHeight() & ~1;
		int[] argb = new int[width * height];
		// With stride equal to the cut width, only the top-left width by height region is copied,
		// so the array fits exactly.
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		bitmap.recycle();
		Picture rgb = Picture.create(width, height, ColorSpace.RGB);
		byte[] data = rgb.getPlaneData(0);
		for (int i = 0; i < argb.length; i++) {
			// jcodec keeps each 8-bit value minus 128.
			data[3 * i] = (byte) (((argb[i] >> 16) & 0xff) - 128);
			data[3 * i + 1] = (byte) (((argb[i] >> 8) & 0xff) - 128);
			data[3 * i + 2] = (byte) ((argb[i] & 0xff) - 128);
		}
		Picture yuv = Picture.create(width, height, ColorSpace.YUV420J);
		// Converts the RGB planes into the YUV420J picture that the video track was declared with.
		ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
		return yuv;
	}

	/** The samples of the WAV's data chunk. */
	static byte[] readWavData(String path) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
			// Skips the 12-byte RIFF header (id, size, "WAVE") to the first chunk.
			in.seek(12);
			byte[] id = new byte[4];
			while (in.getFilePointer() + 8 <= in.length()) {
				in.readFully(id);
				// Chunk sizes are little-endian, but readInt reads big-endian, hence reverseBytes.
				int size = Integer.reverseBytes(in.readInt());
				if (new String(id).equals("data")) {
					// The length is capped at the bytes left in the file, so a size field larger
					// than the file reads only what is there.
					byte[] data = new byte[(int) Math.min(size, in.length() - in.getFilePointer())];
					in.readFully(data);
					return data;
				}
				// A chunk of odd size is followed by a pad byte, so a size of 5 skips 6 bytes.
				in.skipBytes(size + (size & 1));
			}
		}
		// With no data chunk the result is empty, which makes makeVideo write zero samples and a
		// single frame.
		return new byte[0];
	}

	@Override
	public void onBackPressed() {
		leaving = true;
		Intent intent = new Intent(this, SoundEffectsActivity.class);
		intent.putExtra("currentEffectId", currentEffect);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		try {
			// FMOD.close runs only after save and makeVideo have returned; until then the UI
			// thread waits here.
			worker.join();
		} catch (InterruptedException e) {
		}
		FMOD.close();
		super.onDestroy();
	}
}

package com.galtanix.talkingpanda;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galtanix.talkingcommon.dsp.AudioThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start: runs TalkingPandaActivity as the host would. The microphone hears the 16-bit mono WAV
 * given as -Dvoice (then silence), the main looper runs for -Dseconds, and what the speaker got
 * and the screen are written to target/launch/. Not named *Test, so that mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void run() throws Exception {
		String voice = System.getProperty("voice");
		if (voice != null) {
			ShadowAudioRecord.setSource(new Microphone(readWav(new File(voice))));
		}
		final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> speaker.write(data, 0, data.length));

		TalkingPandaActivity activity = Robolectric.buildActivity(TalkingPandaActivity.class).setup().get();
		// The default is 2.5 s. Each 50 ms step also sleeps in real time, so the paced microphone
		// keeps up with the looper.
		long millis = (long) (Double.parseDouble(System.getProperty("seconds", "2.5")) * 1000);
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}

		File dir = new File("target/launch");
		dir.mkdirs();
		writeWav(new File(dir, "speaker.wav"), speaker.toByteArray());
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (OutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + dir.getAbsolutePath() + "/speaker.wav (" + speaker.size() / 2
				+ " samples) and screen.png");
	}

	/**
	 * A microphone that delivers the samples, then silence, at the real pace of 16000 a second.
	 */
	public static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final short[] samples;
		private int position;

		public Microphone(short[] samples) {
			this.samples = samples;
		}

		@Override
		public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
			try {
				// size / 16 ms is the real time of size samples at 16 kHz. For example, 1600
				// samples wait 100 ms.
				Thread.sleep(size / 16);
			} catch (InterruptedException e) {
				// If interrupted while waiting, it reports no samples read.
				return 0;
			}
			for (int i = 0; i < size; i++) {
				// Zeros follow once the samples run out, and position never passes samples.length.
				buffer[offset + i] = position < samples.length ? samples[position++] : 0;
			}
			return size;
		}
	}

	/**
	 * @return the samples of a 16-bit mono PCM WAV file.
	 */
	static short[] readWav(File file) throws IOException {
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Chunks start after the 12-byte RIFF header. Each has a 4-byte id, a 4-byte size, then
		// its body.
		int pos = 12;
		while (wav.getInt(pos) != 0x61746164) { // "data"
			// A file without a data chunk runs past the end, and getInt throws.
			pos += 8 + wav.getInt(pos + 4);
		}
		// The limit is clipped to the file, since a stated size larger than the bytes present
		// would read past them.
		wav.position(pos + 8).limit(Math.min(wav.capacity(), pos + 8 + wav.getInt(pos + 4)));
		// An odd trailing byte is dropped.
		short[] samples = new short[wav.remaining() / 2];
		wav.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		return samples;
	}

	private static void writeWav(File file, byte[] pcm) throws IOException {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// 36 + pcm.length is the 44-byte header less the 8 bytes of RIFF id and size, plus the
		// data.
		header.putInt(0x46464952).putInt(36 + pcm.length).putInt(0x45564157); // RIFF, WAVE
		header.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 1); // fmt, PCM, mono
		// The byte rate is the sample rate x 2 for 16-bit mono. Block align is 2, at 16 bits per
		// sample.
		header.putInt(AudioThread.SAMPLE_RATE).putInt(AudioThread.SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		header.putInt(0x61746164).putInt(pcm.length); // data
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.write(header.array());
			out.write(pcm);
		}
	}
}

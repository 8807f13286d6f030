package com.galtanix.talkingcommon;

import android.graphics.Bitmap;

import com.galtanix.talkingcommon.dsp.PitchResult;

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
import org.jcodec.scale.BitmapUtil;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes the emoticon's animation as an MP4: H.264 frames drawn by the view and the played sound
 * as 16-bit PCM.
 */
public class VideoWriter {
	public static void write(File file, EmoticonView view, PitchResult result, short[] sound, int sampleRate,
			int frameRate) throws IOException {
		int size = view.getSize();
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// H.264 in YUV 4:2:0 takes even sizes: an odd view loses its last row and column.
		int even = size & ~1;
		H264Encoder encoder = H264Encoder.createH264Encoder();
		Transform toYuv = ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J);
		Picture yuv = Picture.create(even, even, ColorSpace.YUV420J);

		SeekableByteChannel channel = NIOUtils.writableChannel(file);
		try {
			MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(channel);
			MuxerTrack video = muxer.addVideoTrack(Codec.H264,
					VideoCodecMeta.createSimpleVideoCodecMeta(new Size(even, even), ColorSpace.YUV420J));
			for (int f = 0; f < result.getFrameCount(); f++) {
				view.drawToBitmap(bitmap, result.mouthOpen[f], result.degrees[f]);
				toYuv.transform(BitmapUtil.fromBitmap(Bitmap.createBitmap(bitmap, 0, 0, even, even)), yuv);
				VideoEncoder.EncodedFrame frame = encoder.encodeFrame(yuv, ByteBuffer.allocate(even * even * 3));
				video.addFrame(Packet.createPacket(frame.getData(), f, frameRate, 1, f,
						frame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
			}

			ByteBuffer pcm = ByteBuffer.allocate(sound.length * 2).order(ByteOrder.LITTLE_ENDIAN);
			pcm.asShortBuffer().put(sound);
			muxer.addPCMAudioTrack(AudioFormat.MONO_S16_LE(sampleRate)).addFrame(
					Packet.createPacket(pcm, 0, sampleRate, sound.length, 0, Packet.FrameType.KEY, null));
			muxer.finish();
		} finally {
			NIOUtils.closeQuietly(channel);
		}
	}
}

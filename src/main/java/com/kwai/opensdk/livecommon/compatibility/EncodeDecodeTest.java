/*
 * Runs one synchronous MediaCodec encode of a short 720p AVC stream, to check that the device's
 * encoder works end to end. A single loop alternates between feeding input buffers and draining
 * output buffers until the encoder flags end of stream, and it writes every output buffer to the
 * file. A ten-second deadline turns a stuck encoder into an exception. The encoder and the file
 * are released in finally whatever happens.
 */
package com.kwai.opensdk.livecommon.compatibility;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Hardware-encoder probe: encodes a few 1280x720 frames with the device's AVC encoder and writes
 * the encoded stream to the given file. Any failure is thrown to the caller.
 */
public class EncodeDecodeTest {
    private static final String MIME = "video/avc";
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    /**
     * Number of frames queued before the end-of-stream buffer; the loop queues FRAMES + 1 buffers
     * in all, and the last one is empty.
     */
    private static final int FRAMES = 10;

    public void testEncodeDecodeVideoFromBufferToBuffer720p(String outputPath) throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, WIDTH, HEIGHT);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        // 2 Mbps at 30 fps, with a key frame every second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000 * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType(MIME);
        FileOutputStream out = new FileOutputStream(outputPath);
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // One YUV 4:2:0 frame: 1280*720 luma bytes plus half that again for chroma, 1,382,400
            // bytes.
            byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int queued = 0;
            boolean outputDone = false;
            // The deadline covers the whole encode, not each buffer.
            long deadline = System.currentTimeMillis() + 10 * 1000;
            while (!outputDone) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("encoder produced no output in time");
                }
                // Stops asking for input once the end-of-stream buffer (the one at index FRAMES)
                // has gone in; after that the loop only drains output.
                if (queued <= FRAMES) {
                    int in = encoder.dequeueInputBuffer(10 * 1000);
                    if (in >= 0) {
                        ByteBuffer buffer = encoder.getInputBuffer(in);
                        buffer.clear();
                        boolean last = queued == FRAMES;
                        // Copies no more than the codec's buffer holds, so a smaller input buffer
                        // truncates the frame rather than overflowing.
                        int size = last ? 0 : Math.min(frame.length, buffer.remaining());
                        if (!last) {
                            buffer.put(frame, 0, size);
                        }
                        // Timestamps advance 1/30 s per frame in microseconds; frame 3, for
                        // example, gets 3*1000000/30 = 100000.
                        encoder.queueInputBuffer(in, 0, size, queued * 1000000L / 30,
                                last ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        queued++;
                    }
                }
                // Negative indices (try again, format or buffer changes) are skipped, and the loop
                // simply polls again.
                int outIndex = encoder.dequeueOutputBuffer(info, 10 * 1000);
                if (outIndex >= 0) {
                    ByteBuffer encoded = encoder.getOutputBuffer(outIndex);
                    byte[] data = new byte[info.size];
                    encoded.position(info.offset);
                    encoded.get(data);
                    out.write(data);
                    encoder.releaseOutputBuffer(outIndex, false);
                    // Codec config buffers are written to the file too; only the end-of-stream
                    // flag ends the loop.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            encoder.stop();
        } finally {
            encoder.release();
            out.close();
        }
    }
}

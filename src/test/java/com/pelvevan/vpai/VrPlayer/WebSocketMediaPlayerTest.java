/*
 * Robolectric tests for WebSocketMediaPlayer that register fake decoders with ShadowMediaCodec,
 * feed packets through writeRawData and check what the decoders and AudioTrack receive. recorder
 * builds a decoder that copies each input into a list and captures the video format's csd-0.
 * Decoding runs on the player's own threads, so each test polls for the results for about 2 s.
 * tearDown stops the player and clears the registered codecs, so each test starts with only the
 * decoders it adds.
 */
package com.pelvevan.vpai.VrPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;
import android.media.MediaCrypto;
import android.view.Surface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera's live packets (type 0 video NAL units, type 1 ADTS AAC) reach the right decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketMediaPlayerTest {
    /**
     * Copy-on-write lists, because decoder callbacks add to them on player threads while the test
     * thread reads them.
     */
    private final List<byte[]> videoIn = new CopyOnWriteArrayList<>();
    private final List<byte[]> audioIn = new CopyOnWriteArrayList<>();
    /**
     * A one-element array, so the anonymous codec can store the captured csd-0 into it.
     */
    private final byte[][] videoCsd = {null};
    private WebSocketMediaPlayer player;

    /**
     * Builds a decoder with 64 KiB buffers that records each input and writes no output; a null
     * csd skips capturing the format's csd-0.
     */
    private ShadowMediaCodec.CodecConfig recorder(final List<byte[]> into, final byte[][] csd) {
        return new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                byte[] b = new byte[in.remaining()];
                in.get(b);
                into.add(b);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                if (csd != null) {
                    ByteBuffer c = format.getByteBuffer("csd-0");
                    csd[0] = new byte[c.remaining()];
                    c.get(csd[0]);
                }
            }
        });
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.stop();
        }
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void routesVideoAndAudioPacketsToTheirDecoders() throws Exception {
        ShadowMediaCodec.addDecoder("video/avc", recorder(videoIn, videoCsd));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", recorder(audioIn, null));
        player = new WebSocketMediaPlayer();
        player.resetPlayer();
        player.start();

        // Each NAL unit starts with the 00 00 00 01 start code; header 0x67 is an SPS (type 7) and
        // 0x65 an IDR slice (type 5).
        byte[] sps = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e};
        byte[] idr = {0, 0, 0, 1, 0x65, (byte) 0x88, 0x11, 0x22};
        // ADTS header: AAC LC, 16 kHz, stereo; then two payload bytes
        byte[] aac = {(byte) 0xff, (byte) 0xf1, 0x60, (byte) 0x80, 0x01, 0x3f, (byte) 0xfc, 0x21, 0x42};
        // The third argument picks the stream: 0 for video, 1 for audio; an accepted packet
        // returns 0.
        assertEquals(0, player.writeRawData(sps, sps.length, 0, 0));
        assertEquals(0, player.writeRawData(aac, aac.length, 1, 0));
        assertEquals(0, player.writeRawData(idr, idr.length, 0, 40));
        // A null packet is refused with -1.
        assertEquals(-1, player.writeRawData(null, 0, 0, 80));

        for (int i = 0; i < 200 && (videoIn.isEmpty() || audioIn.isEmpty()); i++) {
            Thread.sleep(10);
        }
        // The SPS is passed as the decoder's csd-0 configuration rather than as input, so the IDR
        // slice is the only video input.
        assertArrayEquals(sps, videoCsd[0]);
        assertEquals(1, videoIn.size());
        assertArrayEquals(idr, videoIn.get(0));
        assertEquals(1, audioIn.size());
        // The 0xf1 ADTS header has no CRC, so it is 7 bytes long; only bytes 7 to 8 of the 9-byte
        // packet (0x21 0x42) reach the decoder.
        assertArrayEquals(Arrays.copyOfRange(aac, 7, aac.length), audioIn.get(0));
    }

    @Test
    public void everyDecodedAudioPacketIsPlayed() throws Exception {
        // the decoder hands each packet's payload on as its output
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1024, 1024,
                (in, out) -> out.put(in)));
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) ->
                played.write(data, 0, data.length);
        // Audio data listeners are registered globally, so the finally block removes this one
        // again.
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            player = new WebSocketMediaPlayer();
            player.resetPlayer();
            player.start();
            for (int i = 0; i < 3; i++) {
                // Byte 7 is the loop index, so the three payloads are {0,0x42}, {1,0x42} and
                // {2,0x42}, 6 bytes in all.
                byte[] aac = {(byte) 0xff, (byte) 0xf1, 0x60, (byte) 0x80, 0x01, 0x3f, (byte) 0xfc, (byte) i, 0x42};
                assertEquals(0, player.writeRawData(aac, aac.length, 1, i * 20));
            }
            for (int i = 0; i < 200 && played.size() < 6; i++) {
                Thread.sleep(10);
            }
            // one output per packet: none stays behind in the decoder
            assertArrayEquals(new byte[] {0, 0x42, 1, 0x42, 2, 0x42}, played.toByteArray());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}

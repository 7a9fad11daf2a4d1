package com.pelvevan.vpailib.vpaiinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * PES-mode recording of the camera's H.264 NAL units to a phone file (the no-SD-card case).
 */
@RunWith(RobolectricTestRunner.class)
public class FlexibleRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] nal(int type, int size) {
        byte[] b = new byte[size];
        b[3] = 1;
        b[4] = (byte) (0x60 | type);
        b[5] = (byte) type;
        return b;
    }

    private final CountDownLatch stopped = new CountDownLatch(1);
    private final int[] stopReason = {99};
    private final CountDownLatch[] frames = {null};

    private void record(File out, int scale, byte[]... nals) throws Exception {
        FlexibleRecorder recorder = new FlexibleRecorder();
        recorder.setOutput(out.getPath(), FlexibleRecorder.VIDEO_OUTPUT_TYPE_MP4);
        recorder.configureVideo(1920, 960, 30, 4096 * 1024, "video/avc", true);
        recorder.setTimeScale(scale);
        frames[0] = new CountDownLatch(nals.length - 1);
        recorder.startRecording(new RecorderStatusListener() {
            public void onStart(int stage) {
            }

            public void onStop(int reason) {
                stopReason[0] = reason;
                stopped.countDown();
            }

            public void onRecordingTime(long timeMs) {
                frames[0].countDown();
            }
        });
        // The encoder thread takes input once it has started.
        Thread.sleep(500);
        long ts = 1000;
        for (byte[] n : nals) {
            recorder.feedPesData(n, n.length, true, ts += 33);
        }
        assertTrue(frames[0].await(5, TimeUnit.SECONDS));
        assertEquals(0, recorder.stopRecording());
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void keepsEveryNthKeyFrameInTimeLapseAndRenamesTheTempFile() throws Exception {
        File out = new File(tmp.getRoot(), "VID_1.mp4");
        byte[] sps = nal(7, 16), k1 = nal(5, 60000), p = nal(1, 3000), k2 = nal(5, 70000), k3 = nal(5, 80000);
        record(out, 2, sps, k1, p, k2, k3);

        assertEquals(0, stopReason[0]);
        assertFalse(new File(out.getPath() + ".tmp").exists());
        // The header once, then key frames 0 and 2; the P frame and key frame 1 are dropped.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(sps);
        expected.write(k1);
        expected.write(k3);
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void deletesARecordingOf100KiBOrLess() throws Exception {
        File out = new File(tmp.getRoot(), "VID_2.mp4");
        record(out, 0, nal(7, 16), nal(5, 50000), nal(1, 3000));

        assertEquals(-5, stopReason[0]);
        assertFalse(out.exists());
        assertFalse(new File(out.getPath() + ".tmp").exists());
    }
}

package com.pelvevan.vpailib.vpaiinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * PES-mode recording of the camera's H.264 NAL units to a phone MP4 (the no-SD-card case).
 */
@RunWith(RobolectricTestRunner.class)
public class FlexibleRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The camera's packets of clip.mp4's first 11 frames: SPS+PPS, IDR, 4 P, SPS+PPS, IDR, 4 P, SPS+PPS, IDR. */
    private static byte[][] packets() throws Exception {
        byte[] s = Files.readAllBytes(Paths.get(FlexibleRecorderTest.class.getResource("/media/clip.h264").toURI()));
        List<byte[]> list = new ArrayList<byte[]>();
        for (int i = 0, j; i < s.length; i = j) {
            for (j = i + 4; j < s.length && !(j + 3 < s.length && s[j] == 0 && s[j + 1] == 0 && s[j + 2] == 0 && s[j + 3] == 1); j++) {
            }
            list.add(Arrays.copyOfRange(s, i, j));
        }
        return list.toArray(new byte[0][]);
    }

    /** The frame made up to size bytes with a filler NAL unit, which decoders skip. */
    private static byte[] padded(byte[] frame, int size) {
        byte[] b = Arrays.copyOf(frame, size);
        b[frame.length + 3] = 1;
        b[frame.length + 4] = 12;
        Arrays.fill(b, frame.length + 5, size - 1, (byte) 0xff);
        b[size - 1] = (byte) 0x80;
        return b;
    }

    private static boolean holds(byte[] file, byte[] nal) {
        return new String(file, StandardCharsets.ISO_8859_1).contains(
                new String(nal, 4, nal.length - 4, StandardCharsets.ISO_8859_1));
    }

    private final CountDownLatch stopped = new CountDownLatch(1);
    private final int[] stopReason = {99};
    private final CountDownLatch[] frames = {null};

    private void record(File out, int scale, byte[]... nals) throws Exception {
        FlexibleRecorder recorder = new FlexibleRecorder();
        recorder.setOutput(out.getPath(), FlexibleRecorder.VIDEO_OUTPUT_TYPE_MP4);
        recorder.configureVideo(64, 32, 30, 4096 * 1024, "video/avc", true);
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
    public void keepsEveryNthKeyFrameInTimeLapseAndRenamesTheTempFileToAnMp4() throws Exception {
        File out = new File(tmp.getRoot(), "VID_1.mp4");
        byte[][] p = packets();
        byte[] k1 = padded(p[1], 60000), k2 = padded(p[7], 70000), k3 = padded(p[13], 80000);
        record(out, 2, p[0], k1, p[2], k2, k3);

        assertEquals(0, stopReason[0]);
        assertFalse(new File(out.getPath() + ".tmp").exists());
        // An MP4 holding key frames 0 and 2; the P frame and key frame 1 are dropped.
        byte[] mp4 = Files.readAllBytes(out.toPath());
        assertEquals("ftyp", new String(mp4, 4, 4, StandardCharsets.ISO_8859_1));
        assertTrue(holds(mp4, p[1]) && holds(mp4, p[13]));
        assertFalse(holds(mp4, p[7]) || holds(mp4, p[2]));
        MediaProcessApi convert = new MediaProcessApi(MediaProcessApi.CONVERT);
        convert.setInputFile(out.getPath());
        convert.setOutFile(new File(tmp.getRoot(), "E1.mp4").getPath());
        assertEquals(0, convert.start());
        convert.destroy();
    }

    @Test
    public void deletesARecordingOf100KiBOrLess() throws Exception {
        File out = new File(tmp.getRoot(), "VID_2.mp4");
        record(out, 0, Arrays.copyOf(packets(), 7));

        assertEquals(-5, stopReason[0]);
        assertFalse(out.exists());
        assertFalse(new File(out.getPath() + ".tmp").exists());
    }
}

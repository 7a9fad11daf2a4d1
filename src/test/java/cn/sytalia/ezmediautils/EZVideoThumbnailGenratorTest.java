package cn.sytalia.ezmediautils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EZVideoThumbnailGenratorTest {

    @Test
    public void loadsFfmpegAndItsLibraryAndReportsThatNothingDecodes() {
        EZVideoThumbnailGenrator generator = new EZVideoThumbnailGenrator();
        assertNotEquals(-1, generator.objectPointer);
        assertNull(EZVideoThumbnailGenrator.genrateThumbnailImage("/nonexistent/27K.mp4", 3, 640, 360));
        final int[] code = {0};
        generator.genrateThumbnailImages(new float[] {1f}, new EZVideoThumbnailGenrator.Listener() {
            @Override
            public void onComplete(int c, String message) {
                code[0] = c;
            }

            @Override
            public void onGenratedImage(Bitmap image, int index) {
            }
        });
        assertEquals(-1, code[0]);
        generator.finialize();
    }
}

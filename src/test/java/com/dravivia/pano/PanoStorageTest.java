/*
 * Checks two storage helpers of the panorama part under Robolectric: the Google token file that
 * FileTools serialises and reads back, and the free-space figure SystemInfo derives from StatFs.
 * The token test saves the same object twice to show that the second save replaces the first. The
 * size test registers block counts for the external storage directory and checks the byte total.
 */
package com.dravivia.pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.dravivia.ezpano.uvc.bean.GoogleToken;
import com.dravivia.ezpano.uvc.tools.FileOper;
import com.dravivia.ezpano.uvc.tools.FileTools;
import com.dravivia.pano.SystemInfo.SystemInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PanoStorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void googleTokenIsSavedAndReadBackWithItsRefreshedAccessToken() {
		// The path lies under the rule's temporary root, so the file is removed after each test.
		String dir = tmp.getRoot() + "/360CamResoure/";
		// Reading a file that does not exist yet gives null instead of throwing.
		assertNull(FileTools.readSerializable(dir + "file_googleToken.dat"));
		FileOper.createFile(dir, "file_googleToken.dat");
		GoogleToken token = new GoogleToken("access1", "refresh1");
		FileTools.saveSerializable(dir + "file_googleToken.dat", token);
		// Only the access token changes; the refresh token set at construction must survive the
		// second save.
		token.setCurrentAccessToken("access2");
		FileTools.saveSerializable(dir + "file_googleToken.dat", token);

		GoogleToken read = (GoogleToken) FileTools.readSerializable(dir + "file_googleToken.dat");
		assertEquals("access2", read.getAccessToken());
		assertEquals("refresh1", read.getRefreshToken());
	}

	@Test
	public void sdFreeSizeIsInBytes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 262144 free blocks of 4096 bytes: exactly the 1 GiB that recording requires.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300000, 262144, 262144);
		// 262144 blocks of 4096 bytes make 1073741824 bytes, which is 1024 × 1024 × 1024, so the
		// result is in bytes, not kilobytes; free and available counts are equal, so the figure is
		// the same whichever count the code reads.
		assertEquals(1024L * 1024 * 1024, SystemInfo.getSDFreeSize());
	}
}

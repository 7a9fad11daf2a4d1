/*
 * Checks the gallery's file rules: how app file names give a time, date and media type, how a
 * camera's JSON file list becomes FileInfo rows grouped by day with the newest first, and which
 * entries a local folder scan keeps. A small FileScanner subclass collects scanner output into a
 * list and counts down a latch when the asynchronous scan ends.
 */
package com.pelvevan.vpai.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvevan.common.util.FileMediaType;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalleryFileRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appFileNamesGiveTheirTimeAndType() {
		// Time comes from the last three fields of a P or V name; for E names the part after the
		// dash is ignored.
		assertEquals("09:05:03", Util.name2TimeString("P2024_03_07_09_05_03-1.jpg"));
		assertEquals("2024-03-07 21:05", Util.name2DateString("V2024_03_07_21_05_03.mp4"));
		assertEquals("2024-03-07 21:05", Util.name2DateString("E2024_03_07_21_05_03-1234567.mp4"));
		assertNull(Util.name2TimeString("IMG_0001.jpg"));
		// Month 13 and day 40 are not a real date, so the name gives null.
		assertNull(Util.name2DateString("P2024_13_40_25_61_61.jpg"));

		// Type 1 is a photo and the extension matches regardless of case; type 2 is video, with or
		// without a leading path.
		assertEquals(1, FileMediaType.getMediaType("P2024_03_07_09_05_03-1.JPG"));
		assertEquals(2, FileMediaType.getMediaType("/sdcard/DCIM/V1.mp4"));
		// A name ending in .tmp is not treated as media and gets 0.
		assertEquals(0, FileMediaType.getMediaType("V1.mp4.tmp"));
		assertEquals("video/*", FileMediaType.getOpenMIMEType(2));
		// 1572864 is 1.5 * 1048576, shown as "1.5MB".
		assertEquals("1.5MB", Util.fileSizeMsg(1572864));
	}

	@Test
	public void cameraFileListIsReadAndGroupedByDayNewestFirst() throws Exception {
		long day1 = 1709800000000L; // 2024-03-07
		// Three entries with modify times day1, day1 plus one day and day1 plus one minute; V2 has
		// no thumbnail.
		JSONArray json = new JSONArray("[{\"filename\":\"P1.jpg\",\"url\":\"http://cam/P1.jpg\",\"thumbnail\":\"http://cam/t/P1.jpg\",\"size\":2048,\"modifytime\":" + day1 + "},"
				+ "{\"filename\":\"V2.mp4\",\"url\":\"http://cam/V2.mp4\",\"size\":9,\"modifytime\":" + (day1 + 86400000L) + "},"
				+ "{\"filename\":\"P3.jpg\",\"url\":\"http://cam/P3.jpg\",\"size\":1,\"modifytime\":" + (day1 + 60000L) + "}]");
		// Rows keep the JSON order; the false flag marks them as not local, and their full path
		// points into the camera folder.
		List<FileInfo> list = FileScanner.readJSONArray(json, false);
		FileInfo p1 = list.get(0);
		assertEquals("P1.jpg", p1.name);
		assertEquals("http://cam/t/P1.jpg", p1.thunbnailUrl);
		assertEquals(2048, p1.lsize);
		assertEquals(1, p1.fileType);
		assertEquals(2, list.get(1).fileType);
		assertTrue(p1.getFullPath().endsWith("/DCIM/WIT/EzPano/Camera/P1.jpg"));

		final List<FileInfo> result = new ArrayList<FileInfo>();
		// Output arrives through onResultList: V2 is newest and comes first, then P3 and P1, which
		// share a day and so a header id.
		scanner(result, null).generateHeaderId(list);
		assertEquals("V2.mp4", result.get(0).name);
		assertEquals("P3.jpg", result.get(1).name);
		assertEquals(result.get(1).getHeaderId(), result.get(2).getHeaderId());
		assertNotEquals(result.get(0).getHeaderId(), result.get(1).getHeaderId());
	}

	@Test
	public void localScanListsPhotosVideosAndFolders() throws Exception {
		File dir = tmp.getRoot();
		new File(dir, "P1.jpg").createNewFile();
		new File(dir, "V1.mp4").createNewFile();
		// Of five entries the scan keeps three: the .tmp file and the hidden one are dropped, the
		// 27K folder is kept.
		new File(dir, "V2.mp4.tmp").createNewFile();
		new File(dir, ".hidden.jpg").createNewFile();
		new File(dir, "27K").mkdir();
		final List<FileInfo> result = new ArrayList<FileInfo>();
		CountDownLatch done = new CountDownLatch(1);
		scanner(result, done).startScanner(dir.getPath(), false);
		// The scan runs off the test thread; the latch is counted down in onResult when it
		// reports.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(3, result.size());
		for (FileInfo fi : result) {
			assertEquals(new File(dir, fi.name).getPath(), fi.getFullPath());
			// Only 27K is a directory, and each entry's full path is its name under the scanned
			// folder.
			assertEquals(fi.name.equals("27K"), fi.isDirectory);
		}
	}

	/**
	 * Routes both kinds of scanner output into one list; the latch is counted down only on
	 * onResult.
	 */
	private static FileScanner scanner(final List<FileInfo> out, final CountDownLatch done) {
		return new FileScanner() {
			@Override
			public void onResult(int type, String scanPath, ArrayList<FileInfo> list) {
				out.addAll(list);
				done.countDown();
			}

			@Override
			public void onResultList(List<FileInfo> list) {
				out.addAll(list);
			}
		};
	}
}

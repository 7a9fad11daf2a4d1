package com.dravivia.pano.SystemInfo;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class SystemInfo {

	/**
	 * Free space on the external storage (where recordings go), in bytes; 0 when it is not mounted.
	 */
	public static long getSDFreeSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are long, so large cards do not overflow. For example, 1000 free blocks of
		// 4096 bytes gives 4096000 bytes.
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
	}

	/**
	 * Reads the metrics of the default display into a new object on each call.
	 */
	public static DisplayMetrics getMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}

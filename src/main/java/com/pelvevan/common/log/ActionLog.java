package com.pelvevan.common.log;

import com.pelvevan.vpai.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The app's action log: lines wait in tempQueue (filled and drained on different threads) and
 * recordStringLog appends one line, time-stamped, to Config.VPAI_PATH/log/action.log.
 */
public class ActionLog {
	public static Queue<String> tempQueue = new ConcurrentLinkedQueue<String>();

	/**
	 * Synchronized so lines from several threads never interleave. Each call creates the directory
	 * if needed, opens the file in append mode and closes it again. An IOException reaches the
	 * caller.
	 */
	public static synchronized void recordStringLog(String line) throws IOException {
		File file = new File(Config.VPAI_PATH + "/log/action.log");
		file.getParentFile().mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		OutputStream out = new FileOutputStream(file, true);
		try {
			out.write((time + " " + line + "\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}

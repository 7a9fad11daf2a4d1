package com.dravivia.ezpano.uvc.tools;

import java.io.File;
import java.io.IOException;

public class FileOper {

	/**
	 * Creates the directory (with its parents) and an empty file in it, if they are not there yet.
	 */
	public static File createFile(String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, name);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			// A failed create is only logged; the returned File may then not exist on disk.
			e.printStackTrace();
		}
		return file;
	}
}

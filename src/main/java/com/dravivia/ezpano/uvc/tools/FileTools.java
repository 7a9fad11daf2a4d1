package com.dravivia.ezpano.uvc.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileTools {

	/**
	 * Writes the object to the file by Java serialization, creating the parent directory if needed.
	 */
	public static boolean saveSerializable(String path, Object o) {
		File file = new File(path);
		// getParentFile is null for a bare file name; the file then goes to the working directory.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(o);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads back an object written by saveSerializable; null when the file is absent, empty or
	 * unreadable.
	 */
	public static Object readSerializable(String path) {
		File file = new File(path);
		// Absent and zero-length files return null here, before ObjectInputStream tries to read a
		// stream header from them.
		if (!file.exists() || file.length() == 0) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

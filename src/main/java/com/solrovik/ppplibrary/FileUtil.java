package com.solrovik.ppplibrary;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * Writes content to a file of that name in the app's private storage, replacing what was there.
	 */
	public static void saveContextFile(String name, String content, Context context) {
		try {
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads back what saveContextFile wrote; null when nothing was saved under that name.
	 */
	public static String getContextContent(String name, Context context) {
		try {
			FileInputStream in = context.openFileInput(name);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				content.write(buffer, 0, read);
			}
			in.close();
			return content.toString("UTF-8");
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}

/*
 * Stores images as files in the same external cache folder that AppDataCache uses, under names
 * derived from a key by generateImageName. Images are written either from a Bitmap compressed to
 * PNG or by copying a stream byte for byte. The same key is then used to decode them back, test
 * whether they exist or delete them.
 */
package it.pelrato.app2date.skimap.data.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import it.pelrato.app2date.skimap.Defaults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SimpleImageCache {

	public static void saveImage(Bitmap bitmap, String name) throws IOException {
		File file = new File(
				Environment.getExternalStorageDirectory().toString()
						+ Defaults.APP_CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(generateImageName(name));
		OutputStream outStream = new FileOutputStream(file);
		try {
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		outStream.flush();
		} finally {
		outStream.close();
		}

	}

	/**
	 * Copies the stream in 32 KiB chunks until it ends; the input stream is left open for the
	 * caller to close.
	 */
	public static void saveImage(InputStream is, String name) throws IOException {
		File file = new File(
				Environment.getExternalStorageDirectory().toString()
						+ Defaults.APP_CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(generateImageName(name));
		OutputStream outStream = new FileOutputStream(file);
		byte[] buf = new byte[32 * 1024];
		int len;
		try {
		while ((len = is.read(buf)) != -1) {
		outStream.write(buf, 0, len);
		}
		outStream.flush();
		} finally {
		outStream.close();
		}
	
	}
	
	public static Bitmap loadImage(String name) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and drops alpha; decodeFile returns null when the file
		// is missing or cannot be decoded.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = BitmapFactory.decodeFile(generateImageName(name), opt);
		return bmp;

	}

	public static void deleteImage(String name) {

		File file = new File(generateImageName(name));
		if (file.exists()) {
			file.delete();
		}
	}

	public static boolean isExist(String name) {
		File file = new File(generateImageName(name));
		if (file.exists()) {

			return true;
		} else {
			return false;
		}
	}

	public static String generateImageName(String uri_str) {
		String name = IMAGES_PREFIX + uri_str;
		name = name.toLowerCase().replace("/", "").replace(".", "")
				.replace("\\", "").replace(" ", "").replace(":", "");
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().toString());
		sb.append(Defaults.APP_CACHE).append(name);
		return sb.toString();
	}

	/**
	 * Also read by AppDataCache.clearCache to spare image files.
	 */
	public static String IMAGES_PREFIX = "image_";

	/**
	 * Uses mkdir, which creates only the last folder level, whereas the save methods use mkdirs.
	 */
	public static void checkCacheFolder() {
		File file = new File(Environment.getExternalStorageDirectory().toString() + Defaults.APP_CACHE);
		if (!file.exists()) {
			file.mkdir();
		}

	}
}

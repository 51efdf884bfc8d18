/*
 * Persists objects with Java serialization as files in a cache folder on external storage, one
 * file per name. Callers save through saveToCashe, which creates the folder before saveCashe
 * writes. They read back through readFromCache, which yields null, or adds nothing, when the file
 * is missing or unreadable. Names become paths by plain concatenation in generateName, so the same
 * name string must be used to save, read and delete. clearCache empties the folder but keeps files
 * whose names start with the image prefix from SimpleImageCache.
 */
package it.pelrato.app2date.skimap.data.cache;

import android.os.Environment;
import android.util.Log;

import it.pelrato.app2date.skimap.Defaults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class AppDataCache {
	/**
	 * Appends the cached list's elements to lst and leaves lst unchanged when nothing could be
	 * read; the element cast is unchecked.
	 */
	public static <T> void readFromCache(List<T> lst, String name) {
		if(lst == null)
			throw new IllegalArgumentException();

		Object ob = readFromCache(name);
		if (ob != null) {
			lst.addAll((ArrayList<T>) ob);
		}
	}

	public static void saveToCashe(Object obj, String name) {
		File file = new File(Environment.getExternalStorageDirectory().toString() + Defaults.APP_CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		AppDataCache.saveCashe(obj, generateName(name));
	}

	public static Object readFromCache(String name) {
		return AppDataCache.readCashe(generateName(name));

	}

	/**
	 * The name is appended right after the folder path, with no separator added here.
	 */
	public static String generateName(String name) {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().toString())
				.append(Defaults.APP_CACHE)
				.append(name);
		return sb.toString();
	}

	public static void deleteFromCache(String name) {
		File file = new File(generateName(name));
		if (file.exists()) {
			file.delete();
		}
	}

	public static void clearCache() {
		String folder = Environment.getExternalStorageDirectory()
				.toString()
				+ Defaults.APP_CACHE;
		File dir = new File(folder);
		if (dir.isDirectory()) {
			String[] children = dir.list();
			// Files whose names begin with IMAGES_PREFIX are kept, so cached images survive a
			// clear.
			for (int i = 0; i < children.length; i++) {
				if (!children[i].startsWith(SimpleImageCache.IMAGES_PREFIX)) {
					new File(dir, children[i]).delete();
				}
			}
		}
	}

	/**
	 * Any existing file is replaced. Every exception is printed and swallowed, so callers get no
	 * sign of a failed write.
	 */
	public static void saveCashe(Object obj, String path) {
		try {
			File file = new File(path);

			if (file.exists()) {
				file.delete();
				file.createNewFile();
			} else {
				file.createNewFile();
			}
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(file));
			try {
				oos.writeObject(obj);
				oos.flush();
			} finally {
				oos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on any failure, whether the file is missing, unreadable or holds a class other
	 * than ArrayList.
	 */
	public static Object readCashe(String path) {
		Object o = null;
		try {
			FileInputStream fis = new FileInputStream(path);
			try {
				// the cache holds a list of strings: no other class is read from the shared folder
				ObjectInputStream oin = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!ArrayList.class.getName().equals(desc.getName()))
							throw new InvalidClassException(desc.getName(), "not a cached list");
						return super.resolveClass(desc);
					}
				};
				o = oin.readObject();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			Log.i("tag", "Cannot read cache: no file: " + path);
		}
		return o;
	}

}

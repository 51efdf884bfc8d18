/*
 * Downloads files by key from the content server on one background thread. addToQueue adds a key
 * unless the same key is already waiting, and downloadQueue starts a worker only if none runs; the
 * worker takes records until the queue is empty. Each file is stored in the database, scaled to
 * the resize width when it is a picture, or kept on the record when saveToDb is false; the
 * record's listener is then told on the main thread.
 */
package it.pelrato.app2date.util;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import it.pelrato.app2date.ConfigClass;

import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Queue of the files (pictures, track files) to fetch from the content
 * server by key; one worker thread downloads them into the pic table.
 */
public class FileDownloader {

	private static final String TAG = "FileDownloader";

	/**
	 * Also the lock for running, so the queue contents and the worker flag change together.
	 */
	private static final LinkedList<ImageQueueRecord> queue = new LinkedList<ImageQueueRecord>();
	private static boolean running = false;
	private static int resizeWidth = 0;

	public static void addToQueue(String key) {
		addToQueue(key, null, null, true);
	}

	public static void addToQueue(String key, ImageView view, ImageQueueListener listener) {
		addToQueue(key, view, listener, true);
	}

	public static void addToQueue(String key, ImageView view, ImageQueueListener listener, boolean saveToDb) {
		if (key == null || key.length() == 0) {
			return;
		}
		// Only waiting records are checked, so a key the worker has already taken can be queued
		// again.
		synchronized (queue) {
			for (ImageQueueRecord r : queue) {
				if (r.key.equals(key)) {
					return;
				}
			}
			queue.add(new ImageQueueRecord(key, view, listener, saveToDb));
		}
	}

	/** Pictures stored from now on are scaled down to this width */
	public static void setResizeWidth(int width) {
		resizeWidth = width;
	}

	public static void downloadQueue() {
		synchronized (queue) {
			if (running || queue.isEmpty()) {
				return;
			}
			running = true;
		}
		new Thread() {
			@Override
			public void run() {
				while (true) {
					ImageQueueRecord record;
					synchronized (queue) {
						record = queue.poll();
						// running is cleared under the same lock that saw the queue empty, so a
						// later downloadQueue call starts a new worker instead of leaving new keys
						// waiting.
						if (record == null) {
							running = false;
							return;
						}
					}
					download(record);
				}
			}
		}.start();
	}

	private static void download(final ImageQueueRecord record) {
		DbHelper db = DbHelper.getInstanceOrCreate();
		try {
			// A key already stored skips the download, and its listener is not called.
			if (record.saveToDb && db.containsPic(record.key)) {
				return;
			}
			HttpGet request = new HttpGet(ConfigClass.getServerUrl() + "file?k=" + record.key);
			HttpResponse response = HttpUtilApp.HttpClientFactory.getThreadSafeClient().execute(request);
			if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
				Log.w(TAG, "No file for key " + record.key);
				if (response.getEntity() != null) {
					response.getEntity().consumeContent(); // gives the connection back to the pool
				}
				return;
			}
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			if (!record.saveToDb) {
				record.dataAttach = data;
			} else if (resizeWidth > 0 && BitmapFactory.decodeByteArray(data, 0, data.length) != null) {
				db.addPicWithResize(record.key, data, resizeWidth);
			} else {
				db.addPic(record.key, data);
			}
		} catch (Exception e) {
			Log.w(TAG, "Download of " + record.key + " failed: " + e.getMessage());
			return;
		}
		// Reached only after a successful download; failures and skipped keys return above.
		if (record.listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					record.listener.imageDownloaded(record.key, record);
				}
			});
		}
	}
}

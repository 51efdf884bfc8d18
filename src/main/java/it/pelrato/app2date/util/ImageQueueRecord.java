package it.pelrato.app2date.util;

import android.widget.ImageView;

/** A file waiting in FileDownloader's queue. */
public class ImageQueueRecord {
	public String key;
	public ImageView view;
	public ImageQueueListener listener;
	public boolean saveToDb = true;
	/** the bytes of a file not stored in the database */
	public byte[] dataAttach;

	public ImageQueueRecord(String key, ImageView view, ImageQueueListener listener, boolean saveToDb) {
		this.key = key;
		this.view = view;
		this.listener = listener;
		this.saveToDb = saveToDb;
	}
}

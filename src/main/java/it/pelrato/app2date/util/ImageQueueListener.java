package it.pelrato.app2date.util;

/** Told when a queued file has been downloaded. */
public interface ImageQueueListener {
	public void imageDownloaded(String key, ImageQueueRecord record);
}

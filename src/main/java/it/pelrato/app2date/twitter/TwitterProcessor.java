/*
 * A single shared CommentProcessor that sends the comment text to Twitter's tweet web intent, then
 * closes the calling screen.
 */
package it.pelrato.app2date.twitter;

import android.content.Intent;
import android.net.Uri;

import it.pelrato.app2date.activity.CommentActivity;
import it.pelrato.app2date.manager.CommentProcessor;

import java.io.Serializable;

/** Posts a comment through Twitter's web intent: Twitter signs in and posts. */
public class TwitterProcessor implements CommentProcessor, Serializable {

	private static final long serialVersionUID = 0L;

	private static TwitterProcessor instance;

	/**
	 * Transient, so a deserialized copy has no activity until setActivity is called; sendComment
	 * needs it set first.
	 */
	private transient CommentActivity activity;

	public static TwitterProcessor getInstance() {
		if (instance == null) {
			instance = new TwitterProcessor();
		}
		return instance;
	}

	private TwitterProcessor() {
	}

	public void setActivity(CommentActivity activity) {
		this.activity = activity;
	}

	public void sendComment(String commentText, String userEmail) {
		// Uri.encode percent-escapes the text, so spaces and symbols reach the text parameter
		// intact.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(commentText)));
		activity.startActivity(intent);
		activity.finish();
	}
}

/*
 * Declares how a comment screen is attached and how a comment text with an email is sent.
 */
package it.pelrato.app2date.manager;

import it.pelrato.app2date.activity.CommentActivity;

public interface CommentProcessor {
	public void setActivity(CommentActivity activity);
	public void sendComment(String commentText, String userEmail);
}

/*
 * Shows the item from the ITEM_ATTACHED extra, lets the user type a comment and, on the post
 * button, passes the trimmed text to the CommentProcessor from the COMMENT_PROCESSOR extra. The
 * processor gets this activity just before sending, so it can start other screens or close this
 * one.
 */
package it.pelrato.app2date.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.manager.CommentProcessor;
import it.pelrato.skimobile.R;

/** Writes a comment on an item and hands it to the COMMENT_PROCESSOR. */
public class CommentActivity extends Activity {

	private CommentProcessor processor;
	private EditText editComment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);

		// The launching intent must carry both extras; they are read and used without null checks.
		ListableItem item = (ListableItem) getIntent().getExtras().get("ITEM_ATTACHED");
		processor = (CommentProcessor) getIntent().getExtras().get("COMMENT_PROCESSOR");

		((ImageView) findViewById(R.id.comItemIcon)).setImageBitmap(item.getItemIcon());
		// an event lists its date as title and its own title below it
		((TextView) findViewById(R.id.comItemTitle)).setText(item.getItemSubtitle());
		editComment = (EditText) findViewById(R.id.editComment);

		findViewById(R.id.postCommentButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = editComment.getText().toString().trim();
				// Text that is empty or only whitespace is dropped: nothing is sent and the screen
				// stays open.
				if (text.length() > 0) {
					processor.setActivity(CommentActivity.this);
					processor.sendComment(text, null);
				}
			}
		});
	}

	public void backButtonPressed(View v) {
		finish();
	}
}

/*
 * Represents a user review made of a nickname, an origin, a profile, positive and negative texts,
 * a date, a numeric mark and vote counts. The list title, subtitle and details subtitle are built
 * from these fields on first request and then kept, so later setter calls do not change them. The
 * icon has no stored picture: it is drawn on each request by copying an empty icon resource and
 * writing the mark on it, and getPic always returns null. All comments compare as equal, so a
 * stable sort keeps the order they arrived in.
 */
package it.pelrato.app2date.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import it.pelrato.app2date.util.CommonUtil;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import java.util.Date;

public class CommentItem extends BasicDetailableItem 
{
	private static final long serialVersionUID = 0;

	// basic fields
	private String userNick = "";
	private String userProfile = "";
	private String userOrigin = "";
	private String positiveText = "";
	private String negativeText = "";
	
	private Date date = null;
	/**
	 * Stays at -1.0 until a mark is set, and the icon then shows that value.
	 */
	private double mark = -1.0;
	private int voteYes = 0;
	private int voteTotal = 0;

	// temp fields created on fly
	private String title;
	private String subtitle;
	private String subtitleDetails;

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(String userProfile) {
		this.userProfile = userProfile;
	}

	public String getUserOrigin() {
		return userOrigin;
	}

	public void setUserOrigin(String userOrigin) {
		this.userOrigin = userOrigin;
	}

	public String getPositiveText() {
		return positiveText;
	}

	public void setPositiveText(String positiveText) {
		this.positiveText = positiveText;
	}

	public String getNegativeText() {
		return negativeText;
	}

	public void setNegativeText(String negativeText) {
		this.negativeText = negativeText;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getMark() {
		return mark;
	}

	public void setMark(double mark) {
		this.mark = mark;
	}

	public int getVoteYes() {
		return voteYes;
	}

	public void setVoteYes(int voteYes) {
		this.voteYes = voteYes;
	}

	public int getVoteTotal() {
		return voteTotal;
	}

	public void setVoteTotal(int voteTotal) {
		this.voteTotal = voteTotal;
	}

	/**
	 * Texts of one character or less are skipped. With a positive text "good snow" and a negative
	 * text "x", the result is "(+): good snow" followed by a blank line. When both texts are
	 * skipped, the result is an empty string.
	 */
	public String getDescription() 
	{
		// COMPOSITE COMMENT 
		StringBuilder descr = new StringBuilder();
		
		// POSITIVE
		if (this.positiveText != null && this.positiveText.length() > 1) {
			descr.append("(+): ").append(this.positiveText).append("\n\n");
		}

		// NEGATIVE
		if (this.negativeText != null && this.negativeText.length() > 1) {
			descr.append("(-): ").append(this.negativeText).append("\n\n");
		}

		return descr.toString();
	}

	// ListableItem
	public String getItemTitle() 
	{
		// check
		if (this.title == null)
		{
			// Computed once from the nickname and origin, so a nick "ann" from "Turin" gives "ann
			// (Turin)" for good.
			title = userNick + " (" + userOrigin + ")";
		}
		return title;
	}

	/**
	 * Uses the positive text when it is longer than one character and otherwise uses the negative
	 * text with no check, so a null negative text shows as "(-): null".
	 */
	public String getItemSubtitle() 
	{
		// check
		if (this.subtitle == null){
			// first: show the positive text, or the negative
			if (this.positiveText != null && this.positiveText.length() > 1) {
				this.subtitle = "(+): " + this.positiveText;
			} else {
				this.subtitle = "(-): " + this.negativeText;
			}
		}
		return subtitle;
	}
	
	public String getItemDetailsSubtitle() 
	{
		// check
		if (this.subtitleDetails == null)
		{
			this.subtitleDetails = CommonUtil.formatDate (this.date);
		}
		return subtitleDetails;
	}
	
	public int compareTo (ListableItem another) {
		// we don't care
		return 0;
	}
	
	// no pictures in comments
	@Override
	public Bitmap getPic() 	{
		return null;
	}
	
	/* (non-Javadoc)
	 * @see it.pelrato.app2date.item.ListableItem#getItemIcon ()
	 */
	public Bitmap getItemIcon ()
	{
		// create an empty icon with the mark in text
		return makeItemIconWithText(
				String.format("%.1f", mark));
	}
	
	/**
	 * Receives the mark formatted with one decimal in the default locale, so 4.25 arrives as
	 * "4.3", or as "4,3" in a locale that uses a decimal comma.
	 */
	private Bitmap makeItemIconWithText (String markText)
	{
		// Resources are reached through the application context held by HttpUtilApp.
		Context c = HttpUtilApp.getAppContext ();
		// copy the empty icon
		Bitmap b = BitmapFactory.decodeResource(c.getResources(), R.drawable.item_icon_empty);
		// A Canvas needs a mutable bitmap and a bitmap decoded from a resource is immutable, so
		// the text is drawn onto this ARGB_8888 copy.
		b = b.copy (Bitmap.Config.ARGB_8888, true);
		// copy into canvas
		Canvas canvas = new Canvas (b);
		// paint
		Paint p = new Paint();			
		// Text Size
		p.setTextSize (c.getResources().getDimension(R.dimen.item_icon_text_size));
		// text color
		int textColor = c.getResources().getColor(R.color.white);
		p.setColor(textColor); 
		// x, y
		float x = c.getResources().getDimension(R.dimen.item_icon_text_x);
		// The x and y positions are pixel values taken from dimension resources, and y is the text
		// baseline used by drawText.
		float y = c.getResources().getDimension(R.dimen.item_icon_text_y);
		// draw
        canvas.drawText(markText, x, y, p);
        return b;
	}
}

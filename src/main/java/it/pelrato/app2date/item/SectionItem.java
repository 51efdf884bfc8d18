/*
 * Header row in a list: it reports itself as a section, shows only a title and has no subtitle or
 * icon. Sections sort by title.
 */
package it.pelrato.app2date.item;

import android.graphics.Bitmap;

public class SectionItem implements ListableItem {
	private static final long serialVersionUID = 0L;
	
	private String title;
	
	public boolean isSection() {
		return true;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public String getItemTitle() {
		return title;
	}
	@Override
	public String getItemSubtitle() {
		return null;
	}
	@Override
	public Bitmap getItemIcon() {
		return null;
	}
	@Override
	public int compareTo(ListableItem another) {
		if (another instanceof SectionItem) {
			SectionItem tmp = (SectionItem)another;
			if (title != null) {
				// Reads the other section's field directly. Non-section items, or a null title
				// here, compare as equal.
				return title.compareTo(tmp.title);
			}
		}
		return 0;
	}
	@Override
	public boolean isUltimate() {
		return true;
	}
	@Override
	public boolean isDark() {
		return false;
	}

}

/*
 * Gives plain list entries their default flags: not a section, not dark, and ultimate, so the
 * entry can be shown on its own.
 */
package it.pelrato.app2date.item;

public abstract class BasicListableItem implements ListableItem {
	
	private static final long serialVersionUID = 0;

	/* (non-Javadoc)
	 * @see it.pelrato.app2date.item.ListableItem#isSection()
	 */
	public boolean isSection() {
		return false;
	}

	/* (non-Javadoc)
	 * @see it.pelrato.app2date.item.ListableItem#isUltimate()
	 */
	public boolean isUltimate() {
		return true;
	}
	
	public boolean isDark() {
		return false;
	}
}

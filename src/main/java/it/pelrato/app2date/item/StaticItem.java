/*
 * Plain text holder with four string fields, all starting empty. It implements neither
 * Serializable nor ListableItem, so it cannot be placed in the item lists used by the adapters.
 */
package it.pelrato.app2date.item;

public class StaticItem {
	private String UC = "";
	private String contacts = "";
	private String anotherText = "";
	private String moreStuff = "";

	public String getUC() {
		return UC;
	}

	public void setUC(String uC) {
		UC = uC;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getAnotherText() {
		return anotherText;
	}

	public void setAnotherText(String anotherText) {
		this.anotherText = anotherText;
	}

	public String getMoreStuff() {
		return moreStuff;
	}

	public void setMoreStuff(String moreStuff) {
		this.moreStuff = moreStuff;
	}

}

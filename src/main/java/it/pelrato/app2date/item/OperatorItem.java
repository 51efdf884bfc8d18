/*
 * Holds one operator's details and lists of its spots and comments, exposed through its own
 * getters and through the item methods, with title as the item title and town as the subtitle.
 * Text fields start empty, and the contact getters report empty as null, so callers can test for a
 * missing email, site or phone with a null check. The map is offered only when there is at least
 * one spot, and the busy calendar only when busy days exist.
 */
package it.pelrato.app2date.item;

import java.util.ArrayList;
import java.util.List;

public class OperatorItem extends BasicDetailableItem {

	private static final long serialVersionUID = 0L;

	private String title = "";
	private String description = "";
	private String town = "";
	private String email = "";
	private String site = "";
	private String tel = "";
	private double rating = 0.0;
	private List<String> busyDays = new ArrayList<String>();
	private List<SpotItem> spotsList = new ArrayList<SpotItem>();
	private List<CommentItem> commentList = new ArrayList<CommentItem>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	@Override
	public String getEmail() {
		return emptyToNull(email);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getSite() {
		return emptyToNull(site);
	}

	public void setSite(String site) {
		this.site = site;
	}

	@Override
	public String getTel() {
		return emptyToNull(tel);
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public List<String> getBusyDays() {
		return busyDays;
	}

	/**
	 * Accepts null; isBusyCalEnabled() checks for it.
	 */
	public void setBusyDays(List<String> busyDays) {
		this.busyDays = busyDays;
	}

	public void addSpot(SpotItem spot) {
		spotsList.add(spot);
	}

	public List<SpotItem> getSpotsList() {
		return spotsList;
	}

	public void addComment(CommentItem comment) {
		commentList.add(comment);
	}

	public List<CommentItem> getCommentList() {
		return commentList;
	}

	/** Nothing in the data marks an operator as promotional */
	public boolean isPromo() {
		return false;
	}

	@Override
	public String getItemTitle() {
		return title;
	}

	@Override
	public String getItemSubtitle() {
		return town;
	}

	@Override
	public boolean isMapEnabled() {
		return !spotsList.isEmpty();
	}

	@Override
	public boolean isBusyCalEnabled() {
		return busyDays != null && !busyDays.isEmpty();
	}

	/**
	 * Orders operators by title, case-sensitively. Against any other item type, or when this title
	 * is null, it returns 0 (equal). The other operator's title must not be null.
	 */
	public int compareTo(ListableItem another) {
		if (another instanceof OperatorItem && title != null) {
			return title.compareTo(((OperatorItem) another).getTitle());
		}
		return 0;
	}

	private static String emptyToNull(String s) {
		return (s == null || s.length() == 0) ? null : s;
	}
}

/*
 * Sorts operators in place. Mode is read on every comparison, and any mode other than 2 sorts by
 * title alone.
 */
package it.pelrato.app2date.manager.sorter;

import it.pelrato.app2date.item.OperatorItem;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Sorts operators: mode 1 by title A-Z, mode 2 by town then title. */
public class OperSorter implements Serializable {

	private static final long serialVersionUID = 0L;

	private int mode;

	public OperSorter(int mode) {
		this.mode = mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void sort(List<OperatorItem> list) {
		if (list == null) {
			return;
		}
		Collections.sort(list, new Comparator<OperatorItem>() {
			public int compare(OperatorItem a, OperatorItem b) {
				int res = (mode == 2) ? compareText(a.getTown(), b.getTown()) : 0;
				return res != 0 ? res : compareText(a.getTitle(), b.getTitle());
			}
		});
	}

	/**
	 * Compares ignoring case and is shared with AtrackSorter. String.valueOf turns null into the
	 * text "null", so a null value sorts as that word, after "abc" and before "xyz".
	 */
	static int compareText(String a, String b) {
		return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
	}
}

/*
 * Sorts tracks in place. The comparator reads mode on every comparison, so setMode affects the
 * next sort().
 */
package it.pelrato.app2date.manager.sorter;

import it.pelrato.app2date.item.AtrackItem;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Sorts tracks: mode 1 by title A-Z, mode 2 by difficulty then title. */
public class AtrackSorter implements Serializable {

	private static final long serialVersionUID = 0L;

	private int mode;

	public AtrackSorter(int mode) {
		this.mode = mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void sort(List<AtrackItem> list) {
		if (list == null) {
			return;
		}
		Collections.sort(list, new Comparator<AtrackItem>() {
			public int compare(AtrackItem a, AtrackItem b) {
				// Mode 2 orders by ascending difficulty: 1 against 3 gives -2, so the easier track
				// comes first. Equal difficulties, or any other mode, fall back to title order
				// that ignores case.
				int res = (mode == 2) ? a.getDifficulty() - b.getDifficulty() : 0;
				return res != 0 ? res : OperSorter.compareText(a.getTitle(), b.getTitle());
			}
		});
	}
}

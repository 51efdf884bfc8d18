/*
 * Lets an activity supply the adapter for its list.
 */
package it.pelrato.app2date.list;

public interface ListActivityInterface {
	CommonAdapter createListAdapter();
}

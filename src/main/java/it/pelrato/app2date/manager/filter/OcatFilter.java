/*
 * Keeps OcatItem entries whose flag equals the chosen flag, or every OcatItem when the flag is
 * FLAG_ANY.
 */
package it.pelrato.app2date.manager.filter;

import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.item.OcatItem;

public class OcatFilter implements ItemFilter
{
    private static final long serialVersionUID = 0L;


    public static final int FLAG_ANY = 0;
    public static final int FLAG_FOOD = 1;
    public static final int FLAG_SLEEP = 2;


    private int filterFlag;


    public OcatFilter(int initFilterFlag) {
        this.filterFlag = initFilterFlag;
    }



    @Override
    public boolean passes(ListableItem item) {
        boolean result = false;

        if (item instanceof OcatItem) {
            OcatItem ocatItem = (OcatItem) item;

            // Unlike ActFilter, an item flag of 0 is no wildcard: with FLAG_FOOD only flag 1
            // passes. Values that are not OcatItem, including null, fail.
            if (this.filterFlag == FLAG_ANY || ocatItem.getFlag() == this.filterFlag) {
                result = true;
            }
        }

        return result;
    }



    // GETTERS & SETTERS


    public int getFilterFlag() {
        return this.filterFlag;
    }


    public void setFilterFlag(int filterFlag) {
        this.filterFlag = filterFlag;
    }


}

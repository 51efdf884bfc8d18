/*
 * Keeps ActItem entries that match a season flag, with FLAG_ANY and a season id of 0 acting as
 * wildcards.
 */
package it.pelrato.app2date.manager.filter;

import it.pelrato.app2date.item.ActItem;
import it.pelrato.app2date.item.ListableItem;

public class ActFilter implements ItemFilter {

    private static final long serialVersionUID = 0L;


    public static final int FLAG_ANY = 0;
    public static final int FLAG_SUMMER = 1;
    public static final int FLAG_WINTER = 2;


    private int filterFlag;
    

    public ActFilter(int initFilterFlag) {
        this.filterFlag = initFilterFlag;
    }

    

    @Override
    public boolean passes(ListableItem item) {
        boolean result = false;

        if (item instanceof ActItem) {
            ActItem actItem = (ActItem) item;

            // Example with FLAG_SUMMER: items of season 1 and season 0 pass and season 2 fails;
            // anything that is not an ActItem, including null, fails.
            if (this.filterFlag == FLAG_ANY || actItem.getSeasonId() == 0 || actItem.getSeasonId() == this.filterFlag) {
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

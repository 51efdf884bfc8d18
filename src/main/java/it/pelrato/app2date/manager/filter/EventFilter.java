package it.pelrato.app2date.manager.filter;

import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.item.ListableItem;

import java.util.Date;

/**
 * Filtro Gli eventi che iniziano da meno t giorni.
 */
public class EventFilter implements ItemFilter
{
    private static final long serialVersionUID = 0L;



    private int filterFutureDays;



    public EventFilter() {
        this.filterFutureDays = 0;
    }



    @Override
    public boolean passes(ListableItem item) {
        // Non-events fail. Events pass unless a positive day limit excludes them.
        boolean result = true;

        if (item instanceof EventItem) {
            EventItem eventItem = (EventItem) item;

            // Se basta che nel futuro (anche lontano), sempre true
            if (filterFutureDays > 0) {


                // Se min = t giorni...

                // ...calcolo il tempo che manca
                // convertendo t in val in millisecondi ...
                long limit = 86400000L * (this.filterFutureDays + 1);
                //  ...ed eseguo la differenna tra i 2 moment in Date
                long delta = eventItem.getStartDate().getTime() - (new Date()).getTime();

                // Se delta e' minore di t (in millisecondi) result resta a true
                // altrimenti diventa false
                if (delta >= limit)
                {
                    result = false;
                }
            }
        }
        else {
            result = false;
        }

        return result;
    }




    // GETTERS & SETTERS


    public int getFilterFutureDays() {
        return this.filterFutureDays;
    }


    public void setFilterFutureDays(int filterFutureDays) {
        this.filterFutureDays = filterFutureDays;
    }

}

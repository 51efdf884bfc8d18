package it.pelrato.app2date.manager.filter;

import it.pelrato.app2date.item.ListableItem;

import java.io.Serializable;

/**
 *
 * Simple interface used to implement the filtering of items in a list.
 * To provide a custom filter for an ItemManager, create a class that
 * implements this interface.
 *
 */
public interface ItemFilter extends Serializable
{

    /**
     * Verifica se l'item passato rispetta la condizione per essere mostrato dopo un filtraggio.
     * <p>
     * <b>ATTENZIONE</b><br>
     * Ricordarsi di controllare sempre l'effettivo tipo dell'item passato, ed eseguire
     * un cast adeguato
     *
     * @param item L'item da valutare
     * @return true o false a seconda se l'item rispetta la condizione o no
     */
    public boolean passes(ListableItem item);


}

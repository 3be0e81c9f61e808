/*
 * Receives a menu selection: its ids and title, plus sub-item ids and titles.
 */
package app.listener;

import java.util.AbstractList;
import java.util.ArrayList;

public interface SelectionListener {

    void onSelected(String menuId, ArrayList<String> ids, String title, AbstractList<String> subIds, AbstractList<String> subTitles);
}

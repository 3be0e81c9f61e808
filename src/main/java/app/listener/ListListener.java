/*
 * Callback pair: one receives a list of items, the other signals completion.
 */
package app.listener;

import java.util.List;

public interface ListListener {

    void onItems(List items);

    void onDone();
}

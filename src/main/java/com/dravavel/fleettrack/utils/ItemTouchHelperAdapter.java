/*
 * Callbacks for moving a list item to another position and for dismissing an item.
 */
package com.dravavel.fleettrack.utils;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}

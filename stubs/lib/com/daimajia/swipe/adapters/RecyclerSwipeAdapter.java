/*
 * Stand-in for com.daimajia.swipe.adapters.RecyclerSwipeAdapter (not served by any registry here):
 * a RecyclerView adapter whose mItemManger keeps the SwipeLayout of every bound row, so that
 * closeAllItems() can close them all. Written from its caller, adapter.JobAdapter.
 */
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemManager mItemManger = new ItemManager();

    /**
     * Id of the SwipeLayout inside the row view of this position.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public class ItemManager {

        private final Set<SwipeLayout> mBoundLayouts = new LinkedHashSet<>();

        /**
         * Called from onBindViewHolder with the row view.
         */
        public void bindView(View view, int position) {
            View swipeLayout = view.findViewById(getSwipeLayoutResourceId(position));
            if (swipeLayout instanceof SwipeLayout) {
                mBoundLayouts.add((SwipeLayout) swipeLayout);
            }
        }

        public void closeAllItems() {
            for (SwipeLayout swipeLayout : mBoundLayouts) {
                swipeLayout.close();
            }
        }
    }
}

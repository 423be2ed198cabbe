package com.izmyr.views;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Stand-in for com.izmyr.views.InfiniteListAdapter (InfiniteListView 1.0.4, not served here):
 * the rows of an InfiniteListView, told when the next items are needed, on refresh and on taps.
 */
public abstract class InfiniteListAdapter<T> extends ArrayAdapter<T> {

    public InfiniteListAdapter(Activity activity, int itemLayoutRes, ArrayList<T> itemList) {
        super(activity, itemLayoutRes, itemList);
    }

    public abstract void onNewLoadRequired();

    public abstract void onRefresh();

    public abstract void onItemClick(int position);

    public abstract void onItemLongClick(int position);
}

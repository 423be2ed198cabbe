package com.galrenor.menatracks.Dialogs;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.galrenor.menatracks.bean.History;

import java.util.ArrayList;

/**
 * Array adapter over History entries. items holds a copy of the list given at construction, and
 * stays empty when that list is null.
 */
public class HistoryAdapter<S> extends ArrayAdapter {
    private ArrayList<History> items = new ArrayList();

    public void applyFilter(String str) {
    }

    public HistoryAdapter(Activity activity, int textViewResourceId, ArrayList<History> objects) {
        super(activity, textViewResourceId, objects);
        if (objects != null)
            this.items.addAll(objects);
    }

    public Filter getFilter() {
        return super.getFilter();
    }
}

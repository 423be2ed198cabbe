/*
 * Array adapter over strings that also keeps its own copy of the given list in items; a null list
 * leaves that copy empty. getFilter returns ArrayAdapter's own filter unchanged.
 */
package com.galrenor.menatracks.Dialogs;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

public class StringListAdapter<S> extends ArrayAdapter {
    private ArrayList<String> items = new ArrayList();

    public StringListAdapter(Activity activity, int textViewResourceId, ArrayList<String> objects) {
        super(activity, textViewResourceId, objects);
        if (objects != null)
            this.items.addAll(objects);
    }

    public Filter getFilter() {
        return super.getFilter();
    }
}

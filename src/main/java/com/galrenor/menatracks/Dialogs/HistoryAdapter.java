package com.galrenor.menatracks.Dialogs;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.galrenor.menatracks.bean.History;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Array adapter over History entries. items holds a copy of the list given at construction, and
 * stays empty when that list is null.
 */
public class HistoryAdapter<S> extends ArrayAdapter {
    private ArrayList<History> items = new ArrayList();

    /**
     * Empty text restores all rows. Otherwise it keeps the rows whose action text, date or user
     * name contain the text, ignoring case. The rows live in the list given at construction, so
     * the dialog reading that list shows the filtered rows.
     */
    public void applyFilter(String text) {
        String lowerCase = text.toLowerCase(Locale.getDefault());
        clear();
        if (lowerCase.length() == 0) {
            addAll(this.items);
            return;
        }
        for (History history : this.items) {
            for (String field : new String[]{history.getActionText(), history.getActionDate(), history.getUserFullName()}) {
                if (field != null && field.toLowerCase(Locale.getDefault()).contains(lowerCase)) {
                    add(history);
                    break;
                }
            }
        }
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

/*
 * Puts a hint row in front of another spinner adapter by shifting every position up by one, so
 * position p here is position p - 1 of the wrapped adapter. Counts, items, ids and views are
 * delegated with that offset. Position 0 is answered locally with a null item, a hint view and a
 * disabled flag. Data-set observers are registered on the wrapped adapter, so its change
 * notifications reach the spinner directly.
 */
package com.galrenor.menatracks.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

// Wraps a SpinnerAdapter and shows a hint row at position 0.
public class HintSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    /**
     * Both constructors assign their hintText argument, so this default is replaced on every
     * construction.
     */
    protected String hintText = "Select";

    protected Context context;
    protected int dropDownLayoutId;
    protected int hintLayoutId;
    protected LayoutInflater inflater;
    protected SpinnerAdapter wrappedAdapter;

    public HintSpinnerAdapter(SpinnerAdapter adapter, int hintLayoutId, Context context, String hintText) {
        // Passes -1 as the drop-down layout, which makes getDropDownView return an empty View for
        // the hint row.
        this(adapter, hintLayoutId, -1, context, hintText);
    }

    public HintSpinnerAdapter(SpinnerAdapter spinnerAdapter, int hintLayoutId, int dropDownLayoutId, Context context, String hintText) {
        this.wrappedAdapter = spinnerAdapter;
        this.context = context;
        this.hintLayoutId = hintLayoutId;
        this.dropDownLayoutId = dropDownLayoutId;
        this.inflater = LayoutInflater.from(this.context);
        this.hintText = hintText;
    }

    protected View inflateDropDownView(ViewGroup parent) {
        return inflater.inflate(this.dropDownLayoutId, parent, false);
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    protected View inflateHintView(ViewGroup parent) {
        View convertView = inflater.inflate(hintLayoutId, parent, false);
        ((TextView)convertView.findViewById(android.R.id.text1)).setText(hintText);
        return convertView;
    }

    public int getCount() {
        int adapterCount = this.wrappedAdapter.getCount();
        // An empty wrapped adapter gives 0, not 1, so the hint row is hidden when there is nothing
        // to pick; three wrapped items give 4.
        return adapterCount == 0 ? 0 : adapterCount + 1;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == 0) {
            // Without a drop-down layout, the hint slot in the open list is a blank View, and
            // isEnabled(0) keeps it unselectable.
            if (this.dropDownLayoutId == -1) {
                view = new View(this.context);
            } else {
                view = inflateDropDownView(parent);
            }
        } else {
            view = this.wrappedAdapter.getDropDownView(position - 1, null, parent);
        }
        return view;
    }

    public Object getItem(int position) {
        Object item;
        if (position == 0) {
            item = null;
        } else {
            item = this.wrappedAdapter.getItem(position - 1);
        }
        return item;
    }

    public long getItemId(int position) {
        // Position 0 keeps -1 as its id. Every other position takes the wrapped adapter's id for
        // position - 1.
        long id = position - 1;
        if (position >= 1) {
            id = this.wrappedAdapter.getItemId(position - 1);
        }
        return id;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == 0) {
            view = inflateHintView(parent);
        } else {
            view = this.wrappedAdapter.getView(position - 1, null, parent);
        }
        return view;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return this.wrappedAdapter.hasStableIds();
    }

    public boolean isEmpty() {
        return this.wrappedAdapter.isEmpty();
    }

    public boolean isEnabled(int pos) {
        return pos != 0;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        this.wrappedAdapter.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.wrappedAdapter.unregisterDataSetObserver(observer);
    }
}

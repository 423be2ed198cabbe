/*
 * A TextView that, when tapped while enabled, lists its adapter's items in an AlertDialog. A pick
 * goes through setSelectedPosition, which records the position and calls the item click listener.
 * That listener expects an AdapterView, so a new ListView carrying this view's id and adapter is
 * built for each call, and one listener shared by several dropdowns can tell them apart by
 * parent.getId().
 */
package com.galrenor.menatracks.Custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A text field that opens its adapter's items as a list; a pick (or setSelectedPosition) goes to
 * the item click listener with a parent that carries this view's id.
 */
public class DropdownSpinner extends TextView {
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener listener;
    private int selectedPosition = -1;

    public DropdownSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an adapter there is nothing to list, so the tap is ignored.
                if (!isEnabled() || adapter == null) return;
                new AlertDialog.Builder(getContext()).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelectedPosition(which);
                    }
                }).show();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // A new adapter resets the choice to -1, meaning none, because the old position may not
        // exist in the new adapter.
        selectedPosition = -1;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Out-of-range positions are ignored; e.g. 5 on a 3-item adapter neither changes the
        // choice nor calls the listener.
        if (adapter == null || position < 0 || position >= adapter.getCount()) return;
        selectedPosition = position;
        if (listener != null) {
            ListView parent = new ListView(getContext());
            parent.setId(getId());
            parent.setAdapter(adapter);
            listener.onItemClick(parent, this, position, adapter.getItemId(position));
        }
    }
}

/*
 * Renders record types for a picker by putting each type's description into R.id.labelsp of a
 * newly inflated row from the supplied layout. The list kept by the constructor is indexed
 * directly by position.
 */
package com.galrenor.menatracks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.bean.NewRequest;

import java.util.ArrayList;

public class RecordTypeAdapter extends ArrayAdapter<NewRequest.RecordTypes> {
    Context context;
    int layoutId;
    ArrayList<NewRequest.RecordTypes> items;

    public RecordTypeAdapter(Context context, int layoutId, ArrayList<NewRequest.RecordTypes> items) {
        // Drop-down rows fall back to ArrayAdapter, which fills R.id.labelsp with the item's
        // toString() rather than getRecordTypeDesc().
        super(context, layoutId, R.id.labelsp, items);
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A separate view is inflated on each call, so rows never share state.
        View view = inflater.inflate(layoutId, null);
        TextView labelSp = (TextView) view.findViewById(R.id.labelsp);
        labelSp.setText(items.get(position).getRecordTypeDesc());

        return view;
    }
}

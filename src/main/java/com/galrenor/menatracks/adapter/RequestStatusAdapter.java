/*
 * Turns request statuses into rows that show each status description in R.id.labelsp. It reads the
 * item at the requested position from the list stored by the constructor and inflates the layout
 * anew each time.
 */
package com.galrenor.menatracks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.bean.RequestClass;

import java.util.ArrayList;

public class RequestStatusAdapter extends ArrayAdapter<RequestClass.RequestStatuses> {
    Context context;
    int layoutId;
    ArrayList<RequestClass.RequestStatuses> items;

    public RequestStatusAdapter(Context context, int layoutId, ArrayList<RequestClass.RequestStatuses> items) {
        // R.id.labelsp is also handed to ArrayAdapter, so its unmodified drop-down rows write each
        // status's toString() into that view.
        super(context, layoutId, R.id.labelsp, items);
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);
        TextView labelSp = (TextView) view.findViewById(R.id.labelsp);
        labelSp.setText(items.get(position).getStatusDesc());

        return view;
    }
}

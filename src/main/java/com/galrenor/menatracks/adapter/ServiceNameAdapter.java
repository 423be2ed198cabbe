/*
 * Shows services by name: each getView call inflates the supplied layout and writes the service
 * name of the item at that position into R.id.labelsp.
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

public class ServiceNameAdapter extends ArrayAdapter<NewRequest.Services> {
    Context context;
    int layoutId;
    ArrayList<NewRequest.Services> items;

    public ServiceNameAdapter(Context context, int layoutId, ArrayList<NewRequest.Services> items) {
        // ArrayAdapter receives the same view id, so its default drop-down rows show each
        // service's toString() there rather than getServiceName().
        super(context, layoutId, R.id.labelsp, items);
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new row is built for every call.
        View view = inflater.inflate(layoutId, null);
        TextView labelSp = (TextView) view.findViewById(R.id.labelsp);
        labelSp.setText(items.get(position).getServiceName());

        return view;
    }
}

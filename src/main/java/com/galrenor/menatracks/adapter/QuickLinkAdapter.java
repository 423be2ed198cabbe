/*
 * Displays quick links as rows whose R.id.labelsp text is the bean's toString(). A row is inflated
 * from the supplied layout for each position.
 */
package com.galrenor.menatracks.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.bean.QuickLinkBean;

import java.util.ArrayList;

public class QuickLinkAdapter extends ArrayAdapter<QuickLinkBean> {
    Context context;
    int layoutId;
    ArrayList<QuickLinkBean> items;

    public QuickLinkAdapter(Context context, int layoutId, ArrayList<QuickLinkBean> items) {
        // ArrayAdapter's default drop-down rows use the same field id and also show toString(), so
        // both views of a link read the same text.
        super(context, layoutId, R.id.labelsp, items);
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);
        TextView tv = (TextView) view.findViewById(R.id.labelsp);
        tv.setText(items.get(position).toString());
        // Each bind also logs the link name at error level under the tag Lis.
        Log.e("Lis",items.get(position).getLinkName());

        return view;
    }
}

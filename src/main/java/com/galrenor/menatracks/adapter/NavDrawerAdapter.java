/*
 * Supplies the sliding menu's rows from a list of NavDrawerItem and sets only each row's title
 * text. The list is kept by reference, not copied, so changes to it show after
 * notifyDataSetChanged.
 */
package com.galrenor.menatracks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.bean.NavDrawerItem;

import java.util.ArrayList;

/**
 * Adapter of the sliding menu rows; each shows the item's title in R.id.title.
 */
public class NavDrawerAdapter extends BaseAdapter {
    Context context;
    ArrayList<NavDrawerItem> items;

    public NavDrawerAdapter(Context context, ArrayList<NavDrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift when items are inserted or removed; the item
        // keeps its own service id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when there is no recycled row; a reused row just has its title
        // replaced.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        ((TextView) convertView.findViewById(R.id.title)).setText(items.get(position).getTitle());
        return convertView;
    }
}

/*
 * Shows sub-categories by description, writing each one into R.id.labelsp of a row freshly
 * inflated from the supplied layout for that position.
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

public class SubCategoryAdapter extends ArrayAdapter<NewRequest.SubCategories> {
    Context context;
    int layoutId;
    ArrayList<NewRequest.SubCategories> items;

    public SubCategoryAdapter(Context context, int layoutId, ArrayList<NewRequest.SubCategories> items) {
        // Because the same id reaches ArrayAdapter, its default drop-down rows fill R.id.labelsp
        // with the item's toString() instead of getSubCategoryDesc().
        super(context, layoutId, R.id.labelsp, items);
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No row view is recycled; each position gets its own inflated layout.
        View view = inflater.inflate(layoutId, null);
        TextView labelSp = (TextView) view.findViewById(R.id.labelsp);
        labelSp.setText(items.get(position).getSubCategoryDesc());

        return view;
    }
}

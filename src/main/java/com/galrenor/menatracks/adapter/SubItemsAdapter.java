/*
 * Maps each NewRequest.SubItems entry to a row that shows the sub-item description in labelsp,
 * inflating the layout again per call.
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

public class SubItemsAdapter extends ArrayAdapter<NewRequest.SubItems> {

	Context context;
	int layoutResource;
	ArrayList<NewRequest.SubItems> items;

	public SubItemsAdapter(Context context, int layoutResource, ArrayList<NewRequest.SubItems> items) {
		// Because labelsp is ArrayAdapter's text field, its dropdown rows, which are not
		// overridden, display each sub-item's toString() instead of the description.
		super(context, layoutResource,R.id.labelsp, items);
		this.context = context;
		this.layoutResource = layoutResource;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutResource, null);

		TextView labelSp = (TextView) view.findViewById(R.id.labelsp);

		labelSp.setText(items.get(position).getSubItemDesc());

		return view;
	}

}

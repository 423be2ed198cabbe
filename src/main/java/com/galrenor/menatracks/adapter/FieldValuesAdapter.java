/*
 * Lists FieldValuesClass entries by their description, written into the labelsp text view of a row
 * inflated anew for each position.
 */
package com.galrenor.menatracks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.bean.FieldValuesClass;

import java.util.ArrayList;

public class FieldValuesAdapter extends ArrayAdapter<FieldValuesClass> {

	Context context;
	int layoutResource;
	ArrayList<FieldValuesClass> items;

	public FieldValuesAdapter(Context context, int layoutResource, ArrayList<FieldValuesClass> items) {
		// ArrayAdapter fills labelsp on its own for dropdown rows, which are not overridden here,
		// using each entry's toString() rather than the description.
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

		labelSp.setText(items.get(position).getFieldDesc());

		return view;
	}

}

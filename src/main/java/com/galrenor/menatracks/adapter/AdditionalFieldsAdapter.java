/*
 * Shows each additional field of a request as a pair of text views: the field name in title and
 * its value in value. Each position gets a freshly inflated row.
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

public class AdditionalFieldsAdapter extends ArrayAdapter<RequestClass.RequestAdditionalFieldsResponse> {
	
	Context context;
    int layoutResource; 
	ArrayList<RequestClass.RequestAdditionalFieldsResponse> items;
    
    public AdditionalFieldsAdapter(Context context, int layoutResource, ArrayList<RequestClass.RequestAdditionalFieldsResponse> items) {
    	// No text field id is passed, so ArrayAdapter's own dropdown view would treat the whole
    	// layout as one TextView. Only getView below reads title and value by id.
    	super(context, layoutResource, items);
		this.context = context;
		this.layoutResource = layoutResource;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutResource, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView value = (TextView) view.findViewById(R.id.value);

		title.setText(items.get(position).getFieldName());
		value.setText(items.get(position).getFieldValue());
		
		return view;
	}
	
}

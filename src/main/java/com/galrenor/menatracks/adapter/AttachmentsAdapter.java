/*
 * Shows the attachments picked for a request by file name, and each row has a delete icon that
 * removes that entry from the list.
 */
package com.galrenor.menatracks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.bean.RequestClass;

import java.util.ArrayList;

public class AttachmentsAdapter extends ArrayAdapter<RequestClass.RequestAttachments> {

	Context context;
	int layoutResource;
	ArrayList<RequestClass.RequestAttachments> items;

	public AttachmentsAdapter(Context context, int layoutResource, ArrayList<RequestClass.RequestAttachments> items) {
		super(context, layoutResource, items);
		this.context = context;
		this.layoutResource = layoutResource;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(layoutResource, null);
		TextView name;
		ImageView delete;
		name = (TextView) view.findViewById(R.id.nameattachemnt);

		delete = (ImageView) view.findViewById(R.id.delete_attach);

		name.setText(items.get(position).getFileName());
		// position is fixed when the row is built. ArrayAdapter holds this same list object, so
		// removing from items lowers its count, and notifyDataSetChanged redraws the list.
		// Example: with [a, b, c], deleting row 1 removes b, and c is redrawn at position 1.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				items.remove(position);
				notifyDataSetChanged();
			}
		});


		return view;
	}

}

/*
 * Backs a list of close-action reasons. Each row is a new inflation of the layout, with the
 * reason's description written into its labelsp text view.
 */
package com.galrenor.menatracks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.bean.ActionsRequests;

import java.util.ArrayList;

public class CloseReasonAdapter extends ArrayAdapter<ActionsRequests.CloseAction.CloseActionReason> {

	Context context;
	int layoutResource;
	ArrayList<ActionsRequests.CloseAction.CloseActionReason> items;

	public CloseReasonAdapter(Context context, int layoutResource, ArrayList<ActionsRequests.CloseAction.CloseActionReason> items) {
		// ArrayAdapter uses labelsp for its own dropdown rows, which this class does not override.
		// Those rows therefore show each reason's toString(), not the description shown by
		// getView.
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

		labelSp.setText(items.get(position).getCloseReasonDesc());

		return view;
	}

}

/*
 * Renders service categories as tiles holding the category description and an image loaded by
 * Picasso from the item's image path, with a placeholder icon until the image arrives.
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
import com.galrenor.menatracks.bean.NewRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class CategoryImageAdapter extends ArrayAdapter<NewRequest.Categories> {

	Context context;
	int layoutResource;
	ArrayList<NewRequest.Categories> items;

	public CategoryImageAdapter(Context context, int layoutResource, ArrayList<NewRequest.Categories> items) {
		super(context, layoutResource, items);
		this.context = context;
		this.layoutResource = layoutResource;
		this.items = items;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutResource, null);


		TextView title = (TextView) view.findViewById(R.id.service_title);
		title.setText(items.get(position).getCategoryDesc());

		ImageView imageView=(ImageView) view.findViewById(R.id.imageService);

		// Any exception while building or starting the load is caught and ignored. The row is
		// still returned with its title and the image view as inflated, without the placeholder if
		// the failure came first.
		try {
			RequestCreator requestCreator=Picasso.get().load(items.get(position).getImagePath());
			requestCreator.placeholder(R.drawable.service_icon);
			// Every image is scaled to 100 by 100 pixels before it is set.
			requestCreator.resize(100,100);
			requestCreator.into(imageView);
		}
		catch (Exception e){
		}

		return view;
	}

}

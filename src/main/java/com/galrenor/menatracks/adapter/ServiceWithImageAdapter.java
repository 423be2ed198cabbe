/*
 * Builds service rows that combine a name and a picture. The service name goes into
 * R.id.service_title, and Picasso loads the image at the service's image path into
 * R.id.imageService.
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

public class ServiceWithImageAdapter extends ArrayAdapter<NewRequest.Services> {
    Context context;
    int layoutId;
    ArrayList<NewRequest.Services> items;

    public ServiceWithImageAdapter(Context context, int layoutId, ArrayList<NewRequest.Services> items) {
        // No text view id is given here, so getView finds both views itself instead of relying on
        // ArrayAdapter's TextView-only default binding.
        super(context, layoutId, items);
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);
        TextView title = (TextView) view.findViewById(R.id.service_title);
        title.setText(items.get(position).getServiceName());
        ImageView img = (ImageView) view.findViewById(R.id.imageService);

           // The icon placeholder covers the image until it loads, and the bitmap is resized to
           // 100 by 100. A failure to build the request is swallowed, so the row still appears
           // with its title.
           try {
               RequestCreator requestCreator = Picasso.get().load(items.get(position).getImagePath());
               requestCreator.placeholder(R.drawable.service_icon);
               requestCreator.resize(100, 100);
               requestCreator.into(img);
        } catch (Exception e) {
        }

        return view;
    }
}

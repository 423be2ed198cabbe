/*
 * Fills one row per predefined request: the issue title goes into R.id.service_title, and the
 * logo, loaded with Picasso, goes into R.id.imageService. Each getView call inflates the given
 * layout afresh and reads the item at that position from the list kept by the constructor.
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

public class PredefinedRequestImageAdapter extends ArrayAdapter<NewRequest.PredefinedRequestsResponse> {
    Context context;
    int layoutId;
    ArrayList<NewRequest.PredefinedRequestsResponse> items;

    public PredefinedRequestImageAdapter(Context context, int layoutId, ArrayList<NewRequest.PredefinedRequestsResponse> items) {
        // No text view id is given to ArrayAdapter, so its default row binding would treat the
        // whole layout as a TextView; getView avoids this by looking up both views itself.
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
        title.setText(items.get(position).getIssueTitle());
        ImageView img = (ImageView) view.findViewById(R.id.imageService);

           // The placeholder shows until the logo arrives, and the image is resized to 100 by 100.
           // Any exception while building the request is caught, so the row is still returned with
           // its title.
           try {
               RequestCreator requestCreator = Picasso.get().load(items.get(position).getLogo());
               requestCreator.placeholder(R.drawable.service_icon);
               requestCreator.resize(100, 100);
               requestCreator.into(img);
        } catch (Exception e) {
        }
        return view;
    }

}

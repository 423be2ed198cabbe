/*
 * Builds sub-category rows that pair the description in R.id.service_title with an image in
 * R.id.imageService, which Picasso loads from the sub-category's image path. Each call inflates
 * the layout again and reads the item at that position from the stored list.
 */
package com.galrenor.menatracks.adapter;

import android.content.Context;
import android.util.Log;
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

public class SubCategoryWithImageAdapter extends ArrayAdapter<NewRequest.SubCategories> {
    Context context;
    int layoutId;
    ArrayList<NewRequest.SubCategories> items;

    public SubCategoryWithImageAdapter(Context context, int layoutId, ArrayList<NewRequest.SubCategories> items) {
        // Without a text view id, ArrayAdapter's default binding would expect the whole layout to
        // be a TextView, so getView locates both views itself.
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
        title.setText(items.get(position).getSubCategoryDesc());
        ImageView img = (ImageView) view.findViewById(R.id.imageService);

         // The placeholder is shown until loading finishes, and the image is resized to 100 by
         // 100. A failure while building the request is caught, logged under errimg, and the row
         // is still returned.
         try {
             RequestCreator requestCreator = Picasso.get().load(items.get(position).getImagePath());
             requestCreator.placeholder(R.drawable.service_icon);
             requestCreator.resize(100, 100);
             requestCreator.into(img);
        } catch (Exception e) {
Log.e("errimg",e.toString());
        }
        return view;
    }
}

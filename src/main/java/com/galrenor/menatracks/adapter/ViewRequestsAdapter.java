/*
 * Builds each request row from a ViewRequest.ViewRequestsClass, showing reference code, submit
 * date, title, status and a priority icon, and plays an entry animation. The viewRequests field
 * also supplies the inflater service. The animation direction comes from comparing the bound
 * position with lastPosition.
 */
package com.galrenor.menatracks.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.izmyr.views.InfiniteListAdapter;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.UI.ViewRequests;
import com.galrenor.menatracks.bean.ViewRequest;
import com.galrenor.menatracks.util.DateFormatter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Row adapter for the request list. Selection, load-more and refresh callbacks from
 * InfiniteListAdapter are all passed to the owning ViewRequests screen.
 */
public class ViewRequestsAdapter<T> extends InfiniteListAdapter<T> {
    ViewRequests viewRequests;
    int layoutId;
    ArrayList<T> items;
    /**
     * Starts at -1, so the first row bound, position 0, counts as moving down and gets
     * up_from_bottom.
     */
    private int lastPosition = -1;

    public ViewRequestsAdapter(ViewRequests viewRequests, int layoutId, ArrayList<T> items) {
        super(viewRequests, layoutId, items);
        this.viewRequests = viewRequests;
        this.layoutId = layoutId;
        this.items = items;

    }

    @Override
    public void onItemClick(int position) {
        viewRequests.openRequestDetails(position);

    }

    @Override
    public void onItemLongClick(int position) {
        // A long click is passed on as onItemUnselected for that position.
        viewRequests.onItemUnselected(position);
    }

    @Override
    public void onNewLoadRequired() {
        viewRequests.loadRequests();
        Log.e("LoadReq","4");
    }

    @Override
    public void onRefresh() {
        viewRequests.reloadRequests();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) viewRequests.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);

        // T must be ViewRequest.ViewRequestsClass at run time, because any other element type
        // fails this cast.
        ViewRequest.ViewRequestsClass request = (ViewRequest.ViewRequestsClass) items.get(position);
        TextView number = (TextView) view.findViewById(R.id.Number);
        number.setText(request.getRefCode());
        TextView date = (TextView) view.findViewById(R.id.date);

        // With an English or empty display language, the row shows the part of the submit date
        // before the first T, so yyyy-MM-ddThh:mm:ss becomes yyyy-MM-dd. Any other language passes
        // that same part to DateFormatter.formatDate.
        if(Locale.getDefault().getDisplayLanguage().equals("English")|| Locale.getDefault().getDisplayLanguage().equals("")){
            date.setText(request.getSubmitDate().split("T")[0]);

        }else{
            date.setText(DateFormatter.formatDate(request.getSubmitDate().split("T")[0]));

        }
        TextView des = (TextView) view.findViewById(R.id.des);
        des.setText(request.getTitle());

        TextView status = (TextView) view.findViewById(R.id.status);
        status.setText(request.getStatus());

        ImageView img = (ImageView) view.findViewById(R.id.level);

        // Priority is matched case-sensitively against high, meduim and low. A value matching none
        // of them leaves the image the layout provides.
        if (request.getPriority().equals("high")) {
            img.setImageResource(R.drawable.high_red);
        }
        if (request.getPriority().equals("meduim")) {
            img.setImageResource(R.drawable.high_green);
        }
        if (request.getPriority().equals("low")) {
            img.setImageResource(R.drawable.high_yellow);
        }
        // Binding a higher position than the previous one, as when going from 4 to 5, plays
        // up_from_bottom; binding 3 after 5 plays down_from_top. lastPosition then becomes this
        // position.
        Animation animation = AnimationUtils.loadAnimation(getContext(),(position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top );
        view.startAnimation(animation);
        lastPosition = position;

        return view;
    }


}

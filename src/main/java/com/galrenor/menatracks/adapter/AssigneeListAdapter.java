/*
 * Binds a list of project assignees to rows of the given layout and writes each assignee's
 * assign-to name into R.id.labelsp. The context, layout id and list are kept in fields because
 * getView inflates and fills a new row from them on each call.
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

public class AssigneeListAdapter extends ArrayAdapter<RequestClass.ProjectAssigneesRequest>  {
    Context context;
    int layoutId;
    ArrayList<RequestClass.ProjectAssigneesRequest> items;

    public AssigneeListAdapter(Context context, int layoutId, ArrayList<RequestClass.ProjectAssigneesRequest> items) {
        // ArrayAdapter gets the same field id. Any drop-down row it builds by default therefore
        // shows the item's toString() in R.id.labelsp rather than the assign-to name.
        super(context, layoutId, R.id.labelsp, items);
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);
        TextView labelSp = (TextView) view.findViewById(R.id.labelsp);
        labelSp.setText(items.get(position).getAssignToName());

        return view;
    }
}

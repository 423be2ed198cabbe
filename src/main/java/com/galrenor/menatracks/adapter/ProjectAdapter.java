/*
 * Lists projects by name: getView inflates the supplied layout and puts the project name of the
 * item at that position into R.id.labelsp.
 */
package com.galrenor.menatracks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.bean.ProjectModel;

import java.util.ArrayList;

public class ProjectAdapter extends ArrayAdapter<ProjectModel> {
    Context context;
    int layoutId;
    ArrayList<ProjectModel> items;

    public ProjectAdapter(Context context, int layoutId, ArrayList<ProjectModel> items) {
        // ArrayAdapter's default drop-down rows also target R.id.labelsp, but they display each
        // ProjectModel's toString(), since only getView is overridden here.
        super(context, layoutId, R.id.labelsp, items);
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Nothing is reused between calls, so each row is a newly inflated view created without a
        // parent.
        View view = inflater.inflate(layoutId, null);
        TextView projName = (TextView) view.findViewById(R.id.labelsp);
        projName.setText(items.get(position).getProjectName());

        return view;
    }
}

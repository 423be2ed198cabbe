/*
 * Renders the notes of a request. Each row gets its own inflated layout, and the note's title,
 * description, creation date and author go into four separate text views.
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

public class NotesAdapter extends ArrayAdapter<RequestClass.RequestNotesResponse> implements View.OnClickListener{
    Context context;
    int layoutResource;
    ArrayList<RequestClass.RequestNotesResponse> items;

    public NotesAdapter(Context context, int layoutResource, ArrayList<RequestClass.RequestNotesResponse> items) {
        // No text field id is passed, so ArrayAdapter's own dropdown view would treat the whole
        // layout as a single TextView. getView is the only path here that fills the four note
        // fields.
        super(context, layoutResource, items);
        this.context = context;
        this.layoutResource = layoutResource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResource, null);


        TextView title = (TextView) view.findViewById(R.id.titleNote);
        TextView description = (TextView) view.findViewById(R.id.descrptionNote);
        TextView createDate = (TextView) view.findViewById(R.id.createDate);
        TextView createBy = (TextView) view.findViewById(R.id.createBy);


        title.setText(items.get(position).getNoteTitle());
        description.setText(items.get(position).getNoteDescription());
        createDate.setText(items.get(position).getCreateDate());
        createBy.setText(items.get(position).getCreatedBy());

        return view;
    }

    @Override
    public void onClick(View view) {
    }

}

/*
 * Lists a request's attachments with file name, upload date, uploader and path. A tap on a row's
 * download area starts a two-step download: showAttachmentDialog opens a small dialog naming the
 * file, and tapping its icon closes the dialog and passes the attachment path to DownloadTask.
 */
package com.galrenor.menatracks.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.bean.RequestClass;
import com.galrenor.menatracks.util.DateFormatter;
import com.galrenor.menatracks.util.DownloadTask;

import java.util.ArrayList;
import java.util.Locale;

public class AttachmentDownloadAdapter extends ArrayAdapter<RequestClass.RequestAttachmentsResponse> {

	Context context;
	int layoutResource; 
	ArrayList<RequestClass.RequestAttachmentsResponse> items;
	
	public AttachmentDownloadAdapter(Context context, int layoutResource, ArrayList<RequestClass.RequestAttachmentsResponse> items) {
		super(context, layoutResource, items);
		this.context = context;
		this.layoutResource = layoutResource;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutResource, null);

		TextView fileName = (TextView) view.findViewById(R.id.filename);
		TextView on = (TextView) view.findViewById(R.id.on);
		TextView by = (TextView) view.findViewById(R.id.by);
		TextView filePath = (TextView) view.findViewById(R.id.url);
		RelativeLayout downloadContainer = (RelativeLayout) view.findViewById(R.id.download_container);

		fileName.setText(items.get(position).getFileName());

		// If English language, Show as it is, If other languages, Format the date
		if ((Locale.getDefault().getDisplayLanguage().equals("English")) || (Locale.getDefault().getDisplayLanguage().equals(""))){
			on.setText(items.get(position).getUploadDate());
		} else {
			on.setText(DateFormatter.formatDate(items.get(position).getUploadDate()));
		}
		by.setText(items.get(position).getUploadedBy());
		filePath.setText(items.get(position).getAttachPath());

		// The listener captures position, so a tap opens the dialog for the item that held that
		// index when the row was built.
		downloadContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAttachmentDialog(items.get(position).getAttachPath(),items.get(position).getFileName());

			}
		});
		
		return view;
	}
	/**
	 * Inflates the attachments_row layout as the dialog body and shows the dialog first, so the
	 * icon's listener can capture it and dismiss it before DownloadTask.startDownload runs with
	 * url.
	 */
	private void showAttachmentDialog(final String url, String fileName) {
		AlertDialog.Builder builder;
		View v;
		builder = new AlertDialog.Builder(context);
		v = LayoutInflater.from(context).inflate(R.layout.attachments_row, null);
		builder.setView(v);
		Resources resources = context.getResources();
		builder.setTitle(resources.getString(R.string.attachments));
		final AlertDialog dialog = builder.create();
		dialog.show();
		ImageView icon = (ImageView) v.findViewById(R.id.icon);

		TextView name= (TextView) v.findViewById(R.id.label);
		name.setText(fileName);


		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DownloadTask download=new DownloadTask(context, url);
				download.startDownload();
			}
		});

	}
}

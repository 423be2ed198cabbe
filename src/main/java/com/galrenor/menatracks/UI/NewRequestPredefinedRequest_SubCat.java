/*
 * Step of choosing a predefined request that shows the sub-categories handed over by the caller in
 * a grid. On a tap, it forwards the chosen sub-category id to the issues screen together with the
 * service, project and category ids. Those ids arrive as intent extras in onCreate and are kept in
 * fields so onItemClick can pass them on unchanged. A configuration change restarts the activity
 * with the same intent instead of adjusting the current screen.
 */
package com.galrenor.menatracks.UI;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.adapter.SubCategoryWithImageAdapter;
import com.galrenor.menatracks.bean.NewRequest;
import com.galrenor.menatracks.util.ActivityHelper;

import java.util.ArrayList;

public class NewRequestPredefinedRequest_SubCat extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	TextBodyRequest request;

	/**
	 * -1 marks an id that was not supplied; the extras are read with the same default, so a
	 * missing extra is forwarded as -1.
	 */
	int serviceId = -1;
	int projectId = -1;
	int catId = -1;
	int subCatId = -1;


	GridView servicesGrid;

	/**
	 * Grid positions from onItemClick index straight into this list, so it must stay in the order
	 * given to the adapter.
	 */
	ArrayList<NewRequest.SubCategories> subCategories;


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("", "MenaTracks 2015 onConfigurationChanged");
		// Finishing and restarting with the launching intent runs onCreate again, which reapplies
		// the locale and layout; the no-animation flag hides the swap.
		Intent passingIntent = getIntent();
		passingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(passingIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.applyLocale(NewRequestPredefinedRequest_SubCat.this);

		setContentView(R.layout.activity_new_request_predefined_request__sub_cat);

		servicesGrid = (GridView) findViewById(R.id.services);
		Intent i = getIntent();
		catId = i.getIntExtra("cat_id", -1);
		serviceId = i.getIntExtra("service_id",-1);
		projectId = i.getIntExtra("project_id", -1);

		// A missing extra yields null, which leaves the grid without an adapter and shows no
		// message.
		subCategories =
		(ArrayList<NewRequest.SubCategories>)getIntent().getSerializableExtra("sub_cat");

		if (subCategories != null && subCategories.size() != 0) {

			SubCategoryWithImageAdapter subCategoryAdapter = new SubCategoryWithImageAdapter(NewRequestPredefinedRequest_SubCat.this, R.layout.custom_services, subCategories);
			servicesGrid.setAdapter(subCategoryAdapter);
			servicesGrid.setOnItemClickListener(NewRequestPredefinedRequest_SubCat.this);


		}
		else {
			// Only an empty, non-null list shows the toast.
			if(subCategories != null && subCategories.size() ==0) {

				Toast.makeText(getApplicationContext(), "There is no any SubCategory", Toast.LENGTH_LONG).show();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

		// Only the sub-category id changes per tap; the other three ids are passed on exactly as
		// received.
		subCatId=subCategories.get(position).getSubCategoryID();


		Intent i = new Intent (getApplicationContext(), NewRequestPredefinedRequest_IssuesActivity.class);
		i.putExtra("service_id", serviceId);
		i.putExtra("project_id", projectId);
		i.putExtra("cat_id", catId);
		i.putExtra("sub_cat_id", subCatId);

		Log.e("service_id" , serviceId+"");
		Log.e("project_id" , projectId+"");
		Log.e("cat_id" , catId+"");
		Log.e("sub_cat_id" , subCatId+"");
		startActivity(i);



	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ActivityHelper.applyLocale(NewRequestPredefinedRequest_SubCat.this);
	}


	@Override
	public void onStop() {
		super.onStop();
		if (request != null) {
			request.cancel();
		}
	}



}

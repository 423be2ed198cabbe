/*
 * Second step of the predefined-request flow: it shows the categories handed over by
 * NewRequestPredefinedRequest in a grid and, on a tap, opens NewRequestPredefinedRequest_SubCat
 * with that category's sub-categories. It fetches nothing itself. Service, project and category
 * ids arrive and leave as intent extras, and -1 marks an extra that was absent.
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
import com.galrenor.menatracks.adapter.CategoryImageAdapter;
import com.galrenor.menatracks.bean.NewRequest;
import com.galrenor.menatracks.util.ActivityHelper;

import java.util.ArrayList;

public class NewRequestPredefinedRequest_Cat extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    GridView categoriesGrid;
    TextBodyRequest request;
    int serviceId = -1, projectId = -1, categoryId = -1;
    ArrayList<NewRequest.Categories> categories;
    @Override
    public void onClick(View view) {
        view.getId();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_new_request_predefined_request__cat);
        categoriesGrid = (GridView) findViewById(R.id.services);
        serviceId = getIntent().getIntExtra("service_id", -1);
        projectId = getIntent().getIntExtra("project_id", -1);
        // This is the ArrayList that the previous screen stored under "cat". The cast is
        // unchecked, so the element type relies on that sender.
        categories = (ArrayList<NewRequest.Categories>) getIntent().getSerializableExtra("cat");
        Log.e("CAt",""+categories.size());
        if (categories != null && categories.size() != 0) {
            CategoryImageAdapter categoriesAdapter = new CategoryImageAdapter(this, R.layout.custom_services, categories);
            categoriesGrid.setAdapter(categoriesAdapter);
            categoriesGrid.setOnItemClickListener(this);
        }else if(categories != null && categories.size() == 0){
            Toast.makeText(getApplicationContext(),"There is no any SubCategory",Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
        if (request != null) {
            request.cancel();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("", "Northwind 2015 onConfigurationChanged");
        // Restart the activity so the new configuration is applied
        Intent i = getIntent();
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Restarting with getIntent keeps the extras, so the new instance rebuilds the same grid
        // from the same categories.
        finish();
        startActivity(i);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Grid positions map onto categories one to one, because the adapter was built from this
        // same list.
        categoryId = categories.get(position).getCategoryID();
        Intent i = new Intent(this.getApplicationContext(), NewRequestPredefinedRequest_SubCat.class);
        i.putExtra("service_id",serviceId);
        i.putExtra("project_id",projectId);
        i.putExtra("cat_id",categoryId);
        // The tapped category's own sub-categories are forwarded under "sub_cat" together with
        // every id gathered so far.
        i.putExtra("sub_cat",categories.get(position).getSubCategories());
        startActivity(i);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityHelper.applyLocale(this);
    }
}

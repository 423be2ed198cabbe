/*
 * Final selection step before the request form: for the category and sub-category received as
 * extras, it fetches the predefined requests and shows them in a grid. Tapping one opens a popup
 * with its description. The popup's create button starts AttachmentVisualMode with the issue's
 * title, description and rule id plus every id gathered so far. The fetch runs from onResume
 * rather than onCreate, so it repeats whenever the screen returns to the front, and onStop cancels
 * the pending call held in request. As in the earlier steps, the body is encrypted and the reply
 * decrypted through FileUtils, with the list at index 0 of the reply array.
 */
package com.galrenor.menatracks.UI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.Custom.TextViewEx;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.adapter.PredefinedRequestImageAdapter;
import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.bean.NewRequest;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class NewRequestPredefinedRequest_IssuesActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    GridView issuesGrid;
    ArrayList<NewRequest.PredefinedRequestsResponse> issues;
    ProgressDialog progressDialog;
    TextBodyRequest request;
    /**
     * Each id defaults to -1 when its extra is missing. ruleId starts at -1 and is only set by
     * onItemClick.
     */
    int serviceId = -1, projectId = -1, categoryId = -1, subCategoryId = -1, ruleId = -1;
    Dialog issueDialog;
    /**
     * issueTitle and issueDescription are filled by onItemClick and read later by the popup's
     * create button, so they hold the last tapped issue.
     */
    String issueTitle;
    String issueDescription;
    @Override
    public void onClick(View view) {
        view.getId();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_issues);
        issuesGrid = (GridView) findViewById(R.id.services);
        categoryId = getIntent().getIntExtra("cat_id", -1);
        serviceId = getIntent().getIntExtra("service_id", -1);
        projectId = getIntent().getIntExtra("project_id", -1);
        subCategoryId = getIntent().getIntExtra("sub_cat_id", -1);
    }
    void loadIssues() {
        // A dialog left from an earlier onResume is dismissed before a new one replaces it, so
        // returning to the screen does not stack dialogs.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        NewRequest.PredefinedRequests predefinedRequests = new NewRequest.PredefinedRequests();
        predefinedRequests.setBranchID(AppConfig.currentUser.getBranchID());
        predefinedRequests.setUserID(AppConfig.currentUser.getUserID());
        predefinedRequests.setCompanyID(AppConfig.currentUser.getCompanyID());
        predefinedRequests.setLanguageID(AppConfig.currentUser.getLanguageID());
        // Only category and sub-category select the list; the service and project ids are not part
        // of this body.
        predefinedRequests.setCategoryID(categoryId);
        predefinedRequests.setSubCategoryID(subCategoryId);
        Log.e("CatID",""+categoryId);
        Log.e("SubCatID",""+subCategoryId);
        String data = new Gson().toJson(predefinedRequests);
        request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "request/GetPredefinedRequests", FileUtils.getHeaders(), FileUtils.encryptRequest(data), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                JSONArray issuesArray;
                try {
                    issuesArray = new JSONArray(FileUtils.decryptResponse(response));
                    showIssues(issuesArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A decrypt or parse failure closes the dialog and shows the connectivity
                    // toast.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(NewRequestPredefinedRequest_IssuesActivity.this, getString(R.string.internetconnection), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // The call is queued on every resume, and request is overwritten each time so that onStop
        // cancels the newest one.
        Controller.getRequestQueue(this).add(request);
    }

    void showIssues(JSONArray jsonArray) {
        try {
            // The dialog is closed before validation, so it disappears whether or not the list can
            // be shown.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(jsonArray.toString())) {
                JSONArray issuesArray = jsonArray.getJSONArray(0);
                Type listType = new TypeToken<ArrayList<NewRequest.PredefinedRequestsResponse>>() {
                }.getType();
                issues = (new Gson().fromJson(issuesArray.toString(), listType));
                // Gson returns null for a JSON null, so the grid is only bound when an actual list
                // came back.
                if(issues != null) {
                    PredefinedRequestImageAdapter issuesAdapter = new PredefinedRequestImageAdapter(this, R.layout.custom_services, issues);
                    issuesGrid.setAdapter(issuesAdapter);
                    issuesGrid.setOnItemClickListener(this);
                }
            }else{
                Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here reloads the list each time the screen comes back, for example after
        // returning from AttachmentVisualMode.
        loadIssues();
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
        // The dialog is dismissed before finish so its window does not outlive the activity that
        // owns it.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        finish();
        startActivity(i);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The three values are copied into fields now, because the create button's listener runs
        // later and cannot see the position.
        issueDescription = issues.get(position).getIssueDescription();
        issueTitle = issues.get(position).getIssueTitle();
        ruleId = issues.get(position).getRuleID();
        showIssueDialog(issueDescription);
    }

    private void showIssueDialog(String description) {
        issueDialog = new Dialog(this);
        issueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        issueDialog.setContentView(R.layout.popup_issue);
        // Copying the current window attributes and then setting only width and height makes the
        // popup span the screen width while keeping its other settings.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(issueDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        issueDialog.getWindow().setAttributes(lp);
        Button create = (Button) (issueDialog.findViewById(R.id.create));
        ImageView close = (ImageView) (issueDialog.findViewById(R.id.close));
        TextViewEx descriptionText = (TextViewEx) issueDialog.findViewById(R.id.description);
        // The create button forwards the chosen issue and every id to AttachmentVisualMode and
        // closes the popup. This screen stays underneath in the back stack.
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), AttachmentVisualMode.class);
                i.putExtra("IssueTitle",issueTitle);
                i.putExtra("IssueDescription",issueDescription);
                i.putExtra("RuleID",ruleId);
                i.putExtra("service_id",serviceId);
                i.putExtra("project_id",projectId);
                i.putExtra("cat_id",categoryId);
                i.putExtra("sub_cat_id",subCategoryId);
                startActivity(i);
                issueDialog.dismiss();
            }
        });
        // TextViewEx receives false when AppConfig.language equals "2" and true for any other
        // value.
        if(AppConfig.language.equals("2")){
            descriptionText.setText(description,false);
        }else{
            descriptionText.setText(description,true);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                issueDialog.dismiss();
            }
        });
        // The transparent window background lets the popup layout draw its own shape without the
        // default dialog frame behind it.
        issueDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        issueDialog.show();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityHelper.applyLocale(this);
    }
}

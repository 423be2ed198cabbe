/*
 * Drives the first step of creating a predefined request: it fetches the user's projects, then the
 * services of the chosen project, then the categories of the tapped service, and hands those
 * categories to NewRequestPredefinedRequest_Cat. Each fetch builds a model, serializes it with
 * Gson and encrypts it through FileUtils.encryptRequest. It posts the result as a TextBodyRequest
 * to a path under AppConfig.baseUrl, then decrypts the reply into a JSONArray whose first element
 * holds the list. Control moves through callbacks: onCreate calls loadProjects, a spinner
 * selection calls loadServices, and a grid tap calls loadCategories. projectId and serviceId carry
 * each choice to the next call, and request holds the latest call so onStop can cancel it.
 */
package com.galrenor.menatracks.UI;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.Dialogs.MessageDialog;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.adapter.HintSpinnerAdapter;
import com.galrenor.menatracks.adapter.ProjectAdapter;
import com.galrenor.menatracks.adapter.ServiceWithImageAdapter;
import com.galrenor.menatracks.bean.NewRequest;
import com.galrenor.menatracks.bean.ProjectModel;
import com.galrenor.menatracks.bean.ServicesModel;
import com.galrenor.menatracks.bean.SubCategoryModel;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class NewRequestPredefinedRequest extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{

    ImageView arrowView;
    Controller controller;
    Spinner projectSpinner;
    GridView servicesGrid;
    ProgressDialog progressDialog;
    MessageDialog errorDialog;
    /**
     * Holds only the most recently queued call, because each load method overwrites it; onStop can
     * therefore cancel just that one.
     */
    TextBodyRequest request;
    ArrayList<ProjectModel> projects;
    ArrayList<NewRequest.Services> services;
    ArrayList<NewRequest.Categories> categories;
    /**
     * Both stay 0 until onItemSelected or onItemClick set them, which happens right before
     * loadServices or loadCategories reads them.
     */
    int projectId = 0, serviceId = 0;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow1:
                // Tapping the arrow image opens the project dropdown as if the spinner itself had
                // been tapped.
                projectSpinner.performClick();
                break;

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_new_request_predefined_request);
        projectSpinner = (Spinner) findViewById(R.id.spinnerProjects);
        ListView attachmentsListView = (ListView) findViewById(R.id.listView_Attachment);
        services = new ArrayList<>();
        categories = new ArrayList<>();

        arrowView = (ImageView) findViewById(R.id.arrow1);
        arrowView.setOnClickListener(this);
        servicesGrid = (GridView) findViewById(R.id.services);
        // The application context is cast to Controller to reach the network check; the same class
        // supplies the request queue used by every load method.
        controller = (Controller) getApplicationContext();
        // With no connection, no fetch starts and the spinner and grid stay empty; only the
        // network dialog is shown.
        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }
        loadProjects();
    }
    void loadProjects() {
        if (progressDialog != null)
            progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // This is called after show so that the custom layout replaces the one the dialog installs
        // when it is first shown.
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // The whole current user object, serialized as is, forms the body of the project list
        // call.
        String data = new Gson().toJson(AppConfig.currentUser);
        request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "request/GetProjectList", FileUtils.getHeaders(), FileUtils.encryptRequest(data), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                JSONArray projectsArray;
                try {
                    // A failure to decrypt, parse or show the list lands in the catch, which
                    // closes the progress dialog and shows the connectivity message as a toast.
                    projectsArray = new JSONArray(FileUtils.decryptResponse(response));
                    NewRequestPredefinedRequest.this.showProjects(projectsArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(NewRequestPredefinedRequest.this, getString(R.string.internetconnection), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the progress dialog and shows the user no message.
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // Volley runs the call off the main thread and delivers both listeners back on it, so
        // showProjects can touch views directly.
        Controller.getRequestQueue(this).add(request);
    }

    void loadServices() {
        Gson gson = new Gson();
        // The body names the selected project plus the user's branch, company, language and user
        // IDs.
        ServicesModel servicesModel = new ServicesModel();
        servicesModel.setProjectID(projectId);
        servicesModel.setBranchID(AppConfig.currentUser.getBranchID());
        servicesModel.setCompanyID(AppConfig.currentUser.getCompanyID());
        servicesModel.setLanguageID(AppConfig.currentUser.getLanguageID());
        servicesModel.setUserID(AppConfig.currentUser.getUserID());
        String data = gson.toJson(servicesModel);
        request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "request/GetProjectServices", FileUtils.getHeaders(), FileUtils.encryptRequest(data), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                JSONArray servicesArray;
                try {
                    servicesArray = new JSONArray(FileUtils.decryptResponse(response));
                    NewRequestPredefinedRequest.this.showServices(servicesArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    // In the service and category steps, parse failures are reported in a
                    // MessageDialog rather than a toast.
                    errorDialog = new MessageDialog(NewRequestPredefinedRequest.this, getString(R.string.internetconnection), 3);
                    errorDialog.show();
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
        Controller.getRequestQueue(this).add(request);
    }

    void loadCategories() {
        Gson gson = new Gson();
        SubCategoryModel categoryModel = new SubCategoryModel();
        // serviceId has already been set by onItemClick for the tapped grid cell.
        categoryModel.setServiceID(serviceId);
        categoryModel.setBranchID(AppConfig.currentUser.getBranchID());
        categoryModel.setCompanyID(AppConfig.currentUser.getCompanyID());
        categoryModel.setLanguageID(AppConfig.currentUser.getLanguageID());
        categoryModel.setUserID(AppConfig.currentUser.getUserID());
        Log.e("SERVICEID",""+serviceId);
        String data = gson.toJson(categoryModel);
        request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "request/GetServiceCategories", FileUtils.getHeaders(), FileUtils.encryptRequest(data), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                JSONArray categoriesArray;
                try {
                    categoriesArray = new JSONArray(FileUtils.decryptResponse(response));
                    NewRequestPredefinedRequest.this.openCategories(categoriesArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorDialog = new MessageDialog(NewRequestPredefinedRequest.this, getString(R.string.internetconnection), 3);
                    errorDialog.show();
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
        Controller.getRequestQueue(this).add(request);
    }

    void showProjects(JSONArray jsonArray) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The reply is an array of arrays, and only index 0 is read. A TypeToken is needed
            // because a generic list type cannot be passed to Gson as a class literal.
            if (FileUtils.isValidJson(jsonArray.toString())) {
                JSONArray projectsArray = jsonArray.getJSONArray(0);
                Type listType = new TypeToken<ArrayList<ProjectModel>>() {
                }.getType();
                projects = (new Gson().fromJson(projectsArray.toString(), listType));
                ProjectAdapter projectAdapter = new ProjectAdapter(this, R.layout.custom_simple, projects);
                // The hint adapter puts a hint row at position 0 in front of the projects, so the
                // project at list index n sits at spinner position n+1.
                HintSpinnerAdapter hintAdapter = new HintSpinnerAdapter(projectAdapter, R.layout.spinner_row_not_selected_black, this, getString(R.string.project));
                projectSpinner.setAdapter(hintAdapter);
                projectSpinner.setOnItemSelectedListener(this);
                // With exactly one project, position 1 is that project, and selecting it fires
                // onItemSelected, which loads its services without a tap. With zero projects or
                // several, the hint stays showing.
                if (projects.size() == 1) {
                    projectSpinner.setSelection(1);
                }
            }else{
                Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    void showServices(JSONArray jsonArray) {
        try {
            if (FileUtils.isValidJson(jsonArray.toString())) {
                JSONArray servicesArray = jsonArray.getJSONArray(0);
                Type listType = new TypeToken<ArrayList<NewRequest.Services>>() {
                }.getType();
                // This replaces the list that onItemClick indexes. The grid adapter gets the same
                // list, so a cell's position equals its index here.
                services = (new Gson().fromJson(servicesArray.toString(), listType));
                ServiceWithImageAdapter servicesAdapter = new ServiceWithImageAdapter(this, R.layout.custom_services, services);
                servicesGrid.setAdapter(servicesAdapter);
                servicesGrid.setOnItemClickListener(this);
            }else {
                errorDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
                errorDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
            errorDialog.show();
        }
    }

    void openCategories(JSONArray jsonArray) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(jsonArray.toString())) {
                JSONArray categoriesArray = jsonArray.getJSONArray(0);
                Type listType = new TypeToken<ArrayList<NewRequest.Categories>>() {
                }.getType();
                categories = new ArrayList<>();
                categories = (new Gson().fromJson(categoriesArray.toString(), listType));
                Log.e("Size",""+categories.size());
                // The categories travel as a Serializable ArrayList extra under "cat", which
                // NewRequestPredefinedRequest_Cat reads back with getSerializableExtra. The
                // service and project ids go along for the later steps.
                Intent i = new Intent(this.getApplicationContext(), NewRequestPredefinedRequest_Cat.class);
                i.putExtra("service_id",serviceId);
                Log.e("service_id",""+serviceId);
                i.putExtra("project_id",projectId);
                Log.e("project_id",""+projectId);
                i.putExtra("cat",categories);
                try {
                Log.e("cat_size",""+categories.size());
            }catch (Exception e){
                Log.e("ERROR",""+e);
            }
                startActivity(i);
            }else {
                errorDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
                errorDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERROR",""+e);
            errorDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
            errorDialog.show();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("", "Northwind 2015 onConfigurationChanged");
        // Restart the activity so the new configuration is applied
        Intent i = getIntent();
        // NO_ANIMATION suppresses the transition, so the finish-and-restart looks like an in-place
        // refresh.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Restarting reruns onCreate, so the selected project and the loaded services are dropped
        // and the project list is fetched again. A progress dialog still up is closed first.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // finish comes before startActivity so that the old instance does not stay in the back
        // stack under the new one.
        finish();
        startActivity(i);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Position 0 is the hint row of the spinner
        if (parent.getId() == R.id.spinnerProjects) {
            if (position != 0) {
                // getItemAtPosition goes through the hint adapter, so for any position other than
                // 0 it returns the ProjectModel shown in that row.
                ProjectModel project = (ProjectModel) parent.getItemAtPosition(position);
                projectId = (project.getProjectID());
                try {
                    loadServices();
                }catch (Exception e){
                    Log.e("ERROR", ""+e);
                }

            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The tapped position indexes services directly, and the category reply then opens the
        // next screen.
        serviceId = services.get(position).getServiceID();
        loadCategories();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Volley does not deliver responses for a cancelled request, so a late reply cannot update
        // a screen that is no longer visible.
        if (request != null) {
            request.cancel();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The app locale is reapplied each time state is saved, in addition to onCreate.
        ActivityHelper.applyLocale(this);
    }
}

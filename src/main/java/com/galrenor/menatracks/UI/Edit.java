/*
 * Edits an existing issue and posts the changes to the server. onCreate reads the issue ID,
 * requester, asset, title and description from the starting intent, hides the asset section for
 * lite accounts, and fills the form. The place picker supplies the address text and coordinates
 * through onActivityResult, and the asset picker dialog replaces assetId and assetTypeId; all are
 * fields that sendUpdateRequest reads on submit. The encrypted reply is decoded and handed to
 * handleResponse, which shows the server's message and finishes the screen when that dialog
 * closes, while network or parse failures show a connection message instead.
 */
package com.galrenor.menatracks.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.Dialogs.AssetPickerDialog;
import com.galrenor.menatracks.Dialogs.AssetSelectListener;
import com.galrenor.menatracks.Dialogs.MessageDialog;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.AssetResponce;
import com.galrenor.menatracks.bean.EditRequestModel;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Edit extends AppCompatActivity implements View.OnClickListener {


    TextView  addressView;
    LinearLayout  addressLayout;
    Button submitButton;
    /**
     * Both stay empty strings until a place is picked, and are sent that way if none is.
     */
    String latitude = "";
    String longitude = "";
    EditText titleEdt;
    EditText descriptionEdt;
    LinearLayout assetsLayout;
    EditText assetNameEdt;
    ImageView locationButton;
    int issueId = 0;
    TextBodyRequest request;
    ImageView searchAssetsButton;
    ImageView searchUserAssetsButton;
    ProgressDialog progressDialog;

    private Controller controller;
    /**
     * The issue's requester, handed to the asset picker by the user-assets search button.
     */
    int requesterId = -1;
    /**
     * Sent with the update; set from the "AssetTypeID" extra and replaced on each asset pick.
     */
    int assetTypeId = -1;
    String assetName = "";
    MessageDialog messageDialog;
    String responseMessage = "", responseSubMessage = "";
    String title = "";
    String description = "";
    /**
     * Starts as the issue's current asset (the "AssetID" extra); the asset picker callback
     * replaces it.
     */
    int assetId = -1;

    /**
     * The request carries the current user's IDs plus the form state. The body goes through
     * FileUtils.encryptRequest, and the reply through FileUtils.decryptResponse before JSON parsing.
     */
    void sendUpdateRequest(Object... params) {

        //region Init Progress Dialog
        if (progressDialog != null) {
            progressDialog = null;
        }
        // Cancelable, so Back hides the spinner, but the request keeps running and its callbacks
        // still show a dialog.
        progressDialog = new ProgressDialog(Edit.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        //endregion

        final EditRequestModel requestModel = new EditRequestModel();
        // AppConfig.currentUser must be set before submit, because its IDs are read here without a
        // check.
        requestModel.setUserID(AppConfig.currentUser.getUserID());
        requestModel.setBranchID(AppConfig.currentUser.getBranchID());
        requestModel.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestModel.setCompanyID(AppConfig.currentUser.getCompanyID());
        requestModel.setIssueID(issueId);
        // Only the description, address, coordinates and asset go with the issue ID; the title
        // field is shown but not sent.
        requestModel.setDescription(descriptionEdt.getText().toString());
        requestModel.setAddress(addressView.getText().toString());
        requestModel.setLatitude(latitude);
        requestModel.setLongitude(longitude);
        requestModel.setAssetId(assetId);
        requestModel.setAssetTypeID(assetTypeId);

        String jsonContent = new Gson().toJson(requestModel);
        // The model is turned to JSON, encrypted as the body, and posted to baseUrl plus
        // "Request/RequestUpdate", with baseUrl read at this moment.
        request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "Request/RequestUpdate", FileUtils.getHeaders(), FileUtils.encryptRequest(jsonContent), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    // A reply that doesn't decode to a JSON array never reaches handleResponse; it
                    // closes the spinner and shows the connection message, as handleResponse does.
                    response = FileUtils.decryptResponse(response);
                    JSONArray jsonArray = new JSONArray(response);

                    handleResponse(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    messageDialog = new MessageDialog(Edit.this, getString(R.string.internetconnection), 3);
                    messageDialog.show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // On a network error the spinner is dismissed and the connection message shown.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                error.printStackTrace();
                messageDialog = new MessageDialog(Edit.this, getString(R.string.internetconnection), 3);
                messageDialog.show();
            }
        });
        // It goes through the app's one request queue.
        Controller.getRequestQueue(this).add(request);
    }

    void initViews() {
        locationButton = (ImageView) findViewById(R.id.btn_location);
        addressLayout = (LinearLayout) findViewById(R.id.rl_address);
        addressView = (TextView) findViewById(R.id.addressEdt);
        descriptionEdt = (EditText) findViewById(R.id.edDescrption);
        submitButton = (Button) findViewById(R.id.submit);
        titleEdt = (EditText) findViewById(R.id.titleTv);
        titleEdt.setText(title);
        descriptionEdt.setText(description);
        // Keeps the keyboard hidden on entry; together with clearFocus the description field
        // doesn't start focused.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        descriptionEdt.clearFocus();

        addressLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);

    }



    /**
     * Runs on the main thread from the Volley listener; the spinner is closed before any dialog
     * opens.
     */
    void handleResponse(JSONArray jsonArray) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            // A failed JSON check shows the connection message with code 2, while any parse or
            // index error falls to the catch with code 3.
            if (FileUtils.isValidJson(jsonArray.toString())) {

                // The server's acknowledgement is the second element, so a reply holding a single
                // object throws here and ends in the catch.
                JSONObject arrObj = jsonArray.getJSONObject(1);
                ACK responseAck = new Gson().fromJson(arrObj.toString(), ACK.class);
                responseAck.getCode();

                responseMessage = responseAck.getMessage();
                responseSubMessage = responseAck.getSubMessage();

                // Shows the server's message and sub-message; closing that dialog finishes the
                // screen.
                messageDialog = new MessageDialog(Edit.this, responseMessage, responseSubMessage, 4);
                messageDialog.show();
                messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Edit.this.finish();
                    }
                });
            } else {
                messageDialog = new MessageDialog(Edit.this, getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception ex) {
            messageDialog = new MessageDialog(Edit.this, getString(R.string.internetconnection), 3);
            messageDialog.show();
        }
    }

    void showAssetPicker(int requesterId) {
        // The dialog is handed an empty list and the title from the AssetsSearch string.
        ArrayList<AssetResponce> items = new ArrayList<>();
        final AssetPickerDialog assetPickerDialog = new AssetPickerDialog(this, items, getResources().getString(R.string.AssetsSearch), requesterId);
        assetPickerDialog.setSelectionListener(new AssetSelectListener() {
            @Override
            public void onAssetSelected(String assetName, int assetId) {
                assetNameEdt.setText(assetName);
                Edit.this.assetId = assetId;
                // The asset type is read from AppConfig at selection time, not passed in the
                // callback; the picker keeps it in selectedAssetTypeId.
                assetTypeId = AppConfig.selectedAssetTypeId;
            }
        });
        assetPickerDialog.setAllowCancel(true);
        assetPickerDialog.setShowKeyboard(false);
        assetPickerDialog.showPickerDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data is read as a PlacePicker place; the request code 99 is not
        // compared.
        if (data != null) {

            Place place = PlacePicker.getPlace(this, data);
            double lat = place.getLatLng().latitude;
            double lng = place.getLatLng().longitude;
            final String address = place.getName().toString();
            // Coordinates are kept as text by string concatenation, so 24.71 becomes "24.71"; the
            // place's name, not a street address, fills the address view.
            latitude = lat + "";
            longitude = lng + "";


            try {
                addressView.setText(address);

                Log.e("Lat", latitude);
                Log.e("Long", longitude);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ERROR_Edt", e + "");
            }
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submit:
                // Without a connection nothing is sent and the controller's network dialog is
                // shown instead.
                if (controller.isNetworkConnected()) {
                    sendUpdateRequest();
                } else
                    Controller.showNetworkDialog(this);

                break;
            case R.id.btn_location:
                // The location icon and the address row open the same picker under request code
                // 99.
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(this), 99);
                } catch (GooglePlayServicesRepairableException e) {
                    Log.e("ERROR_PlacePicker", e + "");
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Log.e("ERROR_PlacePicker", e + "");
                }
                break;
            case R.id.rl_address:
                builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(this), 99);
                } catch (GooglePlayServicesRepairableException e) {
                    Log.e("ERROR_PlacePicker", e + "");
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Log.e("ERROR_PlacePicker", e + "");
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_edit);
        searchAssetsButton = (ImageView) findViewById(R.id.searchassets);

        searchUserAssetsButton = (ImageView) findViewById(R.id.searchUserassets);
        assetNameEdt = (EditText) findViewById(R.id.ed_assets);
        assetsLayout = (LinearLayout) findViewById(R.id.ll_assets);

        SharedPreferences pref = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // Lite accounts, flagged by "IsLite" in the stored login preferences, don't see the asset
        // search at all.
        if (pref.getBoolean("IsLite", false))
            assetsLayout.setVisibility(View.GONE);
        else {
            assetsLayout.setVisibility(View.VISIBLE);

        }
        // The two search buttons differ only in the ID given to the picker: -1 here, the issue's
        // requester in the next one.
        searchAssetsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAssetPicker(-1);
            }
        });

        searchUserAssetsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAssetPicker(requesterId);
            }
        });
        // A missing "ID" extra gives -1, which is then sent as the issue ID.
        issueId = getIntent().getIntExtra("ID", -1);
        requesterId = getIntent().getIntExtra("requesterID", -1);
        assetTypeId = getIntent().getIntExtra("AssetTypeID", -1);
        // Without a new pick, the update sends the issue's current asset back.
        assetId = getIntent().getIntExtra("AssetID", -1);
        // A missing string extra comes back null, and setText then shows an empty field.
        assetName = getIntent().getStringExtra("AssetName");
        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("Description");
        assetNameEdt.setText(assetName);

        // The application object is the Controller; it must be set before a submit click checks
        // the network.
        controller = (Controller) getApplicationContext();
        // initViews runs last because it copies the title and description, read just above, into
        // the form.
        initViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        // request is only set once submit has been pressed; cancelling it here means Volley
        // delivers no response or error for it, so no dialog opens over a stopped screen.
        if (request != null)
            request.cancel();
    }


}

/*
 * Builds, checks and submits a full service request form, loading each choice list from the server
 * as the user works down the form. On open, requests run in a chain: shortcut templates, then
 * record types, branch users, the project list, priorities and finally auto-assign. Each link
 * starts the next from both its success and its error listener, so one failed call does not stop
 * the rest. Selections are kept in int id fields, where -1 means nothing chosen; picking a
 * project, service, category or sub category clears the ids below it and requests the next list, a
 * new auto-assign result and the server-defined additional fields, which are inflated as rows that
 * can show or hide one another. Submit checks the fixed selections, then the additional fields,
 * then the network, and posts everything with attachments and location as one body. Every request
 * body goes through FileUtils.encryptRequest, every reply through FileUtils.decryptResponse, and a
 * single progressDialog field is shared by all calls.
 */
package com.galrenor.menatracks.UI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.Custom.DropdownSpinner;
import com.galrenor.menatracks.Dialogs.AssetPickerDialog;
import com.galrenor.menatracks.Dialogs.AssetSelectListener;
import com.galrenor.menatracks.Dialogs.MessageDialog;
import com.galrenor.menatracks.Dialogs.UserSearchDialog;
import com.galrenor.menatracks.adapter.AccountNameAdapter;
import com.galrenor.menatracks.adapter.AssigneeListAdapter;
import com.galrenor.menatracks.adapter.AttachmentsAdapter;
import com.galrenor.menatracks.adapter.BranchUsersAdapter;
import com.galrenor.menatracks.adapter.CategoryAdapter;
import com.galrenor.menatracks.adapter.FieldValuesAdapter;
import com.galrenor.menatracks.adapter.HintSpinnerAdapter;
import com.galrenor.menatracks.adapter.PriorityAdapter;
import com.galrenor.menatracks.adapter.ProjectAdapter;
import com.galrenor.menatracks.adapter.RecordTypeAdapter;
import com.galrenor.menatracks.adapter.ServiceNameAdapter;
import com.galrenor.menatracks.adapter.ShortCutTemplateAdapter;
import com.galrenor.menatracks.adapter.SubCategoryAdapter;
import com.galrenor.menatracks.adapter.SubItemsAdapter;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.AssetResponce;
import com.galrenor.menatracks.bean.AutoAssign;
import com.galrenor.menatracks.bean.BranchModel;
import com.galrenor.menatracks.bean.ConditionalFieldBean;
import com.galrenor.menatracks.bean.FieldValuesClass;
import com.galrenor.menatracks.bean.NewRequest;
import com.galrenor.menatracks.bean.ProjectModel;
import com.galrenor.menatracks.bean.RequestClass;
import com.galrenor.menatracks.bean.ServicesModel;
import com.galrenor.menatracks.bean.ShortCutTemplate;
import com.galrenor.menatracks.bean.SubCategoryModel;
import com.galrenor.menatracks.bean.UserLogin;
import com.galrenor.menatracks.bean.ViewValueBean;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own listener for view clicks, text changes, the requester-type radio group and
 * dropdown item clicks. onClick and onItemClick tell sources apart by view id, while
 * afterTextChanged works from whichever view holds focus.
 */
public class NewRequestFullMode extends Activity implements View.OnClickListener,TextWatcher,RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener {

    /**
     * Each dropdown has a matching arrow icon that opens it through onClick; onItemClick
     * identifies the dropdown by its view id and copies the picked item's id into the int fields
     * below.
     */
    DropdownSpinner prioritySpinner,serviceSpinner,requestTypeSpinner,requesterSpinner,projectSpinner,categorySpinner,templateSpinner;
    DropdownSpinner subCategorySpinner,assignToSpinner,subItemSpinner;
    /**
     * Replaced as a whole by onPrioritiesLoaded; the priority dropdown's adapter wraps this same
     * list.
     */
    ArrayList<NewRequest.Priorities> priorities;
    /**
     * Only one date dialog at a time: showDatePicker dismisses a showing one before it builds the
     * next.
     */
    AlertDialog dateDialog;
    /**
     * Holds the URI of the last document handled under request code 750, built from the chooser's
     * file path or from the returned data.
     */
    private Uri photoUri;
    /**
     * The last path picked in the file chooser; the next chooser opens there. Null until the first
     * pick.
     */
    private String lastImagePath;
    /**
     * Copy of the group box's state, written by its listener only while a project is chosen.
     */
    boolean assignToGroupChecked;
    /**
     * One wait dialog shared by every request. Several steps swap in a new instance, and reply and
     * error handlers dismiss whichever instance the field holds at that moment, so a handler may
     * close a dialog opened by a later step.
     */
    ProgressDialog progressDialog;
    LinearLayout additionalFieldsLayout;
    /**
     * Scratch references set by collectAdditionalFieldValues to the input it is checking; they are
     * reused for each field in turn.
     */
    EditText currentEdit;
    Spinner currentSpinner;
    /**
     * Shows the picked requester's name; tapping it opens the requester search.
     */
    TextView userText;
    /**
     * Holds the picked asset's name. submitRequest decides from this text alone whether to send
     * the asset ids, so clearing the text by hand drops the asset.
     */
    EditText assetsEdit;
    MessageDialog messageDialog;
    /**
     * Both open an asset picker: the first passes -1 as the last argument, the second passes the
     * chosen requester or, when none is chosen, the current user's id.
     */
    ImageView searchAssetsIcon,searchUserAssetsIcon;
    /**
     * Four labels whose positions match the cases of the add-attachment dialog: 0 camera, 1
     * gallery, 2 document chooser, 3 close.
     */
    CharSequence[] attachOptions;
    /**
     * Zero year and day mean no date has been picked yet (month 0 is January). showDatePicker
     * restores the picker only when both are non-zero.
     */
    int pickedYear = 0,pickedMonth = 0,pickedDay = 0;
    /**
     * Filled as decimal strings from the place picker result; they stay empty until a place is
     * picked and are sent as they are.
     */
    String latitude = "",longitude = "";
    ImageView addAttachIcon;
    LinearLayout assetsContainer;
    ImageView attachIcon;
    boolean flagSet=false;
    /**
     * Shows the picked place's name, which submitRequest sends as the address.
     */
    TextView addressText;
    /**
     * Each request method assigns its new request here before queueing it, so the field points
     * only to the most recent call.
     */
    TextBodyRequest pendingRequest;

    /**
     * Holds one inflated row per additional field; onAdditionalFieldsLoaded empties it before the
     * rows for a new field list are added.
     */
    LinearLayout additionalFieldsContainer;
    /**
     * Server-defined fields for the current project, service, category, sub category and sub item.
     * Each field's input view takes the field id as its view id, which lets
     * collectAdditionalFieldValues and the cascade code find it again with findViewById.
     */
    ArrayList<NewRequest.AdditionalFieldsClass> additionalFields;
    /**
     * One entry per conditional row, appended in the same step as the matching entry of
     * conditionalFields, so index i of both lists describes the same row. The list listener and
     * the submit check rely on that pairing and on isShown.
     */
    ArrayList<ViewValueBean> viewValues;
    /**
     * Each entry names a conditional row, the list field it depends on (ConditionalFieldID) and
     * the value of that list which makes the row appear.
     */
    ArrayList<ConditionalFieldBean> conditionalFields ;
    //ViewFields
    LinearLayout titleContainer,requestTypeContainer,requesterContainer,projectContainer,serviceContainer,templateContainer,categoryContainer;
    /**
     * Row containers whose background flips between the red required border on failed validation
     * and the gray border once a value is given.
     */
    LinearLayout subCategoryContainer,priorityContainer;
    LinearLayout assignToContainer,addressContainer,requestTypeLayout;
    /**
     * Arrow icons beside the dropdowns; each one routes through onClick to open its dropdown.
     */
    ImageView arrow1Icon,arrow2Icon,arrow3Icon,arrow4Icon,arrow5Icon,arrow6Icon,arrow7Icon,arrow8Icon,arrowTemplateIcon,arrow0Icon;

    EditText titleEdit,descriptionEdit;
    ListView attachmentList;
    CheckBox groupCheckBox;
    RadioGroup typeGroup;
    ScrollView scrollView;
    /**
     * Looked up with the same view id as arrow8Icon, so it refers to that same image view.
     */
    ImageView arrow8Button;

    //Data Models
    ArrayList<RequestClass.RequestAttachments> attachments;
    /**
     * Parsed from the project list reply; onProjectSelected does nothing while this list is empty.
     */
    ArrayList<ProjectModel> projects;
    ArrayList<NewRequest.RecordTypes> recordTypes;
    /**
     * services takes the chosen project's own service list, while fetchedServices holds the
     * GetProjectServices reply that fills the dropdown.
     */
    ArrayList<NewRequest.Services> services, fetchedServices;
    /**
     * categories only backs the placeholder adapter; fetchedCategories holds the loaded list, and
     * onItemClick reads its sub categories by click position, so the adapter order must match this
     * list.
     */
    ArrayList<NewRequest.Categories> categories, fetchedCategories;
    ArrayList<NewRequest.SubCategories> subCategories;
    /**
     * Employees and customers come from different endpoints; requestedByType picks which of the
     * two lists the requester search shows.
     */
    ArrayList<NewRequest.BranchUsers> branchUsers,branchAccounts;
    ArrayList<AssetResponce> assets;
    /**
     * Taken from the chosen sub category; the sub item case of onItemClick indexes it directly by
     * click position.
     */
    ArrayList<NewRequest.SubItems> subItems;
    /**
     * Assignee choices for the dropdown; onProjectAssigneesLoaded adds a single placeholder with
     * id -1 when the reply is empty.
     */
    ArrayList<RequestClass.ProjectAssigneesRequest> projectAssignees;
    /**
     * Outgoing additional-field values, rebuilt by collectAdditionalFieldValues just before
     * submit.
     */
    ArrayList<RequestClass.RequestAdditionalFields> requestAdditionalFields;

    /**
     * -1 marks a selection not yet made, and several handlers write -1 back to clear stale choices
     * when a higher level changes. requestedByType is 1 for employees and 2 for customers, as set
     * by the radio group. requesterId gets the current user's id in onCreate and is reset to -1
     * whenever the requester list loads.
     */
    int projectId=-1,serviceId=-1,categoryId=-1,subCategoryId=-1,subItemId=-1,assignToId=-1,priorityId=-1,recordTypeId=-1,requestedByType=1,requesterId=-1;
    /**
     * Kept from the last submit reply; an invalid later reply shows whatever message is stored
     * here, which is an empty string before any reply.
     */
    String responseMessage = "", responseSubMessage = "";
    Button submitButton;
    /**
     * The application object, used for the network check before submit.
     */
    private Controller controller;
    ArrayList<ShortCutTemplate> templates;
    /**
     * Set from templates when a shortcut template is picked; null before that.
     */
    ShortCutTemplate selectedTemplate;

    /**
     * Shows the requester search over employees or accounts, chosen by requestedByType. A pick
     * stores the id and reloads the project list, because for employees GetProjectList is sent
     * with the chosen requester's id; that reload in turn requests priorities and auto-assign.
     */
    private void showBranchPicker() {
        ArrayList<NewRequest.BranchUsers> requesters = requestedByType == 1 ? branchUsers : branchAccounts;
        int titleId = requestedByType == 1 ? R.string.select_users : R.string.select_accounts;

        String title = getResources().getString(titleId);
        UserSearchDialog searchDialog = new UserSearchDialog(this, requesters, title);
        searchDialog.setListener(new AssetSelectListener() {
            @Override
            public void onAssetSelected(String value, int id) {
                userText.setText(value.toString());
                requesterId = id;
                // Puts the gray border back on the requester row once a requester is chosen.
                requestTypeLayout.setBackground(loadDrawable(NewRequestFullMode.this, R.drawable.border_color_gray));
                requestProjectList();
            }
        });
        searchDialog.setDismissible(true);
        // Opens without focusing the search box, so the keyboard does not pop up at once.
        searchDialog.setFocusSearch(false);
        searchDialog.showDialog();
    }

    /**
     * The code is both the choice of intent and the request code: 5916 captures a photo and 4055
     * picks from the gallery, and onActivityResult branches on those same values. Any other code
     * returns without starting anything.
     */
    private void launchImagePicker(int code){
        Intent intent;
        switch (code){
            case 5916: // camera
                // With no output URI given, the camera returns only a small bitmap in the "data"
                // extra, which the 5916 branch of onActivityResult reads.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                break;
            case 4055: // gallery
                intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                break;
            default:
                return;
        }
        startActivityForResult(intent, code);
    }

    /**
     * Checks the fixed selections in a set order and stops at the first gap, marking that row red
     * and scrolling to it. For example, with both project and priority unset only the project row
     * is marked; the priority row is marked on the next try. Requester, sub category and assignee
     * are not checked here.
     */
    private boolean validateRequiredFields(){
        if(recordTypeId == -1){
            requestTypeContainer.setBackground(loadDrawable(this,R.drawable.required_red_border));
            scrollToView(scrollView,requestTypeContainer);
            return false;
        }
        else if(projectId == -1){
            projectContainer.setBackground(loadDrawable(this,R.drawable.required_red_border));
            scrollToView(scrollView,projectContainer);
            return false;
        }
        else if(serviceId == -1){
            serviceContainer.setBackground(loadDrawable(this,R.drawable.required_red_border));
            scrollToView(scrollView,serviceContainer);
            return false;
        }
        else if(categoryId == -1){
            categoryContainer.setBackground(loadDrawable(this,R.drawable.required_red_border));
            scrollToView(scrollView,categoryContainer);
            return false;
        }
        else if(priorityId == -1){
            priorityContainer.setBackground(loadDrawable(this,R.drawable.required_red_border));
            scrollToView(scrollView,priorityContainer);
            return false;
        }
        else if(titleEdit.getText().toString().trim().equals("")){
            // Focus goes to the title first, so the keyboard target matches the row being scrolled
            // to.
            titleEdit.requestFocus();
            titleContainer.setBackground(loadDrawable(this,R.drawable.required_red_border));
            scrollToView(scrollView, titleEdit);
            return false;
        }
        return true;
    }

    /**
     * Inflates one row per additional field and puts in an input chosen by FieldTypeID: 1 text, 2
     * number, 3 list, 4 date. A field whose ConditionalFieldValue is not 0 also gets a
     * ConditionalFieldBean and a ViewValueBean appended together, and its row starts hidden until
     * a list spinner picks the matching value. For a type id outside 1 to 4 the row is added with
     * no input and no label text set.
     */
    private void addAdditionalFieldViews(){
        View viewRow = null;
        for(int i=0;i<additionalFields.size();i++){
            viewRow = getLayoutInflater().inflate(R.layout.custom_addtionalfields,null);

            LinearLayout FieldContainer = (LinearLayout) viewRow.findViewById(R.id.FieldContainer);
            // The row's container gets field id plus index plus 1000, keeping the input's own id
            // equal to the field id; for example field 12 at index 3 gives a container id of 12 +
            // 1003 = 1015.
            FieldContainer.setId(additionalFields.get(i).getFieldID()+(i+1000));
            TextView textView = (TextView) viewRow.findViewById(R.id.FieldName);
            TextView requiredIndicate = (TextView) viewRow.findViewById(R.id.isrequired);
            // The required marker is only switched on here; otherwise it keeps its state from the
            // row layout.
            if(additionalFields.get(i).isRequired()){
                requiredIndicate.setVisibility(View.VISIBLE);
            }
            switch (additionalFields.get(i).getFieldTypeID()){
                case 1: // text
                    EditText editText = (EditText) LayoutInflater.from(this).inflate(R.layout.custom_edittext,null);
                    editText.setId(additionalFields.get(i).getFieldID());
                    editText.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1));
                    editText.setEms(10);
                    editText.setTextColor(Color.WHITE);
                    textView.setText(additionalFields.get(i).getFieldName());
                    // The activity's TextWatcher puts the gray border back once the user types.
                    editText.addTextChangedListener(this);
                    FieldContainer.addView(editText);
                    Log.e("ID's", "" + additionalFields.get(i).getFieldID());
                    // A conditional row starts hidden and is recorded at the same index in
                    // conditionalFields and viewValues; the list listener below finds it by that
                    // index.
                    if(additionalFields.get(i).getConditionalFieldValue() != 0){
                        ConditionalFieldBean con = new ConditionalFieldBean();
                        con.setConditionalFieldID(additionalFields.get(i).getConditionalFieldID());
                        con.setConditionalFieldValue(additionalFields.get(i).getConditionalFieldValue());
                        con.setFieldID(additionalFields.get(i).getFieldID());
                        conditionalFields.add(con);
                        Log.e("Con","True");
                        ViewValueBean viewValue =  new ViewValueBean();
                        viewValue.setContainer(FieldContainer);
                        viewValue.setFieldID(additionalFields.get(i).getFieldID());
                        viewValue.setView(viewRow);
                        viewValue.setShown(false);
                        viewValues.add(viewValue);
                        viewRow.setVisibility(View.GONE);
                    }
                break;
                case 2: // number
                    EditText editText2 = (EditText) LayoutInflater.from(this).inflate(R.layout.custom_edittext,null);
                    // Number fields get a numeric keyboard; the same input type is set once more a
                    // few lines down.
                    editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText2.setId(additionalFields.get(i).getFieldID());
                    editText2.setEms(10);
                    editText2.setTextColor(Color.WHITE);
                    editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText2.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1));
                    textView.setText(additionalFields.get(i).getFieldName());
                    // If the server sends values for a number field, the first value's FieldDesc
                    // becomes the starting text.
                    if(additionalFields.get(i).getFieldValues().size() > 0){
                        editText2.setText(additionalFields.get(i).getFieldValues().get(0).getFieldDesc());
                    }
                    editText2.addTextChangedListener(this);
                    FieldContainer.addView(editText2);
                    if(additionalFields.get(i).getConditionalFieldValue() != 0){
                        ConditionalFieldBean con = new ConditionalFieldBean();
                        con.setConditionalFieldID(additionalFields.get(i).getConditionalFieldID());
                        con.setConditionalFieldValue(additionalFields.get(i).getConditionalFieldValue());
                        con.setFieldID(additionalFields.get(i).getFieldID());
                        conditionalFields.add(con);
                        Log.e("Con","True");
                        ViewValueBean viewValue =  new ViewValueBean();
                        viewValue.setContainer(FieldContainer);
                        viewValue.setFieldID(additionalFields.get(i).getFieldID());
                        viewValue.setView(viewRow);
                        viewValue.setShown(false);
                        viewValues.add(viewValue);
                        viewRow.setVisibility(View.GONE);
                    }
                    break;
                case 3: // list
                    // A list field is a Spinner inside its own small layout with an arrow image
                    // that opens it.
                    final LinearLayout spinnerLayout = (LinearLayout) (LayoutInflater.from(this).inflate(R.layout.custom_spinner,null));
                    final Spinner spinner = (Spinner) spinnerLayout.findViewById(R.id.spinner);
                    ImageView imageView = (ImageView) spinnerLayout.findViewById(R.id.arrow);
                    // The spinner's id is the field id, which conditional fields name as their
                    // ConditionalFieldID and which the cascade code and the submit check look up.
                    spinner.setId(additionalFields.get(i).getFieldID());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spinner.performClick();
                        }
                    });
                    textView.setText(additionalFields.get(i).getFieldName());
                    FieldContainer.addView(spinnerLayout);

                    if(additionalFields.get(i).getConditionalFieldValue() != 0){
                        ConditionalFieldBean con = new ConditionalFieldBean();
                        con.setConditionalFieldID(additionalFields.get(i).getConditionalFieldID());
                        con.setConditionalFieldValue(additionalFields.get(i).getConditionalFieldValue());
                        con.setFieldID(additionalFields.get(i).getFieldID());
                        conditionalFields.add(con);
                        Log.e("Con","True");
                        ViewValueBean viewValue =  new ViewValueBean();
                        viewValue.setContainer(FieldContainer);
                        viewValue.setFieldID(additionalFields.get(i).getFieldID());
                        viewValue.setView(viewRow);
                        viewValue.setShown(false);
                        viewValues.add(viewValue);
                        viewRow.setVisibility(View.GONE);
                    }

                    FieldValuesAdapter adapter = new FieldValuesAdapter(getApplicationContext(), R.layout.custom_simple_addtional,additionalFields.get(i).getFieldValues());
                    // The field values are wrapped in a HintSpinnerAdapter with a "select" label;
                    // collectAdditionalFieldValues treats selected position 0 as nothing chosen.
                    final HintSpinnerAdapter hintAdapter = new HintSpinnerAdapter(adapter,R.layout.spinner_row_not_selected_black,this,getString(R.string.select));
                    spinner.setAdapter(hintAdapter);
                    // Every list spinner built here carries this tag, and its listener runs the
                    // conditional show and hide only while the tag is "is".
                    spinner.setTag("is");
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // val is checked for null further down before the border and cascade
                            // work; the conditional loop casts the item again inside its own try,
                            // so an error there is only logged and the rest of the handler still
                            // runs.
                            FieldValuesClass val = (FieldValuesClass) parent.getItemAtPosition(position);
                            // Show the view if it has a conditional value.
                            try {
                                Log.e("isCon", "" + spinner.getTag());
                                if (spinner.getTag().equals("is")) {
                                    // For each conditional row that depends on this spinner, the
                                    // row is shown when the chosen item's FieldValue equals the
                                    // row's ConditionalFieldValue and hidden otherwise, with
                                    // isShown kept in step. For example, a row with
                                    // ConditionalFieldID 5 and value 3 appears when spinner 5
                                    // picks an item of value 3 and disappears on any other pick.
                                    for (int i = 0; i <= conditionalFields.size() - 1; i++) {
                                        if (spinner.getId() == conditionalFields.get(i).getConditionalFieldID()) {
                                            if (((FieldValuesClass) parent.getItemAtPosition(position)).getFieldValue() == conditionalFields.get(i).getConditionalFieldValue()) {
                                                // isShown is what collectAdditionalFieldValues reads
                                                // to decide whether a required conditional field
                                                // blocks submit.
                                                viewValues.get(i).setShown(true);
                                                viewValues.get(i).getView().setVisibility(View.VISIBLE);
                                            } else {
                                                viewValues.get(i).setShown(false);
                                                viewValues.get(i).getView().setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Error", "" + e);
                            }
                            if (val != null) {
                                try {
                                    // The spinner's parent is the small spinner layout, which gets
                                    // the gray border back after a choice.
                                    LinearLayout container = (LinearLayout) spinner.getParent();
                                    container.setBackground(loadDrawable(NewRequestFullMode.this, R.drawable.border_color_gray));
                                    // When the chosen value is a parent, each field marked cascade
                                    // gets a fresh adapter over this value's children, found
                                    // through its field id.
                                    if (val.getParent()) {
                                        for (int child = 0; child < additionalFields.size(); child++) {
                                            if (additionalFields.get(child).isCascade()) {
                                                Spinner childSpinner = (Spinner) findViewById(additionalFields.get(child).getFieldID());
                                                FieldValuesAdapter adapter = new FieldValuesAdapter(getApplicationContext(), R.layout.custom_simple_addtional, val.getFieldChilds());
                                                HintSpinnerAdapter hintAdapter = new HintSpinnerAdapter(adapter, R.layout.spinner_row_not_selected_black, getApplicationContext(), getString(R.string.select));
                                                childSpinner.setAdapter(hintAdapter);
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    break;
                case 4: // date
                    // A date field opens showDatePicker on tap and is filled with the picked day
                    // as dd/MM/yyyy. All date fields share pickedYear, pickedMonth and pickedDay,
                    // so each one opens on the last date picked in any of them.
                    final EditText editText4 = (EditText) LayoutInflater.from(this).inflate(R.layout.custom_edittext,null);
                    editText4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.timedate, 0);
                    editText4.setInputType(InputType.TYPE_CLASS_DATETIME);
                    editText4.setId(additionalFields.get(i).getFieldID());
                    editText4.setTextColor(Color.WHITE);
                    editText4.setEms(10);
                    editText4.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1));
                    textView.setText(additionalFields.get(i).getFieldName());
                    FieldContainer.addView(editText4);
                    editText4.addTextChangedListener(this);
                    editText4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePicker(editText4);
                        }
                    });

                    if(additionalFields.get(i).getConditionalFieldValue() != 0){
                        ConditionalFieldBean con = new ConditionalFieldBean();
                        con.setConditionalFieldID(additionalFields.get(i).getConditionalFieldID());
                        con.setConditionalFieldValue(additionalFields.get(i).getConditionalFieldValue());
                        con.setFieldID(additionalFields.get(i).getFieldID());
                        conditionalFields.add(con);
                        Log.e("Con","True");
                        ViewValueBean viewValue =  new ViewValueBean();
                        viewValue.setContainer(FieldContainer);
                        viewValue.setFieldID(additionalFields.get(i).getFieldID());
                        viewValue.setView(viewRow);
                        viewValue.setShown(false);
                        viewValues.add(viewValue);
                        viewRow.setVisibility(View.GONE);
                    }
                    break;
            }
            // Every row is added to the container, hidden conditional rows included, so
            // findViewById can reach each input at submit.
            additionalFieldsContainer.addView(viewRow);
        }
    }

    /**
     * Takes the project at the clicked position, shows or hides the address row by the project's
     * map flag, clears the lower selection ids and asks for the project's services and a new
     * auto-assign result. Priority and record type are kept.
     */
    private void onProjectSelected(AdapterView<?> parent, int position){
        if (projects.size() > 0) {
            projectId = ((ProjectModel) parent.getItemAtPosition(position)).getProjectID();
            // The project's own service list; the dropdown itself is refilled later from the
            // GetProjectServices reply.
            services = (((ProjectModel) parent.getItemAtPosition(position)).getProjectServices());
            projectContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
            projectSpinner.setText(((ProjectModel) parent.getItemAtPosition(position)).getProjectName());
            if(((ProjectModel) parent.getItemAtPosition(position)).isEnableMapLocation()){
                addressContainer.setVisibility(View.VISIBLE);
            }else{
                addressContainer.setVisibility(View.GONE);
            }

            // Ids below the project are cleared so a choice made under the old project is not sent
            // with the new one; the dropdown labels other than the project are not changed here.
            serviceId = -1;
            categoryId = -1;
            subCategoryId = -1;
            subItemId = -1;
            assignToId = -1;
            // Both requests are queued together and their replies can arrive in either order.
            requestProjectServices();
            requestProjectAutoAssign();
            // If the box was checked, unchecking it runs its listener, which with a project set
            // asks for auto-assign once more and clears assignToId.
            groupCheckBox.setChecked(false);

            if (flagSet){
                flagSet = true;
            }
        }
    }

    /**
     * Builds a fresh date dialog for the given field each time; the Set button writes the date
     * into that field and records it in the shared picked fields.
     */
    private void showDatePicker(final EditText editText) {
        if(dateDialog != null && dateDialog.isShowing())
            dateDialog.dismiss();

        View view = View.inflate(this,R.layout.date_time_picker,null);
        dateDialog = new AlertDialog.Builder(this).create();
        final DatePicker picker = (DatePicker) view.findViewById(R.id.date_picker);
        // The minimum is now minus 10000 ms, ten seconds back, so earlier days cannot be picked
        // while today still can.
        picker.setMinDate(new Date().getTime()-10000);
        view.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GregorianCalendar and DatePicker both count months from 0, so month index 2 is
                // formatted as 03.
                Calendar calendar = new GregorianCalendar(picker.getYear(),
                        picker.getMonth(),
                        picker.getDayOfMonth());
                pickedYear = picker.getYear();
                pickedMonth = picker.getMonth();
                pickedDay = picker.getDayOfMonth();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                editText.setText(sdf.format(calendar.getTime()));
                dateDialog.dismiss();
            }
        });
        dateDialog.setView(view);
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.show();
        // The last pick is restored only after show(), looked up through the dialog; a zero year
        // or day means nothing has been picked yet.
        if(pickedYear != 0 && pickedDay != 0)
            ((DatePicker) dateDialog.findViewById(R.id.date_picker)).updateDate(pickedYear,pickedMonth,pickedDay);
    }

    /**
     * Rebuilds requestAdditionalFields from scratch on every call. It returns false at the first
     * required field that blocks submission, after giving that field's container a red border and
     * scrolling to it, and returns true when every field passes. A required conditional field only
     * blocks while its row is shown; while hidden it is sent with an empty value ("-1" for a list),
     * except a date field, which is left out.
     */
    private boolean collectAdditionalFieldValues() {
        requestAdditionalFields.clear();
        if(additionalFields.size() >  0){
            RequestClass.RequestAdditionalFields field = null;
            // The label lets the date case go straight to the next field with continue fields,
            // which also skips the add at the bottom of the loop.
            fields:
            for(int i=0;i<additionalFields.size();i++){
                switch (additionalFields.get(i).getFieldTypeID()){
                    case 1: // text
                        field = new RequestClass.RequestAdditionalFields();
                        // The input was given the field id as its view id when the rows were
                        // built.
                        currentEdit =   findViewById(additionalFields.get(i).getFieldID());
                        // The parent is the row's field container, which takes the red border if
                        // the field blocks submit.
                        LinearLayout parent = (LinearLayout) currentEdit.getParent();
                        // Required, empty and conditional: the matching viewValues entry decides.
                        // If the row is shown the field blocks; if it is hidden the field is sent
                        // with an empty value.
                        if(additionalFields.get(i).isRequired() && currentEdit.getText().toString().isEmpty()
                                && additionalFields.get(i).getConditionalFieldValue() > 0){
                            // a required conditional field only counts while it is shown
                            for (int t=0;t<viewValues.size();t++) {
                                if (additionalFields.get(i).getFieldID() == (viewValues.get(t).getFieldID())) {
                                    if (viewValues.get(t).isShown() && currentEdit.getText().toString().isEmpty()) {
                                        parent.setBackground(loadDrawable(this,R.drawable.required_red_border));
                                        scrollToView(scrollView,currentEdit);
                                        return false;
                                    }
                                    field.setFieldID(additionalFields.get(i).getFieldID());
                                    field.setFieldValue("");
                                }
                            }
                        }else if(additionalFields.get(i).isRequired() && currentEdit.getText().toString().isEmpty()){
                            parent.setBackground(loadDrawable(this,R.drawable.required_red_border));
                            scrollToView(scrollView,currentEdit);
                            return false;
                        }else{
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            field.setFieldValue(currentEdit.getText().toString());
                        }
                        break;
                    // Number fields follow the same three branches as text fields.
                    case 2: // number
                        field = new RequestClass.RequestAdditionalFields();
                        currentEdit =   findViewById(additionalFields.get(i).getFieldID());
                        LinearLayout parent2 = (LinearLayout) currentEdit.getParent();
                        if(additionalFields.get(i).isRequired() && currentEdit.getText().toString().isEmpty()
                                && additionalFields.get(i).getConditionalFieldValue() > 0){
                            for (int t=0;t<viewValues.size();t++) {
                                if (additionalFields.get(i).getFieldID() == (viewValues.get(t).getFieldID())) {
                                    if (viewValues.get(t).isShown() && currentEdit.getText().toString().isEmpty()) {
                                        parent2.setBackground(loadDrawable(this,R.drawable.required_red_border));
                                        scrollToView(scrollView,currentEdit);
                                        return false;
                                    }
                                    field.setFieldID(additionalFields.get(i).getFieldID());
                                    field.setFieldValue("");
                                }
                            }
                        }else if(additionalFields.get(i).isRequired() && currentEdit.getText().toString().isEmpty()){
                            parent2.setBackground(loadDrawable(this,R.drawable.required_red_border));
                            scrollToView(scrollView,currentEdit);
                            return false;
                        }else{
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            field.setFieldValue(currentEdit.getText().toString());
                        }
                        break;
                    case 3: // list
                        field = new RequestClass.RequestAdditionalFields();
                        // The spinner found by field id; its parent is the small spinner layout
                        // that gets the red border.
                        currentSpinner =  findViewById(additionalFields.get(i).getFieldID());
                        LinearLayout parent3 = (LinearLayout) currentSpinner.getParent();
                        if(additionalFields.get(i).isRequired()) {
                            if (currentSpinner.getSelectedItemPosition() == 0) {
                                // A required list with nothing chosen blocks unless it is a
                                // conditional row that is currently hidden, in which case it is
                                // sent as "-1".
                                if(additionalFields.get(i).getConditionalFieldValue() > 0){
                                    for (int t=0;t<viewValues.size();t++){
                                        if (additionalFields.get(i).getFieldID() == (viewValues.get(t).getFieldID())) {
                                            if (viewValues.get(t).isShown() && currentSpinner.getSelectedItemPosition() == 0) {
                                                parent3.setBackground(loadDrawable(this,R.drawable.required_red_border));
                                                scrollToView(scrollView,currentSpinner);
                                                return false;
                                            }else{
                                                field.setFieldID(additionalFields.get(i).getFieldID());
                                                field.setFieldValue("-1");
                                            }
                                        }
                                    }
                                }else{
                                    parent3.setBackground(loadDrawable(this,R.drawable.required_red_border));
                                    scrollToView(scrollView,currentSpinner);
                                    return false;
                                }
                            }else{
                                field.setFieldID(additionalFields.get(i).getFieldID());
                                // The chosen item's FieldValue is sent as text; for example an
                                // item with FieldValue 7 is sent as "7".
                                field.setFieldValue(currentSpinner.getSelectedItemPosition() != 0 ? (( (FieldValuesClass) currentSpinner.getAdapter().getItem(currentSpinner.getSelectedItemPosition())).getFieldValue())+""  : "-1");

                            }
                        }else{
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            // An optional list with no choice is sent as "-1".
                            field.setFieldValue(currentSpinner.getSelectedItemPosition() != 0 ? (( (FieldValuesClass) currentSpinner.getAdapter().getItem(currentSpinner.getSelectedItemPosition())).getFieldValue())+""  : "-1");
                        }
                        break;
                    case 4: // date
                        field = new RequestClass.RequestAdditionalFields();
                        currentEdit =   findViewById(additionalFields.get(i).getFieldID());
                        LinearLayout parent4 = (LinearLayout) currentEdit.getParent();
                        // A required empty date is marked red and scrolled to before its row's
                        // visibility is checked. If its row is conditional and hidden, continue
                        // fields moves on and no value is added for it; if shown, or not
                        // conditional at all, submit is blocked.
                        if(additionalFields.get(i).isRequired() && currentEdit.getText().toString().isEmpty()){
                            parent4.setBackground(loadDrawable(this,R.drawable.required_red_border));
                            scrollToView(scrollView,currentEdit);
                            for (int t=0;t<viewValues.size();t++) {
                                if (currentEdit.getId() == (viewValues.get(t).getFieldID())) {
                                    if (viewValues.get(t).isShown()) return false;
                                    continue fields;
                                }
                            }
                            return false;
                        }else{
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            field.setFieldValue(currentEdit.getText().toString());
                        }
                        break;
                }
                // Values are added in the same order as additionalFields.
                requestAdditionalFields.add(field);
            }
        }
        return true;
    }

    /**
     * Adds the left and top of the view and of each ancestor below the scroll view, giving the
     * view's position inside the scroll content. For example, a field at top 40 inside a row at
     * top 300 that sits directly in the scroll view's child at top 0 gives y 340. The view must
     * lie inside the given scroll view, since the walk stops only on reaching it.
     */
    private void accumulateOffset(ViewGroup parent, ViewParent curParent, View child, Point accOffset) {
        ViewGroup parGroup = (ViewGroup) curParent;
        accOffset.x += child.getLeft();
        accOffset.y += child.getTop();
        // Views do not override equals, so this is an identity check against the scroll view.
        if (!parGroup.equals(parent)) {
            accumulateOffset(parent, parGroup.getParent(), parGroup, accOffset);
        }
    }

    /**
     * Loads a drawable through ContextCompat on Lollipop and later and through the older Resources
     * call below that; the form uses it for every border swap.
     */
    @SuppressWarnings("deprecation")
    public static Drawable loadDrawable(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * Falls back to the URI's own path when the provider returns no cursor. Only the first row's
     * DATA column is read; if that column is absent its index is -1 and getString throws. The
     * cursor is closed either way.
     */
    private String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        }
        String data;
        try {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            data = cursor.getString(idx);
        } finally {
            cursor.close();
        }
        return data;
    }

    /**
     * Scrolls so the view's top lines up with the top of the scroll view; the x offset is ignored.
     */
    private void scrollToView(ScrollView scrollView, View view) {
        Point ptAccOffset = new Point();
        accumulateOffset(scrollView, view.getParent(), view, ptAccOffset);

        scrollView.smoothScrollTo(0, ptAccOffset.y);
    }

    /**
     * Reads the project list from the first element of the reply, fills the project dropdown and
     * clears projectId. A project flagged default is selected in the dropdown and its arrow is
     * disabled, and the dropdown stays enabled only when that project is not flagged disabled. An
     * invalid reply shows a connection toast.
     */
    void onProjectsLoaded(JSONArray jsonArray) {

        try {
            Log.e("HERE","ShowwProjectType");
            if(FileUtils.isValidJson(jsonArray.toString())){
                JSONArray array = jsonArray.getJSONArray(0);
                Type returnTypeList = new TypeToken<ArrayList<ProjectModel>>() {
                }.getType();
                projects = new Gson().fromJson(array.toString(), returnTypeList);
                ProjectAdapter adapter = new ProjectAdapter(this, R.layout.custom_simple, projects);

                projectSpinner.setAdapter(adapter);
                projectSpinner.setText(getString(R.string.project));
                projectSpinner.setOnItemClickListener(this);

                if(projects.size() == 1 )
                    projectSpinner.setSelectedPosition(1);
                // The arrow and dropdown are enabled first and then locked again if a default
                // project is found below.
                arrow2Icon.setEnabled(true);
                projectSpinner.setEnabled(true);
                // Cleared on every load, since the list is reloaded whenever the requester
                // changes.
                projectId = -1;
                for (int i=0;i<projects.size();i++) {
                    if(projects.get(i).isDefault()){
                        projectSpinner.setSelectedPosition(i);
                        projectSpinner.setEnabled(!projects.get(i).isDisabled());
                        arrow2Icon.setEnabled(false);
                        break;
                    }
                }

            }else{
                Toast.makeText(this,getString(R.string.internetconnection),Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the service dropdown from the reply's first element, enables it, clears the service
     * and lower ids and asks for auto-assign again. An invalid reply or a parse error shows a
     * connection message.
     */
    void onServicesLoaded(JSONArray jsonArray) {
        try {
            if(FileUtils.isValidJson(jsonArray.toString())){
                JSONArray array = jsonArray.getJSONArray(0);
                Type returnTypeList = new TypeToken<ArrayList<NewRequest.Services>>() {}.getType();
                fetchedServices = new Gson().fromJson(array.toString(), returnTypeList);
                ServiceNameAdapter adapter = new ServiceNameAdapter(this, R.layout.custom_simple, fetchedServices);

                serviceSpinner.setAdapter(adapter);
                serviceSpinner.setText(getString(R.string.service));
                serviceSpinner.setOnItemClickListener(this);
                serviceSpinner.setEnabled(true);

                // reset the selected service, category and sub category on project change
                serviceId = -1;
                categoryId = -1;
                subCategoryId = -1;
                assignToId = -1;
                requestProjectAutoAssign();
            }else{
                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERROR",""+e+"  1");
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
            messageDialog.show();
        }
    }

    /**
     * Fills the category dropdown from the reply, enables it, clears the category and sub category
     * ids, and asks for auto-assign and the additional fields for the new service. An invalid
     * reply or parse error shows a connection message.
     */
    void onCategoriesLoaded(JSONArray jsonArray) {
        try {
            if(FileUtils.isValidJson(jsonArray.toString())){
                JSONArray array = jsonArray.getJSONArray(0);
                Log.e("Size Array SubCat",""+array.length());
                Type returnTypeList = new TypeToken<ArrayList<NewRequest.Categories>>() {}.getType();
                fetchedCategories = new Gson().fromJson(array.toString(), returnTypeList);
                Log.e("Size SubCat",""+fetchedCategories.size());
                CategoryAdapter adapter = new CategoryAdapter(this, R.layout.custom_simple, fetchedCategories);

                categorySpinner.setAdapter(adapter);
                categorySpinner.setText(getString(R.string.select_category));
                categorySpinner.setOnItemClickListener(this);

                categorySpinner.setEnabled(true);
                Log.e("CAT SIZE SubCat",""+fetchedCategories.size());

                categoryId = -1;
                subCategoryId = -1;
                requestProjectAutoAssign();
                // subItems can be null once it has been taken from a sub category, so its size is
                // logged in its own try.
                try{
                    Log.e("CAT SIZE SubCat",""+subItems.size());
                }catch(Exception e){
                    Log.e("ERROR's",""+e);
                }
                // The additional fields reply is also what dismisses the wait dialog opened by
                // requestServiceCategories.
                requestAdditionalFields();
            }else{
                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERROR",""+e);
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
            messageDialog.show();
        }
    }

    /**
     * Reads the auto-assign reply's first object, whose AssignToID and IsAssignToGroup arrive as
     * strings, and puts the matching name from projectAssignees on the assignee dropdown. A
     * non-numeric AssignToID throws and is only logged.
     */
    void onAssigneeResult(JSONArray jsonArray) {
        try {
            progressDialog.dismiss();
            Log.e("Here", "showResult_ReassignUsers_Download");
            if (FileUtils.isValidJson(jsonArray.toString())) {
                String assigneeName = null;
                JSONObject object = jsonArray.getJSONObject(0);
                // The assignee the server picked is the one sent on submit, as the label shows.
                assignToId = Integer.parseInt(object.getString("AssignToID"));
                // For a group result the name is looked up in the assignee list already loaded.
                if(object.getString("IsAssignToGroup").equals("true")) {
                    for (RequestClass.ProjectAssigneesRequest assignee : projectAssignees) {
                        if (assignee.getAssignToID() == Integer.parseInt(object.getString("AssignToID"))) {
                            assigneeName = assignee.getAssignToName();
                            break;
                        }
                    }
                }else{
                    // For a single-user result a non-group assignee list is requested, but that
                    // reply arrives later; the lookup right after runs against the list held now,
                    // and assigneeName stays null when no entry matches.
                    requestProjectAssignees(projectId,false);
                    for (RequestClass.ProjectAssigneesRequest assignee : projectAssignees) {
                        if (assignee.getAssignToID() == Integer.parseInt(object.getString("AssignToID"))) {
                            assigneeName = assignee.getAssignToName();
                            break;}}
                }
                assignToSpinner.setText(assigneeName);
                assignToSpinner.setOnItemClickListener(this);
                assignToSpinner.setEnabled(true);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the priority dropdown from the reply's first element; priorityId is left as it is
     * until the user picks.
     */
    void onPrioritiesLoaded(JSONArray jsonArray) {
        try {
            if(FileUtils.isValidJson(jsonArray.toString())){
                JSONArray array = jsonArray.getJSONArray(0);
                Type returnTypeList = new TypeToken<ArrayList<NewRequest.Priorities>>() {
                }.getType();
                priorities = new Gson().fromJson(array.toString(), returnTypeList);
                PriorityAdapter adapter = new PriorityAdapter(this, R.layout.custom_simple, priorities);

                prioritySpinner.setAdapter(adapter);
                prioritySpinner.setText(getString(R.string.priority));
                prioritySpinner.setOnItemClickListener(this);

            }else{
                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERROR",e+"  3");
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * Fills the assignee dropdown from the reply. An empty list gets one placeholder with id -1 so
     * the dropdown has an entry and picking it leaves the assignee unset. The additional fields
     * are then requested even after an invalid reply, but not after a parse error.
     */
    void onProjectAssigneesLoaded(JSONArray jsonArray) {
        try {
            progressDialog.dismiss();
            Log.e("Here", "showResult_ReassignUsers_Download");
            if(FileUtils.isValidJson(jsonArray.toString())){
                JSONArray array = jsonArray.getJSONArray(0);
                Type returnTypeList = new TypeToken<ArrayList<RequestClass.ProjectAssigneesRequest>>() {}.getType();
                projectAssignees = new Gson().fromJson(array.toString(), returnTypeList);
                if (projectAssignees.size() == 0){
                    projectAssignees.add(new RequestClass.ProjectAssigneesRequest(-1,getString(R.string.select)));
                }
                AssigneeListAdapter adapter = new AssigneeListAdapter(this, R.layout.custom_simple, projectAssignees);
                assignToSpinner.setAdapter(adapter);
                assignToSpinner.setOnItemClickListener(this);
                assignToSpinner.setEnabled(true);

            }else{
                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
            requestAdditionalFields(projectId);
        }catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * Fills the record type dropdown from the reply's first element; recordTypeId changes only
     * when the user picks.
     */
    void onRecordTypesLoaded(JSONArray jsonArray) {
        try {
            Log.e("HERE","ShowReqType");
            if(FileUtils.isValidJson(jsonArray.toString())){
                JSONArray array = jsonArray.getJSONArray(0);
                Type returnTypeList = new TypeToken<ArrayList<NewRequest.RecordTypes>>() {
                }.getType();
                recordTypes = new Gson().fromJson(array.toString(), returnTypeList);
                RecordTypeAdapter adapter = new RecordTypeAdapter(this, R.layout.custom_simple, recordTypes);
                requestTypeSpinner.setAdapter(adapter);
                requestTypeSpinner.setText(getString(R.string.RequestType2));
                requestTypeSpinner.setOnItemClickListener(this);
            }else{
                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }
    
    /**
     * Clears requesterId and fills the requester dropdown from the reply. The radio group decides
     * the type: Customer fills branchAccounts with the account adapter, anything else fills
     * branchUsers; both parse into the BranchUsers type. The label beside the requester row is
     * reset to the matching prompt.
     */
    void onBranchUsersLoaded(JSONArray jsonArray){
        try {
            progressDialog.dismiss();
            // Because this runs on the first load too, the current user's id set in onCreate is
            // cleared here, so GetProjectList goes out with the user's own id.
            requesterId = -1;
            if(FileUtils.isValidJson(jsonArray.toString())){
                JSONArray array = jsonArray.getJSONArray(0);
                if(typeGroup.getCheckedRadioButtonId() == R.id.Customer){

                    Type returnTypeList = new TypeToken<ArrayList<NewRequest.BranchUsers>>() {
                    }.getType();
                    branchAccounts = new Gson().fromJson(array.toString(), returnTypeList);
                    AccountNameAdapter adapter1 = new AccountNameAdapter(this, R.layout.custom_simple, branchAccounts);
                    requesterSpinner.setAdapter(adapter1);
                    requesterSpinner.setText(getString(R.string.select_accounts));
                    requesterSpinner.setOnItemClickListener(this);
                    userText.setText(getString(R.string.select_accounts));
                }else{
                    Type returnTypeList = new TypeToken<ArrayList<NewRequest.BranchUsers>>() {
                    }.getType();
                    branchUsers = new Gson().fromJson(array.toString(), returnTypeList);
                    BranchUsersAdapter adapter = new BranchUsersAdapter(this, R.layout.custom_simple, branchUsers);
                    requesterSpinner.setAdapter(adapter);
                    requesterSpinner.setText(getString(R.string.select_users));
                    requesterSpinner.setOnItemClickListener(this);
                    userText.setText(getString(R.string.select_users));
                }

            }else{
                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * The acknowledgement is read from the second element of the reply, and its message and sub
     * message are shown in a dialog. An invalid reply shows the last stored message, and any error
     * shows the connection message.
     */
    void onSubmitResult(JSONArray jsonArray) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            if(FileUtils.isValidJson(jsonArray.toString())){
                ACK ack = new Gson().fromJson(jsonArray.getJSONObject(1).toString(), ACK.class);
                ack.getCode();
                responseMessage = ack.getMessage();
                responseSubMessage = ack.getSubMessage();
                messageDialog = new MessageDialog(this, responseMessage,responseSubMessage, 4);
            }else{
                messageDialog = new MessageDialog(this, responseMessage, 2);
            }
            messageDialog.show();
        } catch (Exception e) {
                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
                messageDialog.show();
        }
    }

    /**
     * Fills the template dropdown from the reply; its container is made visible only when at least
     * one template arrives and keeps its layout visibility otherwise.
     */
    void onTemplatesLoaded(JSONArray jsonArray) {
        try {
            Log.e("HERE","ShowReqType");
            if(FileUtils.isValidJson(jsonArray.toString())){
                JSONArray array = jsonArray.getJSONArray(0);
                Type returnTypeList = new TypeToken<ArrayList<ShortCutTemplate>>() {
                }.getType();
                templates = new Gson().fromJson(array.toString(), returnTypeList);
                if(templates.size() > 0)
                    templateContainer.setVisibility(View.VISIBLE);

                ShortCutTemplateAdapter adapter = new ShortCutTemplateAdapter(this, R.layout.custom_simple, templates);
                templateSpinner.setAdapter(adapter);
                templateSpinner.setText(getString(R.string.short_cut_template));
                templateSpinner.setOnItemClickListener(this);
            }else{

                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * Sends the current selections, with -1 for anything not chosen, and a creator id of -1.
     * AppConfig.autoAssignToGroup tells whether the reply's IsAssignToGroup is the text "true", and then
     * the group box is checked. Checking the box runs its listener, which requests the group
     * assignee list for the chosen project.
     */
    void requestProjectAutoAssign() {
        Gson gson = new Gson();
        AutoAssign autoAssign = new AutoAssign();
        autoAssign.setProjectID(projectId);
        autoAssign.setServiceID(serviceId);
        autoAssign.setCategoryID(categoryId);
        autoAssign.setSubCategoryID(subCategoryId);
        autoAssign.setRequesterID(requesterId);
        autoAssign.setCreatorID(-1);
        autoAssign.setAssignToGroup(groupCheckBox.isChecked());
        autoAssign.setAssignToID(assignToId);
        autoAssign.setUserID(AppConfig.currentUser.getUserID());
        autoAssign.setLanguageID(AppConfig.currentUser.getLanguageID());
        autoAssign.setBranchID(AppConfig.currentUser.getBranchID());
        autoAssign.setCompanyID(AppConfig.currentUser.getCompanyID());
        String s = gson.toJson(autoAssign);
        pendingRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "Request/ProjectAutoAssign", FileUtils.getHeaders(), FileUtils.encryptRequest(s), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {

                    // The reply is decrypted here to read the group flag, then decrypted again
                    // below for onAssigneeResult.
                    JSONArray replyArray = new JSONArray(FileUtils.decryptResponse(response));
                    JSONObject obj = replyArray.getJSONObject(0);
                    // The sub-category handler reads this flag to choose between fetching
                    // group assignees and asking for auto-assign again. It follows each reply.
                    AppConfig.autoAssignToGroup = obj.getString("IsAssignToGroup").equals("true");
                    if(AppConfig.autoAssignToGroup) {
                        // When the state changes and a project is set, setChecked runs the group
                        // box listener at once: it queues the group assignee list and sets
                        // assignToId to -1, and onAssigneeResult on the next line then writes the
                        // server's assignee id.
                        groupCheckBox.setChecked(true);
                    }
                    onAssigneeResult(new JSONArray(FileUtils.decryptResponse(response)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);


    }

    /**
     * Shared by the title and every text, number and date additional field. Once the text is
     * non-empty, the gray border goes back on the container of the focused view, not necessarily
     * the one edited, so text set by code clears the border of whatever field has focus; with no
     * focus the null is caught.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try{
            if (s.toString().length() > 0) {
                if(getCurrentFocus().getId() == R.id.edTitle){
                    titleContainer.setBackground(loadDrawable(this,R.drawable.border_color_gray));
                    titleEdit.requestFocus();
                }else{
                    LinearLayout parent = ((LinearLayout)getCurrentFocus().getParent());
                    parent.setBackground(loadDrawable(this,R.drawable.border_color_gray));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Asks for the additional fields of the current project, service, category, sub category and
     * sub item, with scope 1; the reply goes to onAdditionalFieldsLoaded. An error only dismisses
     * the wait dialog.
     */
    void requestAdditionalFields(int... ids) {

        Gson gson = new Gson();
        NewRequest.AdditionalFieldsRequestClass additionalFieldsRequestClass = new NewRequest.AdditionalFieldsRequestClass();
        additionalFieldsRequestClass.setBranchID(AppConfig.currentUser.getBranchID());
        additionalFieldsRequestClass.setUserID(AppConfig.currentUser.getUserID());
        additionalFieldsRequestClass.setLanguageID(AppConfig.currentUser.getLanguageID());
        additionalFieldsRequestClass.setProjectID(projectId);
        additionalFieldsRequestClass.setScopeID(1);
        additionalFieldsRequestClass.setSubCategoryID(subCategoryId);
        additionalFieldsRequestClass.setCategoryID(categoryId);
        additionalFieldsRequestClass.setServiceID(serviceId);
        additionalFieldsRequestClass.setSubItemID(subItemId);
        String s = gson.toJson(additionalFieldsRequestClass);

        pendingRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "Request/GetAdditionalFieldsList", FileUtils.getHeaders(), FileUtils.encryptRequest(s), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    onAdditionalFieldsLoaded( new JSONArray(FileUtils.decryptResponse(response)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Posts the serialized current user and fills priorities. Success and error both go on to
     * requestProjectAutoAssign, the last step of the start-up chain.
     */
    void requestPriorities() {
        Gson gson = new Gson();

        String s = gson.toJson(AppConfig.currentUser);

        pendingRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "Request/GetPriorities", FileUtils.getHeaders(), FileUtils.encryptRequest(s), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    onPrioritiesLoaded( new JSONArray(FileUtils.decryptResponse(response)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestProjectAutoAssign();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                requestProjectAutoAssign();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * The current user is serialized and parsed back into a separate UserLogin, so changing its
     * user id leaves AppConfig.currentUser as it is. For an employee with a chosen requester the
     * request carries the requester's id; customers and an unset requester send the user's own id.
     * Success and error both go on to requestPriorities.
     */
    void requestProjectList() {
        Gson gson = new Gson();

        String s = gson.toJson(AppConfig.currentUser);
        UserLogin userLogin = gson.fromJson(s,UserLogin.class);
        if(requestedByType == 1 && requesterId != -1) {
            userLogin.setUserID(requesterId);
        }
        String json = gson.toJson(userLogin);
        pendingRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "request/GetProjectList", FileUtils.getHeaders(), FileUtils.encryptRequest(json), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    onProjectsLoaded(new JSONArray(FileUtils.decryptResponse(response)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestPriorities();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                requestPriorities();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * The local projectAssignees request object hides the field of the same name; the field itself
     * is replaced only in onProjectAssigneesLoaded. checked is sent as the group flag, so true
     * asks for group assignees.
     */
    void requestProjectAssignees(int projectId, boolean checked) {
        Gson gson = new Gson();
        RequestClass.ProjectAssignees projectAssignees = new RequestClass.ProjectAssignees();
        projectAssignees.setProjectID(projectId);
        projectAssignees.setAssignToGroup(checked);

        projectAssignees.setUserID(AppConfig.currentUser.getUserID());
        projectAssignees.setLanguageID(AppConfig.currentUser.getLanguageID());
        projectAssignees.setBranchID(AppConfig.currentUser.getBranchID());
        projectAssignees.setCompanyID(AppConfig.currentUser.getCompanyID());

        String s = gson.toJson(projectAssignees);

        pendingRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "Request/GetProjectAssignees", FileUtils.getHeaders(), FileUtils.encryptRequest(s), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    onProjectAssigneesLoaded(new JSONArray(FileUtils.decryptResponse(response)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }


    /**
     * Opens a new wait dialog, fetches record types and then, on success or error, loads branch
     * users through the employee endpoint.
     */
    void requestRecordTypes() {
        if (progressDialog != null)
            progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        Gson gson = new Gson();

        String s = gson.toJson(AppConfig.currentUser);

        pendingRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "Request/GetRecordTypes", FileUtils.getHeaders(), FileUtils.encryptRequest(s), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    onRecordTypesLoaded(new JSONArray(FileUtils.decryptResponse(response)));
                    // Closed only after the record types are in place.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestBranchUsers("Request/GetBranchUsers");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                requestBranchUsers("Request/GetBranchUsers");
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Only the first path is used as the endpoint, so at least one must be passed. Success and
     * error both continue with requestProjectList, so switching between employees and customers
     * also reloads projects, priorities and auto-assign.
     */
    void requestBranchUsers(String... methods) {
        Gson gson = new Gson();

        String s = gson.toJson(AppConfig.currentUser);

        pendingRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + methods[0], FileUtils.getHeaders(), FileUtils.encryptRequest(s), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    onBranchUsersLoaded(new JSONArray(FileUtils.decryptResponse(response)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestProjectList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                requestProjectList();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Shows a wait dialog and disables the submit button until either handler runs. With no asset
     * text, asset type and id are both -1. Otherwise the type comes from AppConfig.selectedAssetTypeId and
     * the id from AppConfig.selectedAssetId, which the asset pickers set on selection.
     */
    void submitRequest(Object... params) {
        // A new wait dialog is opened for the submit; the reply or error handler closes it.
        if (progressDialog != null)
            progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        NewRequest.NewRequestFullMode requestModel = new NewRequest.NewRequestFullMode();
        // Every selection id goes as held, -1 where nothing was chosen.
        requestModel.setRequestedByTypeID(requestedByType);
        requestModel.setRecordTypeID(recordTypeId);
        requestModel.setRequesterID(requesterId);
        requestModel.setProjectID(projectId);
        requestModel.setServiceID(serviceId);
        requestModel.setCategoryID(categoryId);
        requestModel.setSubCategoryID(subCategoryId);
        requestModel.setPriorityID(priorityId);
        requestModel.setAssignToID(assignToId);
        requestModel.setAssignToGroup(groupCheckBox.isChecked());
        requestModel.setTitle(titleEdit.getText().toString());
        requestModel.setDescription(descriptionEdit.getText().toString());
        // Attachments go as the list built in onActivityResult, each with a file name and base64
        // content.
        requestModel.setRequestAttachments(attachments);
        requestModel.setRequestAdditionalFields(requestAdditionalFields);
        requestModel.setUserID(AppConfig.currentUser.getUserID());
        requestModel.setBranchID(AppConfig.currentUser.getBranchID());
        requestModel.setLanguageID(AppConfig.currentUser.getLanguageID());
        // Address, latitude and longitude are sent as strings, empty when no place was picked.
        requestModel.setAddress(addressText.getText().toString());
        requestModel.setLatitude(latitude);
        requestModel.setLongitude(longitude);
        int assetId;
        if(assetsEdit.getText().toString().isEmpty()) {
            assetId = -1;
            requestModel.setAssetTypeID(-1);
        }else {
            requestModel.setAssetTypeID(AppConfig.selectedAssetTypeId);
             assetId = AppConfig.selectedAssetId;
        }
        requestModel.setAssetID(assetId);
        Gson gson = new Gson();
        String json = gson.toJson(requestModel);
        // The button stays disabled until a reply or error arrives; both handlers enable it again.
        submitButton.setEnabled(false);
        pendingRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "Request/NewRequestFullMode", FileUtils.getHeaders(), FileUtils.encryptRequest(json), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);

                try {

                    // Enabled before parsing, so a reply that fails to parse still leaves the
                    // button usable.
                    submitButton.setEnabled(true);
                    onSubmitResult(new JSONArray(FileUtils.decryptResponse(response)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                 if (progressDialog.isShowing())
                    progressDialog.dismiss();
                submitButton.setEnabled(true);
                error.printStackTrace();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Posts the project and user ids; the reply fills the service dropdown through
     * onServicesLoaded. An error only dismisses the wait dialog.
     */
    void requestProjectServices() {
        Gson gson = new Gson();
        ServicesModel servicesModel = new ServicesModel();
        servicesModel.setProjectID(projectId);
        servicesModel.setBranchID(AppConfig.currentUser.getBranchID());
        servicesModel.setCompanyID(AppConfig.currentUser.getCompanyID());
        servicesModel.setLanguageID(AppConfig.currentUser.getLanguageID());
        servicesModel.setUserID(AppConfig.currentUser.getUserID());
        String json = gson.toJson(servicesModel);
        pendingRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "request/GetProjectServices", FileUtils.getHeaders(), FileUtils.encryptRequest(json), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    onServicesLoaded(new JSONArray(FileUtils.decryptResponse(response)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Opens a wait dialog and asks for the chosen service's categories. The dialog is closed by
     * the error handler, or by the additional fields reply that onCategoriesLoaded triggers.
     */
    void requestServiceCategories() {
        if (progressDialog != null)
            progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        Gson gson = new Gson();
        SubCategoryModel categoryModel = new SubCategoryModel();
        categoryModel.setServiceID(serviceId);
        categoryModel.setBranchID(AppConfig.currentUser.getBranchID());
        categoryModel.setCompanyID(AppConfig.currentUser.getCompanyID());
        categoryModel.setLanguageID(AppConfig.currentUser.getLanguageID());
        categoryModel.setUserID(AppConfig.currentUser.getUserID());

        String s = gson.toJson(categoryModel);
        pendingRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "request/GetServiceCategories", FileUtils.getHeaders(), FileUtils.encryptRequest(s), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    onCategoriesLoaded(new JSONArray(FileUtils.decryptResponse(response)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Turns results into attachments or a location. Codes 4055 (gallery through launchImagePicker)
     * and 200 (attach icon) share the image path, 5916 is the camera, 750 is a document from the
     * file chooser, and any other code with data is read as a place picker result, which is what
     * code 99 returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Image path: the file name comes from the URI, the extension from the text after the last
        // dot of the real path, and the bitmap is re-encoded to base64 by FileUtils with that
        // extension. For example a real path ending in photo.png gives extension "png" and a name
        // of fileName plus ".png".
        if ((requestCode == 4055 || requestCode == 200) && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // gallery
            try {
                RequestClass.RequestAttachments attachment = new RequestClass.RequestAttachments();

                String fileName = FileUtils.getUriFileName(data.getData());
                Uri uri = data.getData();

                File file = new File(getRealPathFromUri(uri));
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                String filepath = file.toString();
                String extension = filepath.substring(filepath.lastIndexOf(".") + 1);
                String base64 = FileUtils.encodeBitmapToBase64(bitmap, extension);

                attachment.setFileName(fileName + "."+ extension );
                attachment.setFileValue(base64);
                attachments.add(attachment);

                // The list adapter is rebuilt over the whole attachments list after each add.
                AttachmentsAdapter adapter = new AttachmentsAdapter(this, R.layout.custom_attach, attachments);
                attachmentList.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Error while load image ", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 5916) {
            if (resultCode == RESULT_OK) {
                try {
                    RequestClass.RequestAttachments attachment = new RequestClass.RequestAttachments();

                    Uri uri = saveBitmapToUri(getApplicationContext(), (Bitmap) data.getExtras().get("data"));
                    String fileName = FileUtils.getUriFileName(uri);

                    File file = new File(getRealPathFromUri(uri));
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);


                    String filepath = file.toString();
                    String extension = filepath.substring(filepath.lastIndexOf(".") + 1);
                    String base64 = FileUtils.encodeBitmapToBase64(bitmap, extension);

                    attachment.setFileName(fileName + "."+ extension );
                    attachment.setFileValue(base64);
                    attachments.add(attachment);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The adapter is rebuilt even when the capture was cancelled.
            AttachmentsAdapter adapter = new AttachmentsAdapter(this, R.layout.custom_attach, attachments);
            attachmentList.setAdapter(adapter);
        }
        else if (requestCode == 750) {
            // document picked through the file chooser
            if (data != null) {
                // The chooser passes a file URI in the "uri" extra; other results fall back to a
                // path resolved from the returned data URI.
                photoUri = data.hasExtra("uri")
                        ? Uri.parse(data.getStringExtra("uri"))
                        : Uri.fromFile(new File(FileUtils.getFilePath(this, data.getData())));

                String fileName = FileUtils.getFileName(this, photoUri);

                // The extension is only logged; the file name is kept as it is.
                String[] arr = fileName.split("\\.");
                Log.i("extension", arr[arr.length-1]);

                String base64;
                    // Documents are read from the URI's path and encoded whole, with no image
                    // re-encoding.
                    base64 = FileUtils.encodeFileToBase64(new File(photoUri.getPath()));
                RequestClass.RequestAttachments attachment = new RequestClass.RequestAttachments();
                attachment.setFileName(fileName);
                attachment.setFileValue(base64);
                attachments.add(attachment);
                AttachmentsAdapter adapter = new AttachmentsAdapter(this, R.layout.custom_attach, attachments);
                attachmentList.setAdapter(adapter);
            } else {
                Toast.makeText(this, "Error while load image ", Toast.LENGTH_LONG).show();
            }
        }
        else {
            if (data != null) {
                // Latitude and longitude become decimal strings and the place name becomes the
                // address text.
                Place place = PlacePicker.getPlace(this, data);
                try {
                    double lat = place.getLatLng().latitude;
                    double lng = place.getLatLng().longitude;
                    latitude = lat + "";
                    longitude = lng + "";
                    addressText.setText(place.getName().toString());
                    Log.e("Lat", latitude);
                    Log.e("Long", longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ERROR_Edt", "" + e);
                }
            }
        }
    }

    /**
     * Clears the requester and loads the list for the new type: Customer sets type 2 and the
     * accounts endpoint, Employee sets type 1 and the users endpoint.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        requesterId = -1;
        String url = "";
        switch (checkedId) {
            case R.id.Customer:
                requestedByType = 2;
                url = "Request/GetBranchAccounts";
                break;
            case R.id.Employee:
                requestedByType = 1;
                url = "Request/GetBranchUsers";
                break;
        }
        // This reload continues down the chain to projects, priorities and auto-assign.
        requestBranchUsers(url);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id: requester picker, attachments, place picker, arrow icons and
        // submit.
        switch (v.getId()) {
            case R.id.LinearLayout_requestRequestType2:
            case R.id.edUserTxt:
                showBranchPicker();
                break;
            case R.id.attach:
                // The attach icon picks any image through a system chooser with code 200, handled
                // in onActivityResult by the same branch as a gallery pick.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 200);
                break;
            case R.id.add_attach:
                // Without read permission the request is made and the dialog is not shown; a later
                // tap opens it once permission is held.
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},200);
                    return;
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);
                builder.setTitle(getString(R.string.Selecttype));
                builder.setItems(attachOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into attachOptions.
                        switch (which) {
                            case 0:
                                launchImagePicker(5916);
                                break;
                            case 1:
                                // Gallery checks permission again: with a rationale due it
                                // explains first and then asks with code 1122, otherwise on
                                // Android M and later it asks directly. The gallery opens only
                                // when permission is already held.
                                if (ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(NewRequestFullMode.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewRequestFullMode.this);
                                        alertDialogBuilder.setCancelable(true);
                                        alertDialogBuilder.setTitle(getResources().getString(R.string.camera));
                                        alertDialogBuilder.setMessage(getString(R.string.msg_gallery_permission_explanation));
                                        alertDialogBuilder.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(NewRequestFullMode .this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1122);
                                        }
                                    });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1122);
                                        }
                                    }
                                } else {
                                    launchImagePicker(4055);
                                }
                                break;
                            case 2:
                                Intent attachIntent = new Intent(Intent.ACTION_PICK);
                                ChooserDialog imagePicker = new ChooserDialog();
                                imagePicker.with(NewRequestFullMode.this);
                                // Files are filtered by FileUtils.fileTypePattern and the chooser
                                // starts at the last picked path.
                                imagePicker.withFilterRegex(false, false, FileUtils.fileTypePattern);
                                imagePicker.withStartFile(lastImagePath);
                                imagePicker.withResources(R.string.title_choose, R.string.title_choose, R.string.dialog_cancel);
                                imagePicker.withChosenListener(new ChooserDialog.Result() {

                                    @Override
                                    public void onChoosePath(String imagePath, File chosenFile) {
                                        Log.i("path", imagePath);
                                        lastImagePath = imagePath;
                                        Intent intent = new Intent();
                                        // The chosen path is wrapped as a file URI and passed
                                        // straight into onActivityResult with code 750 and
                                        // RESULT_OK.
                                        intent.putExtra("uri", "file://" + lastImagePath);
                                        onActivityResult(750, RESULT_OK, intent);
                                    }
                                });
                                imagePicker.build();
                                imagePicker.show();
                                break;

                            case 3:
                                dialog.dismiss();
                                break;
                        }

                    }
                });
                builder.show();
                break;
            case R.id.btn_location:
            case R.id.rl_address:
                // Starts the place picker with code 99; if Google Play services is missing or
                // needs repair the error is only logged.
                PlacePicker.IntentBuilder placePickerBuilder = new PlacePicker.IntentBuilder();
                try {

                    startActivityForResult(placePickerBuilder.build(this), 99);
                } catch (GooglePlayServicesRepairableException e) {
                    Log.e("ERROR_PlacePicker", "" + e);
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Log.e("ERROR_PlacePicker", "" + e);
                }
                break;
            case R.id.arrow_template:
                templateSpinner.performClick();
                break;
            case R.id.arrow0:
                showBranchPicker();
                break;
            case R.id.arrow1:
                requestTypeSpinner.performClick();
                break;
            case R.id.arrow2:  //projects
                projectSpinner.performClick();
                break;
            case R.id.arrow3: //services
                // Service, category, sub category, assignee and priority open only while enabled;
                // the first four start disabled until their lists load.
                if(serviceSpinner.isEnabled())
                    serviceSpinner.performClick();
                break;
            case R.id.arrow4:
                if(categorySpinner.isEnabled())
                    categorySpinner.performClick();
                break;
            case R.id.arrow5:
                if(subCategorySpinner.isEnabled())
                    subCategorySpinner.performClick();
                break;
            case R.id.arrow6:
                if(assignToSpinner.isEnabled())
                    assignToSpinner.performClick();
                break;
            case R.id.arrow7:
                if(prioritySpinner.isEnabled())
                    prioritySpinner.performClick();
                break;
            case R.id.arrow8:
                subItemSpinner.performClick();
                break;
            case R.id.submit: // create new request
                // Disabled while the form is checked. Fixed fields are checked first, then the
                // additional fields, then the network; a failed fixed check or no network reaches
                // the re-enable below.
                submitButton.setEnabled(false);

                if (!validateRequiredFields()) {
                    messageDialog = new MessageDialog(NewRequestFullMode.this, getString(R.string.emptyfields), 2);
                    messageDialog.show();
                } else {
                    // Runs only after the fixed fields pass, so the outgoing additional-field list
                    // is rebuilt only then.
                    if(!collectAdditionalFieldValues()){
                        messageDialog = new MessageDialog(NewRequestFullMode.this, "Please Fill or Select the Required Additional Fields", 2);
                        messageDialog.show();
                        titleContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                        return;
                    }
                    // submitRequest keeps the button disabled until its reply arrives, so the
                    // method returns before the re-enable below.
                    if (controller.isNetworkConnected()) {
                        submitRequest();
                        return;
                    }
                    Controller.showNetworkDialog(this);
                }
                submitButton.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the activity with its original intent and no animation; every choice and attachment
     * on the form is lost.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("", "MenaTracks 2015 onConfigurationChanged");
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    /**
     * Applies the locale before inflating so the layout uses it, picks attachment labels by the
     * stored Language value, hides the asset row when IsLite is set, wires every view and
     * listener, seeds the dependent dropdowns with one empty item and disables them. It ends by
     * calling requestShortcutTemplates, which starts the load chain: templates, record types,
     * branch users, projects, priorities, then auto-assign.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_new_request_full_mode);

        SharedPreferences spLogin = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // A stored Language of 2, or none, selects the English labels; any other value selects the
        // second array, whose four labels keep the same order.
        if (spLogin.getInt("Language", 2) == 2) {
            attachOptions = new CharSequence[]{"camera", "gallery", "Document", "Cancel"};
        } else {
            attachOptions = new CharSequence[]{"الكاميرا", "الاستوديو", "الملفات", "اغلاق"};
        }

        assetsContainer = (LinearLayout) findViewById(R.id.ll_assets);
        // When IsLite is true the asset row is hidden, so its text stays empty and submit sends -1
        // for the asset.
        Boolean isLite = spLogin.getBoolean("IsLite",false);
        if(isLite)
            assetsContainer.setVisibility(View.GONE);
        else
            assetsContainer.setVisibility(View.VISIBLE);

        // Read permission is requested up front with code 200; the add-attachment tap checks it
        // again.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},200);
        }

        searchAssetsIcon = (ImageView) findViewById(R.id.searchassets);
        searchUserAssetsIcon = (ImageView) findViewById(R.id.searchUserassets);
        assetsEdit = (EditText) findViewById(R.id.ed_assets);
        userText = (TextView) findViewById(R.id.edUserTxt);
        userText.setOnClickListener(this);


        searchAssetsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each open starts from a new empty list handed to the picker.
                assets = new ArrayList<>();
                AssetPickerDialog assetPicker = new AssetPickerDialog(NewRequestFullMode.this,assets,getResources().getString(R.string.AssetsSearch),-1);
                assetPicker.setSelectionListener(new AssetSelectListener() {
                    @Override
                    public void onAssetSelected(String value,int id) {
                        assetsEdit.setText(value.toString());
                        // The chosen asset id is kept in AppConfig.selectedAssetId, and submitRequest
                        // reads it back when asset text is present.
                        AppConfig.selectedAssetId = id;
                    }
                });
                assetPicker.setAllowCancel(true);
                assetPicker.setShowKeyboard(false);
                assetPicker.showPickerDialog();
            }
        });

        searchUserAssetsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assets = new ArrayList<>();
                AssetPickerDialog assetPicker = new AssetPickerDialog(NewRequestFullMode.this,assets,getResources().getString(R.string.AssetsSearch),requesterId == -1? AppConfig.currentUser.getUserID(): requesterId);
                assetPicker.setSelectionListener(new AssetSelectListener() {
                    @Override
                    public void onAssetSelected(String value,int id) {
                        assetsEdit.setText(value.toString());
                        // The id is stored the same way as by the other asset picker, for
                        // submitRequest to read.
                        AppConfig.selectedAssetId = id;
                    }
                });
                assetPicker.setAllowCancel(true);
                assetPicker.setShowKeyboard(false);
                assetPicker.showPickerDialog();
            }
        });

        try {
            // If AppConfig.currentUser is null this throws; the error is only logged and
            // requesterId keeps -1.
            requesterId = AppConfig.currentUser.getUserID();
        } catch (Exception e) {
            Log.e("ERror",""+e);
        }

        submitButton = (Button) findViewById(R.id.submit);
        groupCheckBox = (CheckBox) findViewById(R.id.isgrouped);
        // Needs a project: checking asks for group assignees, unchecking asks for a fresh
        // auto-assign result, and both clear assignToId. Without a project a message is shown and
        // the box keeps its new state.
        groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (projectId != -1) {
                    if(isChecked)
                        requestProjectAssignees(projectId, isChecked);
                    else
                        requestProjectAutoAssign();
                    assignToGroupChecked = isChecked;
                    assignToId = -1;
                } else{
                    messageDialog = new MessageDialog(NewRequestFullMode.this, getString(R.string.please_select_project), 3);
                    messageDialog.show();
                }
            }
        });

        addAttachIcon = (ImageView) findViewById(R.id.add_attach);
        attachIcon = (ImageView) findViewById(R.id.attach);

        arrow0Icon = (ImageView) findViewById(R.id.arrow0);
        arrow1Icon = (ImageView) findViewById(R.id.arrow1);
        arrow2Icon = (ImageView) findViewById(R.id.arrow2);
        arrow3Icon = (ImageView) findViewById(R.id.arrow3);
        arrow4Icon = (ImageView) findViewById(R.id.arrow4);
        arrow5Icon = (ImageView) findViewById(R.id.arrow5);
        arrow6Icon = (ImageView) findViewById(R.id.arrow6);
        arrow7Icon = (ImageView) findViewById(R.id.arrow7);
        arrow8Icon = (ImageView) findViewById(R.id.arrow8);
        arrowTemplateIcon = (ImageView) findViewById(R.id.arrow_template);
        arrow8Button = (ImageView) findViewById(R.id.arrow8);
        addressContainer = (LinearLayout) findViewById(R.id.rl_address);
        // Created here because addAdditionalFieldViews appends to them and the list listener reads
        // them.
        viewValues = new ArrayList<>();
        conditionalFields = new ArrayList<>();
        subItems = new ArrayList<>();

        typeGroup = (RadioGroup) findViewById(R.id.types);
        typeGroup.setOnCheckedChangeListener(this);

        //AdditionFields
        additionalFieldsContainer = (LinearLayout) findViewById(R.id.AdditionalFieldsContainer);

        //ViewMapping
        LinearLayout mainContainer = (LinearLayout) findViewById(R.id.MainContainer);
        LinearLayout attachmentContainer = (LinearLayout) findViewById(R.id.container_attachment);
        titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
        addressText = (TextView) findViewById(R.id.addressEdt);
        templateContainer = (LinearLayout) findViewById(R.id.LinearLayout_template);
        requestTypeContainer = (LinearLayout) findViewById(R.id.LinearLayout_requestRequestType);
        requestTypeLayout = (LinearLayout) findViewById(R.id.LinearLayout_requestRequestType2);
        requesterContainer = (LinearLayout) findViewById(R.id.LinearLayout_requestRequester);
        projectContainer = (LinearLayout) findViewById(R.id.LinearLayout_requestProject);
        serviceContainer = (LinearLayout) findViewById(R.id.LinearLayout_services);
        categoryContainer = (LinearLayout) findViewById(R.id.LinearLayout_Category);
        subCategoryContainer = (LinearLayout) findViewById(R.id.LinearLayout_SubCategory);
        priorityContainer = (LinearLayout) findViewById(R.id.LinearLayout_Priority);
        assignToContainer = (LinearLayout) findViewById(R.id.LinearLayout_AssignTo);
        LinearLayout subItemContainer = (LinearLayout) findViewById(R.id.LinearLayout_SubItem);
        additionalFieldsLayout = (LinearLayout) findViewById(R.id.container_additional_fields);

        templateSpinner = (DropdownSpinner) findViewById(R.id.spinnertemplate);
        requestTypeSpinner = (DropdownSpinner) findViewById(R.id.spinnerRequestTypes);
        requesterSpinner = (DropdownSpinner) findViewById(R.id.spinnerRequester);
        projectSpinner = (DropdownSpinner) findViewById(R.id.spinnerProjects);
        serviceSpinner = (DropdownSpinner) findViewById(R.id.spinnerServices);
        categorySpinner = (DropdownSpinner) findViewById(R.id.spinnerCategory);
        subCategorySpinner = (DropdownSpinner) findViewById(R.id.spinnerSubCategory);
        prioritySpinner = (DropdownSpinner) findViewById(R.id.spinnerPriority);
        assignToSpinner = (DropdownSpinner) findViewById(R.id.spinnerAssignTo);
        subItemSpinner = (DropdownSpinner) findViewById(R.id.spinnerSubItem);

        titleEdit = (EditText) findViewById(R.id.edTitle);
        titleEdit.addTextChangedListener(this);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        descriptionEdit = (EditText) findViewById(R.id.edDescrption);

        attachmentList = (ListView) findViewById(R.id.listView_Attachment);

        attachmentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the scroll view from taking the touch, so the attachment list can scroll
                // inside it; returning false lets the list handle the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        attachments = new ArrayList<>();
        requestAdditionalFields = new ArrayList<>();

        arrow0Icon.setOnClickListener(this);
        arrow1Icon.setOnClickListener(this);
        arrow2Icon.setOnClickListener(this);
        arrow3Icon.setOnClickListener(this);
        arrow4Icon.setOnClickListener(this);
        arrow5Icon.setOnClickListener(this);
        arrow6Icon.setOnClickListener(this);
        arrow7Icon.setOnClickListener(this);
        arrow8Icon.setOnClickListener(this);
        arrowTemplateIcon.setOnClickListener(this);

        submitButton.setOnClickListener(this);
        requestTypeLayout.setOnClickListener(this);
        arrow8Button.setOnClickListener(this);
        addressContainer.setOnClickListener(this);

        addAttachIcon.setOnClickListener(this);
        attachIcon.setOnClickListener(this);

        controller = (Controller) getApplicationContext();
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        titleEdit.clearFocus();

        // Service, category, sub category and assignee dropdowns start with one empty entry and
        // stay disabled until their lists load.
        services = new ArrayList<>();
        NewRequest.Services emptyService = new NewRequest.Services();
        services.add(emptyService);

        ServiceNameAdapter adapter = new ServiceNameAdapter(this, R.layout.custom_simple, services);
        serviceSpinner.setAdapter(adapter);
        serviceSpinner.setText(getString(R.string.service));
        serviceSpinner.setOnItemClickListener(this);
        serviceSpinner.setEnabled(false);

        //Category
        categories = new ArrayList<>();
        NewRequest.Categories emptyCategory = new NewRequest.Categories();
        categories.add(emptyCategory);
        CategoryAdapter adapter1 = new CategoryAdapter(this, R.layout.custom_simple, categories);
        categorySpinner.setAdapter(adapter1);
        categorySpinner.setText(getString(R.string.select_category));
        categorySpinner.setOnItemClickListener(this);
        categorySpinner.setEnabled(false);

        //SubCategory
        subCategories = new ArrayList<>();
        NewRequest.SubCategories emptySubCategory = new NewRequest.SubCategories();
        subCategories.add(emptySubCategory);
        SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(this, R.layout.custom_simple, subCategories);
        subCategorySpinner.setAdapter(subCategoryAdapter);
        subCategorySpinner.setText(getString(R.string.select_subcategory));
        subCategorySpinner.setOnItemClickListener(this);
        subCategorySpinner.setEnabled(false);

        //Assignees
        projectAssignees = new ArrayList<>();
        RequestClass.ProjectAssigneesRequest emptyAssignee = new RequestClass.ProjectAssigneesRequest();
        projectAssignees.add(emptyAssignee);
        final AssigneeListAdapter assigneeAdapter = new AssigneeListAdapter(this, R.layout.custom_simple, projectAssignees);
        assignToSpinner.setAdapter(assigneeAdapter);
        assignToSpinner.setText(getString(R.string.assignto));
        assignToSpinner.setOnItemClickListener(this);
        assignToSpinner.setEnabled(false);

        //Request
        requestShortcutTemplates();
    }

    /**
     * Handles a pick from any dropdown: stores the id of the picked item, puts the gray border
     * back and sets the label, then asks for whatever depends on that level.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinnerProjects:
                onProjectSelected(parent,position);
                break;
            case R.id.spinnerServices:
                // The category and sub category ids are cleared by onCategoriesLoaded when the new
                // list arrives.
                serviceId = (((NewRequest.Services) parent.getItemAtPosition(position)).getServiceID());
                serviceContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                serviceSpinner.setText(((NewRequest.Services) parent.getItemAtPosition(position)).getServiceName());

                requestServiceCategories();
                requestProjectAutoAssign();
                break;
            case R.id.spinnerCategory:
                categoryId = (((NewRequest.Categories) parent.getItemAtPosition(position)).getCategoryID());
                categoryContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                // Sub categories are read from fetchedCategories by the click position, which
                // assumes the dropdown lists categories in that order.
                subCategories = fetchedCategories.get(position).getSubCategories();
                categorySpinner.setText(((NewRequest.Categories) parent.getItemAtPosition(position)).getCategoryDesc());
                // A null or non-empty list replaces the sub category adapter and enables it; an
                // empty list leaves the previous adapter in place.
                if (subCategories == null || subCategories.size() != 0) {
                    SubCategoryAdapter adapter1 = new SubCategoryAdapter(this, R.layout.custom_simple, subCategories);
                    subCategorySpinner.setAdapter(adapter1);
                    subCategorySpinner.setText(getString(R.string.select_subcategory));
                    subCategorySpinner.setOnItemClickListener(this);
                    subCategorySpinner.setEnabled(true);
                }
                subCategoryId = -1;

                // A new wait dialog, closed by the additional fields reply or its error handler.
                if (progressDialog != null)
                    progressDialog = null;
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setContentView(R.layout.custom_progress_dialog);

                requestAdditionalFields();
                requestProjectAutoAssign();
                break;
            case R.id.spinnerSubCategory:
                subCategoryId = ((NewRequest.SubCategories) parent.getItemAtPosition(position)).getSubCategoryID();
                subCategoryContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                subCategorySpinner.setText(((NewRequest.SubCategories) parent.getItemAtPosition(position)).getSubCategoryDesc());
                try {
                    // getSubItems may give null; the size call then throws and is only logged.
                    subItems =((NewRequest.SubCategories) parent.getItemAtPosition(position)).getSubItems();
                    Log.e("SIZE_OF_SUBITEMLIST:", subItems.size() + "");
                }catch(Exception e){
                    Log.e("ER!@",""+e);
                }
                // With sub items, the group assignee list and auto-assign are requested here, and
                // one of them is requested again below, so both replies may arrive.
                if(subItems == null || subItems.size() != 0) {
                    SubItemsAdapter adapter2 = new SubItemsAdapter(this, R.layout.custom_simple, subItems);
                    subItemSpinner.setAdapter(adapter2);
                    subItemSpinner.setText("Select SubItem");
                    subItemSpinner.setOnItemClickListener(this);

                    subItemSpinner.setEnabled(true);
                    requestProjectAssignees(projectId,true);
                    requestProjectAutoAssign();
                }
                subItemId = -1;
                if (progressDialog != null)
                    progressDialog = null;
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                requestAdditionalFields();
                // AppConfig.autoAssignToGroup, true while the last auto-assign reply reported a group,
                // decides whether group assignees or a new auto-assign result is fetched.
                if (AppConfig.autoAssignToGroup)
                    requestProjectAssignees(projectId, true);
                else
                    requestProjectAutoAssign();
                break;
            case R.id.spinnerSubItem:
                // Indexed by click position straight into subItems, so the dropdown must list them
                // in the same order.
                subItemId = subItems.get(position).getSubItemID();
                // The sub category row's border is the one reset for a sub item pick.
                subCategoryContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                subItemSpinner.setText(subItems.get(position).getSubItemDesc().toString());

                if (progressDialog != null)
                    progressDialog = null;
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                requestAdditionalFields();
                requestProjectAutoAssign();
                break;
            case R.id.spinnerAssignTo:
                // A manual pick replaces the assignee id that the auto-assign reply set.
                assignToId = (((RequestClass.ProjectAssigneesRequest) parent.getItemAtPosition(position)).getAssignToID());
                assignToContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                assignToSpinner.setText(((RequestClass.ProjectAssigneesRequest) parent.getItemAtPosition(position)).getAssignToName());
                break;
            case R.id.spinnerPriority:
                priorityId = (((NewRequest.Priorities) parent.getItemAtPosition(position)).getPriorityID());
                priorityContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                prioritySpinner.setText(((NewRequest.Priorities) parent.getItemAtPosition(position)).getPriorityDesc());
                break;
            case R.id.spinnerRequestTypes:
                recordTypeId = (((NewRequest.RecordTypes) parent.getItemAtPosition(position)).getRecordTypeID());
                requestTypeContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                requestTypeSpinner.setText(((NewRequest.RecordTypes) parent.getItemAtPosition(position)).getRecordTypeDesc());
                break;
            case R.id.spinnerRequester:
                // Customers (type 2) are branch accounts; employees are branch users.
                if (requestedByType == 2) {
                    requesterId =  (((NewRequest.BranchUsers) parent.getItemAtPosition(position)).getAccountID());
                    requesterContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                    requesterSpinner.setText(((NewRequest.BranchUsers) parent.getItemAtPosition(position)).getAccountName());
                } else if (parent.getItemAtPosition(position) instanceof NewRequest.BranchUsers) {
                    requesterId =  (((NewRequest.BranchUsers) parent.getItemAtPosition(position)).getUserID());
                    requesterContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                    requesterSpinner.setText(((NewRequest.BranchUsers) parent.getItemAtPosition(position)).getFullName());
                }
                break;
            case R.id.spinnertemplate:
                // Picking a template clears every id except the project and every label, then
                // copies the template's ids and texts in. Only ids and labels are filled; no
                // services, categories or additional fields are requested here.
                selectedTemplate = null;
                serviceId = -1;
                categoryId = -1;
                subCategoryId = -1;
                subItemId = -1;
                priorityId = -1;
                recordTypeId = -1;
                assignToId = -1;

                projectSpinner.setText("");
                serviceSpinner.setText("");
                categorySpinner.setText("");
                subCategorySpinner.setText("");
                subItemSpinner.setText("");
                prioritySpinner.setText("");
                requestTypeSpinner.setText("");
                titleEdit.setText("");
                descriptionEdit.setText("");
                assignToSpinner.setText("");
                // If the box was checked, this runs its listener, which with a project set asks
                // for auto-assign and clears assignToId.
                groupCheckBox.setChecked(false);

                ((ShortCutTemplate) parent.getItemAtPosition(position)).getTemplateID();
                templateContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                templateSpinner.setText(((ShortCutTemplate) parent.getItemAtPosition(position)).getTemplateTitle());
                // The template comes from templates by the dropdown's selected position rather
                // than the click position; the two are expected to match.
                selectedTemplate = templates.get(templateSpinner.getSelectedPosition());
                if (selectedTemplate != null) {

                    projectId = selectedTemplate.getProjectID();
                    serviceId = selectedTemplate.getServiceID();
                    categoryId = selectedTemplate.getCategoryID();
                    subCategoryId = selectedTemplate.getSubCategoryID();
                    subItemId = selectedTemplate.getSubItemID();
                    priorityId = selectedTemplate.getPriorityID();
                    recordTypeId = selectedTemplate.getRequestTypeID();
                    selectedTemplate.getTemplateID();
                    projectSpinner.setText(selectedTemplate.getProjectName());
                    serviceSpinner.setText(selectedTemplate.getServiceName());
                    categorySpinner.setText(selectedTemplate.getCategoryDesc());
                    subCategorySpinner.setText(selectedTemplate.getSubCategoryDesc());
                    subItemSpinner.setText(selectedTemplate.getSubItemDesc());
                    prioritySpinner.setText(selectedTemplate.getPriorityDesc());
                    requestTypeSpinner.setText(selectedTemplate.getRequestTypeDesc());
                    titleEdit.setText(selectedTemplate.getTemplateTitle());
                    descriptionEdit.setText(selectedTemplate.getTemplateDescription());
                    //AssigneeTo
                    if(selectedTemplate.getIsAssignToGroup() == 0) {
                        // Only a template not assigned to a group sets the assignee; a group
                        // template leaves assignToId at -1 and the box unchecked.
                        assignToId = selectedTemplate.getAssignToID();
                        assignToSpinner.setText(selectedTemplate.getAssginToName());
                        groupCheckBox.setChecked(false);


                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The locale is applied again when state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityHelper.applyLocale(this);
    }

    /**
     * pendingRequest holds only the last request built, so this call reaches that one alone. It is
     * cancelled only when the screen goes, so a camera or gallery trip does not break the chain.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingRequest != null)
            pendingRequest.cancel();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Inserts the bitmap into MediaStore with the title "Title" and returns the content URI of the
     * new entry, which the camera branch then resolves to a real path.
     */
    public Uri saveBitmapToUri(Context inContext, Bitmap inImage){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Posts the user's branch, language and user ids for shortcut templates; success and error
     * both go on to requestRecordTypes, and an error also hides the template dropdown.
     */
    void requestShortcutTemplates() {
        Gson gson = new Gson();
        BranchModel user = new BranchModel();
        user.setBranchID(AppConfig.currentUser.getBranchID());
        user.setLanguageID(AppConfig.currentUser.getLanguageID());
        user.setUserID(AppConfig.currentUser.getUserID());

        String s = gson.toJson(user);

        pendingRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "request/GetShortcutTemplates", FileUtils.getHeaders(), FileUtils.encryptRequest(s), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    onTemplatesLoaded(new JSONArray(FileUtils.decryptResponse(response)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestRecordTypes();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                templateSpinner.setVisibility(View.GONE);
                requestRecordTypes();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Dismisses the wait dialog and, on a valid reply, enables submit, replaces additionalFields
     * and rebuilds every field row. The whole section is hidden when the reply lists no fields and
     * shown otherwise. An invalid reply or parse error shows a connection message.
     */
    void onAdditionalFieldsLoaded(JSONArray jsonArray) {
        try {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
            Log.e("TE","021");
            if(FileUtils.isValidJson(jsonArray.toString())){
                submitButton.setEnabled(true);
                Log.e("TE","032");
                JSONArray array = jsonArray.getJSONArray(0);
                Type returnTypeList = new TypeToken<ArrayList<NewRequest.AdditionalFieldsClass>>() {
                }.getType();
                // The old list is emptied before the parsed one replaces it.
                if(additionalFields != null)
                    additionalFields.clear();

                // viewValues is created in onCreate; this only guards against a null.
                if(viewValues == null)
                    viewValues = new ArrayList<>();

                additionalFields = new Gson().fromJson(array.toString(), returnTypeList);
                // Old rows and their conditional entries are removed before addAdditionalFieldViews
                // adds the new ones.
                additionalFieldsContainer.removeAllViews();
                viewValues.clear(); conditionalFields.clear();
                addAdditionalFieldViews();
                Log.e("TE","043");
                if(array.length() == 0){
                    Log.e("TE","0");
                    additionalFieldsLayout.setVisibility(View.GONE);
                }else {
                    Log.e("TE","Not null");
                    additionalFieldsLayout.setVisibility(View.VISIBLE);
                }
            }else{
                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERROR",e+"  2");
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
            messageDialog.show();
        }
    }

}

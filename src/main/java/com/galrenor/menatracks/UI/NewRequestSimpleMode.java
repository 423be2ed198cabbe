/*
 * Runs the screen for creating a request: the user enters a title and description, picks a
 * project, fills that project's additional fields and attaches images or files, then everything is
 * posted as one JSON body passed through FileUtils.encryptRequest. onCreate wires the views and
 * calls loadProjects. Choosing a project calls loadAdditionalFields, whose response goes through
 * parseAdditionalFields into addAdditionalFieldViews, which builds one input per field and gives
 * it the field id as its view id. The submit click runs validateBasicFields, then
 * validateAdditionalFields, which finds those inputs again by id and fills
 * requestAdditionalFields, then submitRequest, which sends them with the attachments that
 * onActivityResult collects. The three network calls share progressDialog and jsonRequest, and the
 * conditional-field logic needs viewValues and conditionalFields to stay index-aligned.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.Dialogs.MessageDialog;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.adapter.AttachmentsAdapter;
import com.galrenor.menatracks.adapter.FieldValuesAdapter;
import com.galrenor.menatracks.adapter.HintSpinnerAdapter;
import com.galrenor.menatracks.adapter.ProjectAdapter;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.ConditionalFieldBean;
import com.galrenor.menatracks.bean.FieldValuesClass;
import com.galrenor.menatracks.bean.NewRequest.AdditionalFieldsClass;
import com.galrenor.menatracks.bean.NewRequest.AdditionalFieldsRequestClass;
import com.galrenor.menatracks.bean.NewRequest.NewRequestSimpleModeClass;
import com.galrenor.menatracks.bean.ProjectModel;
import com.galrenor.menatracks.bean.RequestClass.RequestAdditionalFields;
import com.galrenor.menatracks.bean.RequestClass.RequestAttachments;
import com.galrenor.menatracks.bean.ViewValueBean;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the arrow, attach, add-attachment and submit views.
 * It is its own TextWatcher for the title and for every text, number and date field. It is its own
 * item listener for the project spinner only; each field spinner gets its own anonymous listener.
 */
public class NewRequestSimpleMode extends Activity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener {

    Button submitButton;
    ImageView addAttachButton, attachButton, arrowButton;
    /**
     * currentEditText and currentSpinner are scratch references. No method other than
     * validateAdditionalFields reads them; it points them at each field's input in turn.
     */
    EditText titleEdit, descriptionEdit, currentEditText;
    Spinner projectSpinner, currentSpinner;
    LinearLayout titleContainer, projectContainer, additionalFieldsLayout, additionalFieldsContainer;
    /**
     * Replaced by each of loadProjects, loadAdditionalFields and submitRequest. The parse,
     * submit-response and error callbacks read this field when they dismiss, so they close
     * whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    /**
     * Project list from the last GetProjectList response; it backs the project spinner through
     * ProjectAdapter, behind a hint row at position 0.
     */
    ArrayList<ProjectModel> projects;
    TextBodyRequest jsonRequest;
    MessageDialog messageDialog;
    private Controller controller;
    ScrollView scrollView;
    ListView attachmentList;
    /**
     * Shown-or-hidden state of each conditional field row. Entries are appended in step with
     * conditionalFields, so index j of both lists describes the same field. The spinner listener
     * matches its trigger in conditionalFields and toggles viewValues at the same index, while
     * validateAdditionalFields looks entries up by field id.
     */
    ArrayList<ViewValueBean> viewValues;
    ArrayList<ConditionalFieldBean> conditionalFields;
    /**
     * One entry per image or file picked in onActivityResult, holding a file name and the encoded
     * content; submitRequest sends the whole list as it stands.
     */
    ArrayList<RequestAttachments> attachments;
    /**
     * Rebuilt from scratch by every validateAdditionalFields call and sent by submitRequest, so a
     * submit must validate first or it sends the previous contents.
     */
    ArrayList<RequestAdditionalFields> requestAdditionalFields;
    /**
     * Field definitions for the selected project, replaced on each parseAdditionalFields. It stays
     * null until the first field response, a case validateAdditionalFields accepts as having
     * nothing to check.
     */
    ArrayList<AdditionalFieldsClass> additionalFields;
    /**
     * -1 means no project chosen yet; validateBasicFields rejects it, and onItemSelected sets it
     * from the picked ProjectModel.
     */
    int selectedProjectId = -1;
    /**
     * Filled only from a parsed ACK in handleSubmitResponse. When a later response fails the JSON
     * check, the message kept from the previous one is shown, or "" before any.
     */
    String responseMessage = "", responseSubMessage = "";
    /**
     * Start location for the file chooser, set from each chosen path; it is null the first time
     * the chooser opens.
     */
    private String lastPickedPath;
    /**
     * Set only in the request-code-200 branch of onActivityResult, from either the chooser's "uri"
     * extra or the returned data URI.
     */
    private Uri imageUri;

    /**
     * Last date confirmed in any date picker. All date fields share these, so opening a second
     * date field starts at the date picked for the first.
     */
    int pickedYear=0;
    int pickedMonth=0;
    int pickedDay=0;
    /**
     * Loop index of addAdditionalFieldViews kept as a field. None of the listeners created inside
     * the loop read it; they use their own captured views.
     */
    int fieldIndex=0;

    /**
     * At most one date dialog exists at a time; showDatePicker dismisses the old one before
     * building a new one.
     */
    AlertDialog datePickerDialog;

    /**
     * Four labels whose order (camera, gallery, document, cancel) must match the cases 0 to 3
     * handled in the add-attachment dialog in onClick.
     */
    CharSequence attachOptions[];

    /**
     * Passed to requestPermissions with request code 1 by requestStoragePermission;
     * onRequestPermissionsResult checks only grantResults[0] for that code.
     */
    private static String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Checks the title first, then the project, and stops at the first failure after marking its
     * container with the red border. A title of "   " trims to "" and fails. afterTextChanged
     * resets the title border and onItemSelected the project border.
     */
    private boolean validateBasicFields() {
        if (titleEdit.getText().toString().trim().equals("")) {
            titleEdit.requestFocus();
            titleContainer.setBackground(loadDrawable(this, R.drawable.required_red_border));
            scrollToView(scrollView, titleEdit);
            return false;
        }
        // Reached only with a non-blank title, so at most one container turns red per call. Unlike
        // the title case, nothing is focused or scrolled here.
        if (selectedProjectId == -1) {
            projectContainer.setBackground(loadDrawable(this, R.drawable.required_red_border));
            return false;
        }
        return true;
    }

    /**
     * Builds one row per field definition, choosing the input by type id: 1 free text, 2 number, 3
     * spinner, 4 date. A type id outside 1 to 4 still adds the row, but with no input and no label
     * text. Rows are appended to additionalFieldsLayout in definition order, which is the order
     * validateAdditionalFields walks later.
     */
    private void addAdditionalFieldViews (){
        for (fieldIndex = 0; fieldIndex < additionalFields.size(); fieldIndex++) {

            // fieldView is the whole row with label, required marker and input; conditional rows
            // hide and show this view, not just the input inside it.
            final View fieldView = getLayoutInflater().inflate(R.layout.custom_addtionalfields, null);
            final LinearLayout viewLayout = (LinearLayout) fieldView.findViewById(R.id.FieldContainer);
            // The container id is the field id plus 1000 plus the loop index: field 7 at index 2
            // gets 7 + 1002 = 1009.
            viewLayout.setId(additionalFields.get(fieldIndex).getFieldID() + (1000 + fieldIndex));
            TextView name = (TextView) fieldView.findViewById(R.id.FieldName);
            TextView textViewIsRequired = (TextView) fieldView.findViewById(R.id.isrequired);
            // Only shows the marker; validateAdditionalFields reads isRequired from the definition
            // again and does not look at this view.
            if (additionalFields.get(fieldIndex).isRequired()) {
                textViewIsRequired.setVisibility(View.VISIBLE);
            }

            switch (additionalFields.get(fieldIndex).getFieldTypeID()) {
                case 1:
                    EditText edt = (EditText) LayoutInflater.from(NewRequestSimpleMode.this).inflate(R.layout.custom_edittext, null);
                    LinearLayoutCompat.LayoutParams llpt = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
                    // The input's view id is the field id. validateAdditionalFields and the
                    // cascade code find the input with findViewById on that id, so field ids need
                    // to be unique and distinct from the other view ids in the layout.
                    edt.setId(additionalFields.get(fieldIndex).getFieldID());
                    edt.setLayoutParams(llpt);
                    edt.setEms(10);
                    edt.setTextColor(Color.WHITE);
                    name.setText(additionalFields.get(fieldIndex).getFieldName());
                    // afterTextChanged then clears the red border of the focused field's parent
                    // once the text is non-empty.
                    edt.addTextChangedListener(this);
                    viewLayout.addView(edt);
                    // A nonzero conditional value marks a dependent field: it records which field
                    // controls it and which value shows it. Fields with 0 are always visible.
                    if (additionalFields.get(fieldIndex).getConditionalFieldValue() != 0) {
                        ConditionalFieldBean c = new ConditionalFieldBean();
                        c.setConditionalFieldID(additionalFields.get(fieldIndex).getConditionalFieldID());
                        c.setConditionalFieldValue(additionalFields.get(fieldIndex).getConditionalFieldValue());
                        c.setFieldID(additionalFields.get(fieldIndex).getFieldID());
                        // Both beans are added together in this block, and the same block repeats
                        // for each of the four types, which keeps conditionalFields and viewValues
                        // index-aligned.
                        conditionalFields.add(c);
                        Log.e("Con", "True");

                        ViewValueBean value = new ViewValueBean();
                        value.setContainer(viewLayout);
                        value.setFieldID(additionalFields.get(fieldIndex).getFieldID());
                        value.setView(fieldView);
                        value.setShown(false);
                        viewValues.add(value);
                        // The row starts hidden with isShown false. Until its controlling spinner
                        // picks the trigger value, validateAdditionalFields skips it even when
                        // required.
                        fieldView.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    EditText edt2 = (EditText) LayoutInflater.from(NewRequestSimpleMode.this).inflate(R.layout.custom_edittext, null);
                    LinearLayoutCompat.LayoutParams llp2 = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
                    // TYPE_CLASS_NUMBER gives a numeric keyboard; the value is still read and sent
                    // as text.
                    edt2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    edt2.setId(additionalFields.get(fieldIndex).getFieldID());
                    edt2.setEms(10);
                    edt2.setTextColor(Color.WHITE);
                    edt2.setLayoutParams(llp2);
                    name.setText(additionalFields.get(fieldIndex).getFieldName());
                    // The input is prefilled with the first field value's description, which needs
                    // at least one entry in getFieldValues. An empty list throws here;
                    // parseAdditionalFields catches it and shows its connection-error dialog, and
                    // rows not yet built are missing.
                    edt2.setText(additionalFields.get(fieldIndex).getFieldValues().get(0).getFieldDesc());
                    edt2.addTextChangedListener(this);
                    viewLayout.addView(edt2);

                    if (additionalFields.get(fieldIndex).getConditionalFieldValue() != 0) {
                        ConditionalFieldBean c = new ConditionalFieldBean();
                        c.setConditionalFieldID(additionalFields.get(fieldIndex).getConditionalFieldID());
                        c.setConditionalFieldValue(additionalFields.get(fieldIndex).getConditionalFieldValue());
                        c.setFieldID(additionalFields.get(fieldIndex).getFieldID());
                        conditionalFields.add(c);
                        Log.e("Con", "True");

                        ViewValueBean value = new ViewValueBean();
                        value.setContainer(viewLayout);
                        value.setFieldID(additionalFields.get(fieldIndex).getFieldID());
                        value.setView(fieldView);
                        value.setShown(false);
                        viewValues.add(value);
                        fieldView.setVisibility(View.GONE);
                    }
                    break;

                case 3:
                    // custom_spinner is a layout holding the spinner and an arrow image; that
                    // layout becomes the spinner's parent and receives the border changes.
                    final LinearLayout viewSpinner = (LinearLayout) LayoutInflater.from(NewRequestSimpleMode.this).inflate(R.layout.custom_spinner, null);
                    final Spinner spinner = (Spinner) viewSpinner.findViewById(R.id.spinner);
                    ImageView arrow = (ImageView) viewSpinner.findViewById(R.id.arrow);
                    // This id is compared with conditionalFieldID in the show/hide loop and with
                    // parentFieldID in the cascade loop below.
                    spinner.setId(additionalFields.get(fieldIndex).getFieldID());

                    // The arrow opens the spinner's dropdown, the same way arrow1 opens the
                    // project spinner in onClick.
                    arrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            spinner.performClick();
                        }
                    });

                    name.setText(additionalFields.get(fieldIndex).getFieldName());

                    viewLayout.addView(viewSpinner);

                    if (additionalFields.get(fieldIndex).getConditionalFieldValue() != 0) {
                        ConditionalFieldBean c = new ConditionalFieldBean();
                        c.setConditionalFieldID(additionalFields.get(fieldIndex).getConditionalFieldID());
                        c.setConditionalFieldValue(additionalFields.get(fieldIndex).getConditionalFieldValue());
                        c.setFieldID(additionalFields.get(fieldIndex).getFieldID());
                        conditionalFields.add(c);
                        Log.e("Con", "True");

                        ViewValueBean value = new ViewValueBean();
                        value.setContainer(viewLayout);
                        value.setFieldID(additionalFields.get(fieldIndex).getFieldID());
                        value.setView(fieldView);
                        value.setShown(false);
                        viewValues.add(value);
                        fieldView.setVisibility(View.GONE);
                    }

                    // validateAdditionalFields treats selected position 0 as no choice, so the
                    // hint row added by HintSpinnerAdapter must sit at position 0.
                    HintSpinnerAdapter adapter = new HintSpinnerAdapter(new FieldValuesAdapter(getApplicationContext(), R.layout.custom_simple_addtional, additionalFields.get(fieldIndex).getFieldValues()), R.layout.spinner_row_not_selected_black, this, getString(R.string.select));
                    spinner.setAdapter(adapter);

                    // The "is" tag marks spinners that control other fields; only tagged spinners
                    // run the show/hide loop.
                    if (additionalFields.get(fieldIndex).isConditional())
                        spinner.setTag("is");

                    // Runs on every selection of this spinner, and in two independent steps: first
                    // the show/hide of dependent rows, then the cascade refill of child spinners.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            FieldValuesClass item = (FieldValuesClass) adapterView.getItemAtPosition(i);
                            try {
                                Log.e("isCon", spinner.getTag() + "");
                                // On an untagged spinner getTag() is null, so this call throws and
                                // the catch below logs it, which ends the show/hide step for that
                                // spinner.
                                if (spinner.getTag().equals("is")) {
                                    // Every conditional entry controlled by this spinner is
                                    // updated: the dependent row is shown when the selected value
                                    // equals the trigger value and hidden otherwise. For an entry
                                    // with controlling id 12 and trigger 3, choosing value 3 on
                                    // spinner 12 shows the row and any other value hides it again.
                                    for (int j = 0; j <= conditionalFields.size() - 1; j++) {
                                        if (spinner.getId() == conditionalFields.get(j).getConditionalFieldID()) {
                                            if (((FieldValuesClass) adapterView.getItemAtPosition(i)).getFieldValue() == conditionalFields.get(j).getConditionalFieldValue()) {
                                                viewValues.get(j).setShown(true);
                                                viewValues.get(j).getView().setVisibility(View.VISIBLE);
                                            } else {
                                                viewValues.get(j).setShown(false);
                                                viewValues.get(j).getView().setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception error) {
                                Log.e("Error", error + "");
                            }

                            // When the spinner gets a non-null item, its container's red border is
                            // reset to gray, and cascading runs if the item is a parent.
                            if (item != null) {
                                try {
                                    LinearLayout container = (LinearLayout) spinner.getParent();
                                    container.setBackground(loadDrawable(
                                            NewRequestSimpleMode.this, R.drawable.border_color_gray));
                                    // For a parent item, each cascade field whose first value
                                    // names this spinner as parent gets a new adapter built from
                                    // the item's children, so the child list follows the parent's
                                    // current choice.
                                    if (item.getParent()) {
                                        Toast.makeText(getApplicationContext(), "Before Loop ", Toast.LENGTH_LONG).show();
                                        for (int x = 0; x < additionalFields.size(); x++) {
                                            if (additionalFields.get(x).isCascade()) {
                                                // The parent link is read from the first field value
                                                // only, so a cascade field needs at least one value;
                                                // an empty list throws and the catch below logs it.
                                                if (spinner.getId() == additionalFields.get(x).getFieldValues().get(0).getParentFieldID()) {
                                                    // The cascade field's view is cast to Spinner, so
                                                    // only type-3 fields can be cascade children; any
                                                    // other type fails the cast and is caught below.
                                                    Spinner childSpinner = (Spinner) findViewById(additionalFields.get(x).getFieldID());
                                                    FieldValuesAdapter adapter = new FieldValuesAdapter(getApplicationContext(), R.layout.custom_simple_addtional, item.getFieldChilds());
                                                    HintSpinnerAdapter hintAdapter = new HintSpinnerAdapter(adapter, R.layout.spinner_row_not_selected_black, getApplicationContext(), getString(R.string.select));
                                                    childSpinner.setAdapter(hintAdapter);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("ERROR_OnItemSelected", ""+e);
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }

                    });

                    break;

                case 4:
                    final EditText edt3 = (EditText) LayoutInflater.from(NewRequestSimpleMode.this).inflate(R.layout.custom_edittext, null);
                    LinearLayoutCompat.LayoutParams llp4 = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
                    edt3.setInputType(InputType.TYPE_CLASS_DATETIME);
                    edt3.setId(additionalFields.get(fieldIndex).getFieldID());
                    edt3.setTextColor(Color.WHITE);
                    edt3.setEms(10);
                    edt3.setLayoutParams(llp4);
                    name.setText(additionalFields.get(fieldIndex).getFieldName());
                    edt3.setText(additionalFields.get(fieldIndex).getFieldValues().get(0).getFieldDesc());
                    viewLayout.addView(edt3);
                    edt3.addTextChangedListener(this);
                    // Click to show Date Picker
                    edt3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDatePicker(edt3);
                        }
                    });
                    if (additionalFields.get(fieldIndex).getConditionalFieldValue() != 0) {
                        ConditionalFieldBean c = new ConditionalFieldBean();
                        c.setConditionalFieldID(additionalFields.get(fieldIndex).getConditionalFieldID());
                        c.setConditionalFieldValue(additionalFields.get(fieldIndex).getConditionalFieldValue());
                        c.setFieldID(additionalFields.get(fieldIndex).getFieldID());
                        conditionalFields.add(c);
                        Log.e("Con", "True");

                        ViewValueBean value = new ViewValueBean();
                        value.setContainer(viewLayout);
                        value.setFieldID(additionalFields.get(fieldIndex).getFieldID());
                        value.setView(fieldView);
                        value.setShown(false);
                        viewValues.add(value);
                        fieldView.setVisibility(View.GONE);
                    }
                    break;
            }
            additionalFieldsLayout.addView(fieldView);
        }
    }

    /**
     * Show Date picker with chosen date preserved.
     */
    private void showDatePicker(final EditText dateTextField)
    {
        // The Done listener below captures this call's dateTextField, so each open dialog writes
        // into the field that opened it.
        if (datePickerDialog != null) {
            if (datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
            }
        }
        View dateTimeView = View.inflate(this, R.layout.date_time_picker, null);
        // create() builds the dialog without showing it; the picker view is attached with setView
        // before show().
        datePickerDialog = new AlertDialog.Builder(this).create();
        final DatePicker datePicker = (DatePicker) dateTimeView.findViewById(R.id.date_picker);
        // Set the minimum datetime, which is the currentDate.
        datePicker.setMinDate(new Date().getTime() - 10000);
        // Done is pressed, set the pickedDate and change the dateTextField
        dateTimeView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker and GregorianCalendar both use zero-based months, so the values pass
                // through unchanged.
                Calendar cal = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

                // Stored in the shared fields so the next dialog from any date field reopens on
                // this date.
                pickedYear = datePicker.getYear();
                pickedMonth = datePicker.getMonth();
                pickedDay = datePicker.getDayOfMonth();

                // dd/MM/yyyy prints day and month as two digits each, with MM one higher than the
                // zero-based picker month.
                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                dateTextField.setText(formatter.format(cal.getTime()));
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.setView(dateTimeView);
        // Touching outside closes the dialog without changing the text field or the stored date.
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.show();
        // Month 0 is January, so only the year and day tell whether a date was picked
        if (pickedYear!=0 && pickedDay!=0) {
            // This is the same DatePicker as datePicker above, reached through the shown dialog;
            // updateDate replaces the default of today with the stored date.
            DatePicker dp = (DatePicker)datePickerDialog.findViewById(R.id.date_picker);
            dp.updateDate(pickedYear, pickedMonth, pickedDay);
        }
    }

    /**
     * Collects one RequestAdditionalFields per additional field, in field order, for
     * submitRequest. It returns false when a required, visible field is empty or left on the hint.
     * For an empty required field that has a viewValues entry, that entry decides the result:
     * false while it is shown; while it is hidden the field is skipped. A field without an entry gives false.
     */
    private boolean validateAdditionalFields() {
        // Start from an empty list so repeated submits do not send duplicates
        requestAdditionalFields.clear();
        // With no definitions loaded, or an empty list, there is nothing to check: the method
        // returns true and requestAdditionalFields stays empty.
        if (additionalFields != null) {
            if (additionalFields.size() > 0) {
                // Declared outside the loop; each handled type assigns a fresh object before it is
                // added.
                RequestAdditionalFields field = null;
                // The label lets the visibility loops skip straight to the next field, so a hidden
                // required field adds nothing to requestAdditionalFields.
                fields:
                for (int i = 0; i < additionalFields.size(); i++) {
                    switch (additionalFields.get(i).getFieldTypeID()) {
                        case 1:
                            field = new RequestAdditionalFields();
                            // The view ids were set to field ids in addAdditionalFieldViews, so
                            // this needs the views built from the current additionalFields list.
                            currentEditText = (EditText) findViewById(additionalFields.get(i).getFieldID());
                            // For text, number and date inputs the parent is the row's
                            // FieldContainer layout, which takes the red border.
                            LinearLayout textContainer = (LinearLayout) currentEditText.getParent();
                            if (additionalFields.get(i).isRequired()) {
                                if (currentEditText.getText().toString().isEmpty()) {
                                    // The border and the scroll come before the visibility check,
                                    // so they also happen for an empty required field that is
                                    // hidden and then skipped.
                                    textContainer.setBackground(loadDrawable(this, R.drawable.required_red_border));
                                    scrollToView(scrollView, currentEditText);

                                        // Loop to check if it's shown or not.
                                    for (int j = 0; j < viewValues.size(); j++) {
                                        if (currentEditText.getId() == viewValues.get(j).getFieldID()) {
                                            if (viewValues.get(j).isShown()) return false;
                                            continue fields;
                                        }
                                    }
                                    return false;
                                }
                            }
                            // Non-required fields are sent even when empty, with "" as their
                            // value.
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            field.setFieldValue(currentEditText.getText().toString());
                            break;
                        case 2:
                            field = new RequestAdditionalFields();
                            currentEditText = (EditText) findViewById(additionalFields.get(i).getFieldID());
                            LinearLayout numberContainer = (LinearLayout) currentEditText.getParent();
                            if (additionalFields.get(i).isRequired()) {
                                if (currentEditText.getText().toString().isEmpty()) {
                                    numberContainer.setBackground(loadDrawable(this, R.drawable.required_red_border));
                                    scrollToView(scrollView, currentEditText);
                                    // Loop to check if it's shown or not.
                                    for (int j = 0; j < viewValues.size(); j++) {
                                        if (currentEditText.getId() == viewValues.get(j).getFieldID()) {
                                            if (viewValues.get(j).isShown()) return false;
                                            continue fields;
                                        }
                                    }
                                    return false;
                                }
                            }
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            field.setFieldValue(currentEditText.getText().toString());
                            break;
                        case 3:
                            field = new RequestAdditionalFields();
                            currentSpinner = (Spinner) findViewById(additionalFields.get(i).getFieldID());
                            // For a spinner the parent is the custom_spinner layout, not the row
                            // container, so the red border goes around the spinner and arrow.
                            LinearLayout listContainer = (LinearLayout) currentSpinner.getParent();
                            if (additionalFields.get(i).isRequired()) {
                                // Position 0 is the hint row, so a required spinner left on it
                                // fails the same way as an empty required text field.
                                if (currentSpinner.getSelectedItemPosition() == 0) {
                                    listContainer.setBackground(loadDrawable(this, R.drawable.required_red_border));
                                    scrollToView(scrollView, currentSpinner);
                                    // Loop to check if it's shown or not.
                                    for (int j = 0; j < viewValues.size(); j++) {
                                        if (currentSpinner.getId() == viewValues.get(j).getFieldID()) {
                                            if (viewValues.get(j).isShown()) return false;
                                            continue fields;
                                        }
                                    }
                                    return false;
                                }
                            }
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            // The sent value is the chosen item's numeric field value as a string,
                            // such as "3". On a non-required spinner left on the hint, the value
                            // is not set at all.
                            if (currentSpinner.getSelectedItemPosition() != 0)
                                field.setFieldValue(((FieldValuesClass) currentSpinner.getAdapter().getItem(currentSpinner.getSelectedItemPosition())).getFieldValue() + "");
                            break;
                        case 4:
                            field = new RequestAdditionalFields();
                            currentEditText = (EditText) findViewById(additionalFields.get(i).getFieldID());
                            LinearLayout dateContainer = (LinearLayout) currentEditText.getParent();
                            if (additionalFields.get(i).isRequired()) {
                                if (currentEditText.getText().toString().isEmpty()) {
                                    dateContainer.setBackground(loadDrawable(this, R.drawable.required_red_border));
                                    scrollToView(scrollView, currentEditText);
                                    // Loop to check if it's shown or not.
                                    for (int j = 0; j < viewValues.size(); j++) {
                                        if (currentEditText.getId() == viewValues.get(j).getFieldID()) {
                                            if (viewValues.get(j).isShown()) return false;
                                            continue fields;
                                        }
                                    }
                                    return false;
                                }
                            }
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            field.setFieldValue(currentEditText.getText().toString());
                            break;
                    }
                    // One entry per field that was not skipped, in the order of additionalFields.
                    requestAdditionalFields.add(field);
                }

            }
        }
        return true;
    }

    /**
     * Adds the left and top offsets of v and of each ancestor up to the direct child of
     * scrollView, giving v's position inside the scroll content. A view at top 40 in a layout at
     * top 300 inside a child at top 0 gives y = 340. scrollView must be an ancestor of v, or the
     * climb reaches a parent that is not a ViewGroup and the cast fails.
     */
    private void accumulateOffset(ViewGroup scrollView, ViewParent viewParent, View v, Point p) {
        ViewGroup parent = (ViewGroup) viewParent;
        p.x += v.getLeft();
        p.y += v.getTop();

        // Stops once the parent is the scroll view itself, so its own position and scroll amount
        // are not counted.
        if (parent.equals(scrollView)) return;

        accumulateOffset(scrollView, parent.getParent(), parent, p);
    }

    /**
     * From API 21 ContextCompat resolves the drawable with the context's theme; older versions use
     * Resources.getDrawable.
     */
    public static final Drawable loadDrawable(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * Reads the file-system path of a content URI from the "_data" column of its first row. When
     * the query returns null, the URI's own path is used. The cursor is closed even when the read
     * throws.
     */
    private String getRealPath(final Uri uri) {
        String realPath;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            realPath = uri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("_data");
                realPath = cursor.getString(index);
            } finally {
                cursor.close();
            }
        }
        return realPath;
    }

    /**
     * Scrolls so the view's top edge lines up with the top of the scroll viewport; the horizontal
     * offset is always 0.
     */
    private void scrollToView(final ScrollView scrollViewParent, final View view) {
        final Point childOffset = new Point();
        accumulateOffset(scrollViewParent, view.getParent(), view, childOffset);
        scrollViewParent.smoothScrollTo(0, childOffset.y);
    }

    /**
     * Starts the gallery (4055) or camera (5916) intent for the given request code.
     */
    private void startPickerIntent (int requestCode) {
        switch (requestCode) {
            case 4055:
                Intent picker = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image comes back in the 4055 branch of onActivityResult as a content
                // URI.
                startActivityForResult(picker, 4055);
                break;
            case 5916:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without an output URI, ACTION_IMAGE_CAPTURE returns a small bitmap in the "data"
                // extra, which the 5916 branch reads.
                startActivityForResult(intent, 5916);
        }
    }

    @Override
    public void afterTextChanged(Editable edit) {
        try {
            if (edit.toString().length() > 0) {
                // The title has its own container field; titleEdit keeps the focus after its
                // border changes.
                if (getCurrentFocus().getId() == R.id.edTitle) {
                    titleContainer.setBackground(loadDrawable(this,R.drawable.border_color_gray));
                    titleEdit.requestFocus();
                } else {
                    // For the additional inputs the parent is the row container that
                    // validateAdditionalFields marked red.
                    LinearLayout fieldLayout = (LinearLayout) getCurrentFocus().getParent();
                    fieldLayout.setBackground(loadDrawable(
                            this, R.drawable.border_color_gray));
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * beforeTextChanged and onTextChanged are required by TextWatcher and do nothing here; all
     * handling is in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
    }

    /**
     * Fetches the field definitions for one project and hands the result to parseAdditionalFields.
     * Only ids[0] is read, so calling it with no argument throws ArrayIndexOutOfBoundsException.
     * If decryption or JSONArray parsing throws in onResponse, only the trace is printed and the
     * cancelable progress dialog stays until the user dismisses it.
     */
    void loadAdditionalFields(int... ids) {
        if (progressDialog != null)
            progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        Gson gson = new Gson();
        AdditionalFieldsRequestClass additionalFieldsRequestClass = new AdditionalFieldsRequestClass();
        additionalFieldsRequestClass.setBranchID(AppConfig.currentUser.getBranchID());
        additionalFieldsRequestClass.setUserID(AppConfig.currentUser.getUserID());
        additionalFieldsRequestClass.setLanguageID(AppConfig.currentUser.getLanguageID());
        // Only the project id varies between calls; scope is fixed at 1, and the category,
        // subcategory, service and sub-item ids are sent as -1.
        additionalFieldsRequestClass.setProjectID(ids[0]);
        additionalFieldsRequestClass.setScopeID(1);
        additionalFieldsRequestClass.setSubCategoryID(-1);
        additionalFieldsRequestClass.setCategoryID(-1);
        additionalFieldsRequestClass.setServiceID(-1);
        additionalFieldsRequestClass.setSubItemID(-1);
        String bodyParams = gson.toJson(additionalFieldsRequestClass);
        // The body passes through FileUtils.encryptRequest and the response through
        // FileUtils.decryptResponse before parsing. jsonRequest now refers to this request, which
        // is the one onDestroy cancels.
        jsonRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "Request/GetAdditionalFieldsList", FileUtils.getHeaders(), FileUtils.encryptRequest(bodyParams), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    parseAdditionalFields(new JSONArray(FileUtils.decryptResponse(response)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the progress dialog: no message is shown and the
                // previous field views stay in place.
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
        Controller.getRequestQueue(this).add(jsonRequest);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the layout inflates after the locale
        // call.
        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_new_request);

        SharedPreferences loginPrefs = NewRequestSimpleMode.this.getSharedPreferences(
                "loginPrefs", Context.MODE_PRIVATE);

        // Language 2, also the default when nothing is stored, selects the English labels; any
        // other value selects the Arabic ones.
        int selectedLanguage = loginPrefs.getInt("Language", 2);

        if (selectedLanguage == 2) {
            attachOptions = new CharSequence[4];
            attachOptions[0] = "camera";
            attachOptions[1] = "gallery";
            attachOptions[2] = "Document";
            attachOptions[3] = "Cancel";
        } else {
            attachOptions = new CharSequence[4];
            attachOptions[0] = "الكاميرا";
            attachOptions[1] = "الاستوديو";
            attachOptions[2] = "الملفات";
            attachOptions[3] = "اغلاق";
        }

        // Code 200 has no case in onRequestPermissionsResult, so a grant given here only takes
        // effect at later permission checks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        }
        submitButton = (Button) findViewById(R.id.submit);
        addAttachButton = (ImageView) findViewById(R.id.add_attach);
        attachButton = (ImageView) findViewById(R.id.attach);
        arrowButton = (ImageView) findViewById(R.id.arrow1);
        additionalFieldsLayout = (LinearLayout) findViewById(R.id.AdditionalFieldsContainer);
        final LinearLayout viewsContainer = (LinearLayout) findViewById(R.id.MainContainer);
        final LinearLayout attachmentsContainer = (LinearLayout) findViewById(R.id.container_attachment);
        titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
        projectContainer = (LinearLayout) findViewById(R.id.LinearLayout_requestProject);
        additionalFieldsContainer = (LinearLayout) findViewById(R.id.container_additional_fields);
        projectSpinner = (Spinner) findViewById(R.id.spinnerProjects);
        titleEdit = (EditText) findViewById(R.id.edTitle);
        titleEdit.addTextChangedListener(this);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        descriptionEdit = (EditText) findViewById(R.id.edDescrption);
        attachmentList = (ListView) findViewById(R.id.listView_Attachment);

        // The attachment list sits inside the ScrollView. Blocking intercepts lets the list scroll
        // its own rows, and returning false leaves the touch to the ListView.
        attachmentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // These lists are created before loadProjects, because the response handlers and submit
        // path write to them without null checks.
        attachments = new ArrayList<>();
        requestAdditionalFields = new ArrayList<>();

        viewValues = new ArrayList<>();
        conditionalFields = new ArrayList<>();
        arrowButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addAttachButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        // The cast needs the application object to be a Controller; it is used for the network
        // check on submit.
        controller = (Controller) getApplicationContext();
        // Starts the chain: projects, then fields for a chosen project, then submit.
        loadProjects();

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Restart the activity without animation
        super.onConfigurationChanged(newConfig);
        Log.d("", "MenaTracks 2015 onConfigurationChanged");
        final Intent i = getIntent();
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(i);
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.arrow1:
                projectSpinner.performClick();
                break;
            case R.id.attach:
                // From API 23 permission is checked at runtime first; below that, the gallery
                // opens directly and returns with code 200.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission(this);
                } else {
                    openGallery();
                }
                break;
            case R.id.add_attach:
                // Without storage permission this click only asks for it (code 200), and the user
                // taps again once it is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);
                    builder.setTitle(getString(R.string.Selecttype));
                    builder.setItems(attachOptions, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, final int which) {

                            // which is the index into attachOptions: 0 camera, 1 gallery, 2 file
                            // chooser, 3 cancel.
                            switch (which) {
                                case 0:
                                    // The camera path asks for no permission here; its result
                                    // comes back with code 5916.
                                    startPickerIntent(5916);
                                    break;
                                case 1:
                                    if (ContextCompat.checkSelfPermission(NewRequestSimpleMode.this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                            PackageManager.PERMISSION_GRANTED) {
                                        // The explanation dialog appears only when the system
                                        // reports that the user denied before; its button repeats
                                        // the request with code 1122.
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(NewRequestSimpleMode.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(NewRequestSimpleMode.this);
                                            builder.setCancelable(true);
                                            builder.setTitle(getResources().getString(R.string.camera));
                                            builder.setMessage(getString(R.string.msg_gallery_permission_explanation));
                                            builder.setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(android.content.DialogInterface dialog, int which) {
                                                    ActivityCompat.requestPermissions(
                                                            NewRequestSimpleMode.this,
                                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                            1122);
                                                }
                                            });
                                            builder.create().show();
                                        } else {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                // Code 1122 has no case in
                                                // onRequestPermissionsResult, so after a grant the
                                                // user picks the gallery option again.
                                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1122);
                                            }
                                        }
                                    } else {
                                        startPickerIntent(4055);
                                    }
                                    break;
                                case 2:
                                {
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    ChooserDialog imagePicker = new ChooserDialog();
                                    imagePicker.with(NewRequestSimpleMode.this);
                                    // FileUtils.fileTypePattern limits which files the chooser
                                    // lists.
                                    imagePicker.withFilterRegex(false, false, FileUtils.fileTypePattern);
                                    // Reopens the chooser where the previous pick was made; null
                                    // on the first use.
                                    imagePicker.withStartFile(lastPickedPath);
                                    imagePicker.withResources(R.string.title_choose,
                                            R.string.title_choose,
                                            R.string.dialog_cancel);
                                    imagePicker.withChosenListener(new ChooserDialog.Result() {
                                        @Override
                                        public void onChoosePath(final String path, final File pathFile) {
                                            Log.i("path", path);
                                            lastPickedPath = path;
                                            Intent intentImage = new Intent();
                                            intentImage.putExtra("uri", "file://" + lastPickedPath);
                                            // Calls onActivityResult directly with code 200 and a
                                            // "uri" extra, so the chosen file follows the same
                                            // attachment path as a gallery pick, through the
                                            // hasExtra branch.
                                            onActivityResult(200, Activity.RESULT_OK, intentImage);
                                        }
                                    });
                                    imagePicker.build();
                                    imagePicker.show();
                                }
                                break;
                                case 3:
                                    dialog.dismiss();
                                    break;

                            }

                        }
                    });
                    builder.show();
                }
                break;
            case R.id.submit:
                // Disabled for the whole click. On the network path, break skips the re-enable at
                // the end, so the button stays off until submitRequest's callbacks turn it back
                // on.
                submitButton.setEnabled(false);
                if (validateBasicFields()) {

                    /* Validate Additional Fields on Submit click */
                    if (!validateAdditionalFields()) {
                        // The title already passed, so its border is reset before returning; the
                        // failing field keeps its red border.
                        messageDialog = new MessageDialog(this, "Please Fill Required Additional Fields", 2);
                        messageDialog.show();
                        titleContainer.setBackground(loadDrawable(this, R.drawable.border_color_gray));
                        submitButton.setEnabled(true);
                        return;
                    }
                    // requestAdditionalFields was just rebuilt by validateAdditionalFields, so
                    // submitRequest sends the current inputs.
                    if (controller.isNetworkConnected()) {
                        submitRequest(selectedProjectId + "", titleEdit.getText().toString(), descriptionEdit.getText().toString());
                        break;
                    }
                    // No request is sent; the button is re-enabled below.
                    Controller.showNetworkDialog(this);

                } else {
                    messageDialog = new MessageDialog(this, getString(R.string.emptyfields), 2);
                    messageDialog.show();
                }
                submitButton.setEnabled(true);
                break;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long arg3) {
        // Position 0 is the hint row and is ignored. Any real choice sets the project and reloads
        // its fields.
        if (adapterView.getId() == R.id.spinnerProjects && pos != 0) {
            ProjectModel item = (ProjectModel) adapterView
                    .getItemAtPosition(pos);
            selectedProjectId = item.getProjectID();
            // Each new project choice replaces all field views, and values typed into the old
            // fields are dropped.
            loadAdditionalFields(selectedProjectId);
            projectContainer.setBackground(loadDrawable(this,R.drawable.border_color_gray));
            return;
        }
    }

    /**
     * Requests storage permission if it is missing, otherwise opens the gallery.
     */
    public void requestStoragePermission (final Activity activity) {
        // Asks for storage permission with code 1 when it is missing; otherwise opens the gallery
        // at once. The grant is handled in onRequestPermissionsResult.
        final int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        final int permission2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED && permission2 != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(storagePermissions, 1);
            }
        } else
            openGallery();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onRequestPermissionsResult (final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only code 1 opens the gallery after a grant; the codes 200 and 1122 used elsewhere are
        // not handled here.
        switch (requestCode) {
            // Storage permission requested from the attach button
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openGallery();
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState (Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        ActivityHelper.applyLocale(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // jsonRequest holds only the most recent of the project, field and submit requests. It is
        // cancelled only when the screen goes, so a camera or gallery trip does not lose it.
        if (jsonRequest != null)
            jsonRequest.cancel();
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    /**
     * The additional fields list sits at index 0 of the response array. The field views and their
     * conditional entries are rebuilt from scratch on each load, and the container is hidden when
     * the list is empty.
     */
    void parseAdditionalFields(JSONArray response) {
        try {
            // The dialog is closed before any parsing, so it goes away on both the success and
            // failure paths.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (FileUtils.isValidJson(response.toString())) {
                // Submit is enabled only after a field response passes the JSON check.
                submitButton.setEnabled(true);
                // Only element 0 of the response array is read; any other elements are ignored.
                JSONArray fieldsArray = response.getJSONArray(0);
                Type type = new TypeToken<ArrayList<AdditionalFieldsClass>>() {
                }.getType();
                additionalFields = new Gson().fromJson(fieldsArray.toString(), type);
                // Old rows and both conditional lists are cleared before rebuilding, so nothing
                // from the previous project's fields remains and the index pairing starts over at
                // 0.
                additionalFieldsLayout.removeAllViews();
                viewValues.clear(); conditionalFields.clear();
                Log.e("Size", additionalFields.size() + "");
                if (additionalFields.size() == 0) {
                    Log.e("No", "No Additional Fields");
                } else {
                    addAdditionalFieldViews();
                }
                // fieldsArray holds the same entries as additionalFields, so its length of 0
                // matches the no-fields case above.
                if (fieldsArray.length() == 0)
                    additionalFieldsContainer.setVisibility(View.GONE);
                else
                    additionalFieldsContainer.setVisibility(View.VISIBLE);
            } else {
                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
                messageDialog.show();
            }
        }

        catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
            messageDialog.show();
        }
    }

    /**
     * The result returns with code 200 and is read through FileUtils.getFilePath.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 200);
    }

    /**
     * Element 0 of the response holds the project list, deserialized with Gson into ProjectModel
     * objects.
     */
    void parseProjects(JSONArray response) {
        try {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (FileUtils.isValidJson(response.toString())) {
                JSONArray projectsArray = response.getJSONArray(0);
                // --------------Parsing Start--------
                Type type = new TypeToken<ArrayList<ProjectModel>>() {
                }.getType();
                projects = new Gson().fromJson(projectsArray.toString(), type);
                ProjectAdapter projAdapter = new ProjectAdapter(this, R.layout.custom_simple, projects);
                // The hint adapter puts a "project" row at position 0, which is why onItemSelected
                // ignores position 0.
                HintSpinnerAdapter adapter = new HintSpinnerAdapter(projAdapter, R.layout.spinner_row_not_selected_black, this, getString(R.string.project));
                projectSpinner.setAdapter(adapter);
                // The listener is set after the adapter, so the spinner's initial selection of the
                // hint row reaches onItemSelected, which ignores position 0.
                projectSpinner.setOnItemSelectedListener(this);
            }

            else {
                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
                messageDialog.show();
            }
        }

        catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
            messageDialog.show();
        }
    }

    /**
     * The progress dialog is closed before parsing. Element 1 of the response holds the ACK; an
     * array shorter than two, or a parse failure, ends in the connection-error dialog.
     */
    void handleSubmitResponse(JSONArray response) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            if (FileUtils.isValidJson(response.toString())) {
                JSONObject ackObject = response.getJSONObject(1);
                Gson gsonHelper = new Gson();
                // Only the message and sub-message of the ACK are used; the value returned by
                // getCode is discarded.
                ACK ack = gsonHelper.fromJson(ackObject.toString(), ACK.class);
                ack.getCode();
                responseMessage = ack.getMessage();
                responseSubMessage = ack.getSubMessage();
                messageDialog = new MessageDialog(this, responseMessage, responseSubMessage, 4);
            }

            else {
                // This branch shows responseMessage as left by an earlier response, which is "" if
                // none has been parsed.
                messageDialog = new MessageDialog(this, responseMessage, 2);
            }
            messageDialog.show();
        } catch (Exception e) {
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
            messageDialog.show();
        }
    }

    /**
     * Starts the screen's first request and passes the decrypted response to parseProjects. A
     * network error only closes the progress dialog, leaving the project spinner without an
     * adapter.
     */
    void loadProjects() {
        if (progressDialog != null)
            progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gson = new Gson();
        // The whole current user object is serialized as the body, unlike the field request, which
        // copies selected ids.
        String bodyParams = gson.toJson(AppConfig.currentUser);
        jsonRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "request/GetProjectList", FileUtils.getHeaders(), FileUtils.encryptRequest(bodyParams), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    parseProjects(new JSONArray(FileUtils.decryptResponse(response)));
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
        Controller.getRequestQueue(this).add(jsonRequest);
    }

    /**
     * Expects obj[0] to be the project id, obj[1] the title and obj[2] the description, as onClick
     * passes them. String.valueOf turns each into text and Integer.parseInt reads the id back, so
     * a non-numeric first argument throws NumberFormatException.
     */
    void submitRequest(Object... obj) {
        if (progressDialog != null)
            progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);


        NewRequestSimpleModeClass nrsm = new NewRequestSimpleModeClass();
        nrsm.setProjectID(Integer.parseInt(String.valueOf(obj[0])));
        nrsm.setTitle(String.valueOf(obj[1]));
        nrsm.setDescription(String.valueOf(obj[2]));
        // Both lists are serialized by toJson below, so changes made to them after this call do
        // not alter the body being sent.
        nrsm.setRequestAttachments(attachments);
        nrsm.setRequestAdditionalFields(requestAdditionalFields);
        nrsm.setUserID(AppConfig.currentUser.getUserID());
        nrsm.setBranchID(AppConfig.currentUser.getBranchID());
        nrsm.setLanguageID(AppConfig.currentUser.getLanguageID());
        Gson gson = new Gson();
        String bodyParams = gson.toJson(nrsm);
        // Kept off while the request is in flight; both the response and the error callback turn
        // it back on.
        submitButton.setEnabled(false);
        jsonRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "request/newrequest", FileUtils.getHeaders(), FileUtils.encryptRequest(bodyParams), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                // The button is re-enabled before the response is parsed, so a later parse failure
                // still leaves it usable.
                submitButton.setEnabled(true);
                try {
                    handleSubmitResponse(new JSONArray(FileUtils.decryptResponse(response)));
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
                // A network failure shows the connection-error dialog; the typed inputs and
                // attachments stay, so the user can submit again.
                messageDialog = new MessageDialog(
                        NewRequestSimpleMode.this,
                        getString(R.string.internetconnection),
                        3);
                messageDialog.show();
                error.printStackTrace();
            }
        });
        Controller.getRequestQueue(this).add(jsonRequest);

    }

    /**
     * Save the bitmap value to a Uri
     */
    public Uri saveBitmapToUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage writes the bitmap to the media store under the title "Title" and returns a
        // content URI string, which lets the camera branch treat the photo like a gallery pick.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 4055 && resultCode == Activity.RESULT_OK && null != data && null != data.getData()) {
            try {
                // The display name comes from the URI, while the extension comes from the file
                // path returned by getRealPath.
                String nameWithoutExtension = FileUtils.getUriFileName(data.getData());
                Uri uri = data.getData();
                final File file = new File(getRealPath(uri));
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                // The extension is the text after the last dot of the path:
                // "/storage/pics/photo.final.png" gives "png". A path with no dot gives
                // lastIndexOf -1, so the whole path becomes the extension.
                String extension = file.toString().substring(file.toString().lastIndexOf(".") + 1);
                // The decoded bitmap is encoded again with that extension, rather than sending the
                // file's own bytes.
                String encodedImage = FileUtils.encodeBitmapToBase64(bitmap, extension);
                RequestAttachments attachment = new RequestAttachments();
                attachment.setFileName(nameWithoutExtension + "." + extension);
                attachment.setFileValue(encodedImage);
                attachments.add(attachment);
                // A new adapter over the same list is set each time so the ListView shows the new
                // entry.
                AttachmentsAdapter adapter = new AttachmentsAdapter(this, R.layout.custom_attach, attachments);
                attachmentList.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Error while load image ", Toast.LENGTH_LONG).show();
            }
        }

        else if (requestCode == 5916) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Reads the thumbnail from the "data" extra and stores it in the media store,
                    // so it gets a URI, a name and a path like a gallery image; only IOException
                    // is caught here.
                    Uri uri = saveBitmapToUri(getApplicationContext(), (Bitmap) data.getExtras().get("data"));
                    String nameWithoutExtension = FileUtils.getUriFileName(uri);
                    final File file = new File(getRealPath(uri));
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    String extension = file.toString().substring(file.toString().lastIndexOf(".") + 1);
                    String encodedImage = FileUtils.encodeBitmapToBase64(bitmap, extension);
                    RequestAttachments attachment = new RequestAttachments();
                    attachment.setFileName(nameWithoutExtension + "." + extension);
                    attachment.setFileValue(encodedImage);
                    attachments.add(attachment);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Set outside the result check, so the list is refreshed even when the camera returns
            // without a photo.
            AttachmentsAdapter adapter = new AttachmentsAdapter(this, R.layout.custom_attach, attachments);
            attachmentList.setAdapter(adapter);
        }
        else if (requestCode == 200) {

            // Covers the gallery returning without data; the result code is not checked in this
            // branch.
            if (data == null) {
                Toast.makeText(this, "Error while load image ",
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (data.hasExtra("uri")) {
                imageUri = Uri.parse(data.getStringExtra("uri"));
            } else
                imageUri = Uri.fromFile(new File(FileUtils.getFilePath(this, data.getData())));
            String fileName = FileUtils.getFileName(this, imageUri);
            // The split parts are used only for the log line; a name without a dot gives a single
            // part holding the whole name.
            String[] nameParts = fileName.split("\\.");
            Log.i("extension", nameParts[nameParts.length - 1]);
            // The file at the URI's path is passed to FileUtils.encodeFileToBase64, and the result
            // is stored as the attachment value together with the file name found above.
            String encodedImage = FileUtils.encodeFileToBase64(new File(imageUri.getPath()));
            RequestAttachments attachment = new RequestAttachments();
            attachment.setFileName(fileName);
            attachment.setFileValue(encodedImage);
            attachments.add(attachment);
            AttachmentsAdapter adapter = new AttachmentsAdapter(this, R.layout.custom_attach, attachments);
            attachmentList.setAdapter(adapter);
        }
    }

}

/*
 * Collects extra field values and file attachments for a service request, then posts the whole
 * request to the server. onCreate reads the request's IDs, title and description from the
 * launching intent and calls fetchAdditionalFields. The decrypted reply goes to
 * onAdditionalFieldsLoaded, and populateAdditionalFields inflates one row per field definition
 * into additionalFieldsContainer. Rows of conditional fields start hidden and are tracked in two
 * parallel lists, which spinner selections use to show or hide them; spinners can also refill
 * dependent child spinners. Camera, gallery and file-chooser picks return through
 * onActivityResult, which Base64-encodes each file into the attachments list. Submit runs
 * validateAdditionalFields to rebuild requestAdditionalFields, then submitRequest sends everything
 * and onSubmitResponse shows the server's acknowledgement.
 */
package com.galrenor.menatracks.UI;

import android.Manifest;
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

import androidx.appcompat.app.AppCompatActivity;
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
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.Dialogs.MessageDialog;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.adapter.AttachmentsAdapter;
import com.galrenor.menatracks.adapter.FieldValuesAdapter;
import com.galrenor.menatracks.adapter.HintSpinnerAdapter;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.ConditionalFieldBean;
import com.galrenor.menatracks.bean.FieldValuesClass;
import com.galrenor.menatracks.bean.NewRequest;
import com.galrenor.menatracks.bean.RequestClass;
import com.galrenor.menatracks.bean.ViewValueBean;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;
import com.obsez.android.lib.filechooser.ChooserDialog;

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

/**
 * Acts as its own click listener for the add-attachment, attach and submit views. It is also the
 * one TextWatcher shared by every text, number and date field, so callbacks tell views apart by ID
 * or by which view has focus.
 */
public class AttachmentVisualMode extends AppCompatActivity implements View.OnClickListener, TextWatcher {


    /**
     * Selection IDs read from the launching intent in onCreate, where -1 is the default for an
     * absent extra. All four are sent when the fields are fetched; projectID and serviceID also go
     * into the submitted request.
     */
    int categoryID = -1, serviceID = -1, subCategoryID = -1, projectID = -1;
    /**
     * Only one date dialog is kept. showDatePicker dismisses it if it is showing before building
     * the next one.
     */
    AlertDialog dateDialog;
    String issueTitle, issueDescription;
    private Controller controller;
    /**
     * Reassigned for each text, number or date field during validation, so it carries nothing
     * between calls.
     */
    EditText editText;
    Button submitButton;
    MessageDialog messageDialog;
    ImageView addAttachView, attachView;
    private Uri imageUri;
    ListView attachmentList;
    /**
     * Attachments in pick order, each a file name plus Base64 content. The same list backs the
     * attachment ListView and is sent with the request.
     */
    ArrayList<RequestClass.RequestAttachments> attachments;
    /**
     * Rebuilt from empty by each validateAdditionalFields call, so it holds only what the latest
     * validation collected, up to the field where it stopped.
     */
    ArrayList<RequestClass.RequestAdditionalFields> requestAdditionalFields;
    /**
     * Parallel to viewValueList: every registration in populateAdditionalFields adds one entry to
     * each list at the same point, so index i in both describes the same conditional field. The
     * spinner listener depends on that pairing.
     */
    ArrayList<ConditionalFieldBean> conditionalFieldList;
    ArrayList<ViewValueBean> viewValueList;
    /**
     * Field definitions parsed from the server reply. Each input view is given its field's ID, so
     * findViewById(fieldID) finds it again during validation and cascading.
     */
    ArrayList<NewRequest.AdditionalFieldsClass> additionalFields;
    /**
     * Replaced on each request. The reply callbacks dismiss whichever dialog this field refers to
     * when they run.
     */
    ProgressDialog progressDialog;
    TextBodyRequest request;
    /**
     * Field rows go into the container. The wrapper around it is hidden when the server returns no
     * field definitions.
     */
    LinearLayout additionalFieldsContainer, additionalFieldsWrapper;
    /**
     * Scroll view that validation scrolls to show a failing field; scrollToView needs that field
     * to sit inside it.
     */
    ScrollView scrollView;
    int subItemID;
    int ruleID;
    /**
     * Labels for the attachment type dialog, chosen by language in onCreate. Their order decides
     * what each index in the dialog's switch does.
     */
    CharSequence[] attachOptions;
    /**
     * Last file picked in the document chooser, used as the chooser's start location next time. It
     * is null until the first pick.
     */
    private String selectedImagePath;
    /**
     * Reassigned for each spinner field during validation, so it carries nothing between calls.
     */
    Spinner spinner;
    /**
     * Last date picked in any date field, with the 0-based month DatePicker reports. Year 0 means
     * no date was picked yet. Every date field shares these values, so opening a second date field
     * starts the picker at the date chosen for the first.
     */
    int selectedYear = 0, selectedMonth = 0, selectedDay = 0;

    /**
     * Inflates one labelled row per field definition, in list order, and appends it to
     * additionalFieldsContainer. Each input view gets its field's ID. A field with a nonzero
     * conditional value is registered in conditionalFieldList and viewValueList, and its whole row
     * starts as GONE. If any row throws, for example a number field with no values, the loop stops
     * and the exception reaches the catch in onAdditionalFieldsLoaded.
     */
    private void populateAdditionalFields() {
        for (int i = 0; i < additionalFields.size(); i++) {

            // Inflated without a parent. The row is attached at the end of the iteration, once its
            // input view is in place.
            View view = getLayoutInflater().inflate(R.layout.custom_addtionalfields, null);
            final TextView textFieldName = (TextView) view.findViewById(R.id.FieldName);
            TextView textViewIfRequired = (TextView) view.findViewById(R.id.isrequired);
            // Only required fields make the marker visible; nothing here hides it.
            if (additionalFields.get(i).isRequired()) {
                textViewIfRequired.setVisibility(View.VISIBLE);
            }
            final LinearLayout fieldContainer = (LinearLayout) view.findViewById(R.id.FieldContainer);
            // Offset from the field ID so the container does not carry the same ID as its input
            // view. Example: field ID 7 at index 2 gets 7 + 1002 = 1009, while the EditText inside
            // it keeps 7.
            fieldContainer.setId(additionalFields.get(i).getFieldID() + (i + 1000));

            switch (additionalFields.get(i).getFieldTypeID()) {

                // Plain text input. Unlike the number and date inputs, it starts empty.
                case 1: { //Text
                    EditText textEdit = (EditText)
                            LayoutInflater.from(this).inflate(R.layout.custom_edittext, null);
                    textEdit.setId(additionalFields.get(i).getFieldID());
                    textEdit.setLayoutParams((new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1)));
                    textEdit.setEms(10);
                    textEdit.setTextColor(Color.WHITE);
                    textFieldName.setText(additionalFields.get(i).getFieldName());
                    // The shared watcher resets a red required outline to gray once text is typed.
                    textEdit.addTextChangedListener(this);
                    fieldContainer.addView(textEdit);

                    // A nonzero conditional value marks a dependent field. The rule (parent field
                    // ID and the value that reveals it) is stored under this field's ID. The
                    // paired ViewValueBean keeps the row so the parent spinner can toggle it. The
                    // row stays GONE until the parent picks the matching value.
                    if (additionalFields.get(i).getConditionalFieldValue() != 0) {
                        ConditionalFieldBean conditionalFieldBean = new ConditionalFieldBean();
                        conditionalFieldBean.setConditionalFieldID(additionalFields.get(i).getConditionalFieldID());
                        conditionalFieldBean.setConditionalFieldValue(additionalFields.get(i).getConditionalFieldValue());
                        conditionalFieldBean.setFieldID(additionalFields.get(i).getFieldID());
                        conditionalFieldList.add(conditionalFieldBean);
                        Log.e("Con", "True");
                        ViewValueBean viewValueBean = new ViewValueBean();
                        viewValueBean.setContainer(fieldContainer);
                        viewValueBean.setFieldID(additionalFields.get(i).getFieldID());
                        viewValueBean.setView(view);
                        viewValueBean.setShown(false);
                        viewValueList.add(viewValueBean);
                        view.setVisibility(View.GONE);
                    }


                    break;
                }

                case 2: { //Number
                    final EditText numberEdit = (EditText)
                            LayoutInflater.from(this).inflate(R.layout.custom_edittext, null);
                    // Limits the input to numbers.
                    numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    numberEdit.setId(additionalFields.get(i).getFieldID());
                    numberEdit.setEms(10);
                    numberEdit.setTextColor(Color.WHITE);
                    numberEdit.setLayoutParams((new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1)));
                    numberEdit.getId();
                    textFieldName.setText(additionalFields.get(i).getFieldName());
                    // Prefilled from the description of the field's first value, so the definition
                    // must carry at least one value; otherwise get(0) throws.
                    numberEdit.setText(additionalFields.get(i).getFieldValues().get(0).getFieldDesc());
                    numberEdit.addTextChangedListener(this);
                    fieldContainer.addView(numberEdit);

                    // Same registration as for text fields: one entry goes into each parallel
                    // list, and the row starts hidden.
                    if (additionalFields.get(i).getConditionalFieldValue() != 0) {
                        ConditionalFieldBean conditionalFieldBean = new ConditionalFieldBean();
                        conditionalFieldBean.setConditionalFieldID(additionalFields.get(i).getConditionalFieldID());
                        conditionalFieldBean.setConditionalFieldValue(additionalFields.get(i).getConditionalFieldValue());
                        conditionalFieldBean.setFieldID(additionalFields.get(i).getFieldID());
                        conditionalFieldList.add(conditionalFieldBean);
                        Log.e("Con", "True");
                        ViewValueBean viewValueBean = new ViewValueBean();
                        viewValueBean.setContainer(fieldContainer);
                        viewValueBean.setFieldID(additionalFields.get(i).getFieldID());
                        viewValueBean.setView(view);
                        viewValueBean.setShown(false);
                        viewValueList.add(viewValueBean);
                        view.setVisibility(View.GONE);
                    }

                    break;
                }
                // Choice list. The spinner sits in a wrapper layout with an arrow image, and a tap
                // on the arrow opens the spinner as well.
                case 3: { //SpinnerList

                    LinearLayout spinnerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_spinner, null);
                    final Spinner spinner = (Spinner) spinnerLayout.findViewById(R.id.spinner);
                    final ImageView arrow = (ImageView) spinnerLayout.findViewById(R.id.arrow);
                    // The spinner itself carries the field ID, not its wrapper. Both the
                    // conditional lookup and the cascade match on this ID.
                    spinner.setId(additionalFields.get(i).getFieldID());
                    arrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spinner.performClick();
                        }
                    });
                    textFieldName.setText(additionalFields.get(i).getFieldName());
                    fieldContainer.addView(spinnerLayout);

                    // A spinner can itself be conditional and be hidden by another spinner, using
                    // the same paired registration.
                    if (additionalFields.get(i).getConditionalFieldValue() != 0) {
                        ConditionalFieldBean conditionalFieldBean = new ConditionalFieldBean();
                        conditionalFieldBean.setConditionalFieldID(additionalFields.get(i).getConditionalFieldID());
                        conditionalFieldBean.setConditionalFieldValue(additionalFields.get(i).getConditionalFieldValue());
                        conditionalFieldBean.setFieldID(additionalFields.get(i).getFieldID());
                        conditionalFieldList.add(conditionalFieldBean);
                        Log.e("Con", "True");
                        ViewValueBean viewValueBean = new ViewValueBean();
                        viewValueBean.setContainer(fieldContainer);
                        viewValueBean.setFieldID(additionalFields.get(i).getFieldID());
                        viewValueBean.setView(view);
                        viewValueBean.setShown(false);
                        viewValueList.add(viewValueBean);
                        view.setVisibility(View.GONE);
                    }

                    // The field's values are wrapped in a HintSpinnerAdapter that is given the
                    // "select" string. Validation and submission treat position 0 as no choice.
                    FieldValuesAdapter valuesAdapter = new FieldValuesAdapter(getApplicationContext(), R.layout.custom_simple_addtional,
                            additionalFields.get(i).getFieldValues());
                    HintSpinnerAdapter hintAdapter = new HintSpinnerAdapter(valuesAdapter, R.layout.spinner_row_not_selected_black, this,
                            getString(R.string.select));

                    spinner.setAdapter(hintAdapter);


                    // Gate for the conditional check in the listener. It is set to "is" here and
                    // not changed anywhere in this class.
                    spinner.setTag("is");
                    // Runs on each selection, including the initial one Android reports after the
                    // adapter is set. It first shows or hides dependent rows, then clears any red
                    // outline, and if the chosen value is a parent it refills the cascade
                    // spinners.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            FieldValuesClass fieldValues = (FieldValuesClass) parent.getItemAtPosition(position);
                            try {
                                Log.e("isCon", "" + spinner.getTag());
                                if (spinner.getTag().equals("is")) {
                                    // Checks every rule whose parent is this spinner. The
                                    // dependent row is shown when the picked value equals the
                                    // rule's value and hidden otherwise. Example: a rule with
                                    // parent ID 12 and value 3 shows its row when spinner 12 picks
                                    // value 3, and hides it again on any other pick. Index i is
                                    // also used for viewValueList, which relies on the two lists
                                    // being paired.
                                    for (int i = 0; i <= conditionalFieldList.size() - 1; i++) {
                                        if (spinner.getId() == conditionalFieldList.get(i).getConditionalFieldID()) {

                                            if (((FieldValuesClass) parent.getItemAtPosition(position)).getFieldValue() == conditionalFieldList.get(i).getConditionalFieldValue()) {
                                                viewValueList.get(i).setShown(true);
                                                viewValueList.get(i).getView().setVisibility(View.VISIBLE);
                                            } else {
                                                viewValueList.get(i).setShown(false);
                                                viewValueList.get(i).getView().setVisibility(View.GONE);
                                            }


                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Error", "" + e);
                            }

                            if (fieldValues != null) {
                                try {
                                    ((LinearLayout) spinner.getParent()).setBackground(loadDrawable(AttachmentVisualMode.this, R.drawable.border_color_gray));
                                    // Only values flagged as parents drive cascading.
                                    if (fieldValues.getParent()) {
                                        for (int i = 0; i < additionalFields.size(); i++) {
                                            // A cascade field counts as a child of this spinner
                                            // when its first value names this spinner's ID as
                                            // parent. The child is looked up by its field ID as a
                                            // Spinner and gets a new adapter over the chosen
                                            // value's children, which replaces its earlier list.
                                            if (additionalFields.get(i).isCascade() && spinner.getId() == additionalFields.get(i).getFieldValues().get(0).getParentFieldID()) {

                                                Spinner childSpinner = (Spinner) findViewById(additionalFields.get(i).getFieldID());
                                                FieldValuesAdapter valuesAdapter = new FieldValuesAdapter(getApplicationContext(), R.layout.custom_simple_addtional,
                                                        fieldValues.getFieldChilds());
                                                HintSpinnerAdapter hintAdapter = new HintSpinnerAdapter(valuesAdapter, R.layout.spinner_row_not_selected_black, getApplicationContext(),
                                                        getString(R.string.select));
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
                }
                // Date input. Clicking it opens the picker, which writes dd/MM/yyyy text into it.
                case 4: { //Date
                    final EditText dateEdit = (EditText)
                            LayoutInflater.from(this).inflate(R.layout.custom_edittext, null);
                    dateEdit.setInputType(InputType.TYPE_CLASS_DATETIME);
                    dateEdit.setId(additionalFields.get(i).getFieldID());
                    dateEdit.setTextColor(Color.WHITE);
                    dateEdit.setEms(10);
                    dateEdit.setLayoutParams((new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1)));
                    dateEdit.getId();
                    textFieldName.setText(additionalFields.get(i).getFieldName());
                    // Prefilled like the number field, so this field also needs at least one value
                    // in its definition.
                    dateEdit.setText(additionalFields.get(i).getFieldValues().get(0).getFieldDesc());
                    fieldContainer.addView(dateEdit);
                    dateEdit.addTextChangedListener(this);
                    // The picker writes its result into this same EditText.
                    dateEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePicker(dateEdit);
                        }
                    });

                    // Same paired registration as the other types, so a date field can also depend
                    // on a spinner.
                    if (additionalFields.get(i).getConditionalFieldValue() != 0) {
                        ConditionalFieldBean conditionalFieldBean = new ConditionalFieldBean();
                        conditionalFieldBean.setConditionalFieldID(additionalFields.get(i).getConditionalFieldID());
                        conditionalFieldBean.setConditionalFieldValue(additionalFields.get(i).getConditionalFieldValue());
                        conditionalFieldBean.setFieldID(additionalFields.get(i).getFieldID());
                        conditionalFieldList.add(conditionalFieldBean);
                        Log.e("Con", "True");
                        ViewValueBean viewValueBean = new ViewValueBean();
                        viewValueBean.setContainer(fieldContainer);
                        viewValueBean.setFieldID(additionalFields.get(i).getFieldID());
                        viewValueBean.setView(view);
                        viewValueBean.setShown(false);
                        viewValueList.add(viewValueBean);
                        view.setVisibility(View.GONE);
                    }

                    break;
                }
            }

            // Every row is appended, visible or GONE, so container order always follows the
            // definitions.
            additionalFieldsContainer.addView(view);

        }

    }

    /**
     * Shows a DatePicker dialog that blocks days before today and writes the chosen date into
     * target as dd/MM/yyyy. The choice is also stored in selectedYear, selectedMonth and
     * selectedDay, and is restored the next time any date field opens the picker.
     */
    private void showDatePicker(final EditText target) {
        if (dateDialog != null) {
            if (dateDialog.isShowing())
                dateDialog.dismiss();
        }

        View dialogView = View.inflate(this, R.layout.date_time_picker, null);

        dateDialog = new AlertDialog.Builder(this).create();

        final DatePicker picker = dialogView.findViewById(R.id.date_picker);

        // The minimum is ten seconds before now, so today can still be picked while earlier days
        // are blocked.
        picker.setMinDate(new Date().getTime() - 10000);

        // perform click event on button
        dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // DatePicker and GregorianCalendar both count months from 0, so the month passes
                // through unchanged.
                Calendar calendar = new GregorianCalendar(picker.getYear(),
                        picker.getMonth(),
                        picker.getDayOfMonth());

                selectedYear = picker.getYear();
                selectedMonth = picker.getMonth();
                selectedDay = picker.getDayOfMonth();

                // The pattern pads day and month to two digits. Validation and the request later
                // read this text.
                SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
                target.setText(dateformat.format(calendar.getTime()));

                dateDialog.dismiss();

            }
        });
        dateDialog.setView(dialogView);
        // Tapping outside closes the dialog and leaves the text and the stored date unchanged.
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.show();

        // restore the previously picked date (months start at 0)
        if (selectedYear != 0) {
            // Looked up on the dialog after show(), when the dialog holds dialogView.
            DatePicker datePicker = (DatePicker) dateDialog.findViewById(R.id.date_picker);

            datePicker.updateDate(selectedYear, selectedMonth, selectedDay);
        }


    }

    /**
     * Walks the definitions in order and adds each field's ID and current value to
     * requestAdditionalFields. It returns false at the first required field left empty whose row
     * is shown or not conditional. With no definitions it returns true and leaves the list empty.
     * Only the submit handler calls it, right before submitRequest, which sends the list.
     */
    private boolean validateAdditionalFields() {
        // Cleared first, so repeated submit taps never send a field twice.
        requestAdditionalFields.clear();
        if (additionalFields != null && additionalFields.size() > 0) {
            RequestClass.RequestAdditionalFields field = null;
            // The label lets the hidden-row case skip to the next definition, which also skips the
            // add at the end of the loop.
            fields:
            for (int i = 0; i < additionalFields.size(); i++) {
                switch (additionalFields.get(i).getFieldTypeID()) {
                    case 1: { // Text
                        field = new RequestClass.RequestAdditionalFields();
                        // Found by the ID set in populateAdditionalFields. Its parent is the field
                        // container, whose background carries the outline.
                        editText = (EditText) findViewById(additionalFields.get(i).getFieldID());
                        LinearLayout fieldLayout = (LinearLayout) editText.getParent();
                        // A required empty field is outlined in red and scrolled into view, and
                        // checking stops here. A conditional field whose row is hidden is skipped.
                        if (additionalFields.get(i).isRequired() && editText.getText().toString().isEmpty()) {

                            fieldLayout.setBackground(loadDrawable(this, R.drawable.required_red_border));
                            scrollToView(scrollView, editText);
                            // Looks for this field among the conditional rows. A registered row
                            // that is hidden is skipped. A shown row, or a field with no entry,
                            // ends validation with false.
                            for (int inx = 0; inx < viewValueList.size(); inx++) {
                                if (editText.getId() == viewValueList.get(inx).getFieldID()) {
                                    if (viewValueList.get(inx).isShown()) return false;
                                    continue fields;

                                }
                            }


                            return false;

                        } else {
                            // An empty optional field is still sent, with an empty string as its
                            // value.
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            field.setFieldValue(editText.getText().toString());

                        }
                        break;
                    }
                    case 2: { // Number
                        field = new RequestClass.RequestAdditionalFields();
                        editText = (EditText) findViewById(additionalFields.get(i).getFieldID());
                        LinearLayout fieldLayout = (LinearLayout) editText.getParent();
                        // Same rule as for text: an empty required number field fails unless its
                        // conditional row is hidden.
                        if (additionalFields.get(i).isRequired() && editText.getText().toString().isEmpty()) {

                            fieldLayout.setBackground(loadDrawable(this, R.drawable.required_red_border));
                            scrollToView(scrollView, editText);
                            for (int inx = 0; inx < viewValueList.size(); inx++) {
                                if (editText.getId() == viewValueList.get(inx).getFieldID()) {
                                    if (viewValueList.get(inx).isShown()) return false;
                                    continue fields;

                                }
                            }


                            return false;


                        } else {
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            field.setFieldValue(editText.getText().toString());

                        }

                        break;
                    }
                    case 3: { //SpinnerList

                        field = new RequestClass.RequestAdditionalFields();
                        spinner = (Spinner) findViewById(additionalFields.get(i).getFieldID());
                        LinearLayout fieldLayout = (LinearLayout) spinner.getParent();
                        // Position 0 counts as no choice, so a required spinner left there counts
                        // as empty.
                        if (additionalFields.get(i).isRequired() && spinner.getSelectedItemPosition() == 0) {
                            fieldLayout.setBackground(loadDrawable(this, R.drawable.required_red_border));
                            scrollToView(scrollView, spinner);
                            for (int inx = 0; inx < viewValueList.size(); inx++) {
                                if (spinner.getId() == viewValueList.get(inx).getFieldID()) {
                                    if (viewValueList.get(inx).isShown()) return false;
                                    continue fields;

                                }
                            }

                            return false;

                        } else {
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            // An optional spinner left at position 0 is sent with its ID and no
                            // value. Otherwise the value is the chosen item's value as text; for
                            // example, an item with value 5 sends "5".
                            if (spinner.getSelectedItemPosition() != 0) {
                                field.setFieldValue("" + ((FieldValuesClass) spinner.getAdapter().getItem(spinner.getSelectedItemPosition())).getFieldValue());
                            }
                        }


                        break;
                    }
                    case 4: { // Date
                        field = new RequestClass.RequestAdditionalFields();
                        editText = (EditText) findViewById(additionalFields.get(i).getFieldID());
                        LinearLayout fieldLayout = (LinearLayout) editText.getParent();
                        // Same rule as for text. The value is the dd/MM/yyyy text from the picker,
                        // or the prefilled description.
                        if (additionalFields.get(i).isRequired() && editText.getText().toString().isEmpty()) {

                            fieldLayout.setBackground(loadDrawable(this, R.drawable.required_red_border));
                            scrollToView(scrollView, editText);
                            for (int inx = 0; inx < viewValueList.size(); inx++) {
                                if (editText.getId() == viewValueList.get(inx).getFieldID()) {
                                    if (viewValueList.get(inx).isShown()) return false;
                                    continue fields;

                                }
                            }


                            return false;

                        } else {
                            field.setFieldID(additionalFields.get(i).getFieldID());
                            field.setFieldValue(editText.getText().toString());

                        }
                        break;
                    }
                }
                // Reached for each field that did not jump ahead or return, so the list keeps the
                // order of the definitions.
                requestAdditionalFields.add(field);
            }
        }
        return true;

    }

    /**
     * Adds child's left and top to accOffset, then repeats one level up with the parent as the new
     * child. It stops once the parent is the scroller, so the offset of the scroller's direct
     * child is the last one added. The view must be inside scroller, or the climb runs past the
     * top of the hierarchy.
     */
    private void accumulateOffset(ViewGroup scroller, ViewParent parent, View child, Point accOffset) {
        ViewGroup par = (ViewGroup) parent;
        accOffset.x += child.getLeft();
        accOffset.y += child.getTop();
        // Checked after adding, so the top of the scroller's direct child is counted. View does
        // not override equals, so this is an identity check.
        if (par.equals(scroller)) {
            return;
        }
        accumulateOffset(scroller, par.getParent(), par, accOffset);
    }

    /**
     * Resolves a drawable from a resource ID. API 21 and up use ContextCompat; older versions use
     * the Resources call. Used to switch field outlines between gray and red.
     */
    public static final Drawable loadDrawable(final Context context, final int id) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            return ContextCompat.getDrawable(context, id);

        } else {

            return context.getResources().getDrawable(id);

        }

    }

    /**
     * Turns a content URI into a file path by reading the MediaStore DATA column of the first row.
     */
    private String getPathFromUri(Uri contentUri) {

        String path;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        // When the resolver returns no cursor, the URI's own path is used as is.
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            try {
                // Only the first row is read. The cursor is closed in finally even when the read
                // throws, and the exception then reaches the caller.
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }

        return path;

    }

    /**
     * Used by validation to bring the failing field into view. The x offset is summed as well, but
     * only y is used for the scroll.
     */
    private void scrollToView(ScrollView scrollViewParent, View view) {
        // Deterine elements actual Y coordinate from the top
        Point childOffset = new Point();
        accumulateOffset(scrollViewParent, view.getParent(), view, childOffset);
        // Example: a field at top 40, inside a row at top 300, inside a container at top 120,
        // scrolls to 460.
        // Scroll to the view, y is the actual Y coordinate
        scrollViewParent.smoothScrollTo(0, childOffset.y);

    }

    /**
     * Starts the gallery picker for 4055 or the camera for 5916. The same number is the request
     * code, so onActivityResult can route the result. Any other code does nothing.
     */
    private void launchImagePicker(int requestCode){
        Intent photoPickerIntent;
        switch (requestCode) {
            case 4055:
                // gallery
                photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 4055);
                break;
            case 5916:
                // No output URI is passed, so the camera returns only a small bitmap in the result
                // extras.
                photoPickerIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(photoPickerIntent, 5916);
                break;
        }
    }

    /**
     * Posts the current user's branch, user and language IDs and the selection IDs from the intent
     * to Request/GetAdditionalFieldsList, as JSON encrypted by FileUtils. A decrypted reply goes
     * to onAdditionalFieldsLoaded. A reply that cannot be decrypted or parsed shows the connection
     * message, while a network error only closes the progress dialog. AppConfig.currentUser must
     * be set first.
     */
    void fetchAdditionalFields(int... additionalDatasetsIDs) {
        if (progressDialog != null)
            progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // Set after show(), so it replaces the layout the dialog sets up when shown.
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        Gson gson = new Gson();
        NewRequest.AdditionalFieldsRequestClass addtionalFieldsRequest = new NewRequest.AdditionalFieldsRequestClass();
        // The user's IDs come from AppConfig.currentUser, which must not be null when this runs.
        addtionalFieldsRequest.setBranchID(AppConfig.currentUser.getBranchID());
        addtionalFieldsRequest.setUserID(AppConfig.currentUser.getUserID());
        addtionalFieldsRequest.setLanguageID(AppConfig.currentUser.getLanguageID());
        addtionalFieldsRequest.setProjectID(projectID);
        addtionalFieldsRequest.setScopeID(1);
        addtionalFieldsRequest.setSubCategoryID(subCategoryID);
        addtionalFieldsRequest.setCategoryID(categoryID);
        addtionalFieldsRequest.setServiceID(serviceID);
        addtionalFieldsRequest.setSubItemID(subItemID);
        String requestBody = gson.toJson(addtionalFieldsRequest);
        request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "Request/GetAdditionalFieldsList",
                FileUtils.getHeaders(),
                FileUtils.encryptRequest(requestBody),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);

                        try {
                            // The reply is encrypted text. After decryption it must parse as a
                            // JSON array; otherwise the catch below runs.
                            onAdditionalFieldsLoaded(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while decrypting, parsing or building rows ends here,
                            // closing the progress dialog and showing message type 3.
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            messageDialog = new MessageDialog(AttachmentVisualMode.this, getString(R.string.internetconnection), 3);
                            messageDialog.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error no message is shown and submit stays in its current state.
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
        // Queued on the app-wide request queue. Volley calls the listeners later on the main
        // thread.
        Controller.getRequestQueue(this).add(request);
    }

    /**
     * Sends the request to request/NewRequestVisualMode as encrypted JSON. It carries the IDs,
     * title and description from the intent, the rule ID, the attachments, the fields collected by
     * the last validateAdditionalFields and the current user's IDs. It must run after validation,
     * because requestAdditionalFields is filled only there. Every reply path re-enables submit,
     * which onClick disabled.
     */
    void submitRequest(Object... argsForCheck) {


        if (progressDialog != null)
            progressDialog = null;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        NewRequest.NewRequestVisualModeClass newRequestVisualModeClass = new NewRequest.NewRequestVisualModeClass();
        newRequestVisualModeClass.setProjectID(projectID);
        newRequestVisualModeClass.setServiceID(serviceID);
        newRequestVisualModeClass.setIssueTitle(issueTitle);
        newRequestVisualModeClass.setIssueDescription(issueDescription);
        newRequestVisualModeClass.setRuleID(ruleID);
        // Gson serializes both lists when toJson runs below, so picks made after this call do not
        // change the body.
        newRequestVisualModeClass.setRequestAttachments(attachments);
        newRequestVisualModeClass.setRequestAdditionalFields(requestAdditionalFields);
        newRequestVisualModeClass.setUserID(AppConfig.currentUser.getUserID());
        newRequestVisualModeClass.setBranchID(AppConfig.currentUser.getBranchID());
        newRequestVisualModeClass.setLanguageID(AppConfig.currentUser.getLanguageID());
        newRequestVisualModeClass.setCompanyID(AppConfig.currentUser.getCompanyID());


        Gson gson = new Gson();
        String requestBody = gson.toJson(newRequestVisualModeClass);
        request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "request/NewRequestVisualMode",
                FileUtils.getHeaders(),
                FileUtils.encryptRequest(requestBody),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);

                        try {
                            // Enabled before parsing, so submit is usable again even when the
                            // reply cannot be decrypted.
                            submitButton.setEnabled(true);
                            onSubmitResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            messageDialog = new MessageDialog(AttachmentVisualMode.this, getString(R.string.internetconnection), 2);
                            messageDialog.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error re-enables submit and closes the dialog without showing a
                // message.
                submitButton.setEnabled(true);
                VolleyLog.e("Error: ", error.getMessage());
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                error.printStackTrace();
            }
        });
        Controller.getRequestQueue(this).add(request);

    }

    /**
     * Inserts the bitmap into the shared MediaStore images collection under the title "Title". It
     * returns the URI that MediaStore reports, parsed from its string. Each call adds a new
     * gallery entry.
     */
    public Uri saveBitmapToUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The new entry's URI gives the camera path a real name and file path, like a gallery
        // pick.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared by all text, number and date fields, so it finds the edited field through the view
     * that has focus rather than through s. Once the text is not empty, the focused view's parent
     * goes back to the gray outline. If nothing has focus or the parent is not a LinearLayout, the
     * exception is caught and only logged.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Clearing the text does not bring the red outline back; only validation sets it.
            if (s.toString().length() > 0) {
                ((LinearLayout) getCurrentFocus().getParent()).setBackground(loadDrawable(this, R.drawable.border_color_gray));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles three attachment sources: 4055 for the gallery, 5916 for the camera, and 200, used
     * both by the attach image picker and by the document chooser, which calls this method
     * directly. Each path builds a file name and Base64 content, appends one entry to attachments
     * and rebuilds the list adapter over the whole list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //gallery image
        if (requestCode == 4055 && resultCode == RESULT_OK) {
            String imageFileName = null;
            Uri contentURI = null;
            if (data != null && data.getData() != null) {
                try {
                    contentURI = data.getData();
                    imageFileName = FileUtils.getUriFileName(contentURI);
                    String imagePath = getPathFromUri(contentURI);
                    final File f = new File(imagePath);

                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                    // The extension is the text after the last dot of the resolved path:
                    // ".../IMG_01.jpg" gives "jpg". A path with no dot gives the whole path,
                    // because lastIndexOf returns -1 and substring(0) keeps everything.
                    String extension = f.toString().substring(f.toString().lastIndexOf(".") + 1);
                    String encodedString = FileUtils.encodeBitmapToBase64(bitmap, extension);

                    RequestClass.RequestAttachments requestAttachments = new RequestClass.RequestAttachments();
                    // The extension is appended to the name from getUriFileName, so the name sent
                    // ends in the path's extension.
                    requestAttachments.setFileName(imageFileName + "." + extension);
                    requestAttachments.setFileValue(encodedString);
                    attachments.add(requestAttachments);


                    // A new adapter over the same list makes the ListView show the added entry.
                    AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter(this, R.layout.custom_attach, attachments);
                    attachmentList.setAdapter(attachmentsAdapter);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        else if (requestCode == 5916) {
            //camera image
            if (resultCode == RESULT_OK) {
                try {
                    // Without an output URI, the camera returns a small bitmap in the "data"
                    // extra. It is inserted into MediaStore once, and that one entry gives the
                    // content URI and file path for naming and reading back.
                    Uri contentURI = saveBitmapToUri(getApplicationContext(), (Bitmap) data.getExtras().get("data"));
                    String imageFileName = FileUtils.getUriFileName(contentURI);
                    String imagePath = getPathFromUri(contentURI);
                    final File f = new File(imagePath);

                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                    String extension = f.toString().substring(f.toString().lastIndexOf(".") + 1);

                    String encodedString = FileUtils.encodeBitmapToBase64(bitmap, extension);

                    RequestClass.RequestAttachments requestAttachments = new RequestClass.RequestAttachments();
                    requestAttachments.setFileName(imageFileName + "." + extension);
                    requestAttachments.setFileValue(encodedString);
                    attachments.add(requestAttachments);


                    AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter(this, R.layout.custom_attach, attachments);
                    attachmentList.setAdapter(attachmentsAdapter);


                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        } else if (requestCode == 200) {
            // Null data shows a toast and adds nothing. Permission requests also use code 200, but
            // their answers arrive in the permission callback, not here.
            if (data == null) {
                Toast.makeText(this,
                        "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            }
            imageUri = data.hasExtra("uri") ? Uri.parse(data.getStringExtra("uri"))
                    : Uri.fromFile(new File(FileUtils.getFilePath(this, data.getData())));
            String imageFileName = FileUtils.getFileName(this, imageUri);
            // Splitting on literal dots turns "report.final.pdf" into three parts and the
            // extension "pdf". The name is sent unchanged, so the extension is only logged.
            String[] extensionArr = imageFileName.split("\\.");
            String extension = extensionArr[extensionArr.length - 1];
            Log.i("extension", extension);
            final File f = new File(imageUri.getPath());
            // Encoded from the file itself, not from a decoded bitmap as the gallery and camera
            // paths are.
            String encodedString = FileUtils.encodeFileToBase64(f);
            RequestClass.RequestAttachments requestAttachments = new RequestClass.RequestAttachments();
            requestAttachments.setFileName(imageFileName);
            requestAttachments.setFileValue(encodedString);
            attachments.add(requestAttachments);

            AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter(this, R.layout.custom_attach, attachments);
            attachmentList.setAdapter(attachmentsAdapter);


        }
    }

    /**
     * Expects index 0 of the decrypted array to hold the array of field definitions. It replaces
     * additionalFields, removes the old rows, builds new ones and hides the wrapper when the array
     * is empty. If FileUtils rejects the reply as JSON, or any step throws, the connection message
     * dialog is shown instead.
     */
    void onAdditionalFieldsLoaded(JSONArray result) {
        try {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (FileUtils.isValidJson(result.toString())) {
                // Submit is enabled as soon as valid definitions arrive, before the rows are
                // built.
                submitButton.setEnabled(true);
                // Throws when the reply array is empty or its first element is not an array, and
                // the catch below handles it.
                JSONArray fieldsArray = result.getJSONArray(0);
                Type listType = new TypeToken<ArrayList<NewRequest.AdditionalFieldsClass>>() {
                }.getType();
                additionalFields = new Gson().fromJson(fieldsArray.toString(), listType);
                // Old rows are removed before the new ones are built, so a reload never shows both
                // sets.
                additionalFieldsContainer.removeAllViews();


                populateAdditionalFields();

                // With an empty array the rows section is hidden entirely; with one or more
                // definitions it is shown.
                if (fieldsArray.length() == 0) {
                    additionalFieldsWrapper.setVisibility(View.GONE);
                } else {
                    additionalFieldsWrapper.setVisibility(View.VISIBLE);
                }


            } else {

                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
            messageDialog.show();
        }

    }

    /**
     * Reads the acknowledgement from index 1 of the reply array and shows its message and
     * sub-message in a MessageDialog of type 4. A reply that isValidJson rejects shows the
     * connection message.
     */
    void onSubmitResponse(JSONArray result) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            if (FileUtils.isValidJson(result.toString())) {
                // An array with fewer than two elements throws here, and the catch shows the
                // connection message as a short toast.
                ACK ack = new Gson().fromJson(result.getJSONObject(1).toString(), ACK.class);
                messageDialog = new MessageDialog(this, ack.getMessage(), ack.getSubMessage(), 4);
                messageDialog.show();

            } else {
                messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
                messageDialog.show();

            }
        } catch (Exception e) {
            // Unlike the invalid-JSON branch, failures here show a toast instead of a dialog.
            Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes the three clickable views by ID. Add-attachment opens a type dialog, attach opens an
     * image chooser, and submit validates, then sends only when the Controller reports a network
     * connection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_attach:
                // Without read permission, this tap only requests it with code 200; the user has
                // to tap again after granting it.
                int permissionCheckRead = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                boolean hasPermissionRead = (permissionCheckRead == PackageManager.PERMISSION_GRANTED);

                if (!hasPermissionRead) {
                    ActivityCompat.requestPermissions(AttachmentVisualMode.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            200);
                } else {

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(AttachmentVisualMode.this,
                            R.style.AlertDialogStyle);

                    builder.setTitle(getString(R.string.Selecttype));
                    builder.setItems(attachOptions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The cases follow the order of attachOptions set in onCreate: 0
                            // camera, 1 gallery, 2 document, 3 cancel. Both label arrays must keep
                            // that order.
                            switch (item) {
                                case 0:
                                    launchImagePicker(5916);
                                    break;
                                case 1:
                                    // Permission is checked again before the gallery opens. When
                                    // Android suggests a rationale, a dialog asks first. Both
                                    // request paths use code 1122, and below API 23 no request is
                                    // made.
                                    int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                                            Manifest.permission.READ_EXTERNAL_STORAGE);
                                    boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

                                    if(!hasPermission) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(AttachmentVisualMode.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                            AlertDialog.Builder rationaleBuilder = new AlertDialog.Builder(AttachmentVisualMode.this);
                                            rationaleBuilder.setCancelable(true);
                                            rationaleBuilder.setTitle(getResources().getString(R.string.camera));
                                            rationaleBuilder.setMessage(getString(R.string.msg_gallery_permission_explanation));
                                            rationaleBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    ActivityCompat.requestPermissions(AttachmentVisualMode.this,
                                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                            1122);
                                                }
                                            });
                                            rationaleBuilder.create().show();

                                        } else {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                //Do something for 23 and above versions
                                                requestPermissions(
                                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                        1122);
                                            }
                                        }
                                    } else {
                                        launchImagePicker(4055);
                                    }
                                    break;
                                case 2:
                                    final Intent photoPickerIntent2 = new Intent(Intent.ACTION_PICK);

                                    // File chooser limited to names that match
                                    // FileUtils.fileTypePattern, starting at the last chosen path.
                                    ChooserDialog imagePicker = new ChooserDialog();
                                    imagePicker.with(AttachmentVisualMode.this);
                                    imagePicker.withFilterRegex(false, false, FileUtils.fileTypePattern);
                                    imagePicker.withStartFile(selectedImagePath);
                                    imagePicker.withResources(R.string.title_choose, R.string.title_choose, R.string.dialog_cancel);
                                    imagePicker.withChosenListener(new ChooserDialog.Result() {
                                        @Override
                                        public void onChoosePath(String path, File file) {
                                            Log.i("path", path);
                                            // Remembered, so the next chooser opens at this file.
                                            selectedImagePath = path;
                                            Intent data = new Intent();
                                            data.putExtra("uri", "file://" + selectedImagePath);
                                            // No activity result is involved: the listener builds
                                            // an Intent with a "uri" extra and calls
                                            // onActivityResult with code 200 itself.
                                            onActivityResult(200, RESULT_OK, data);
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
                }
                break;
            // Picks an image through a system chooser. The result comes back with code 200 and no
            // "uri" extra, so the 200 branch resolves the content URI itself.
            case R.id.attach:

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                        200);
                break;

            case R.id.submit:
                // Disabled first, so a second tap cannot send a duplicate while validation or the
                // request is running. Each exit below, or the reply callback, enables it again.
                submitButton.setEnabled(false);
                if (!validateAdditionalFields()) {
                    messageDialog = new MessageDialog(this, "Please Fill Required Additional Fields", 2);
                    messageDialog.show();
                    submitButton.setEnabled(true);
                    return;
                }

                // Without a network the Controller's dialog is shown and nothing is sent.
                if (controller.isNetworkConnected())
                    submitRequest();
                else {
                    Controller.showNetworkDialog(this);
                    submitButton.setEnabled(true);
                }
        }
    }

    /**
     * Restarts the activity with its own launching intent instead of adjusting the current layout.
     * The new instance reads the extras and fetches the fields again, while picked attachments and
     * typed values are lost.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("", "MenaTracks 2015 onConfigurationChanged");
        Intent newIntent = getIntent();
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Dismissed first so the dialog is not left attached to the finished activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        finish();
        startActivity(newIntent);
    }

    /**
     * Applies the locale, sets the layout, picks the option labels for the saved language and asks
     * for read permission up front. It then wires the views, reads the request's IDs and text from
     * the intent and starts loading the field definitions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the locale is applied.
        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_attachment_visual_mode);

        SharedPreferences prefsLogin = getSharedPreferences(
                "loginPrefs", Context.MODE_PRIVATE);
        // Language 2 is the default when nothing is saved and selects the first label set; any
        // other value selects the second. Both sets must keep the same order.
        int languageId = prefsLogin.getInt("Language", 2);

        if (languageId == 2) {
            attachOptions = new CharSequence[]{"camera", "gallery", "Document", "Cancel"};
        } else {

            attachOptions= new CharSequence[]{ "الكاميرا", "الاستوديو", "الملفات", "اغلاق" };

        }
        int permissionCheckRead = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasPermissionRead = (permissionCheckRead == PackageManager.PERMISSION_GRANTED);

        if(!hasPermissionRead) {
            // Answered through the permission callback, so code 200 here does not collide with the
            // image picker's result code in onActivityResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    200);
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.container_attachment);
        addAttachView = (ImageView) findViewById(R.id.add_attach);
        attachView = (ImageView) findViewById(R.id.attach);
        attachments = new ArrayList<>();
        requestAdditionalFields = new ArrayList<>();
        attachmentList = (ListView) findViewById(R.id.listView_Attachment);
        attachmentList.setOnTouchListener(new View.OnTouchListener() {


            @Override

            public boolean onTouch(View v, MotionEvent event) {

                // Stops the enclosing scroll view from taking over the gesture, so the attachment
                // list can scroll inside it. Returning false lets the list handle the touch as
                // usual.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;

            }

        });
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        additionalFieldsContainer = (LinearLayout) findViewById(R.id.AdditionalFieldsContainer);
        additionalFieldsWrapper = (LinearLayout) findViewById(R.id.container_additional_fields);
        final LinearLayout mainContainer = (LinearLayout) findViewById(R.id.MainContainer);
        addAttachView.setOnClickListener(this);
        attachView.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        // The application object is the Controller; it supplies the network check used before
        // submitting.
        controller = (Controller) getApplicationContext();
        categoryID = getIntent().getIntExtra("cat_id", -1);
        serviceID = getIntent().getIntExtra("service_id", -1);
        projectID = getIntent().getIntExtra("project_id", -1);
        subCategoryID = getIntent().getIntExtra("sub_cat_id", -1);
        // RuleID, title and description go into the submitted request unchanged.
        ruleID = getIntent().getIntExtra("RuleID", -1);
        issueTitle = getIntent().getStringExtra("IssueTitle");
        issueDescription = getIntent().getStringExtra("IssueDescription");
        // Created before the fetch, because populateAdditionalFields adds to these lists when the
        // reply arrives.
        viewValueList = new ArrayList<>();
        conditionalFieldList = new ArrayList<>();
        additionalFields = new ArrayList<>();
        // Fields are fetched on a fresh start and also when the system restores this activity
        // from saved state, since the field rows are built from the reply and are not restored.
        fetchAdditionalFields();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the default state, applies the locale again and writes one fixed string entry to the
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityHelper.applyLocale(this);
        outState.putString("casca", "aasas");
    }
}

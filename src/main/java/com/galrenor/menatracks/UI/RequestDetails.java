/*
 * Shows one service request, fetched from the server by the issue ID in the launching intent, and
 * lets the user act on it through dialogs: notes, close, signed final close, reassign, reopen,
 * remind, pause, attachments, survey, history and asset details. Each action builds a Gson bean
 * that carries the signed-in user's IDs from AppConfig.currentUser, encrypts its JSON and posts it
 * with Volley as a TextBodyRequest. The reply is decrypted into a JSONArray and handed to the
 * matching on...Response method, where index 0 holds data and index 1 an acknowledgement. The
 * details reply fills the text fields and sets projectID and the asset IDs that later dialogs and
 * the Edit screen read. It also sets button visibility and enabled state from role, status and
 * permission tables, and successful changes call loadRequestDetails again so the screen redraws
 * from the server rather than patching itself.
 */
package com.galrenor.menatracks.UI;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.Custom.DrawingView;
import com.galrenor.menatracks.Dialogs.MoveToDialog;
import com.galrenor.menatracks.Dialogs.MessageDialog;
import com.galrenor.menatracks.Dialogs.AssetSelectListener;
import com.galrenor.menatracks.Dialogs.AssetDetailsDialog;
import com.galrenor.menatracks.Dialogs.HistoryDialog;
import com.galrenor.menatracks.adapter.AdditionalFieldsAdapter;
import com.galrenor.menatracks.adapter.AttachmentDownloadAdapter;
import com.galrenor.menatracks.adapter.AttachmentsAdapter;
import com.galrenor.menatracks.adapter.CloseCategoryAdapter;
import com.galrenor.menatracks.adapter.CloseReasonAdapter;
import com.galrenor.menatracks.adapter.CloseStatusAdapter;
import com.galrenor.menatracks.adapter.HintSpinnerAdapter;
import com.galrenor.menatracks.adapter.AssigneeListAdapter;
import com.galrenor.menatracks.adapter.NotesAdapter;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.ActionsRequests;
import com.galrenor.menatracks.bean.Assets;
import com.galrenor.menatracks.bean.History;
import com.galrenor.menatracks.bean.RequestClass;
import com.galrenor.menatracks.bean.RequestPause;
import com.galrenor.menatracks.bean.SurveyClass;
import com.galrenor.menatracks.util.FileUtils;
import com.galrenor.menatracks.TextBodyRequest;
import com.google.gson.Gson;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Serves as the single click listener for the action buttons, tabs, logout buttons and attachment
 * icons, dispatching on view ID in onClick. It is also the item-selected listener for the three
 * close spinners and the assignee spinner. The item-click callback is registered on the three
 * detail lists but does nothing.
 */
public class RequestDetails extends AppCompatActivity implements OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Assignee rows from the last GetProjectAssignees reply, in spinner order after the hint row.
     * onItemSelected reads index position - 1, so this must be the list behind the spinner's
     * current adapter.
     */
    ArrayList<RequestClass.ProjectAssigneesRequest> assignees;
    /**
     * Read once in onCreate from the login preferences; it only decides whether the edit button is
     * shown.
     */
    boolean canAccessFullMode;
    Spinner closeCategorySpinner;
    ArrayList<ActionsRequests.CloseAction.CloseActionCategory> closeCategories;
    Spinner closeReasonSpinner;
    ArrayList<ActionsRequests.CloseAction.CloseActionReason> closeReasons;
    Spinner closeStatusSpinner;
    ArrayList<ActionsRequests.CloseAction.CloseActionStatus> closeStatuses;
    Controller controller;
    /**
     * One slot shared by the attachment, note, close, final close, reassign and reopen dialogs.
     * Opening any of them replaces the reference, and each response handler dismisses whatever the
     * slot holds when it runs, so a reply acts on the dialog that is current at that moment.
     */
    Dialog currentDialog;
    Spinner usersSpinner;
    /**
     * Held apart from currentDialog because the survey is opened from inside the final close
     * dialog. With its own field, currentDialog keeps pointing at the final close dialog, which
     * onFinalCloseResponse later dismisses.
     */
    Dialog surveyDialog;
    Dialog pauseDialog;
    /**
     * Stays -1 until the first details reply arrives, and is passed to the Edit screen as
     * "requesterID".
     */
    int requesterID = -1;
    /**
     * Set by onRequestDetailsResponse and used as the project for every assignee lookup in the
     * reassign and reopen dialogs. It is 0 until the details load.
     */
    int projectID;
    String assetName = "";
    /**
     * Both stay "" until details load. The call and email buttons compare against "" to decide
     * whether to launch an intent or show a toast.
     */
    String requesterEmail = "", requesterMobile = "";
    TextBodyRequest pendingRequest;
    int issueID;
    MessageDialog messageDialog;
    /**
     * A new instance is created at the start of each request. Each response and error handler
     * dismisses only the instance the field holds at the moment it runs.
     */
    ProgressDialog progressDialog;
    /**
     * Survey definitions from the last GetRequestSurveyDetails reply. The submit handler rebuilds
     * RadioGroup IDs from this same list, so it must not change between populateSurveys and
     * submit.
     */
    ArrayList<SurveyClass.RequestSurvey.RequestSurveyDetails> surveys;
    /**
     * pendingAttachmentsList is looked up inside the add-attachment dialog each time that dialog
     * opens, so onActivityResult can fill it only after the dialog has been shown.
     */
    ListView requestAttachmentsList, notesList, additionalFieldsList, pendingAttachmentsList;
    TextView nameText, emailText, mobileText, projectText, requestNumberText, titleText,
            assetNameText, requestTypeText, assigneeText, emptyAttachmentText, emptyNoteText;
    HtmlTextView descriptionText;
    ImageView pauseButton, homeButton, backButton, reminderButton, closeRequestButton,
            reopenButton, delegateButton, addNoteButton, finalCloseButton, editButton, moveToButton,
            addAttachmentButton, emailButton, callButton;
    LinearLayout closeContainerLayout;
    LinearLayout requesterInfoLayout, requestInfoLayout, usersNotesLayout, requestAttachmentsLayout;
    Button requesterInfoTab, requestInfoTab, usersNotesTab, requestAttachmentsTab, historyButton;
    /**
     * A flag that is true means the next tap on its tab opens that section. False means the
     * section is open, and the next tap closes all four through hideSections. At most one flag is
     * false at a time.
     */
    boolean requesterSectionShown = true, requestInfoSectionShown = true
            , notesSectionShown = true, attachmentsSectionShown = true;
    /**
     * Attachments queued for upload. The list is reset to a new empty one whenever the
     * add-attachment dialog opens. onActivityResult appends one entry per picked image or file,
     * and addAttachments sends the whole list in one request.
     */
    ArrayList<RequestClass.RequestAttachments> attachments;
    RelativeLayout logoutLayout;

    /**
     * -1 means no assignee has been picked yet. The reassign and reopen submit handlers refuse to
     * send while it is -1.
     */
    int assignToID = -1;
    /**
     * Sent as AssignToGroup. It also picks the hint text in onAssigneesResponse, so it must be
     * updated before that reply arrives.
     */
    boolean assignToGroup = false;
    /**
     * The three close IDs start at -1 in each close dialog. A status must be chosen before Save
     * sends; reason and category may stay at -1 and are sent as -1.
     */
    int closeStatusID = -1;
    int closeReasonID = -1;
    int closeCategoryID = -1;
    private SharedPreferences prefs;
    /**
     * Set only by the document branch of onActivityResult (request code 750). The camera branch
     * uses a local variable with the same name.
     */
    private Uri imageUri;
    /**
     * Starting location for the file chooser. It is null until a file is first chosen, then holds
     * the path of the last chosen file.
     */
    private String lastImagePath;
    Button assetsDetailsButton;
    private SharedPreferences.Editor prefsEditor;
    EditText reasonEdit, dateEdit;
    /**
     * Holds the date picked for pausing. It starts at the moment the activity object is built, and
     * both the date picker's initial values and updateDateField read it.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * Four labels for the attachment source menu, chosen by language in onCreate. Their order must
     * match the indexes handled in the add_attach click handler.
     */
    CharSequence sourceLabels[];

    /**
     * Copies the picked year, month and day into calendar, leaving its time of day unchanged, then
     * rewrites the pause dialog's date field. DatePicker months are zero-based, like
     * Calendar.MONTH, so no adjustment is needed.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateField();
        }

    };

    /**
     * The asset of the request this screen shows, from its latest details load.
     */
    private int assetTypeID, assetID;

    /**
     * Only 4055 (gallery pick from external images) and 5916 (camera capture) start anything; any
     * other value returns without launching. The request code passed on equals the argument, so
     * onActivityResult branches on the same number.
     */
    private void launchImageSource(int imageSource) {
        Intent pickIntent;
        int requestCode;
        switch (imageSource) {
            case 4055:
                pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                requestCode = 4055;
                break;
            case 5916:
                pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                requestCode = 5916;
                break;
            default:
                return;
        }
        startActivityForResult(pickIntent, requestCode);
    }

    /**
     * Writes the calendar's date into the pause dialog's date field as zero-padded month, day and
     * four-digit year, separated by slashes. Locale.US keeps ASCII digits whatever the device
     * language, and pauseRequest sends this text unchanged as the reopen date.
     */
    private void updateDateField() {

        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateEdit.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Fills the survey dialog from surveys. The description text is overwritten once per survey,
     * so with several surveys it ends up showing the last title. Each question gets its own
     * inflated custom_survey row with a RadioGroup, and each answer becomes a RadioButton inside
     * that group.
     */
    private void populateSurveys() {
        LinearLayout parent = surveyDialog.findViewById(R.id.SurveiesContainer);
        TextView surveyDesc = surveyDialog.findViewById(R.id.surveyDesc);
        for (int i = 0; i < surveys.size(); i++) {
            surveyDesc.setText(surveys.get(i).getSurveyTitle());
            for (int k = 0; k < surveys.get(i).getSurveyQuestions().size(); k++) {
                ViewGroup surveyTypes = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_survey, null);
                RadioGroup radioGroup = surveyTypes.findViewById(R.id.OptionsSurvey);
                // The group ID is questionID + 1000 + survey index, and the submit handler in
                // showSurveyDialog recomputes the same sum to find the group. Example: question 7
                // gets 1007 in the first survey and 1008 in the second.
                radioGroup.setId(surveys.get(i).getSurveyQuestions().get(k).getQuestionID() + (1000 + i));
                ((TextView) (surveyTypes.findViewById(R.id.question))).setText(surveys.get(i).getSurveyQuestions().get(k).getQuestion());
                for (int n = 0; n < surveys.get(i).getSurveyQuestions().get(k).getSurveyQuestionAnswers().size(); n++) {
                    RadioButton radioButton = new RadioButton(this);
                    // Using the answer ID as the button's view ID makes getCheckedRadioButtonId on
                    // the group return the chosen answer ID directly, or -1 when nothing is
                    // checked.
                    radioButton.setId(surveys.get(i).getSurveyQuestions().get(k).getSurveyQuestionAnswers().get(n).getAnswerID());
                    radioButton.setText(surveys.get(i).getSurveyQuestions().get(k).getSurveyQuestionAnswers().get(n).getAnswer());
                    radioGroup.addView(radioButton);
                }
                parent.addView(surveyTypes);
            }
        }
    }

    /**
     * Opens the attachment dialog with an empty queue. The add and attach icons go through onClick
     * (add_attach and attach), and picked files come back through onActivityResult into the queue.
     * Submit sends the queue with addAttachments.
     */
    private void showAddAttachmentDialog() {
        currentDialog = new Dialog(this);
        /** Setting dialog layout */
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.add_attachment);
        // Copies the dialog window's current attributes, then makes the dialog full width with a
        // height that fits its content. The other dialogs repeat the same sizing.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(currentDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        currentDialog.getWindow().setAttributes(layoutParams);

        ImageView addAttachment = currentDialog.findViewById(R.id.add_attach);
        ImageView img = currentDialog.findViewById(R.id.img444);
        ImageView attach = currentDialog.findViewById(R.id.attach);
        addAttachment.setOnClickListener(this);
        attach.setOnClickListener(this);
        ImageView closeButton = currentDialog.findViewById(R.id.closeimg);
        pendingAttachmentsList = currentDialog.findViewById(R.id.listView_Attachment);
        // A new list rather than a cleared one, so entries from an earlier dialog are dropped.
        // onActivityResult appends to it, which requires this dialog to have been opened first.
        attachments = new ArrayList<>();
        Button submit = currentDialog.findViewById(R.id.submit);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addAttachments();
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        currentDialog.show();
    }

    /**
     * Opens the note dialog. Submit passes the title and description text as typed, with no empty
     * check on this path, and onAddNoteResponse closes the dialog.
     */
    private void showAddNoteDialog() {
        currentDialog = new Dialog(this);
        /** Setting dialog layout */
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.addnote);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(currentDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        currentDialog.getWindow().setAttributes(layoutParams);

        final EditText title = currentDialog.findViewById(R.id.title);
        final EditText description = currentDialog.findViewById(R.id.description);

        LinearLayout closeContainer = currentDialog.findViewById(R.id.closeContainer);

        Button submit = currentDialog.findViewById(R.id.submit);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addNote(title.getText().toString(), description.getText().toString());
            }
        });

        closeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        currentDialog.show();
    }

    /**
     * Opens the close dialog with the three close IDs reset. The spinners are wired to this
     * activity's onItemSelected before loadCloseLists is called, so the reply can put adapters on
     * them and selections flow back into the ID fields.
     */
    private void showCloseDialog() {
        closeStatusID = -1;
        closeReasonID = -1;
        closeCategoryID = -1;
        currentDialog = new Dialog(this);
        /** Setting dialog layout */
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.close);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(currentDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        currentDialog.getWindow().setAttributes(layoutParams);

        LinearLayout closeContainer = currentDialog.findViewById(R.id.closeContainer);

        final EditText actionTaken = currentDialog.findViewById(R.id.actiontaken);

        Button saveButton = currentDialog.findViewById(R.id.save);

        ImageView statusImage = currentDialog.findViewById(R.id.sp1);
        ImageView reasonImage = currentDialog.findViewById(R.id.sp2);
        ImageView categoryImage = currentDialog.findViewById(R.id.sp3);

        closeStatusSpinner = currentDialog.findViewById(R.id.spinnerStatusClose);
        closeReasonSpinner = currentDialog.findViewById(R.id.spinnerCloseReason);
        closeCategorySpinner = currentDialog.findViewById(R.id.spinnerCloseCategory);

        closeStatusSpinner.setOnItemSelectedListener(this);
        closeReasonSpinner.setOnItemSelectedListener(this);
        closeCategorySpinner.setOnItemSelectedListener(this);

        statusImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeStatusSpinner.performClick();
            }
        });

        reasonImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeReasonSpinner.performClick();
            }
        });

        categoryImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCategorySpinner.performClick();
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is checked first, then a non-blank action taken after trimming. Only
                // when both pass does the request go out, carrying the text as typed and
                // untrimmed.
                if (closeStatusID == -1) {
                    messageDialog = new MessageDialog(RequestDetails.this,
                            getString(R.string.select_status), 2);
                    messageDialog.show();
                    return;
                } else if (actionTaken.getText().toString().trim().equals("")) {
                    messageDialog = new MessageDialog(RequestDetails.this,
                            getString(R.string.please_enter_action_taken), 2);
                    messageDialog.show();
                    return;
                } else {
                    closeRequest(actionTaken.getText().toString());
                }
            }
        });

        closeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        currentDialog.show();
        // Called after the dialog is shown and its spinner fields are set, because
        // onCloseListsResponse writes into those spinners.
        loadCloseLists();
    }

    /**
     * Opens the final close dialog with a fresh DrawingView as the signature pad. Clear wipes the
     * pad and the survey button opens the survey dialog on top. Submit renders the signature,
     * writes it to a file and sends it with finalCloseRequest.
     */
    private void showFinalCloseDialog() {

        currentDialog = new Dialog(this);
        /** Setting dialog layout */
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.final_close);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(currentDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        currentDialog.getWindow().setAttributes(layoutParams);

        LinearLayout closeContainer = currentDialog.findViewById(R.id.closeContainer);

        Button submit = currentDialog.findViewById(R.id.submit);
        Button clear = currentDialog.findViewById(R.id.clear);
        Button survey = currentDialog.findViewById(R.id.take_survey);

        LinearLayout signContainer = currentDialog.findViewById(R.id.sign);
        final DrawingView signView = new DrawingView(this);
        signContainer.addView(signView);

        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signView != null) {
                    signView.clear();
                }
            }
        });

        survey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSurveyDialog();
            }
        });

        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates the folder and then the file under the external storage root if they are
                // missing. The result of mkdirs is not checked.
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/ServiceHub");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File savedLocation = new File(folder, "sample.png");
                if (!savedLocation.exists()) {
                    try {
                        savedLocation.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A NullPointerException shows a short toast, and the final close is not sent.
                try {
                    Bitmap signBitmap = signView.getBitmap();
                    // The signature is always redrawn into a fixed 320 by 480 image and stretched
                    // to fill it, even if the pad has another shape. Example: a 1080 by 600 pad is
                    // scaled by about 0.30 across and 0.8 down.
                    Bitmap bitmap = Bitmap.createBitmap(320,480, Bitmap.Config.ARGB_8888);

                    Paint paint = new Paint();
                    // A new ARGB_8888 bitmap starts transparent, so a white rectangle is painted
                    // first. Any transparent parts of the signature then show as white in the PNG.
                    paint.setColor(Color.WHITE);

                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawRect(new Rect(0, 0, 320, 480), paint);

                    Rect source = new Rect(0, 0, signBitmap.getWidth(), signBitmap.getHeight());
                    canvas.drawBitmap(signBitmap, source, new Rect(0, 0, 320, 480), null);


                    // The PNG written to ServiceHub/sample.png on external storage is overwritten
                    // on every submit. The body sent to the server is encoded from the in-memory
                    // bitmap, not read back from that file, so a failed write is only logged.
                    try (FileOutputStream fosStream = new FileOutputStream(savedLocation)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fosStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // This white-backed bitmap is encoded to base64 PNG and becomes the signature
                    // value in the request.
                    String encodedSignature = FileUtils.encodeBitmapToBase64(bitmap, "png");

                    finalCloseRequest(encodedSignature);


                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Null error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        closeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        currentDialog.show();
    }

    /**
     * Opens the reassign dialog with no assignee picked and in user (not group) mode. Ticking the
     * group box reloads the spinner with groups and clears the pick. Submit needs a pick and sends
     * the reason text as typed.
     */
    private void showReassignDialog() {
        assignToID = -1;
        assignToGroup = false;
        currentDialog = new Dialog(this);
        /** Setting dialog layout */
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.reassign);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(currentDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        currentDialog.getWindow().setAttributes(layoutParams);

        CheckBox checkBox = currentDialog.findViewById(R.id.isgrouped);

        final EditText reasonEdit = currentDialog.findViewById(R.id.reason);

        LinearLayout closeContainer = currentDialog.findViewById(R.id.closeContainer);

        usersSpinner = currentDialog.findViewById(R.id.spinnerUsers);

        ImageView spinnerImage = currentDialog.findViewById(R.id.sp1);

        Button submit = currentDialog.findViewById(R.id.submit);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The list is requested with isChecked directly, and assignToGroup is set right
                // after. The reply arrives later on the main thread, so by then the flag already
                // matches and the hint text agrees with the list.
                loadProjectAssignees(projectID, isChecked);
                assignToGroup = isChecked;
                assignToID = -1;
            }
        });

        spinnerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                usersSpinner.performClick();
            }
        });

        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assignToID == -1) {
                    messageDialog = new MessageDialog(RequestDetails.this,
                            getString(R.string.select_user), 2);
                    messageDialog.show();
                } else
                    reassignRequest(reasonEdit.getText().toString());
            }
        });

        closeContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        currentDialog.show();
        // Loads the user list once on open, since assignToGroup was just set to false.
        loadProjectAssignees(projectID, assignToGroup);
    }

    private void showReopenDialog() {
        // As in the reassign dialog, a fresh reopen dialog starts with nobody chosen, so an ID
        // picked in an earlier dialog is not sent and the submit check asks for an assignee.
        assignToID = -1;
        assignToGroup = false;
        currentDialog = new Dialog(this);
        /** Setting dialog layout */
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.reopen);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(currentDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        currentDialog.getWindow().setAttributes(layoutParams);
        usersSpinner = currentDialog.findViewById(R.id.spinnerUsers);
        // The reopen reason comes from this description field and is sent as typed;
        // onReopenResponse handles the reply.
        final EditText reasonEdit = currentDialog.findViewById(R.id.description);
        LinearLayout closeContainer = currentDialog.findViewById(R.id.closeContainer);
        ImageView spinnerImage = currentDialog.findViewById(R.id.sp1);
        Button submit = currentDialog.findViewById(R.id.submit);
        CheckBox assignToGroupCheckBox = currentDialog.findViewById(R.id.isgrouped);

        spinnerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                usersSpinner.performClick();
            }
        });

        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assignToID == -1) {
                    messageDialog = new MessageDialog(RequestDetails.this,
                            getString(R.string.select_user), 2);
                    messageDialog.show();
                } else
                    reopenRequest(reasonEdit.getText().toString());
            }
        });

        // As in the reassign dialog: reload with the new mode, store the mode, and drop any
        // earlier pick so Submit asks again.
        assignToGroupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loadProjectAssignees(projectID, isChecked);
                assignToGroup = isChecked;
                assignToID = -1;
            }
        });

        closeContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        currentDialog.show();
        loadProjectAssignees(projectID, assignToGroup);
    }

    /**
     * Reply index 1 holds an acknowledgement whose sub-message is shown. A reply shorter than two
     * elements, or one that does not map to ACK, throws and falls to the catch, which shows the
     * connection message instead.
     */
    void onRemindResponse(JSONArray mainJsonArray) {

        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                ACK ack = new Gson()
                        .fromJson(mainJsonArray.get(1).toString(), ACK.class);
                messageDialog = new MessageDialog(this,
                        ack.getSubMessage(), 4);
                messageDialog.show();
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * The survey dialog closes only when the acknowledgement code is 1. On any other code it stays
     * open with the answers intact, so the user can retry.
     */
    void onSurveySubmitResponse(JSONArray mainJsonArray) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                ACK ack = new Gson()
                        .fromJson(mainJsonArray.get(1).toString(), ACK.class);
                messageDialog = new MessageDialog(this,
                        ack.getSubMessage(), 4);
                messageDialog.show();
                if (ack.getCode() == 1) {
                    surveyDialog.dismiss();
                }
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * Index 0 holds the assignee array. An empty array gets one placeholder row built from -1 and
     * the select label, so the spinner always has a row beneath its hint.
     */
    void onAssigneesResponse(JSONArray mainJsonArray) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                JSONArray jsonArray = mainJsonArray.getJSONArray(0);
                Type listType = new TypeToken<ArrayList<RequestClass.ProjectAssigneesRequest>>() {
                }.getType();
                assignees = new Gson().fromJson(jsonArray.toString(), listType);
                if (assignees.size() == 0)
                    assignees.add(new RequestClass.ProjectAssigneesRequest(-1, getString(R.string.select)));

                AssigneeListAdapter userAdapter = new AssigneeListAdapter(this,
                        R.layout.custom_simple_spinnner_advance_search, assignees);
                // HintSpinnerAdapter wraps the list and adds a hint row at position 0, which is
                // why onItemSelected subtracts one. The hint reads as group or user according to
                // assignToGroup at the time of the reply.
                HintSpinnerAdapter hintAdapter = new HintSpinnerAdapter(userAdapter,
                        R.layout.spinner_row_not_selected_white, this, assignToGroup ?
                        getString(R.string.assign_group) : getString(R.string.assign_user));
                usersSpinner.setAdapter(hintAdapter);
                usersSpinner.setOnItemSelectedListener(this);
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * Uses getJSONObject(1), so index 1 must be an object. On code 1 the attachment dialog closes
     * and the details reload, which refreshes the attachment list. Every valid reply shows both
     * message and sub-message, and the catch here uses type 3 without logging.
     */
    void onAttachmentsResponse(JSONArray mainJsonArray) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                ACK ack = new Gson()
                        .fromJson(mainJsonArray.getJSONObject(1).toString(), ACK.class);

                int replyCode = ack.getCode();
                String message = ack.getMessage();
                String submessage = ack.getSubMessage();
                if (replyCode == 1) {
                    currentDialog.dismiss();
                    loadRequestDetails();
                }
                messageDialog = new MessageDialog(this, message, submessage, 4);
                messageDialog.show();
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 3);
            messageDialog.show();
        }
    }

    /**
     * Index 0 holds three arrays in a fixed order: statuses, reasons and categories. Each empty
     * array gets one placeholder row built from -1, and each spinner is wrapped in a
     * HintSpinnerAdapter.
     */
    void onCloseListsResponse(JSONArray mainJsonArray) {

        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                JSONArray statusArray = mainJsonArray.getJSONArray(0).getJSONArray(0);
                Type listType = new TypeToken<ArrayList<ActionsRequests.CloseAction.CloseActionStatus>>() {
                }.getType();
                closeStatuses = new Gson().fromJson(statusArray.toString(), listType);

                if (closeStatuses.size() == 0)
                    closeStatuses.add(new ActionsRequests.CloseAction.CloseActionStatus(-1,
                            getString(R.string.select_status1)));

                CloseStatusAdapter statusAdapter = new CloseStatusAdapter(this,
                        R.layout.custom_simple_spinnner_advance_search, closeStatuses);
                HintSpinnerAdapter hintAdapter = new HintSpinnerAdapter(statusAdapter,
                        R.layout.spinner_row_not_selected_white, this,
                        getString(R.string.select_status1));
                closeStatusSpinner.setAdapter(hintAdapter);
                closeStatusSpinner.setOnItemSelectedListener(this);
                // Position 1 is the first real status, so the dialog opens with that status
                // chosen. Through onItemSelected this sets closeStatusID from
                // closeStatuses.get(0), so Save can pass the status check without user input.
                // Reason and category stay on their hints.
                closeStatusSpinner.setSelection(1);

                JSONArray reasonArray = mainJsonArray.getJSONArray(0).getJSONArray(1);
                Type listType2 = new TypeToken<ArrayList<ActionsRequests.CloseAction.CloseActionReason>>() {
                }.getType();
                closeReasons = new Gson().fromJson(reasonArray.toString(), listType2);

                if (closeReasons.size() == 0)
                    closeReasons.add(new ActionsRequests.CloseAction.CloseActionReason(-1, getString(R.string.select_reason)));

                CloseReasonAdapter reasonAdapter = new CloseReasonAdapter(this,
                        R.layout.custom_simple_spinnner_advance_search, closeReasons);
                HintSpinnerAdapter hintAdapter2 = new HintSpinnerAdapter(reasonAdapter,
                        R.layout.spinner_row_not_selected_white, this,
                        getString(R.string.select_reason));
                closeReasonSpinner.setAdapter(hintAdapter2);
                closeReasonSpinner.setOnItemSelectedListener(this);

                JSONArray categoryArray = mainJsonArray.getJSONArray(0).getJSONArray(2);
                Type listType3 = new TypeToken<ArrayList<ActionsRequests.CloseAction.CloseActionCategory>>() {
                }.getType();
                closeCategories = new Gson().fromJson(categoryArray.toString(), listType3);

                if (closeCategories.size() == 0)
                    closeCategories.add(new ActionsRequests.CloseAction.CloseActionCategory(-1,
                            getString(R.string.select_category)));

                CloseCategoryAdapter categoryAdapter = new CloseCategoryAdapter(this,
                        R.layout.custom_simple_spinnner_advance_search, closeCategories);
                HintSpinnerAdapter hintAdapter3 = new HintSpinnerAdapter(categoryAdapter,
                        R.layout.spinner_row_not_selected_white, this,
                        getString(R.string.select_category));
                closeCategorySpinner.setAdapter(hintAdapter3);
                closeCategorySpinner.setOnItemSelectedListener(this);

            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * Index 0 holds the survey definitions. When there are none, a message is shown and the survey
     * dialog closes; otherwise populateSurveys builds the questions.
     */
    void onSurveyResponse(JSONArray mainJsonArray) {

        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                JSONArray jsonArray = mainJsonArray.getJSONArray(0);
                Type listType = new TypeToken<ArrayList<SurveyClass.RequestSurvey.RequestSurveyDetails>>() {
                }.getType();
                surveys = new Gson().fromJson(jsonArray.toString(), listType);
                if (surveys.size() > 0)
                    populateSurveys();
                else {
                    messageDialog = new MessageDialog(this,
                            "There is no any survey", 4);
                    messageDialog.show();
                    surveyDialog.dismiss();
                }
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    void onHistoryResponse(JSONArray mainJsonArray) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                ArrayList<History> historyList = new ArrayList<>();
                JSONArray jsonArray = mainJsonArray.getJSONArray(0);
                Log.e("Size Array SubCat", jsonArray.length() + "");
                Type listType = new TypeToken<ArrayList<History>>() {
                }.getType();
                historyList = new Gson().fromJson(jsonArray.toString(), listType);
                // Index 0 holds the history rows, shown in a HistoryDialog. Its selection listener
                // does nothing, so the dialog is view-only.
                HistoryDialog historyDialog = new HistoryDialog(this, historyList, getResources().getString(R.string.history));
                historyDialog.setListener(
                        new AssetSelectListener() {
                            @Override
                            public void onAssetSelected(String selected, int assetID) {
                            }
                        });
                historyDialog.setCancelable(true);
                historyDialog.setFocusSearch(false);
                historyDialog.show();
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 3);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * Sends a note for this issue. Like every sender except submitSurvey, it first checks
     * connectivity and, if offline, returns with the network dialog before any progress dialog
     * appears. The reply goes to onAddNoteResponse.
     */
    void addNote(String title, String description) {

        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        // Because the progress dialog is cancelable, the user can dismiss it with back while the
        // request still runs. Its handlers then find it not showing and skip the dismiss.
        progressDialog.setCancelable(true);
        progressDialog.show();
        // Called after show, because the progress dialog builds its own layout when first shown
        // and would replace a layout set earlier.
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        Gson gsonHelper = new Gson();
        String jsonBody;

        ActionsRequests.RequestAddNote requestAddNote = new ActionsRequests.RequestAddNote();
        requestAddNote.setIssueID(issueID);
        requestAddNote.setDescription(description);
        requestAddNote.setTitle(title);
        requestAddNote.setUserID(AppConfig.currentUser.getUserID());
        requestAddNote.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestAddNote.setBranchID(AppConfig.currentUser.getBranchID());
        requestAddNote.setCompanyID(AppConfig.currentUser.getCompanyID());

        jsonBody = gsonHelper.toJson(requestAddNote);

        // pendingRequest always refers to the latest request built in this screen. The reply must
        // decrypt to a JSON array. If it does not, the exception is only logged,
        // onAddNoteResponse is not called, and the cancelable progress dialog stays until the user
        // dismisses it.
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "request/RequestAddNote", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onAddNoteResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Sends the close with the selected status, reason and category IDs; a reason or category left
     * unselected goes as -1. This is the only sender whose error listener also shows the
     * connection message.
     */
    void closeRequest(String action) {
        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();
        String jsonBody;

        ActionsRequests.CloseAction.RequestClose requestClose = new ActionsRequests.CloseAction.RequestClose();
        requestClose.setIssueID(issueID);
        requestClose.setActionTaken(action);
        requestClose.setCloseCategoryID(closeCategoryID);
        requestClose.setCloseReasonID(closeReasonID);
        requestClose.setCloseStatusID(closeStatusID);
        requestClose.setUserID(AppConfig.currentUser.getUserID());
        requestClose.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestClose.setBranchID(AppConfig.currentUser.getBranchID());
        requestClose.setCompanyID(AppConfig.currentUser.getCompanyID());

        jsonBody = gsonHelper.toJson(requestClose);

        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/RequestClose", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onCloseResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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
                messageDialog = new MessageDialog(RequestDetails.this, getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Sends the base64 PNG signature with the issue ID and the user IDs. The reply goes to
     * onFinalCloseResponse, which closes the final close dialog on success.
     */
    void finalCloseRequest(String encodedSignature) {

        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();
        String jsonBody;

        ActionsRequests.RequestFinalClose requestFinalClose = new ActionsRequests.RequestFinalClose();
        requestFinalClose.setIssueID(issueID);
        requestFinalClose.setSignatureFileValue(encodedSignature);

        requestFinalClose.setUserID(AppConfig.currentUser.getUserID());
        requestFinalClose.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestFinalClose.setBranchID(AppConfig.currentUser.getBranchID());
        requestFinalClose.setCompanyID(AppConfig.currentUser.getCompanyID());

        jsonBody = gsonHelper.toJson(requestFinalClose);

        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/RequestFinalClose", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onFinalCloseResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Sends the new assignee, whether it is a group, and the reason text. assignToID is not -1
     * here, because the only caller checks it.
     */
    void reassignRequest(String reason) {

        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();
        String jsonBody;

        ActionsRequests.RequestReassign requestReassign = new ActionsRequests.RequestReassign();
        requestReassign.setIssueID(issueID);
        requestReassign.setReason(reason);
        requestReassign.setAssignToGroup(assignToGroup);
        requestReassign.setAssignToID(assignToID);

        requestReassign.setUserID(AppConfig.currentUser.getUserID());
        requestReassign.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestReassign.setBranchID(AppConfig.currentUser.getBranchID());
        requestReassign.setCompanyID(AppConfig.currentUser.getCompanyID());

        jsonBody = gsonHelper.toJson(requestReassign);

        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/RequestReassign", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onReassignResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Builds the same fields as reassign but posts to the reopen endpoint. onReopenResponse clears
     * assignToID whatever the outcome.
     */
    void reopenRequest(String reason) {

        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();
        String jsonBody;

        ActionsRequests.RequestReOpen requestReOpen = new ActionsRequests.RequestReOpen();
        requestReOpen.setIssueID(issueID);
        requestReOpen.setAssignToGroup(assignToGroup);
        requestReOpen.setReason(reason);
        requestReOpen.setAssignToID(assignToID);

        requestReOpen.setUserID(AppConfig.currentUser.getUserID());
        requestReOpen.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestReOpen.setBranchID(AppConfig.currentUser.getBranchID());
        requestReOpen.setCompanyID(AppConfig.currentUser.getCompanyID());
        jsonBody = gsonHelper.toJson(requestReOpen);

        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/RequestReOpen", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onReopenResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Sends only the issue ID and the user IDs, with no dialog first. onRemindResponse shows the
     * reply's sub-message.
     */
    void remindRequest() {
        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }
        if (progressDialog != null) progressDialog = null;
        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();
        String jsonBody;
        ActionsRequests.RequestRemind requestRemind = new ActionsRequests.RequestRemind();
        requestRemind.setIssueID(issueID);
        requestRemind.setUserID(AppConfig.currentUser.getUserID());
        requestRemind.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestRemind.setBranchID(AppConfig.currentUser.getBranchID());
        requestRemind.setCompanyID(AppConfig.currentUser.getCompanyID());
        jsonBody = gsonHelper.toJson(requestRemind);
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/RequestRemind", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onRemindResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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
        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Receives a fully built submission from the survey dialog. It skips the connectivity check,
     * so when offline the request goes straight to Volley, and its error listener only dismisses
     * the progress dialog.
     */
    void submitSurvey(SurveyClass.RequestSurveySubmitting surveysData) {
        if (progressDialog != null) progressDialog = null;
        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();
        String jsonBody;
        jsonBody = gsonHelper.toJson(surveysData);
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/RequestSurvey", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onSurveySubmitResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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
        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Index 0 is one flat object. Each key becomes a header, and its value, read with getString,
     * goes into the value list at the same index. Example: {"Model":"X","Serial":7} gives headers
     * Model and Serial with values X and 7.
     */
    void onAssetDetailsResponse(JSONArray mainJsonArray) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                ArrayList<String> valueList = new ArrayList<>();
                ArrayList<String> headersList = new ArrayList<>();
                JSONObject jsonObject = mainJsonArray.getJSONObject(0);
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    headersList.add(key);
                    valueList.add(jsonObject.getString(key));
                }
                // The dialog's selection listener does nothing and auto focus is off, so the
                // dialog only displays the pairs.
                AssetDetailsDialog assetDetailsDialog = new AssetDetailsDialog(this, valueList, headersList);
                assetDetailsDialog.setItemListener(
                        new AssetSelectListener() {
                            @Override
                            public void onAssetSelected(String selected, int assetID) {
                            }
                        });
                assetDetailsDialog.setCancelable(true);
                assetDetailsDialog.setAutoFocus(false);
                assetDetailsDialog.show();
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 3);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * Fetches the full details for issueID. It is called from onCreate when a user is signed in,
     * and again after each successful note, close, final close, reassign, reopen or upload, so
     * every displayed value and button rule comes from a fresh reply.
     */
    void loadRequestDetails() {

        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();
        String jsonBody;

        RequestClass.RequestDetailsRequest requestRequestDetails = new RequestClass.RequestDetailsRequest();
        requestRequestDetails.setIssueID(issueID);
        requestRequestDetails.setUserID(AppConfig.currentUser.getUserID());
        requestRequestDetails.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestRequestDetails.setBranchID(AppConfig.currentUser.getBranchID());
        requestRequestDetails.setCompanyID(AppConfig.currentUser.getCompanyID());
        jsonBody = gsonHelper.toJson(requestRequestDetails);
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/GetRequestDetails", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onRequestDetailsResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Collapses all four sections and resets every flag to true, so the next tap on any tab opens
     * its section.
     */
    public void hideSections() {
        requesterSectionShown = true;
        requestInfoSectionShown = true;
        notesSectionShown = true;
        attachmentsSectionShown = true;
        requesterInfoLayout.setVisibility(View.GONE);
        requestInfoLayout.setVisibility(View.GONE);
        usersNotesLayout.setVisibility(View.GONE);
        requestAttachmentsLayout.setVisibility(View.GONE);
    }

    /**
     * Asks for the assignees of projID, as users or groups according to isGroup.
     * onAssigneesResponse replaces the spinner adapter with the result.
     */
    void loadProjectAssignees(int projID, boolean isGroup) {

        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();
        String jsonBody;

        RequestClass.ProjectAssignees requestProjectAssignees = new RequestClass.ProjectAssignees();
        requestProjectAssignees.setProjectID(projID);
        requestProjectAssignees.setAssignToGroup(isGroup);
        requestProjectAssignees.setUserID(AppConfig.currentUser.getUserID());
        requestProjectAssignees.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestProjectAssignees.setBranchID(AppConfig.currentUser.getBranchID());
        requestProjectAssignees.setCompanyID(AppConfig.currentUser.getCompanyID());
        jsonBody = gsonHelper.toJson(requestProjectAssignees);
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/GetProjectAssignees", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onAssigneesResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Uploads every queued attachment, with their base64 values, in one request. The reply goes to
     * onAttachmentsResponse, which closes the dialog and reloads the details on success.
     */
    void addAttachments(Object... params) {
        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();
        String jsonBody;
        RequestClass.RequestAddAttachments requestAddAttachments = new RequestClass.RequestAddAttachments();
        requestAddAttachments.setAttachments(attachments);
        requestAddAttachments.setIssueID(issueID);
        requestAddAttachments.setUserID(AppConfig.currentUser.getUserID());
        requestAddAttachments.setBranchID(AppConfig.currentUser.getBranchID());
        requestAddAttachments.setLanguageID(AppConfig.currentUser.getLanguageID());

        jsonBody = gsonHelper.toJson(requestAddAttachments);
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/RequestAddAttachments", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onAttachmentsResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }
        });
        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Opens the survey dialog and then loads its questions. Submit builds one answer per question,
     * in survey and question order, by finding each RadioGroup through the same ID sum used in
     * populateSurveys.
     */
    public void showSurveyDialog() {
        surveyDialog = new Dialog(this);
        /* Setting dialog layout */
        surveyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        surveyDialog.setContentView(R.layout.survey);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(surveyDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        surveyDialog.getWindow().setAttributes(layoutParams);
        LinearLayout closeContainer = surveyDialog.findViewById(R.id.closeContainer);
        Button submit = surveyDialog.findViewById(R.id.submit);
        final EditText comment = surveyDialog.findViewById(R.id.comment);
        final ScrollView scrollView = surveyDialog.findViewById(R.id.scrollView2);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check=true;
                boolean checked=true;

                ArrayList<SurveyClass.SurveyQuestionsAnswers> answers = new ArrayList<>();
                for (int i = 0; i < surveys.size(); i++) {
                    for (int k = 0; k < surveys.get(i).getSurveyQuestions().size(); k++) {
                        SurveyClass.SurveyQuestionsAnswers answer = new SurveyClass.SurveyQuestionsAnswers();
                        RadioGroup radioGroup = surveyDialog.findViewById(surveys.get(i).getSurveyQuestions()
                                .get(k).getQuestionID() + (1000 + i));
                        // getCheckedRadioButtonId gives the answer ID set in populateSurveys, or
                        // -1 for an unanswered question, which marks the submission as incomplete.
                        answer.setAnswerID(radioGroup.getCheckedRadioButtonId());
                        // scroll only to the first unanswered question
                        if(answer.getAnswerID()==-1&&check==true){
                            checked=false;
                            scrollToView(scrollView,radioGroup);
                            check=false;

                        }
                        answer.setQuestionID(surveys.get(i).getSurveyQuestions().get(k).getQuestionID());
                        answers.add(answer);
                    }
                }

                for (int k = 0; k < answers.size(); k++) {
                    if (answers.get(k).getAnswerID() == -1) {
                        checked = false;
                        break;
                    }
                }
                // Submission needs every question answered. The survey and group IDs come from the
                // first survey only, while the answers cover every survey in the list; the comment
                // may be empty.
                if (checked) {
                    SurveyClass.RequestSurveySubmitting requestSurveySubmitting = new SurveyClass.RequestSurveySubmitting();
                    requestSurveySubmitting.setSurveyID(surveys.get(0).getSurveyID());
                    requestSurveySubmitting.setSurveyGroupID(surveys.get(0).getSurveyGroupID());
                    requestSurveySubmitting.setSurveyComments(comment.getText().toString());
                    requestSurveySubmitting.setSurveyQuestionsAnswers(answers);
                    requestSurveySubmitting.setUserID(AppConfig.currentUser.getUserID());
                    requestSurveySubmitting.setLanguageID(AppConfig.currentUser.getLanguageID());
                    requestSurveySubmitting.setBranchID(AppConfig.currentUser.getBranchID());
                    requestSurveySubmitting.setCompanyID(AppConfig.currentUser.getCompanyID());

                    submitSurvey(requestSurveySubmitting);
                } else {
                    messageDialog = new MessageDialog(RequestDetails.this,
                            getString(R.string.error), getString(R.string.select_survey), 4);
                    messageDialog.show();
                }

            }
        });

        closeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                surveyDialog.dismiss();

            }
        });
        surveyDialog.show();
        loadSurveyDetails();
    }

    // Sums the offsets of target and its ancestors up to topParent into point
    private void accumulateOffset(ViewGroup topParent, ViewParent child, View target, Point point) {

        // Each call adds the target's left and top, which are relative to its direct parent, then
        // moves one level up with the parent as the new target. It stops after adding the offset
        // of topParent's direct child. Example: a group at top 40, inside a row at top 300, inside
        // a container at top 0 directly in the ScrollView, gives y = 340. topParent must be an
        // ancestor; otherwise the walk reaches a parent that is not a ViewGroup and the cast
        // throws.
        ViewGroup parent = (ViewGroup) child;
        point.x += target.getLeft();
        point.y += target.getTop();
        if (parent.equals(topParent)) {
            return;
        }
        accumulateOffset(topParent, parent.getParent(), parent, point);
    }

    /**
     * Scrolls only vertically, to the summed top offset, so the target's top edge moves to the top
     * of the visible area.
     */
    private void scrollToView(final ScrollView scrollViewParent, final View view) {

        Point point = new Point();
        accumulateOffset(scrollViewParent, view.getParent(), view, point);
        scrollViewParent.smoothScrollTo(0, point.y);
    }

    /**
     * Sizes a list from the measured height of its first row only. Zero rows give height 0, one or
     * two rows give that many row heights, and three or more are capped at three, so the rest
     * scroll inside the list. Example: 48 px rows with 5 items give 144. Any exception, such as
     * one from building row 0, is swallowed and the height stays as it was.
     */
    public static void setListViewHeight(BaseAdapter adapter, ListView listView) {
        try {
            int totalItems = adapter.getCount();
            View listItem = adapter.getView(0, null, listView);
            listItem.measure(0, 0);
            ViewGroup.LayoutParams par = listView.getLayoutParams();
            switch (totalItems) {
                case 0:
                    par.height = 0;
                    break;
                case 1:
                case 2:
                    par.height = listItem.getMeasuredHeight() * totalItems;
                    break;
                default:
                    par.height = listItem.getMeasuredHeight() * 3;
                    break;
            }
            listView.setLayoutParams(par);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the whole serialized current user as the body, since no issue field is included. The
     * reply fills the three close spinners.
     */
    void loadCloseLists() {
        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();
        String jsonBody;

        jsonBody = gsonHelper.toJson(AppConfig.currentUser);
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/GetRequestCloseLists", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onCloseListsResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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
        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Reuses the details request bean, so the body matches a details request while the endpoint
     * differs. The reply goes to onSurveyResponse.
     */
    void loadSurveyDetails() {
        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();
        String jsonBody;

        RequestClass.RequestDetailsRequest requestRequestDetails = new RequestClass.RequestDetailsRequest();
        requestRequestDetails.setIssueID(issueID);
        requestRequestDetails.setUserID(AppConfig.currentUser.getUserID());
        requestRequestDetails.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestRequestDetails.setBranchID(AppConfig.currentUser.getBranchID());
        requestRequestDetails.setCompanyID(AppConfig.currentUser.getCompanyID());
        jsonBody = gsonHelper.toJson(requestRequestDetails);

        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/GetRequestSurveyDetails", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onSurveyResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * The parameters shadow the fields with the same names. The asset button passes the fields as
     * they stand at click time, so before the first details reply both are 0.
     */
    void loadAssetDetails(int assetTypeID, int assetID) {

        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        Gson gsonHelper = new Gson();
        String jsonBody;
        Assets requestGetAssets = new Assets();
        requestGetAssets.setUserID(AppConfig.currentUser.getUserID());
        requestGetAssets.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestGetAssets.setBranchID(AppConfig.currentUser.getBranchID());
        requestGetAssets.setCompanyID(AppConfig.currentUser.getCompanyID());
        requestGetAssets.setAssetID(assetID);
        requestGetAssets.setAssetTypeID(assetTypeID);
        jsonBody = gsonHelper.toJson(requestGetAssets);

        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/GetAssetDetails", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onAssetDetailsResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    // Drops the leading digit of numbers that start with "907"
    public String formatMobile(String mobile) {
        // For example, 9071234567 becomes 071234567. Strings of three characters or fewer come
        // back unchanged, and a null argument (no mobile number) gives "".
        if (mobile == null)
            return "";
        if (mobile.length() > 3) {
            if (mobile.substring(0, 3).equals("907")) {
                return mobile.substring(1);
            }
        }
        return mobile;
    }

    /**
     * Inserts the bitmap into the media store with the title "Title", then parses the string that
     * insertImage returns into a Uri.
     */
    public Uri insertBitmapUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * With no cursor, the URI's own path is returned. Otherwise the DATA column of the first row
     * is read, and the cursor is closed in finally even if reading throws, leaving the exception
     * to the caller.
     */
    private String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        String path;
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(index);
            } finally {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Handles four sources: gallery (4055 or 200), camera (5916), a chosen document (750, also
     * called directly by the file chooser) and anything else. Each successful branch appends one
     * base64 entry to attachments and rebuilds the pending list's adapter and height.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String encodedImage;
        AttachmentsAdapter attachmentAdapter = null;
        String fileName = "";
        Uri selectedAttach;

        // Gallery result, code 4055 from launchImageSource or 200 from the attach picker. The null
        // test on data is folded into the condition, so a missing intent or URI falls to the last
        // branch, which only reacts to a cancelled result.
        if ((requestCode == 4055 || requestCode == 200) && resultCode == RESULT_OK
                && (data == null ? null : data.getData()) != null) {
            try {
                fileName = FileUtils.getUriFileName(data.getData());
                selectedAttach = data.getData();
                File file = new File(getRealPathFromUri(selectedAttach));
                Bitmap bitmap = MediaStore.Images.Media
                        .getBitmap(getContentResolver(), selectedAttach);
                // The extension is everything after the last dot of the resolved path. Example:
                // ".../IMG_12.jpg" gives "jpg". With no dot, lastIndexOf returns -1, the +1 gives
                // index 0, and the whole path is taken.
                String extension = file.toString().substring(file.toString().lastIndexOf(".") + 1);

                // The decoded bitmap, not the file's bytes, is what gets encoded, with the
                // extension passed along.
                encodedImage = FileUtils.encodeBitmapToBase64(bitmap, extension);
                RequestClass.RequestAttachments requestAttachment = new RequestClass.RequestAttachments();
                requestAttachment.setFileName(fileName + "." + extension);
                requestAttachment.setFileValue(encodedImage);
                attachments.add(requestAttachment);
                attachmentAdapter = new AttachmentsAdapter(this,
                        R.layout.custom_attach, attachments);
                pendingAttachmentsList.setAdapter(attachmentAdapter);
                setListViewHeight(attachmentAdapter, pendingAttachmentsList);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 5916) {
            // The camera thumbnail from the "data" extra is stored
            // once in the media store so it gets a content URI, which gives the name, and whose
            // path supplies the extension.
            if (resultCode == RESULT_OK) {
                try {
                    Uri imageUri = insertBitmapUri(getApplicationContext(), (Bitmap) data.getExtras().get("data"));
                    fileName = FileUtils.getUriFileName(imageUri);
                    File file = new File(getRealPathFromUri(imageUri));
                    Bitmap bitmap = MediaStore.Images.Media
                            .getBitmap(getContentResolver(), imageUri);
                    String extension = file.toString().substring(file.toString().lastIndexOf(".") + 1);
                    encodedImage = FileUtils.encodeBitmapToBase64(bitmap, extension);
                    RequestClass.RequestAttachments requestAttachment = new RequestClass.RequestAttachments();
                    requestAttachment.setFileName(fileName + "." + extension);
                    requestAttachment.setFileValue(encodedImage);
                    attachments.add(requestAttachment);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // Runs whether or not the camera returned a picture, so a cancelled capture still
            // redraws the pending list unchanged.
            attachmentAdapter = new AttachmentsAdapter(this,
                    R.layout.custom_attach, attachments);
            pendingAttachmentsList.setAdapter(attachmentAdapter);
            setListViewHeight(attachmentAdapter, pendingAttachmentsList);
        } else if (requestCode == 750) {
            // A null intent shows the error toast and adds nothing.
            if (data != null) {
                if (data.hasExtra("uri")) {
                    imageUri = Uri.parse(data.getStringExtra("uri"));
                } else {
                    imageUri = Uri
                            .fromFile(new File(FileUtils.getFilePath(this, data.getData())));
                }

                String fileName2 = FileUtils.getFileName(this, imageUri);
                // The split parts are only logged; the file name is sent whole, extension
                // included.
                String[] nameParts = fileName2.split("\\.");
                Log.i("extension", nameParts[nameParts.length - 1]);

                String encodedFile = FileUtils.encodeFileToBase64(new File(imageUri.getPath()));
                RequestClass.RequestAttachments requestAttachment = new RequestClass.RequestAttachments();
                requestAttachment.setFileName(fileName2);
                requestAttachment.setFileValue(encodedFile);
                attachments.add(requestAttachment);
                attachmentAdapter = new AttachmentsAdapter(this,
                        R.layout.custom_attach, attachments);
                pendingAttachmentsList.setAdapter(attachmentAdapter);
                setListViewHeight(attachmentAdapter, pendingAttachmentsList);
            } else {
                Toast.makeText(this, "Error while load image ", Toast.LENGTH_LONG).show();
            }
        } else {
            // Any other request code only reacts to a cancelled result.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "You cancelled the operation",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * The logout confirmation overlay takes the back press first. If the overlay is showing it is
     * hidden; otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (logoutLayout != null && logoutLayout.getVisibility() == View.VISIBLE)
            logoutLayout.setVisibility(View.GONE);
        else
            finish();
    }

    /**
     * Routes every click registered with this activity by view ID. Views with their own listeners,
     * such as the history button, never reach here.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.reminder:
                remindRequest();
                break;
            case R.id.delegate:
                showReassignDialog();
                break;
            case R.id.moveto:
                // Move-to runs as a separate activity that receives only the issue ID. This screen
                // does not reload when it returns, since onResume does nothing extra.
                intent = new Intent(getApplicationContext(), MoveToDialog.class).putExtra("IssueID", this.issueID);
                startActivity(intent);
                break;
            case R.id.reopen:
                showReopenDialog();
                break;
            case R.id.finalclose:
                showFinalCloseDialog();
                break;
            case R.id.closerequest:
                showCloseDialog();
                break;
            case R.id.add_note:
                showAddNoteDialog();
                break;
            case R.id.pause:
                // A new pause dialog is built on every tap. dateEdit and reasonEdit are reassigned
                // to its fields, so dateSetListener writes into the dialog now showing.
                pauseDialog = new Dialog(RequestDetails.this);
                pauseDialog.setContentView(R.layout.item_pause_dialog);
                pauseDialog.setTitle("Title...");
                dateEdit = (EditText) pauseDialog.findViewById(R.id.edt_date);
                reasonEdit = (EditText) pauseDialog.findViewById(R.id.edt_Reason);
                Button pauseBtn = (Button) pauseDialog.findViewById(R.id.btn_save);
                closeContainerLayout = pauseDialog.findViewById(R.id.closeContainer);
                closeContainerLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pauseDialog.dismiss();
                    }
                });
                dateEdit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on the date held in calendar: the current date at
                        // first, then whatever was picked last.
                        new DatePickerDialog(RequestDetails.this, dateSetListener, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
                pauseBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields must be non-empty, and the date is sent as the text in the
                        // field.
                        if ((dateEdit.getText().toString().isEmpty()) || (reasonEdit.getText().toString().isEmpty()))
                            new MessageDialog(RequestDetails.this, getString(R.string.emptyfields), 2).show();
                        else
                            pauseRequest(dateEdit.getText().toString(), reasonEdit.getText().toString());

                    }
                });

                pauseDialog.show();
                break;
            case R.id.back:
                // The back icon shows the logout confirmation overlay instead of leaving; the yes
                // and no buttons then decide.
                logoutLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.editBtn:
                // Edit receives the issue ID, the requester, the asset, and the current title and
                // description text.
                intent = new Intent(getApplicationContext(), Edit.class);
                intent.putExtra("ID", issueID);
                intent.putExtra("requesterID", requesterID);
                // assetTypeID and assetID are those of this screen's latest details load; Edit
                // sends them back unless another asset is picked.
                intent.putExtra("AssetTypeID", assetTypeID);
                intent.putExtra("AssetID", assetID);
                intent.putExtra("AssetName", assetName);
                intent.putExtra("title", titleText.getText().toString());
                // descriptionText was filled with setHtml, so this sends the rendered text rather
                // than the HTML from the server.
                intent.putExtra("Description", descriptionText.getText().toString());
                startActivity(intent);
                break;
            case R.id.home:
                intent = new Intent(getApplicationContext(), BaseActivity.class);
                startActivity(intent);
                break;
            case R.id.add_attachment:
                showAddAttachmentDialog();
                break;
            case R.id.attach:
                Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
                pickImageIntent.setType("image/*");
                // Request code 200 is handled in onActivityResult by the same branch as gallery
                // code 4055.
                startActivityForResult(Intent.createChooser(pickImageIntent, "Select Picture"), 200);
                break;
            case R.id.call:
                if (!requesterMobile.equals(""))
                {
                    intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + requesterMobile.replace("-", "").replace("+", "").toString()));
                    startActivity(intent);
                }
                else
                    Toast.makeText(getApplicationContext(), "Invalid Mobile Number",
                            Toast.LENGTH_LONG).show();
                break;
            case R.id.email:
                if (!requesterEmail.equals("")) {
                    // Opens a plain-text send intent with the requester's address and a fixed
                    // subject and body.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{requesterEmail});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "ServiceHub Mobile App");
                    intent.putExtra(Intent.EXTRA_TEXT, "ServiceHub Mobile App");
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), R.string.invalid_email,
                            Toast.LENGTH_LONG).show();
                break;
            case R.id.requester_information:
                // Opening a tab shows only its section and moves its block to the top of
                // MainContainer. The other blocks keep their base order, with LinearLayout5 always
                // last. Example: the attachments tab gives the order 4, 1, 2, 3, 5.
                if (requesterSectionShown) {

                    requesterInfoLayout.setVisibility(View.VISIBLE);
                    requestInfoLayout.setVisibility(View.GONE);
                    usersNotesLayout.setVisibility(View.GONE);
                    requestAttachmentsLayout.setVisibility(View.GONE);
                    requesterSectionShown = false;
                    requestInfoSectionShown = true;
                    notesSectionShown = true;
                    attachmentsSectionShown = true;

                    LinearLayout mainContainer = (LinearLayout) findViewById(R.id.MainContainer);
                    LinearLayout LinearLayout5 = (LinearLayout) findViewById(R.id.LinearLayout5);
                    LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
                    LinearLayout LinearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout2);
                    LinearLayout LinearLayout3 = (LinearLayout) findViewById(R.id.LinearLayout3);
                    LinearLayout LinearLayout4 = (LinearLayout) findViewById(R.id.LinearLayout4);

                    // The blocks are looked up before removeAllViews, so the references stay valid
                    // after the blocks are detached and can be added back in the new order.
                    mainContainer.removeAllViews();
                    mainContainer.addView(LinearLayout1);
                    mainContainer.addView(LinearLayout2);
                    mainContainer.addView(LinearLayout3);
                    mainContainer.addView(LinearLayout4);
                    mainContainer.addView(LinearLayout5);

                } else if (!requesterSectionShown) {
                    hideSections();
                }
                break;
            case R.id.request_information:
                if (requestInfoSectionShown) {

                    requesterInfoLayout.setVisibility(View.GONE);
                    requestInfoLayout.setVisibility(View.VISIBLE);
                    usersNotesLayout.setVisibility(View.GONE);
                    requestAttachmentsLayout.setVisibility(View.GONE);
                    requestInfoSectionShown = false;
                    requesterSectionShown = true;
                    notesSectionShown = true;
                    attachmentsSectionShown = true;

                    LinearLayout mainContainer = (LinearLayout) findViewById(R.id.MainContainer);
                    LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
                    LinearLayout LinearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout2);
                    LinearLayout LinearLayout3 = (LinearLayout) findViewById(R.id.LinearLayout3);
                    LinearLayout LinearLayout4 = (LinearLayout) findViewById(R.id.LinearLayout4);
                    LinearLayout LinearLayout5 = (LinearLayout) findViewById(R.id.LinearLayout5);

                    mainContainer.removeAllViews();
                    mainContainer.addView(LinearLayout2);
                    mainContainer.addView(LinearLayout1);
                    mainContainer.addView(LinearLayout3);
                    mainContainer.addView(LinearLayout4);
                    mainContainer.addView(LinearLayout5);

                    LinearLayout ll_assets = (LinearLayout) findViewById(R.id.ll_assets);
                    // Read from the preferences on each tap, so a change to lite mode takes effect
                    // the next time the tab opens.
                    boolean isLite=getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getBoolean("IsLite",false);
                    if(isLite)
                        ll_assets.setVisibility(View.GONE);
                    else
                        ll_assets.setVisibility(View.VISIBLE);

                    // This check runs after the lite-mode check and sets visibility again: lite
                    // mode or an assetID of 0 or -1 hides the asset row, and anything else shows it.
                    if (isLite || assetID == -1 || assetID == 0)
                        ll_assets.setVisibility(View.GONE);
                    else
                        ll_assets.setVisibility(View.VISIBLE);
                } else if (!requestInfoSectionShown) {
                    hideSections();
                }
                break;
            case R.id.users_notes:
                if (notesSectionShown) {

                    requesterInfoLayout.setVisibility(View.GONE);
                    requestInfoLayout.setVisibility(View.GONE);
                    usersNotesLayout.setVisibility(View.VISIBLE);
                    requestAttachmentsLayout.setVisibility(View.GONE);
                    notesSectionShown = false;
                    requesterSectionShown = true;
                    requestInfoSectionShown = true;
                    attachmentsSectionShown = true;

                    LinearLayout mainContainer = (LinearLayout) findViewById(R.id.MainContainer);
                    LinearLayout LinearLayout5 = (LinearLayout) findViewById(R.id.LinearLayout5);
                    LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
                    LinearLayout LinearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout2);
                    LinearLayout LinearLayout3 = (LinearLayout) findViewById(R.id.LinearLayout3);
                    LinearLayout LinearLayout4 = (LinearLayout) findViewById(R.id.LinearLayout4);

                    mainContainer.removeAllViews();
                    mainContainer.addView(LinearLayout3);
                    mainContainer.addView(LinearLayout1);
                    mainContainer.addView(LinearLayout2);
                    mainContainer.addView(LinearLayout4);
                    mainContainer.addView(LinearLayout5);
                } else if (!notesSectionShown) {
                    hideSections();
                }
                break;
            case R.id.request_attachments:
                if (attachmentsSectionShown) {

                    requesterInfoLayout.setVisibility(View.GONE);
                    requestInfoLayout.setVisibility(View.GONE);
                    usersNotesLayout.setVisibility(View.GONE);
                    requestAttachmentsLayout.setVisibility(View.VISIBLE);
                    attachmentsSectionShown = false;
                    requesterSectionShown = true;
                    requestInfoSectionShown = true;
                    notesSectionShown = true;

                    LinearLayout mainContainer = (LinearLayout) findViewById(R.id.MainContainer);
                    LinearLayout LinearLayout5 = (LinearLayout) findViewById(R.id.LinearLayout5);
                    LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
                    LinearLayout LinearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout2);
                    LinearLayout LinearLayout3 = (LinearLayout) findViewById(R.id.LinearLayout3);
                    LinearLayout LinearLayout4 = (LinearLayout) findViewById(R.id.LinearLayout4);

                    mainContainer.removeAllViews();
                    mainContainer.addView(LinearLayout4);
                    mainContainer.addView(LinearLayout1);
                    mainContainer.addView(LinearLayout2);
                    mainContainer.addView(LinearLayout3);
                    mainContainer.addView(LinearLayout5);
                } else if (!attachmentsSectionShown) {
                    hideSections();
                }
                break;

            case R.id.add_attach:
                // Without read permission, the permission is requested and the handler stops. The
                // user has to tap again once the permission is granted.
                if (ContextCompat.checkSelfPermission(RequestDetails.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RequestDetails.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                    return;
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(RequestDetails.this, R.style.AlertDialogStyle);
                builder.setTitle(getString(R.string.Selecttype));
                builder.setItems(sourceLabels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // item indexes sourceLabels: 0 camera, 1 gallery, 2 document picker, 3
                        // cancel.
                        switch (item) {
                            case 0: {
                                launchImageSource(5916);
                                break;
                            }
                            case 1: {
                                // The gallery path checks permission again. When a rationale is
                                // due, it shows an explanation whose yes button requests the
                                // permission with code 1122; otherwise it requests directly on API
                                // 23 and above. The picker launches only when permission is
                                // already granted.
                                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    // Should we show an explanation?
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(RequestDetails.this,
                                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        // Show an explanation to the user *asynchronously* -- don't block
                                        // this thread waiting for the user's response! After the user
                                        // sees the explanation, try again to request the permission.

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
                                        builder.setCancelable(true);
                                        builder.setTitle(getResources().getString(R.string.camera));
                                        builder.setMessage(getString(R.string.msg_gallery_permission_explanation));
                                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                ActivityCompat.requestPermissions(RequestDetails.this,
                                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                        1122);
                                            }
                                        });
                                        builder.create().show();

                                    } else {

                                        // No explanation needed, we can request the permission.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                            requestPermissions(
                                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                    1122);
                                    }
                                } else {
                                    launchImageSource(4055);
                                }

                                break;
                            }
                            case 2: {
                                new Intent(Intent.ACTION_PICK);
                                // Opens a file chooser filtered by FileUtils.fileTypePattern and
                                // starting at the last chosen path. A chosen file is fed to
                                // onActivityResult directly, with no activity round trip.
                                ChooserDialog picker = new ChooserDialog();
                                picker.with(RequestDetails.this);
                                picker.withFilterRegex(false, false, FileUtils.fileTypePattern);
                                picker.withStartFile(RequestDetails.this.lastImagePath);
                                picker.withResources(R.string.title_choose, R.string.title_choose, R.string.dialog_cancel);
                                picker.withChosenListener(new ChooserDialog.Result() {
                                    @Override
                                    public void onChoosePath(String path, File file) {
                                        Log.i("path", path);
                                        lastImagePath = path;
                                        Intent i = new Intent();
                                        i.putExtra("uri", "file://" + lastImagePath);
                                        onActivityResult(750, RESULT_OK, i);
                                    }
                                });
                                picker.build();
                                picker.show();
                                break;
                            }
                            case 3: {
                                // Index 3 only dismisses, so the menu closes with nothing
                                // launched.
                                dialog.dismiss();
                            }
                        }
                    }
                });
                builder.show();
                break;
            case R.id.yesButton:
                // Clearing the editor removes every login preference, including the language,
                // lite-mode and full-mode flags read elsewhere in this screen. commit writes
                // synchronously before the next screen starts.
                prefsEditor.clear();
                prefsEditor.commit();
                Intent i = new Intent(getApplicationContext(), BaseActivity.class);
                // If BaseActivity is already in the task, CLEAR_TOP finishes the activities above
                // it, this one included, and the EXIT extra goes with the intent.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXIT", true);
                startActivity(i);
                break;
            case R.id.noButton:
                logoutLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the labels, permissions, preferences, view references and listeners, then loads the
     * details. issueID must be read before that load, because the request body uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);

        String camera = getResources().getString(R.string.camera);
        String gallery = getResources().getString(R.string.gallery);
        String cancel = getResources().getString(R.string.Cancel);

        // The language code defaults to 2 when unset. The value 2 selects the English labels, and
        // any other value selects the second label set.
        int lang = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getInt("Language", 2);
        if (lang == 2) {
            sourceLabels = new CharSequence[]{"Camera", "Gallery", "Document", "Cancel"};
        } else {
            sourceLabels = new CharSequence[]{"الكاميرا", "الاستوديو", "الملفات", "اغلاق"};
        }
        if (ContextCompat.checkSelfPermission(RequestDetails.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Requests read permission at start with code 200. The screen carries on without
            // waiting for the answer.
            ActivityCompat.requestPermissions(RequestDetails.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        }


        // -1 when the launching intent has no "IssueID" extra; the value is then sent as-is in
        // every request.
        issueID = getIntent().getIntExtra("IssueID", -1);
        prefs = getSharedPreferences("loginPrefs",
                Context.MODE_PRIVATE);

        prefsEditor = prefs.edit();
        canAccessFullMode = prefs.getBoolean("CanAccessFullMode", false);

        LinearLayout action_container = (LinearLayout) findViewById(R.id.action_container);

        ImageButton yesBtn = (ImageButton) findViewById(R.id.yesButton);
        yesBtn.setOnClickListener(this);
        ImageButton noBtn = (ImageButton) findViewById(R.id.noButton);
        noBtn.setOnClickListener(this);

        reminderButton = (ImageView) findViewById(R.id.reminder);
        closeRequestButton = (ImageView) findViewById(R.id.closerequest);
        reopenButton = (ImageView) findViewById(R.id.reopen);
        delegateButton = (ImageView) findViewById(R.id.delegate);
        addNoteButton = (ImageView) findViewById(R.id.add_note);
        finalCloseButton = (ImageView) findViewById(R.id.finalclose);
        pauseButton = (ImageView) findViewById(R.id.pause);
        moveToButton = (ImageView) findViewById(R.id.moveto);
        editButton = (ImageView) findViewById(R.id.editBtn);
        // Hidden with GONE, not merely disabled, when the full-mode flag is false.
        editButton.setVisibility(canAccessFullMode ? View.VISIBLE : View.GONE);
        addAttachmentButton = (ImageView) findViewById(R.id.add_attachment);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);

        backButton = (ImageView) findViewById(R.id.back);
        homeButton = (ImageView) findViewById(R.id.home);

        reminderButton.setOnClickListener(this);
        closeRequestButton.setOnClickListener(this);
        reopenButton.setOnClickListener(this);
        delegateButton.setOnClickListener(this);
        addNoteButton.setOnClickListener(this);
        finalCloseButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        moveToButton.setOnClickListener(this);
        addAttachmentButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        callButton = (ImageView) findViewById(R.id.call);
        emailButton = (ImageView) findViewById(R.id.email);
        callButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.NameTXT);
        emailText = (TextView) findViewById(R.id.EmailTXT);
        mobileText = (TextView) findViewById(R.id.MobileTXT);
        projectText = (TextView) findViewById(R.id.ProjectTXT);

        requestNumberText = (TextView) findViewById(R.id.numberRequest);
        titleText = (TextView) findViewById(R.id.TitleTXT);
        assetsDetailsButton = (Button) findViewById(R.id.assetsdetails);
        assetNameText = (TextView) findViewById(R.id.AssetNameTXT);
        descriptionText = (HtmlTextView) findViewById(R.id.DescrptionTXT);
        requestTypeText = (TextView) findViewById(R.id.RequesttypeTXT);
        assigneeText = (TextView) findViewById(R.id.assignenameTxv);

        logoutLayout = (RelativeLayout) findViewById(R.id.logOut);

        requesterInfoTab = (Button) findViewById(R.id.requester_information);
        requestInfoTab = (Button) findViewById(R.id.request_information);
        usersNotesTab = (Button) findViewById(R.id.users_notes);
        requestAttachmentsTab = (Button) findViewById(R.id.request_attachments);
        historyButton = (Button) findViewById(R.id.btn_history);

        historyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistory();
            }
        });
        requesterInfoTab.setOnClickListener(this);
        requestInfoTab.setOnClickListener(this);
        usersNotesTab.setOnClickListener(this);
        requestAttachmentsTab.setOnClickListener(this);

        requesterInfoLayout = (LinearLayout) findViewById(R.id.requester_information_dialog);
        requestInfoLayout = (LinearLayout) findViewById(R.id.request_information_dialog);
        usersNotesLayout = (LinearLayout) findViewById(R.id.users_notes_dialog);
        requestAttachmentsLayout = (LinearLayout) findViewById(R.id.request_attachments_dialog);

        requestAttachmentsList = (ListView) findViewById(R.id.listRequests);
        notesList = (ListView) findViewById(R.id.listNotes);
        additionalFieldsList = (ListView) findViewById(R.id.listAdditionalFields);

        emptyAttachmentText = (TextView) findViewById(R.id.emptyAttachment);
        emptyNoteText = (TextView) findViewById(R.id.emptyNote);

        controller = (Controller) getApplicationContext();
        // Details load only when a user is signed in; otherwise the screen stays empty, since
        // every request body reads AppConfig.currentUser.
        if (AppConfig.currentUser != null)
            loadRequestDetails();

        assetsDetailsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields at click time, so it uses the asset from the latest details
                // reply.
                loadAssetDetails(assetTypeID, assetID);
            }
        });
    }

    /**
     * Registered on the attachment, note and additional-field lists, but does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Each spinner maps position to position - 1 in its own list. Example: position 3 in the
     * status spinner reads closeStatuses.get(2). Choosing the hint row leaves the earlier ID in
     * place.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the hint row of HintSpinnerAdapter
        switch (parent.getId()) {
            case R.id.spinnerStatusClose:
                if (position != 0) {
                    closeStatusID = closeStatuses.get(position - 1).getCloseStatusID();
                }
                break;
            case R.id.spinnerCloseReason:
                if (position != 0) {
                    closeReasonID = closeReasons.get(position - 1).getCloseReasonID();
                }

                break;
            case R.id.spinnerCloseCategory:
                if (position != 0) {
                    closeCategoryID = closeCategories.get(position - 1).getCloseCategoryID();

                }

                break;
            case R.id.spinnerUsers:
                if (position != 0) {
                    assignToID = assignees.get(position - 1).getAssignToID();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Does nothing beyond the superclass, so returning from Edit or move-to does not reload the
     * details.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches the issue's history; onHistoryResponse opens a HistoryDialog with the reply.
     */
    void loadHistory() {
        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        Gson gsonHelper = new Gson();
        String jsonBody;
        History requestHistoryRequest = new History();
        requestHistoryRequest.setUserID(AppConfig.currentUser.getUserID());
        requestHistoryRequest.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestHistoryRequest.setBranchID(AppConfig.currentUser.getBranchID());
        requestHistoryRequest.setCompanyID(AppConfig.currentUser.getCompanyID());
        requestHistoryRequest.setIssueID(issueID);
        jsonBody = gsonHelper.toJson(requestHistoryRequest);
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/GetRequestHistory", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onHistoryResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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
        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Sends the pause, using the date text written by updateDateField as the reopen date, together
     * with the reason. onPauseResponse closes the pause dialog on success.
     */
    void pauseRequest(String date, String reason) {

        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
            return;
        }

        if (progressDialog != null) progressDialog = null;

        progressDialog = new ProgressDialog(RequestDetails.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);

        Gson gsonHelper = new Gson();
        String jsonBody;
        RequestPause pauseRequest = new RequestPause();
        pauseRequest.setUserID(AppConfig.currentUser.getUserID());
        pauseRequest.setLanguageID(AppConfig.currentUser.getLanguageID());
        pauseRequest.setBranchID(AppConfig.currentUser.getBranchID());
        pauseRequest.setCompanyID(AppConfig.currentUser.getCompanyID());
        pauseRequest.setReOpenDate(date);
        pauseRequest.setReason(reason);
        pauseRequest.setIssueID(issueID);
        jsonBody = gsonHelper.toJson(pauseRequest);
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/RequestPause", FileUtils.getHeaders(),
                FileUtils.encryptRequest(jsonBody),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            onPauseResponse(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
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
        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Reads the acknowledgement as a raw JSONObject rather than as ACK. Code is compared with
     * equals(1), an Integer, so success requires Code to be parsed as that Integer. Other codes
     * show the connection message, not the server's sub-message.
     */
    void onPauseResponse(JSONArray mainJsonArray) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                JSONObject jsonObject = mainJsonArray.getJSONObject(1);
                if (jsonObject.get("Code").equals(1)) {
                    pauseDialog.dismiss();
                    messageDialog = new MessageDialog(this, jsonObject.getString("SubMessage"), 4);
                    messageDialog.show();
                } else {
                    messageDialog = new MessageDialog(this,
                            getString(R.string.internetconnection), 3);
                    messageDialog.show();
                }
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 3);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * Takes the first object of the array at index 0 as the details. Any exception along the way,
     * such as a missing element or a null list, shows the connection message, and the fields after
     * the failing step keep their earlier values.
     */
    void onRequestDetailsResponse(JSONArray mainJsonArray) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                JSONObject jsonObject = mainJsonArray.getJSONArray(0).getJSONObject(0);
                RequestClass.RequestDetailsResponse reply = new Gson()
                        .fromJson(jsonObject.toString(), RequestClass.RequestDetailsResponse.class);
                requesterID = reply.getRequesterID();
                nameText.setText(reply.getRequesterName());
                emailText.setText(reply.getRequesterEmail());
                // formatMobile is applied to both the shown number and the one used for dialing,
                // so they always match. A null mobile becomes "", which Call answers as invalid.
                mobileText.setText(formatMobile(reply.getRequesterMobile()));
                requesterMobile = formatMobile(reply.getRequesterMobile());
                requesterEmail = reply.getRequesterEmail();
                projectID = reply.getProjectID();
                projectText.setText(reply.getProjectName());
                requestNumberText.setText(reply.getRefcode());
                titleText.setText(reply.getTitle());
                assetNameText.setText(reply.getAssetName());
                descriptionText.setHtml(reply.getDescription());
                assigneeText.setText(reply.getAssigneeName());
                assetID = reply.getAssetID();
                assetName = reply.getAssetName();
                assetTypeID = reply.getAssetTypeID();
                // Only request types 1, 5 and 6 have labels; any other type ID leaves the previous
                // text.
                if (reply.getRequestTypeID() == 1)
                    requestTypeText.setText(R.string.incidents);
                else if (reply.getRequestTypeID() == 5)
                    requestTypeText.setText(R.string.service_request);
                else if (reply.getRequestTypeID() == 6)
                    requestTypeText.setText(R.string.request_info);
                int statusID = reply.getStatusID();
                int userRole = AppConfig.currentUser.getUserRoleID();
                // rows by status ID, columns: add note, delegate, close, reopen, remind, final close, pause, move to
                boolean actions[][] = {
                        {true, true, true, false, true, false, true, true},
                        {true, false, false, true, false, false, false, false},
                        {true, false, false, true, false, true, false, false},
                        {true, true, false, false, false, false, false, false},
                        {true, true, true, false, true, false, true, true},
                        {true, true, true, true, true, true, true, true},
                        {true, false, false, true, false, true, false, false},
                        {true, false, false, true, false, true, false, false},
                        {true, true, true, false, true, false, true, true},
                        {true, true, true, false, true, false, true, true},
                        {true, false, false, false, false, false, false, false},
                        {true, true, true, false, true, false, true, true},
                        {true, true, false, false, false, false, false, false},
                        {true, false, false, true, false, false, false, false}
                };
                // rows by user role ID, same columns
                boolean roles[][] =
                        {
                                {true, false, false, true, true, true, false, false},
                                {true, true, true, true, true, false, true, true},
                                {true, true, true, true, true, false, true, true},
                                {true, true, true, true, true, true, true, true}
                        };

                // Role rows are indexed by role ID - 1, so only role IDs 1 to 4 are valid; any
                // other ID throws and ends in the catch. Example: role 1 shows add note, reopen,
                // remind and final close and hides the rest.
                addNoteButton.setVisibility(roles[userRole - 1][0] ? View.VISIBLE : View.GONE);
                delegateButton.setVisibility(roles[userRole - 1][1] ? View.VISIBLE : View.GONE);
                closeRequestButton.setVisibility(roles[userRole - 1][2] ? View.VISIBLE : View.GONE);
                reopenButton.setVisibility(roles[userRole - 1][3] ? View.VISIBLE : View.GONE);
                reminderButton.setVisibility(roles[userRole - 1][4] ? View.VISIBLE : View.GONE);
                finalCloseButton.setVisibility(roles[userRole - 1][5] ? View.VISIBLE : View.GONE);
                pauseButton.setVisibility(roles[userRole - 1][6] ? View.VISIBLE : View.GONE);
                moveToButton.setVisibility(roles[userRole - 1][7] ? View.VISIBLE : View.GONE);
                // Status rows are indexed by status ID - 1, so only IDs 1 to 14 are valid. Each
                // column both enables the button and picks its icon: the blue drawable when
                // allowed, the plain one otherwise. Example: status 2 enables only add note and
                // reopen.
                addNoteButton.setEnabled(actions[statusID - 1][0]);
                addNoteButton.setImageResource(actions[statusID - 1][0] ? R.drawable.addnote_blue : R.drawable.add_note);
                delegateButton.setEnabled(actions[statusID - 1][1]);
                delegateButton.setImageResource(actions[statusID - 1][1] ? R.drawable.delegate_blue : R.drawable.delegate);
                closeRequestButton.setEnabled(actions[statusID - 1][2]);
                closeRequestButton.setImageResource(actions[statusID - 1][2] ? R.drawable.final_close_blue : R.drawable.final_close);
                reopenButton.setEnabled(actions[statusID - 1][3]);
                reopenButton.setImageResource(actions[statusID - 1][3] ? R.drawable.reopen_blue : R.drawable.reopen);
                reminderButton.setEnabled(actions[statusID - 1][4]);
                reminderButton.setImageResource(actions[statusID - 1][4] ? R.drawable.reminder_blue : R.drawable.reminder);
                finalCloseButton.setEnabled(actions[statusID - 1][5]);
                finalCloseButton.setImageResource(actions[statusID - 1][5] ? R.drawable.close_blue_pop : R.drawable.close_request);
                pauseButton.setEnabled(actions[statusID - 1][6]);
                pauseButton.setImageResource(actions[statusID - 1][6] ? R.drawable.pause_blue : R.drawable.ic_pause);
                moveToButton.setEnabled(actions[statusID - 1][7]);
                moveToButton.setImageResource(actions[statusID - 1][7] ? R.drawable.move_blue : R.drawable.move);
                // Runs after the role step and overrides visibility for delegate, close, reopen,
                // pause and move-to, so the server's permissions decide those five. Add note,
                // remind and final close keep the role result.
                RequestClass.Perimssion permission = reply.getRequestUserPermissions();

                delegateButton.setVisibility(permission.getReassign() ? View.VISIBLE : View.GONE);
                closeRequestButton.setVisibility(permission.getClose() ? View.VISIBLE : View.GONE);
                reopenButton.setVisibility(permission.getReopen() ? View.VISIBLE : View.GONE);
                pauseButton.setVisibility(permission.getPause() ? View.VISIBLE : View.GONE);
                moveToButton.setVisibility(permission.getMoveTo() ? View.VISIBLE : View.GONE);
                // With no attachments only the empty text is shown, and the list keeps any adapter
                // set by an earlier load.
                if (reply.getAttachments().size() > 0) {
                    AttachmentDownloadAdapter adapter = new AttachmentDownloadAdapter(this,
                            R.layout.custom_attachment, reply.getAttachments());
                    requestAttachmentsList.setAdapter(adapter);
                    requestAttachmentsList.setOnItemClickListener(this);
                    emptyAttachmentText.setVisibility(View.GONE);
                    requestAttachmentsList.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Stops the enclosing scroll view from intercepting the gesture, so
                            // the list itself scrolls. Returning false lets the list handle the
                            // touch as usual.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                } else
                    emptyAttachmentText.setVisibility(View.VISIBLE);

                if (reply.getNotes().size() > 0) {
                    NotesAdapter adapter = new NotesAdapter(this,
                            R.layout.custom_note, reply.getNotes());
                    notesList.setAdapter(adapter);
                    notesList.setOnItemClickListener(this);
                    emptyNoteText.setVisibility(View.GONE);
                    notesList.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                } else
                    emptyNoteText.setVisibility(View.VISIBLE);

                AdditionalFieldsAdapter additionalFieldsAdapter = new AdditionalFieldsAdapter(this,
                        R.layout.custom_additionalfields, reply.getAdditionalFields());
                additionalFieldsList.setAdapter(additionalFieldsAdapter);
                additionalFieldsList.setOnItemClickListener(this);
                additionalFieldsList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
                // Caps the additional-fields list at three rows tall, with the rest scrolling
                // inside it. This list is sized on every load, unlike the other two.
                setListViewHeight(additionalFieldsAdapter, additionalFieldsList);
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * Any well-formed reply closes the note dialog, even with a failure code, and shows the
     * sub-message. Only code 1 reloads the details.
     */
    void onAddNoteResponse(JSONArray mainJsonArray) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                currentDialog.dismiss();
                ACK ack = new Gson()
                        .fromJson(mainJsonArray.get(1).toString(), ACK.class);
                messageDialog = new MessageDialog(this,
                        ack.getSubMessage(), 4);
                messageDialog.show();
                if (ack.getCode() == 1) {
                    loadRequestDetails();
                }
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * The close dialog stays open unless the code is 1, so the user can change the choices and try
     * again.
     */
    void onCloseResponse(JSONArray mainJsonArray) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                ACK ack = new Gson()
                        .fromJson(mainJsonArray.get(1).toString(), ACK.class);
                messageDialog = new MessageDialog(this,
                        ack.getSubMessage(), 4);
                messageDialog.show();
                if (ack.getCode() == 1) {
                    currentDialog.dismiss();
                    loadRequestDetails();
                }
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * As with close: the final close dialog closes and the details reload only on code 1.
     */
    void onFinalCloseResponse(JSONArray mainJsonArray) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                ACK ack = new Gson()
                        .fromJson(mainJsonArray.get(1).toString(), ACK.class);
                messageDialog = new MessageDialog(this,
                        ack.getSubMessage(), 4);
                messageDialog.show();
                if (ack.getCode() == 1) {
                    currentDialog.dismiss();
                    loadRequestDetails();
                }
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    /**
     * The reload starts before the dismiss, but it runs asynchronously, so the order does not
     * change what the user sees.
     */
    void onReassignResponse(JSONArray mainJsonArray) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                ACK ack = new Gson()
                        .fromJson(mainJsonArray.get(1).toString(), ACK.class);
                messageDialog = new MessageDialog(this,
                        ack.getSubMessage(), 4);
                messageDialog.show();
                if (ack.getCode() == 1) {
                    loadRequestDetails();

                    currentDialog.dismiss();
                }
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    void onReopenResponse(JSONArray mainJsonArray) {
        try {
            // Cleared before anything else, so the pick is gone even if the reply fails. A reopen
            // dialog left open then asks for an assignee again on Submit.
            assignToID = -1;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (FileUtils.isValidJson(mainJsonArray.toString())) {
                ACK ack = new Gson()
                        .fromJson(mainJsonArray.get(1).toString(), ACK.class);
                messageDialog = new MessageDialog(this,
                        ack.getSubMessage(), 4);
                messageDialog.show();
                if (ack.getCode() == 1) {
                    currentDialog.dismiss();
                    loadRequestDetails();
                }
            } else {
                messageDialog = new MessageDialog(this,
                        getString(R.string.internetconnection), 2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog = new MessageDialog(this,
                    getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }
}

/*
 * Shows the signed-in user's requests as a paged list, filtered either by free text or by an
 * advanced search dialog. Each list load goes through loadRequests, which posts the filter fields
 * and pageNumber as encrypted JSON. It passes the decrypted reply to appendRequests, which adds a
 * page of up to 25 items, works out totalPages and stops paging on a short or final page. The
 * filter fields (projectId, serviceId, statusId, quickLink, linkShortCut, the create-date strings
 * and generalSearch) are shared state written by onClick, onItemSelected and the date picker, and
 * read when a request body is built. Opening the dialog starts a chain in which statuses, then
 * projects, then quick links are fetched, each from the previous response handler; choosing a
 * project also fetches that project's services.
 */
package com.galrenor.menatracks.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.izmyr.views.InfiniteListView;
import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.Dialogs.MessageDialog;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.adapter.HintSpinnerAdapter;
import com.galrenor.menatracks.adapter.ProjectAdapter;
import com.galrenor.menatracks.adapter.QuickLinkAdapter;
import com.galrenor.menatracks.adapter.RequestStatusAdapter;
import com.galrenor.menatracks.adapter.ServiceSimpleAdapter;
import com.galrenor.menatracks.adapter.ViewRequestsAdapter;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.NewRequest;
import com.galrenor.menatracks.bean.ProjectModel;
import com.galrenor.menatracks.bean.QuickLinkBean;
import com.galrenor.menatracks.bean.RequestClass;
import com.galrenor.menatracks.bean.ServicesModel;
import com.galrenor.menatracks.bean.TotalNumberObject;
import com.galrenor.menatracks.bean.ViewRequest;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;

/**
 * Lists the user's requests page by page, with a general search and an advanced search dialog.
 */
public class ViewRequests extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, Spinner.OnItemSelectedListener {


    /**
     * The advanced search dialog. showAdvanceSearch builds a new one on each call, and the close
     * and submit buttons dismiss it and set this back to null.
     */
    Dialog searchDialog;
    Controller controller;
    private InfiniteListView requestList;
    /**
     * Bound to the requests list created in onCreate. That list is only cleared and appended to,
     * never reassigned, so notifyDataSetChanged is enough for the adapter to see new rows.
     */
    private ViewRequestsAdapter<ViewRequest.ViewRequestsClass> requestAdapter;
    ArrayList<ViewRequest.ViewRequestsClass> requests;
    /**
     * Holds only the most recent page. Its size compared with 25 decides whether appendRequests
     * treats the listing as finished.
     */
    ArrayList<ViewRequest.ViewRequestsClass> pageItems;
    ArrayList<RequestClass.RequestStatuses> statuses;
    /**
     * Each loader stores its newly built request here before queuing it, so this field only refers
     * to the most recently created request.
     */
    TextBodyRequest pendingRequest;
    /**
     * Shared by the status, project, quick link and service fetches. fetchProjects creates none of
     * its own and relies on the one fetchRequestStatuses opened, which showProjects dismisses.
     */
    ProgressDialog progressDialog;
    ImageView advanceSearchButton, searchButton;
    MessageDialog errorDialog;
    EditText searchEditText;
    TextView emptyView;
    /**
     * Calendar-style date parts for the two date pickers, with months zero-based (0 is January). A
     * zero year or day means no date has been seeded yet. Nothing in this class sets them back to
     * zero, so the pickers reopen on the last dates used.
     */
    int fromYear = 0, fromMonth = 0, fromDay = 0, toYear = 0, toMonth = 0, toDay = 0;
    /**
     * -1 is the default for each filter. It is also the id given to the prepended "None" spinner
     * entries, so picking None puts the filter back to its default.
     */
    int projectId = -1, serviceId = -1, statusId = -1;
    /**
     * A quick link selection copies the same short cut into both fields. The reset paths set
     * linkShortCut to "" rather than back to "-1".
     */
    String linkShortCut = "-1", quickLink = "-1";
    // last selected position of the status spinner
    int statusSelection = 0;


    // search filters sent with the request
    String createDateFrom = "";
    /**
     * Both date strings hold the exact text shown in the date views (day/month/four-digit year).
     * They stay empty, and are sent as empty strings, until a date is picked.
     */
    String createDateTo = "";
    /**
     * Filled only by the search button. The submit button and the arrival of the final page clear
     * it.
     */
    String generalSearch = "";

    /**
     * The 1-based page the next loadRequests call asks for. appendRequests increases it only after
     * a full page that is not the last one.
     */
    private int pageNumber = 1;//current page id
    private int totalPages = 1;//total expected pages.

    /**
     * Set once a short page arrives. While it is true, loadRequests drops responses without
     * parsing them. Every restart path (onResume, reloadRequests, submit, search) sets it back to
     * false before loading.
     */
    Boolean noMorePages = false;

    // Views for Dialog
    TextView dateFromView, dateToView;
    /**
     * Spinner data lists. The response handlers insert a placeholder at index 0 of each one:
     * "None" with id -1 for projects and services, and a blank link for quick links.
     */
    ArrayList<ProjectModel> projects;
    ArrayList<NewRequest.Services> services;
    ArrayList<QuickLinkBean> quickLinks;
    /**
     * These belong to the current search dialog and are looked up again each time
     * showAdvanceSearch builds one.
     */
    Spinner projectSpinner, serviceSpinner, statusSpinner, quickLinkSpinner;


    /**
     * Clears the advanced filters, builds a full-width dialog, seeds the two date ranges and gives
     * the service spinner a placeholder adapter. Finally it starts the fetch chain that fills the
     * status, project and quick link spinners.
     */
    private void showAdvanceSearch() {

        // Resets the filters so each dialog starts with no project, service, status, quick link or
        // dates. linkShortCut and generalSearch are not touched here.
        createDateFrom = "";
        createDateTo = "";
        projectId = -1;
        serviceId = -1;
        statusId = -1;
        quickLink = "-1";
        createDateTo = "";
        createDateFrom = "";
        searchDialog = new Dialog(this);
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.setContentView(R.layout.advance_search);
        // Copies the window's current attributes before changing them, so only the width and
        // height differ: full screen width, and a height that fits the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(searchDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        searchDialog.getWindow().setAttributes(lp);
        LinearLayout closeContainer = (LinearLayout) searchDialog.findViewById(R.id.closeContainer);
        Button submit = (Button) searchDialog.findViewById(R.id.submit);
        ImageView dateImageDialog1 = (ImageView) searchDialog.findViewById(R.id.date1);
        ImageView dateImageDialog2 = (ImageView) searchDialog.findViewById(R.id.date2);
        ImageView sp1 = (ImageView) searchDialog.findViewById(R.id.sp1);
        ImageView sp2 = (ImageView) searchDialog.findViewById(R.id.sp2);
        ImageView sp3 = (ImageView) searchDialog.findViewById(R.id.sp3);
        ImageView sp4 = (ImageView) searchDialog.findViewById(R.id.sp4);
        dateFromView = (TextView) searchDialog.findViewById(R.id.dateFrom);
        dateToView = (TextView) searchDialog.findViewById(R.id.dateTo);
        projectSpinner = (Spinner) searchDialog.findViewById(R.id.spinnerProjects);
        serviceSpinner = (Spinner) searchDialog.findViewById(R.id.spinnerServices);
        statusSpinner = (Spinner) searchDialog.findViewById(R.id.spinnerStatus);
        quickLinkSpinner = (Spinner) searchDialog.findViewById(R.id.spinnerQuick);
        // The icons, date views and buttons all share this activity as their listener, and onClick
        // tells them apart by view id.
        sp1.setOnClickListener(ViewRequests.this);
        sp2.setOnClickListener(ViewRequests.this);
        sp3.setOnClickListener(ViewRequests.this);
        sp4.setOnClickListener(ViewRequests.this);
        dateImageDialog1.setOnClickListener(ViewRequests.this);
        dateImageDialog2.setOnClickListener(ViewRequests.this);
        dateFromView.setOnClickListener(ViewRequests.this);
        dateToView.setOnClickListener(ViewRequests.this);
        submit.setOnClickListener(ViewRequests.this);
        closeContainer.setOnClickListener(ViewRequests.this);
        searchDialog.show();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = GregorianCalendar.getInstance();
        // A zero year or day counts as unset (a zero month is January), and the start date then
        // defaults to today. These fields only seed the date pickers: createDateFrom and
        // createDateTo stay empty until a date is picked.
        if (fromYear == 0 || fromDay == 0) {
            calendar.setTime(new Date());


        } else {


            calendar.set(Calendar.YEAR, fromYear);
            calendar.set(Calendar.MONTH, fromMonth);
            calendar.set(Calendar.DAY_OF_MONTH, fromDay);
        }
        // Reading the fields back stores the resolved date. When no start was set, this is today's
        // year, zero-based month and day.
        fromYear = calendar.get(Calendar.YEAR);
        fromMonth = calendar.get(Calendar.MONTH);
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        // A fresh calendar, so the end date is not worked out from the start date just resolved.
        calendar = GregorianCalendar.getInstance();
        if (toYear == 0 || toDay == 0) {
            calendar.setTime(new Date());
            // The default end date is a week after today. Calendar carries over into the next
            // month or year, so day 28 of a 30-day month becomes day 5 of the next one.
            calendar.add(Calendar.DAY_OF_YEAR, 7);

        } else {


            calendar.set(Calendar.YEAR, toYear);
            calendar.set(Calendar.MONTH, toMonth);
            calendar.set(Calendar.DAY_OF_MONTH, toDay);
        }
        toYear = calendar.get(Calendar.YEAR);
        toMonth = calendar.get(Calendar.MONTH);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        // A placeholder adapter that hides its last entry from the count and uses it as hint text.
        // With the two identical entries added below, super.getCount() is 2, getCount() returns 1,
        // and position 1 is the hidden hint.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.status_spinner_row_nothing_selected) {
            @Override
            public int getCount() {
                return super.getCount() - 1; // you don't display last item. It is used as hint.
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // getCount() here is the overridden value, so this matches only the hidden last
                // entry. That row shows the entry as both its text and its hint.
                if (position == getCount()) {
                    ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(getCount())); //"Hint to be displayed"
                    ((TextView) view.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }

                return view;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArrayAdapter.add(ViewRequests.this.getString(R.string.services));
        spinnerArrayAdapter.add(ViewRequests.this.getString(R.string.services));
        // The service spinner stays disabled until onItemSelected reports any project selection,
        // because services are fetched for a chosen project.
        serviceSpinner.setEnabled(false);
        serviceSpinner.setClickable(false);
        serviceSpinner.setAdapter(spinnerArrayAdapter);
        // Selects position getCount(), which is 1, the hidden entry. The spinner therefore opens
        // showing the services label instead of a real choice.
        serviceSpinner.setSelection(spinnerArrayAdapter.getCount());

        // Starts the chain: statuses, then projects (from showStatuses), then quick links (from
        // showProjects).
        fetchRequestStatuses();
    }


    /**
     * Shows a date picker and writes the picked date into the given date view.
     */
    private void showDatePicker(final TextView dateView) {

        // A new picker layout and dialog are made on each call. The click handler captures this
        // pickerView, this dialog and the target dateView.
        final View pickerView = View.inflate(this, R.layout.date_time_picker, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View datePickerButton = pickerView.findViewById(R.id.date_time_set);
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                DatePicker datePicker = (DatePicker) pickerView.findViewById(R.id.date_picker);
                // Built from the picker's fields. getMonth() is zero-based, just like the Calendar
                // constructor expects.
                Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                if (dateView.getId() == R.id.dateFrom) {
                    fromYear = datePicker.getYear();
                    fromMonth = datePicker.getMonth();
                    fromDay = datePicker.getDayOfMonth();
                    // If the new start is past the end, the end moves to the
                    // start plus 7 days. Day 35 is out of range, but Calendar is lenient by
                    // default and rolls it over: 28/02 in a 28-day February gives 07/03.
                    if (calendar.after(new GregorianCalendar(toYear, toMonth, toDay))) {

                        toYear = fromYear;
                        toMonth = fromMonth;
                        toDay = fromDay + 7;


                        // getInstance starts from the current moment, and only the year, month and
                        // day are replaced. The lenient calendar normalises an overflowing toDay
                        // when the date is read.
                        Calendar to = GregorianCalendar.getInstance();
                        to.set(Calendar.YEAR, toYear);
                        to.set(Calendar.MONTH, toMonth);
                        to.set(Calendar.DAY_OF_MONTH, toDay);

                        DateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");

                        dateToView.setText(toFormat.format(to.getTime()));
                        // The end date's filter string is refreshed together with its view, so
                        // what is sent matches what is shown.
                        createDateTo = dateToView.getText().toString();
                    }
                } else {
                    // Picking an end date never moves the start date, so the two dates are stored
                    // exactly as chosen.
                    toYear = datePicker.getYear();
                    toMonth = datePicker.getMonth();
                    toDay = datePicker.getDayOfMonth();


                }

                // The formatted text written into the view here is the source that createDateFrom
                // and createDateTo copy below.
                DateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
                dateView.setText(format1.format(calendar.getTime()));
                if (dateView.getId() == R.id.dateFrom) {
                    createDateFrom = dateFromView.getText().toString();
                }
                if (dateView.getId() == R.id.dateTo) {
                    createDateTo = dateToView.getText().toString();
                }
                // The dialog closes only through the set button in this handler. A tap outside
                // cancels it and leaves the dates and filter strings unchanged.
                dialog.dismiss();

            }
        });
        dialog.setView(pickerView);
        dialog.setCanceledOnTouchOutside(true);
        // The picker is looked up after show(), once the dialog's content view is in place, so
        // that findViewById can find it.
        dialog.show();
        // The picker opens on the stored date only when its year and day are non-zero. Otherwise
        // it keeps its own initial date.
        if (dateView.getId() == R.id.dateFrom) {
            if (fromYear == 0 || fromDay == 0) {
            } else {
                DatePicker datePickerView = (DatePicker) dialog.findViewById(R.id.date_picker);
                datePickerView.updateDate(fromYear, fromMonth, fromDay);
            }
        } else {
            if (toYear == 0 || toDay == 0) {
            } else {
                DatePicker datePickerView = (DatePicker) dialog.findViewById(R.id.date_picker);
                datePickerView.updateDate(toYear, toMonth, toDay);
            }
        }


    }

    /**
     * Sends a POST request to the server to retrieve the requests for the current filters and page.
     *
     * @param args not used
     */
    public void loadRequests(Object... args) {
        //Check the network connection
        if (!controller.isNetworkConnected()) {
            // With no connection it shows the network dialog, ends the list's loading state and
            // sends nothing.
            Controller.showNetworkDialog(this);
            requestList.stopLoading();
            return;
        }
        // Marks the list as loading. appendRequests and the failure handlers below call
        // stopLoading to end that state.
        requestList.startLoading();
        //Create the request as object then convert to json string
        ViewRequest.ViewRequestsRequest requestObject = new ViewRequest.ViewRequestsRequest();
        requestObject.setBranchID(AppConfig.currentUser.getBranchID());
        requestObject.setUserID(AppConfig.currentUser.getUserID());
        requestObject.setCompanyID(AppConfig.currentUser.getCompanyID());
        requestObject.setLanguageID(AppConfig.currentUser.getLanguageID());
        requestObject.setPageID(pageNumber);
        requestObject.setServiceID(serviceId);
        requestObject.setProjectID(projectId);
        requestObject.setStatusID(statusId);
        requestObject.setCreateDate1(createDateFrom);
        requestObject.setCreateDate2(createDateTo);
        requestObject.setGeneralSearch(generalSearch);
        requestObject.setQuickLink(quickLink);
        requestObject.setLinkShortCut(linkShortCut);

        Gson helper = new Gson();


        // Serialised with Gson, then passed through FileUtils.encryptRequest. The reply is
        // decrypted the same way before parsing.
        String requestString = helper.toJson(requestObject);
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "request/viewrequests",
                FileUtils.getHeaders(), FileUtils.encryptRequest(requestString),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.e("Response:%n %s", response); // log;
                        try {
                            // Once the last page has arrived, further responses are dropped
                            // unparsed, so a late reply cannot append rows to a finished list.
                            if (!noMorePages) {
                                // A decrypt or JSON parse failure lands in the catch below. That
                                // ends loading and shows the connection message.
                                JSONArray responseArray = new JSONArray(FileUtils.decryptResponse(response));
                                appendRequests(responseArray);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            requestList.stopLoading();
                            Toast.makeText(ViewRequests.this, getString(R.string.internetconnection), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.
                ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error it ends the list's loading state and closes the
                        // shared progress dialog if it is showing. The empty catch ignores any
                        // exception raised during this cleanup.
                        VolleyLog.e("Error: ", error.getMessage());
                        //dismiss popup
                        try {
                            requestList.stopLoading();
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            error.printStackTrace();
                        } catch (Exception ex) {
                        }
                    }
                });

        // Volley delivers the listeners above on the main thread, so they can update views
        // directly.
        Controller.getRequestQueue(this).add(pendingRequest);
    }


    /**
     * First link of the dialog's fetch chain. It opens the progress dialog that stays up until
     * showProjects, and it posts the current user as the body. A parsed response goes on to
     * showStatuses.
     */
    void fetchRequestStatuses() {
        if (progressDialog != null) {
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The custom layout is set after show(), once the dialog window exists, and it replaces
        // the default progress view.
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson helper = new Gson();

        // The whole current user object is serialised as the request body, unlike the list and
        // services calls, which build their own models.
        String requestString = helper.toJson(AppConfig.currentUser);
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "Request/GetRequestStatuses",
                FileUtils.getHeaders(), FileUtils.encryptRequest(requestString),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.e("Response:%n %s", response); // log;
                        try {
                            JSONArray responseArray = new JSONArray(FileUtils.decryptResponse(response));
                            showStatuses(responseArray);

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(ViewRequests.this, "Internet Connection Error", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                //dismiss popup
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }


    /**
     * Second link of the chain, called from showStatuses. It opens no progress dialog of its own;
     * the one from fetchRequestStatuses stays up until showProjects dismisses it.
     */
    void fetchProjects() {
        Gson helper = new Gson();

        String requestString = helper.toJson(AppConfig.currentUser);
        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "request/GetProjectList",
                FileUtils.getHeaders(), FileUtils.encryptRequest(requestString),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.e("Response:%n %s", response); // log;
                        try {
                            JSONArray responseArray = new JSONArray(FileUtils.decryptResponse(response));

                            showProjects(responseArray);

                        } catch (Exception e) {
                            // A parse failure is only printed. showProjects, and therefore
                            // fetchQuickLinks, is then not reached.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                //dismiss popup
                error.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Third link of the chain, called from showProjects. The body carries projectId, which is -1
     * on the normal path because showAdvanceSearch reset it just before the chain started.
     */
    void fetchQuickLinks() {
        if (progressDialog != null) {
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();

        // Same body shape as fetchProjectServices. Only the endpoint differs.
        ServicesModel servicesModel = new ServicesModel();
        servicesModel.setProjectID(projectId);
        servicesModel.setBranchID(AppConfig.currentUser.getBranchID());
        servicesModel.setCompanyID(AppConfig
                .currentUser
                .getCompanyID());
        servicesModel.setLanguageID(AppConfig
                .currentUser
                .getLanguageID());
        servicesModel.setUserID(AppConfig
                .currentUser
                .getUserID());


        String requestString = gsonHelper.toJson(servicesModel);




        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "request/GetQuickLinks",
                FileUtils.getHeaders(), FileUtils.encryptRequest(requestString),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.e("Response:%n %s", response); // log;
                        try {

                            JSONArray responseArray = new JSONArray(FileUtils.decryptResponse(response));
                            showQuickLinks(responseArray);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                //dismiss popup
                error.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * Runs when a real project is chosen in the dialog. It sends the selected projectId and fills
     * the service spinner through showServices.
     */
    void fetchProjectServices() {


        if (progressDialog != null) {
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        Gson gsonHelper = new Gson();

        ServicesModel servicesModel = new ServicesModel();
        servicesModel.setProjectID(projectId);
        servicesModel.setBranchID(AppConfig.currentUser.getBranchID());
        servicesModel.setCompanyID(AppConfig
                .currentUser
                .getCompanyID());
        servicesModel.setLanguageID(AppConfig
                .currentUser
                .getLanguageID());
        servicesModel.setUserID(AppConfig
                .currentUser
                .getUserID());


        String requestString = gsonHelper.toJson(servicesModel);


        pendingRequest = new TextBodyRequest(Request.Method.POST,
                AppConfig.baseUrl + "request/GetProjectServices",
                FileUtils.getHeaders(), FileUtils.encryptRequest(requestString),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.e("Response:%n %s", response); // log;
                        try {
                            JSONArray responseArray = new JSONArray(FileUtils.decryptResponse(response));

                            showServices(responseArray);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                //dismiss popup
                error.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        Controller.getRequestQueue(this).add(pendingRequest);
    }

    /**
     * The position indexes the requests list directly, and the request's IssueID goes to
     * RequestDetails as an extra.
     */
    public void openRequestDetails(int position) {
        Intent intent = new Intent(this, RequestDetails.class);

        intent.putExtra("IssueID", requests.get(position).getIssueID());
        startActivity(intent);


    }

    public void onItemUnselected(int position) {

    }

    /**
     * Applies the same reset as onResume. The adapter is not notified by clear(); the refresh
     * happens when appendRequests adds the new page.
     */
    public void reloadRequests() {
        requests.clear();
        pageNumber = 1;
        noMorePages = false;
        loadRequests();
        Log.e("LoadReq", "3");
    }


    /**
     * Dismisses the chain's progress dialog and starts the quick link fetch before checking this
     * response. Quick links therefore load even when the project data is not valid.
     */
    void showProjects(JSONArray responseArray) {
        Log.e("HERE", "ShowwProjectType");
        Type type;
        try {
            progressDialog.dismiss();
            fetchQuickLinks();
            if (!FileUtils.isValidJson(responseArray.toString())) {
                Toast.makeText(ViewRequests.this, getString(R.string.internetconnection), Toast.LENGTH_SHORT).show();

            } else {
                // Element 0 of the response holds the project array.
                JSONArray array = responseArray.getJSONArray(0);
                type = new TypeToken<ArrayList<ProjectModel>>() {
                }.getType();
                Gson gson = new Gson();

                projects = gson.fromJson(array.toString(), type);
                ProjectModel projectModel = new ProjectModel();
                projectModel.setProjectID(-1);
                projectModel.setProjectName("None");
                // "None" with id -1 is inserted at index 0, so choosing it clears the project
                // filter.
                projects.add(0, projectModel);
                ProjectAdapter adapter = new ProjectAdapter(this, R.layout.custom_simple_spinnner_advance_search, projects);
                projectSpinner.setAdapter(new HintSpinnerAdapter(adapter, R.layout.spinner_row_not_selected_white, this, getString(R.string.project)));
                // Registered before setSelection, so the selection below goes through the same
                // onItemSelected handling as a user choice.
                projectSpinner.setOnItemSelectedListener(this);
                projectSpinner.setSelection(0);


            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Closes the quick link progress dialog. It then either reports a connection error or fills
     * the quick link spinner from element 0 of the response.
     */
    void showQuickLinks(JSONArray responseArray) {
        Type type;
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!FileUtils.isValidJson(responseArray.toString())) {
                errorDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
                errorDialog.show();
            } else {
                JSONArray array = responseArray.getJSONArray(0);
                type = new TypeToken<ArrayList<QuickLinkBean>>() {
                }.getType();
                Gson gson = new Gson();
                quickLinks = gson.fromJson(array.toString(), type);
                // The blank entry at index 0 has an empty short cut. Choosing it sets both
                // quickLink and linkShortCut to "".
                QuickLinkBean blankLink = new QuickLinkBean();
                blankLink.setLinkName("");
                blankLink.setLinkShortCut("");
                quickLinks.add(0, blankLink);
                Log.e("SIZe", "" + quickLinks.size());

                QuickLinkAdapter adapter = new QuickLinkAdapter(this, R.layout.custom_simple_spinnner_advance_search, quickLinks);
                quickLinkSpinner.setAdapter(new HintSpinnerAdapter(adapter, R.layout.spinner_row_not_selected_white, this, getString(R.string.quickLink)));
                quickLinkSpinner.setOnItemSelectedListener(this);


            }

        } catch (Exception e) {

            e.printStackTrace();
            Log.e("ERROR", e + "  1");

            errorDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
            errorDialog.show();
        }
    }

    /**
     * Replaces the services list with the project's services from element 0 of the response. A
     * "None" entry with id -1 goes in front, and the list is shown through a hint adapter.
     */
    void showServices(JSONArray responseArray) {
        Type type;
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!FileUtils.isValidJson(responseArray.toString())) {
                errorDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
                errorDialog.show();
            } else {
                JSONArray array = responseArray.getJSONArray(0);
                type = new TypeToken<ArrayList<NewRequest.Services>>() {
                }.getType();
                Gson gson = new Gson();

                services = gson.fromJson(array.toString(), type);
                NewRequest.Services noneService = new NewRequest.Services();
                noneService.setServiceID(-1);
                noneService.setServiceName("None");
                services.add(0, noneService);
                ServiceSimpleAdapter adapter = new ServiceSimpleAdapter(this, R.layout.custom_simple_spinnner_advance_search, services);
                // This adapter replaces the placeholder from showAdvanceSearch. The spinner was
                // already enabled by the project selection that led here.
                serviceSpinner.setAdapter(new HintSpinnerAdapter(adapter, R.layout.spinner_row_not_selected_white, this, getString(R.string.service)));
                serviceSpinner.setOnItemSelectedListener(this);

            }

        } catch (Exception e) {

            e.printStackTrace();
            Log.e("ERROR", e + "  1");

            errorDialog = new MessageDialog(this, getString(R.string.internetconnection), 3);
            errorDialog.show();
        }
    }

    /**
     * Appends one page of requests from the server response and updates the paging state.
     * @param responseArray the decoded server response
     */
    void appendRequests(JSONArray responseArray) {
        Type type;
        try {
            // On an invalid body the paging state is left as it was. A later load then asks for
            // the same page again.
            if (!FileUtils.isValidJson(responseArray.toString())) {
                requestList.stopLoading();
                Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_SHORT ).show();
                return;
            }


            // The response is an array: element 0 is the page's items, element 1 holds the total
            // count, and element 2 is an acknowledgement object.
            ACK ack = new Gson().fromJson(responseArray.getJSONObject(2).toString(), ACK.class);
            ack.getCode();
            ack.getMessage();

            TotalNumberObject number = new Gson().fromJson(responseArray.getJSONObject(1).toString(), TotalNumberObject.class);
            // totalPages is only worked out from the first page and reused for later ones. A total
            // count of 60 gives ceil(60 / 25.0) = 3 pages.
            if(pageNumber == 1) {
                double totalCount = number.getTotalCount(); //Total result count
                totalPages = (int) Math.ceil(totalCount / 25.0d); //Total page number
            }
            Log.e("TOTAL PAGE NUM", ""+totalPages);

            try{
                Log.e("TOTAL RESULT COUNT", "" + responseArray.getJSONArray(0).length());
            }
            catch (Exception e){
                Log.e("ERROR", ""+e);
            }

            type = new TypeToken<ArrayList<ViewRequest.ViewRequestsClass>>() {
            }.getType();
            Gson gson = new Gson();

            // The items are read from element 0 again and replace pageItems, and the next lines
            // append them to the shown list.
            pageItems = gson.fromJson(responseArray.getJSONArray(0).toString(), type);
            Log.e("Sizeeee",""+pageItems.size());

            requests.addAll(pageItems);
            requestAdapter.notifyDataSetChanged();

            // The empty view shows only when no rows are loaded at all, not when a later page
            // comes back empty.
            if(requests.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }

            // A page shorter than 25 is taken as the last one. Paging stops, and every filter and
            // the search box return to their defaults, so the next load (for example from
            // onResume) asks for the unfiltered list. With 60 results, page 3 brings 10 items and
            // ends here.
            if (pageItems.size() < 25) {

                Log.e("If", "" +pageItems.size());
                noMorePages = true;
                requestList.stopLoading();
                requestList.hasMore(false);
                pageNumber = 1;
                projectId = -1;
                serviceId = -1;
                statusId = -1;
                quickLink = "-1";
                linkShortCut = "";
                createDateTo = "";
                createDateFrom = "";
                generalSearch = "";
                searchEditText.setText("");

            } else {
                Log.e("else", "" + pageItems.size());
                requestList.stopLoading();
                requestList.hasMore(true);
                // The full-page branch stops at the computed total. With 50 results, totalPages is
                // 2; page 2 brings 25 items with pageNumber already 2, so hasMore becomes false
                // and pageNumber is not increased.
                if(pageNumber >= totalPages) {
                    requestList.stopLoading();
                    requestList.hasMore(false);
                    return;
                } else
                    pageNumber += 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_SHORT ).show();
        }

    }





/**
 * The status response is an array: element 0 is the statuses and element 1 is an acknowledgement
 * object. The chain only continues to fetchProjects on this valid path.
 */
void showStatuses(JSONArray responseArray) {
    Type type;
    try {
        if (FileUtils.isValidJson(responseArray.toString())) {
            ACK ack = new Gson().fromJson(responseArray.getJSONObject(1).toString(), ACK.class);
            ack.getCode();
            ack.getMessage();
            statuses = new ArrayList<>();
            type = new TypeToken<ArrayList<RequestClass.RequestStatuses>>() {
            }.getType();
            Gson gson = new Gson();

            statuses = gson.fromJson(responseArray.getJSONArray(0).toString(), type);
            RequestClass.RequestStatuses noneStatus = new RequestClass.RequestStatuses();
            noneStatus.setStatusID(-1);
            noneStatus.setStatusDesc("None");
            // "None" with id -1 goes at index 0, so picking it puts statusId back to the default.
            statuses.add(0, noneStatus);
            RequestStatusAdapter statusAdapter = new RequestStatusAdapter(this, R.layout.custom_simple_spinnner_advance_search, statuses);
            statusSpinner.setAdapter(new HintSpinnerAdapter(statusAdapter, R.layout.spinner_row_not_selected_white, this, getString(R.string.select_status1)));
            statusSpinner.setOnItemSelectedListener(this);
            // statusSelection survives between dialogs, so a status picked earlier is selected
            // again. Spinner position 0 is never stored, so it is never restored.
            if (statusSelection != 0) {
                statusSpinner.setSelection(statusSelection);
            }
            fetchProjects();


        }

    } catch (Exception e) {
        e.printStackTrace();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Toast.makeText(this, "Internet Connection Error", Toast.LENGTH_SHORT).show();
    }
}

    /**
     * Handles every clickable view of the activity and of the search dialog, telling them apart by
     * id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing discards the advanced filters but keeps generalSearch and the stored picker
            // dates.
            case R.id.closeContainer: {
                projectId = -1;
                serviceId = -1;
                statusId = -1;
                quickLink = "-1";
                linkShortCut = "";
                createDateTo = "";
                createDateFrom = "";
                if (searchDialog != null) {
                    searchDialog.dismiss();
                    searchDialog = null;

                }
                break;

            }
            // The icons beside the spinners open them with performClick, the same as tapping the
            // spinner.
            case R.id.sp1: {

                projectSpinner.performClick();
                break;

            }
            case R.id.sp2: {

                serviceSpinner.performClick();
                break;

            }
            case R.id.sp3: {
                statusSpinner.performClick();
                break;
            }
            case R.id.sp4: {
                quickLinkSpinner.performClick();
                break;

            }
            // The calendar icons and the date text views open the same picker, each for its own
            // end of the range.
            case R.id.date1:
            case R.id.dateFrom: {
                showDatePicker(dateFromView);

                break;

            }
            case R.id.date2:
            case R.id.dateTo: {
                showDatePicker(dateToView);

                break;

            }
            // Starts the filtered search from page 1 with the dialog's filters and no text search.
            // The request is only queued here, and its response is delivered later on the main
            // thread, so clearing requests afterwards still happens before the new page is
            // appended.
            case R.id.submit: {

                pageNumber = 1; // reset the current page for the new filter data
                Log.e("submit", "" + pageNumber);
                generalSearch = "";
                noMorePages = false; // allow pages to be loaded again
                loadRequests();
                try {
                    // The catch covers a spinner list that is still null because its fetch never
                    // finished. Any list after the failing one is then not cleared.
                    requests.clear();
                    projects.clear();
                    services.clear();
                    statuses.clear();
                    quickLinks.clear();


                } catch (Exception e) {
                    Log.e("Exception_submit", "" + e);
                }
                if (searchDialog != null) {
                    searchDialog.dismiss();
                    searchDialog = null;

                }
                break;

            }
            // A text search drops every advanced filter and starts again from page 1 with the text
            // from the search box.
            case R.id.search: {
                // general search the data
                requests.clear();
                projectId = -1;
                serviceId = -1;
                statusId = -1;
                quickLink = "-1";
                createDateTo = "";
                createDateFrom = "";
                linkShortCut = "";
                noMorePages = false;
                pageNumber = 1;
                generalSearch = searchEditText.getText().toString();
                Log.e("LoadReq", "2");
                loadRequests();

                break;

            }

            // Each tap builds a new dialog and runs the status, project and quick link fetches
            // again.
            case R.id.advanceSearch: {
                showAdvanceSearch();

                break;

            }
        }

    }

    /**
     * Restarts the activity with its own intent and no transition. The new instance starts with
     * default filters and loads page 1 from onResume.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.d("", "MenaTracks 2015 onConfigurationChanged");
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }


    /**
     * Wires the search buttons and binds the infinite list to the requests adapter, with a loading
     * row. No data is loaded here; onResume does the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it changes is already in effect when the layout
        // is inflated.
        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_view_requests);

        advanceSearchButton = (ImageView) findViewById(R.id.advanceSearch);
        advanceSearchButton.setOnClickListener(this);
        searchButton = (ImageView) findViewById(R.id.search);
        searchButton.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.searchEd);
        requestList = (InfiniteListView) findViewById(R.id.infiniteListView);
        emptyView = (TextView) findViewById(R.id.nocontacts);
        requests = new ArrayList<ViewRequest.ViewRequestsClass>();
        requestAdapter = new ViewRequestsAdapter<ViewRequest.ViewRequestsClass>(this, R.layout.custom_view_requests, requests);
        View loading = getLayoutInflater().inflate(R.layout.item_loading, null);
        // The list gets the adapter and the inflated loading row together in one init call.
        requestList.init(requestAdapter, loading);
        // The application object is cast to Controller, which provides the network check used by
        // loadRequests.
        controller = (Controller) getApplicationContext();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityHelper.applyLocale(this);
    }

    /**
     * Opens RequestDetails with no extras. openRequestDetails is the path that passes an IssueID.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, RequestDetails.class);
        startActivity(intent);


    }

    /**
     * Stores the chosen ids from the dialog's spinners. For services, statuses and quick links,
     * position 0 is skipped and the list is read at position - 1.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.spinnerProjects: {
                // Any project selection, including position 0, enables the service spinner.
                serviceSpinner.setEnabled(true);
                serviceSpinner.setClickable(true);

                if (position != 0) {
                    // The project is read through the spinner's adapter with getItemAtPosition,
                    // not from the projects list by index.
                    projectId = ((ProjectModel) parent.getItemAtPosition(position)).getProjectID();
                    ((ProjectModel) parent.getItemAtPosition(position)).getProjectServices();
                    services = new ArrayList<NewRequest.Services>();
                    fetchProjectServices();


                }
                break;
            }
            case R.id.spinnerServices: {
                if (position != 0) {
                    // Spinner position 1 reads services[0], the "None" entry with id -1, which
                    // clears the service filter. Position 2 gives the first real service.
                    serviceId = services.get(position - 1).getServiceID();

                }
                break;

            }
            case R.id.spinnerStatus: {
                if (position != 0) {
                    // The position itself is also remembered in statusSelection, so the next
                    // dialog can select it again.
                    statusId = statuses.get(position - 1).getStatusID();
                    statusSelection = position;
                }
                break;
            }
            case R.id.spinnerQuick: {
                if (position != 0) {
                    // The short cut is copied into both quickLink and linkShortCut, and
                    // loadRequests sends both fields.
                    quickLink = quickLinks.get(position - 1).getLinkShortCut();
                    linkShortCut = quickLinks.get(position - 1).getLinkShortCut();


                }
                break;

            }

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Runs on every return to the foreground, including the first one after onCreate. It clears
     * the list and reloads page 1 with whatever filter values are current.
     */
    @Override
    protected void onResume() {
        super.onResume();

        requests.clear();
        pageNumber = 1;

        noMorePages = false;
        loadRequests();
        Log.e("LoadReq", "1");

    }
}

/*
 * Shows a searchable picker of assets fetched page by page from the server, and reports the tapped
 * asset's name and ID to a selection listener. showPickerDialog builds the AlertDialog and sends
 * the first request, for type 1. requestAssets posts an encrypted JSON body through the Volley
 * queue, and each decrypted reply goes to onAssetsLoaded. That method appends the page to
 * assetList and rebuilds the adapter; after a full page of 10 it posts pollRunnable, so
 * loadNextPage fetches the next page 2 s later. The radio group switches the asset type (1 or 3)
 * and restarts paging; dismissing stops polling. showPickerDialog must run before setAssets,
 * onCheckedChanged or any reply, since it creates the adapter, views and handler.
 */
package com.galrenor.menatracks.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.bean.AssetResponce;
import com.galrenor.menatracks.bean.NewRequest;
import com.galrenor.menatracks.util.FileUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class AssetPickerDialog extends androidx.fragment.app.DialogFragment implements RadioGroup.OnCheckedChangeListener {
    int animationStyle;
    Activity activity;
    /**
     * The list the adapter shows and each page is appended to. showPickerDialog makes it the same
     * object as initialAssets, and the adapter's filterByName clears and refills it in place.
     */
    private ArrayList<AssetResponce> assetList;
    AssetSearchAdapter adapter;
    boolean allowCancel = false;
    boolean showKeyboard = false;
    /**
     * Set once the dialog is dismissed, so a reply arriving afterwards posts no further poll.
     */
    boolean dismissed = false;
    AlertDialog dialog;
    /**
     * The most recent page as parsed from the server.
     */
    ArrayList<AssetResponce> fetchedAssets;
    Handler handler;
    /**
     * Decides, at the end of onAssetsLoaded, whether another poll is scheduled; the dismiss
     * listener forces it false.
     */
    boolean hasMorePages;
    /**
     * The list given at construction; setAssets later replaces it with each fetched page. While it
     * is null no adapter is attached to the list view.
     */
    ArrayList<AssetResponce> initialAssets;
    int itemTextColor;
    ListView listView;
    AssetSelectListener selectionListener;
    int textColor;
    int headerColor;
    /**
     * Posted on handler to call loadNextPage; it is only created at the end of showPickerDialog.
     */
    Runnable pollRunnable;
    /**
     * Number of the next page to request, starting at 1 and advanced only by a full page.
     */
    int page;
    String title;
    AVLoadingIndicatorView loadingIndicator;
    int userId;
    RadioGroup typeGroup;
    int dividerColor;
    /**
     * The latest queued request, kept so a type change can cancel it.
     */
    TextBodyRequest request;
    LinearLayout closeContainer;

    /**
     * assetList stays null until showPickerDialog points it at list; colors are read from the
     * activity's resources right away.
     */
    public AssetPickerDialog(Activity activity, ArrayList<AssetResponce> list, String title, int userId) {
        this.assetList = null;
        this.page = 1;
        this.hasMorePages = true;
        this.initialAssets = list;
        this.activity = activity;
        this.title = title;
        this.userId = userId;
        loadColors(activity);
    }

    /**
     * The exception is swallowed, e.g. when nothing has focus, so dismissing never fails here.
     */
    private void hideKeyboard() {
        try {
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception unused) {
        }
    }

    private void loadColors(Context context) {
        this.headerColor = context.getResources().getColor(R.color.backgroundbutton);
        this.textColor = context.getResources().getColor(R.color.black);
        this.itemTextColor = context.getResources().getColor(R.color.black);
        this.dividerColor = context.getResources().getColor(R.color.divider);
    }

    private boolean isAllowCancel() {
        return this.allowCancel;
    }

    private boolean shouldShowKeyboard() {
        return this.showKeyboard;
    }

    /**
     * Does nothing, and lets polling stop, when neither type button is checked. The request is
     * asynchronous, so the indicator is hidden before any response arrives. page already names the
     * next page: onAssetsLoaded advances it when a full page comes back.
     */
    private void loadNextPage() {

        if (typeGroup.getCheckedRadioButtonId() == R.id.ComputersInventory) {
            loadingIndicator.setVisibility(View.VISIBLE);
            requestAssets(1, this.page);
            // Records the chosen type in the shared AppConfig field, as onCheckedChanged also
            // does.
            AppConfig.selectedAssetTypeId = 1;
        } else if (typeGroup.getCheckedRadioButtonId() == R.id.othercis) {
            loadingIndicator.setVisibility(View.VISIBLE);
            requestAssets(3, this.page);
            AppConfig.selectedAssetTypeId = 3;
        } else {
            return;
        }

        this.hasMorePages = true;
        loadingIndicator.setVisibility(View.INVISIBLE);

    }


    /**
     * Focuses the box now and asks for the keyboard 200 ms later. showPickerDialog calls this
     * before dialog.show(), so the delay lets the box be in a shown window first.
     */
    private void focusAndShowKeyboard(final EditText editText) {
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            public void run() {
                ((InputMethodManager) AssetPickerDialog.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
            }
        }, 200);
    }

    public void setSelectionListener(AssetSelectListener assetSelectListener) {
        this.selectionListener = assetSelectListener;
    }

    /**
     * Only hides the keyboard when showPickerDialog has not yet built the dialog.
     */
    public void dismissDialog() {
        hideKeyboard();

        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Builds the body from the current user's branch, company and language plus userId, page and
     * type, serialises it with Gson and encrypts it through FileUtils. The page argument is sent
     * as given and does not touch the page field. A failed request or unreadable reply is only
     * logged, so the list keeps its rows and no further poll is posted.
     */
    public void requestAssets(int assetType, final int page) {
        NewRequest.NewRequestFullMode nrm = new NewRequest.NewRequestFullMode();
        nrm.setBranchID(AppConfig.currentUser.getBranchID());
        nrm.setCompanyID(AppConfig.currentUser.getCompanyID());
        nrm.setLanguageID(AppConfig.currentUser.getLanguageID());
        nrm.setUserID(userId);
        nrm.setPageID(page);
        nrm.setAssetTypeID(assetType);

        String nrmJson = new Gson().toJson(nrm);
        // Stored in request so onCheckedChanged can cancel it if the type changes before the reply
        // arrives.
        request = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "Request/GetAssets", FileUtils.getHeaders(),
                FileUtils.encryptRequest(nrmJson),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            onAssetsLoaded(new JSONArray(FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                        error.printStackTrace();
                    }
                });

        // Queue the request
        Controller.getRequestQueue(activity).add(request);

    }


    public void setShowKeyboard(boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
    }

    public void setAllowCancel(boolean allowCancel) {
        this.allowCancel = allowCancel;
    }

    /**
     * Only replaces initialAssets: the adapter still reads assetList, so the notify just redraws
     * the current rows. It needs the adapter built in showPickerDialog.
     */
    public void setAssets(ArrayList<AssetResponce> assets) {
        this.initialAssets = assets;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Changing type empties the accumulated list and restarts at page 1. The poll already posted
     * and the request on its way are dropped first, so no page of the old type or number lands in
     * the new list.
     */
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        this.handler.removeCallbacks(this.pollRunnable);
        this.request.cancel();
        // An id other than the two type buttons only drops the pending poll and request; the list
        // and page stay as they were.
        if (checkedId != R.id.ComputersInventory) {
            if (checkedId == R.id.othercis) {
                assetList.clear();
                page = 1;
                requestAssets(3, 1);
                AppConfig.selectedAssetTypeId = 3;
            }
        } else {
            assetList.clear();
            page = 1;
            requestAssets(1, 1);
            AppConfig.selectedAssetTypeId = 1;
        }

    }

    /**
     * The reply must hold the asset list as element 0 of the outer array. A reply that fails there
     * or in Gson parsing is caught and logged, and no poll follows.
     */
    void onAssetsLoaded(JSONArray assetsArray) {
        try {
            if (FileUtils.isValidJson(assetsArray.toString())) {
                assetsArray = assetsArray.getJSONArray(0);
                Log.e("Size Array SubCat", "" + assetsArray.length());
                Type type = new TypeToken<ArrayList<AssetResponce>>() {
                }.getType();
                this.fetchedAssets = new Gson().fromJson(assetsArray.toString(), type);
                this.setAssets(this.fetchedAssets);
                // Example: page 1 returns 10 items, so page becomes 2 and a poll is posted; page 2
                // returns 7, so hasMorePages stays false, page stays 2 and polling ends.
                this.hasMorePages = false;
                // A full page of 10 items means more may follow
                if (this.fetchedAssets.size() == 10) {
                    this.page++;
                    this.hasMorePages = true;
                }
                // Appends rather than replaces, so the list grows by one page per reply.
                this.assetList.addAll(this.fetchedAssets);
                // A new adapter is built for every page so that its allItems snapshot, which name
                // filtering restores from, holds every page so far.
                this.adapter = new AssetSearchAdapter(this.activity, R.layout.dialog_search_items_view, this.assetList) {


                    public View getView(int i, View view, ViewGroup viewGroup) {
                        AssetResponce assetResponce = AssetPickerDialog.this.assetList.get(i);
                        View row = super.getView(i, view, viewGroup);
                        TextView textView = (TextView) row.findViewById(R.id.text1);
                        textView.setTextColor(AssetPickerDialog.this.itemTextColor);
                        textView.setText(assetResponce.getAssetName().toString());
                        return row;

                    }
                };
                // setAssets has just set initialAssets to this page's list, so the new adapter is
                // attached whenever parsing succeeded.
                if (this.initialAssets != null) {
                    this.listView.setAdapter(this.adapter);
                    this.adapter.notifyDataSetChanged();
                }
                // dismissed covers replies that arrive after the dialog was closed.
                if (this.hasMorePages && !this.dismissed) {
                    this.handler.postDelayed(this.pollRunnable, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERROR", "" + e);
        }
    }

    /**
     * Builds and shows the dialog and fires the first request for type 1 at page 1; each full
     * page then polls for the next one 2 s later (onAssetsLoaded).
     */
    public void showPickerDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // Any way of dismissing stops polling: the pending poll is removed and both flags are set,
        // so a reply still in flight schedules nothing.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                AssetPickerDialog.this.handler.removeCallbacks(AssetPickerDialog.this.pollRunnable);
                AssetPickerDialog.this.hasMorePages = false;
                AssetPickerDialog.this.dismissed = true;
            }
        });
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.spiner_search_dialog_layout, null);
        this.typeGroup = (RadioGroup) inflate.findViewById(R.id.types);
        this.typeGroup.setOnCheckedChangeListener(this);
        TextView textView = (TextView) inflate.findViewById(R.id.title);

        this.closeContainer = (LinearLayout) inflate.findViewById(R.id.closeContainer);
        this.loadingIndicator = (AVLoadingIndicatorView) inflate.findViewById(R.id.progress);

        textView.setText(this.title);
        this.listView = (ListView) inflate.findViewById(R.id.list);
        ColorDrawable colorDrawable = new ColorDrawable(this.dividerColor);
        this.listView.setDivider(colorDrawable);
        this.listView.setDividerHeight(1);

        final EditText editText = (EditText) inflate.findViewById(R.id.searchBox);

        loadingIndicator.setVisibility(View.VISIBLE);
        // Volley delivers the reply on the main thread after this method returns, so adapter,
        // listView, typeGroup and handler are in place by then.
        requestAssets(1, page);
        loadingIndicator.setVisibility(View.INVISIBLE);
        if (shouldShowKeyboard()) {
            focusAndShowKeyboard(editText);
        }

        textView.setTextColor(this.headerColor);
        editText.setTextColor(this.textColor);
        // assetList and initialAssets become one list object here, so rows fetched later are
        // appended to the caller's list.
        assetList = initialAssets;
        adapter = new AssetSearchAdapter(this.activity, R.layout.dialog_search_items_view, assetList) {


            public View getView(int i, View view, ViewGroup viewGroup) {
                AssetResponce assetResponce = assetList.get(i);
                View row = super.getView(i, view, viewGroup);
                TextView textView = (TextView) row.findViewById(R.id.text1);
                textView.setTextColor(itemTextColor);
                textView.setText(assetResponce.getAssetName());
                return row;
            }
        };
        // With no initial list the builder gets no view, so the dialog is created without this
        // layout.
        if (this.initialAssets != null) {
            this.listView.setAdapter(adapter);
            builder.setView(inflate);
        }

        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetPickerDialog.this.dismissDialog();
            }
        });
        this.dialog = builder.create();
        this.dialog.getWindow().getAttributes().windowAnimations = this.animationStyle;
        // Position i indexes assetList, which the adapter reads, so after filtering it matches the
        // visible row. selectionListener must be set before a row is tapped.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                TextView textView = (TextView) view.findViewById(R.id.text1);
                AssetPickerDialog.this.selectionListener.onAssetSelected(textView.getText().toString(), assetList.get(i).getAssetID());

                AssetPickerDialog.this.dismissDialog();
            }
        });
        // Every edit filters the current adapter's rows by asset name; after each page the new
        // adapter starts unfiltered.
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
                AssetPickerDialog.this.adapter.filterByName(editText.getText().toString());
            }
        });
        this.dialog.setCancelable(isAllowCancel());
        this.dialog.setCanceledOnTouchOutside(isAllowCancel());
        this.dialog.show();
        // Created after show(); pollRunnable is posted only from onAssetsLoaded and removed on
        // type change or dismissal.
        this.handler = new Handler();

        // Polls for the next page of assets
        this.pollRunnable = new Runnable() {
            @Override
            public void run() {
                loadNextPage();

            }
        };
    }
}

/*
 * Shows a dialog of key/value rows, pairing keys.get(i) with dataValues.get(i), which closes from
 * its close container. The constructor stores both lists and reads the divider color. show()
 * inflates the layout, attaches a row adapter, then creates, configures and shows the AlertDialog.
 * It keeps the dialog so dismissDialog can hide the keyboard and close it. The row count comes
 * from dataValues, so keys must be at least as long.
 */
package com.galrenor.menatracks.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrenor.menatracks.R;

import java.util.ArrayList;

public class AssetDetailsDialog  {
    int animationStyle;
    Activity activity;
    /**
     * Drives both back-button cancelling and touch-outside cancelling; false unless setCancelable
     * changes it.
     */
    boolean cancelable = false;
    ListView listView;
    AlertDialog dialog;
    int dividerColor;
    ArrayList<String> dataValues;
    ArrayList<String> keys;
    LinearLayout closeContainer;


    public AssetDetailsDialog(Activity activity,ArrayList<String> dataValues,
                              ArrayList<String> keys) {
        this.dataValues = dataValues;
        this.activity = activity;
        this.keys = keys;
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
        this.dividerColor = context.getResources().getColor(R.color.black);
    }

    public void setItemListener(AssetSelectListener spinnerSearchItemListener) {

    }

    /**
     * Hides the keyboard, then dismisses the dialog if show() has built one; before that only the
     * keyboard call runs.
     */
    public void dismissDialog() {
        hideKeyboard();

        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    private boolean isCancelable() {
        return this.cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    /**
     * Each call builds a new AlertDialog and overwrites dialog, so dismissDialog reaches only the
     * latest one.
     */
    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        View inflate = this.activity.getLayoutInflater().inflate(R.layout.spiner_search_dialog_assets_details_layout, null);
        this.listView = (ListView) inflate.findViewById(R.id.list);
        this.closeContainer =(LinearLayout)inflate.findViewById(R.id.closeContainer);
        ColorDrawable colorDrawable = new ColorDrawable(this.dividerColor);
        // The divider is a 1-pixel line in the black color loaded by loadColors.
        this.listView.setDivider(colorDrawable);
        this.listView.setDividerHeight(1);

        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetDetailsDialog.this.dismissDialog();
            }
        });
        // The adapter is handed dataValues, so its count, and so the number of rows, is the size
        // of dataValues.
        final StringListAdapter stringListAdapter = new StringListAdapter(this.activity, R.layout.dialog_search_items_view, this.dataValues) {


            // Inflates a new row each time, without super or convertView. dataValues.get(i) goes
            // to the data view and keys.get(i) to the key view.
            public View getView(int i, View view, ViewGroup viewGroup) {
                String dataText = dataValues.get(i);
                // keys needs an entry at every index of dataValues, otherwise this get throws
                // while the row is drawn.
                String keyText = keys.get(i);

                View row;

                Context context = viewGroup.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(R.layout.dialog_assets_details_item_view, viewGroup, false);
                TextView data = (TextView)row.findViewById(R.id.data);
                TextView keyTV = (TextView) row.findViewById(R.id.key);

                data.setText(dataText);
                keyTV.setText(keyText);


                return row;
            }
        };
        // With null dataValues neither the adapter nor the layout is set, so the dialog is created
        // without this content view.
        if (this.dataValues != null) {
            this.listView.setAdapter(stringListAdapter);
            builder.setView(inflate);
        }

        this.dialog = builder.create();
        this.dialog.getWindow().getAttributes().windowAnimations = this.animationStyle;

        // The single cancelable flag controls both the back button and touches outside the window.
        this.dialog.setCancelable(isCancelable());
        this.dialog.setCanceledOnTouchOutside(isCancelable());
        this.dialog.show();

    }
}

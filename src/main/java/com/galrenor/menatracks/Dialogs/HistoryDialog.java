/*
 * Shows a modal list of History entries with a search box that passes each edit to the adapter's
 * filter. The constructor stores the activity and list and resolves the colours. setCancelable and
 * setFocusSearch must be called before show(). show() inflates the layout, attaches the adapter,
 * wires the text watcher and close button, then displays the AlertDialog. dismiss() hides the soft
 * keyboard and closes the dialog made by the last show(); the dialog, list and closeContainer
 * fields stay null until show() runs.
 */
package com.galrenor.menatracks.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.bean.History;

import java.util.ArrayList;

public class HistoryDialog{

    /**
     * Both flags default to false and are read only inside show(), so changing them afterwards
     * does not affect a dialog already on screen.
     */
    boolean cancelable = false,focusSearch = false;
    Activity activity;
    AlertDialog dialog;
    ListView list;
    LinearLayout closeContainer;
    /**
     * animationStyle is not assigned anywhere here, so it stays 0 and show() passes 0 as the
     * window animation resource.
     */
    int iconColor,textColor,dividerColor, animationStyle;
    ArrayList<History> histories;

    public HistoryDialog(Activity activity, ArrayList<History> histories, String title){

        this.histories = histories;
        this.activity = activity;
        initColors(activity);
    }

    private void initColors(Context context){

        // All three colours resolve to the same black resource, using the Resources.getColor
        // overload that takes no theme.
        iconColor = context.getResources().getColor(R.color.black);
        textColor = context.getResources().getColor(R.color.black);
        dividerColor = context.getResources().getColor(R.color.black);
    }

    private void hideKeyboard(){

        try {

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus; the resulting exception is
            // swallowed by the empty catch, so dismiss() still goes on to close the dialog.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }catch (Exception e){}
    }


    private void showKeyboard(final EditText editText){

        editText.requestFocus();
        // The 200 ms delay runs showSoftInput only after show() has finished creating and
        // displaying the dialog window that holds the search box.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editText, 0);
            }
        },200);
    }



    public void setListener(AssetSelectListener listener){

    }


    private boolean isCancelable() {
        return cancelable;
    }

    private boolean shouldFocusSearch() {
        return focusSearch;
    }

    /**
     * Before show() has run, dialog is null, so only the keyboard hide is attempted.
     */
    public void dismiss(){

        hideKeyboard();
        if(dialog!= null) dialog.dismiss();
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setFocusSearch(boolean focusSearch) {
        this.focusSearch = focusSearch;
    }

    public void show(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The view is inflated with a null parent because the AlertDialog supplies the window, so
        // layout params on the XML root are not applied.
        View rootView = inflater.inflate(R.layout.dialog_history_layout, null);
        ImageView searchIcon        = (ImageView) rootView.findViewById(R.id.searchIcon);
        closeContainer              = (LinearLayout) rootView.findViewById(R.id.closeContainer);
        list                        = (ListView) rootView.findViewById(R.id.list);




        ColorDrawable colorDrawable = new ColorDrawable(dividerColor);
        list.setDivider(colorDrawable);
        // setDivider resets the divider height from the drawable, so the 1-pixel height must be
        // set after it.
        list.setDividerHeight(1);

        final EditText searchBox = (EditText) rootView.findViewById(R.id.searchBox);
        // The keyboard request is queued here before the dialog exists; the delay inside
        // showKeyboard covers that gap.
        if(shouldFocusSearch()) showKeyboard(searchBox);

        searchBox.setTextColor(textColor);

        searchIcon.setColorFilter(iconColor);


       // The anonymous subclass replaces getView, which builds each row itself from the histories
       // list.
       final HistoryAdapter adapter = new HistoryAdapter<History>(activity,R.layout.dialog_search_items_view, histories){

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                History item = histories.get(position);
                // A new row is inflated on every call, so the recycled view argument is never
                // reused, and its three text views are filled from the History at this position in
                // histories.
                View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_history_item_view, parent, false);

                // Lookup view for data population
                TextView tvActionDate = (TextView) listItem.findViewById(R.id.ActionDatedata);
                TextView tvActionText = (TextView) listItem.findViewById(R.id.ActionTextdata);
                TextView tvUserFullName = (TextView) listItem.findViewById(R.id.UserFullNamedata);

                // Populate the data into the template view using the data object
                tvActionDate.setText(item.getActionDate());
                tvActionText.setText(item.getActionText());
                tvUserFullName.setText(item.getUserFullName());
                // Return the completed view to render on screen
                return listItem;

            }


        };

        // With a null list the adapter is not attached and setView is skipped, so the dialog is
        // created without this content view.
        if(histories != null){
            list.setAdapter(adapter);
            builder.setView(rootView);
        }



        dialog = builder.create();
        // getWindow() is available only after create(), and the animation must be set before
        // show() for the opening transition to use it.
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        searchBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // The whole current text is sent to the adapter after each edit; what counts as a
                // match is decided inside HistoryAdapter.applyFilter.
                adapter.applyFilter(searchBox.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Back-press cancellation and outside-touch cancellation both follow the same cancelable
        // flag.
        dialog.setCancelable(isCancelable());
        dialog.setCanceledOnTouchOutside(isCancelable());
        dialog.show();
    }


}

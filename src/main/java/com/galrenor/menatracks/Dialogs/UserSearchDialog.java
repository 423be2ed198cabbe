/*
 * Shows a searchable list of branch users in an AlertDialog and reports the tapped user's account
 * name and account ID to an AssetSelectListener. Callers set the listener and the dismissible and
 * focusSearch flags, then call showDialog(). showDialog() inflates the layout, colours the title,
 * search box and dividers, attaches a BranchUserAdapter, and wires item clicks, search text and
 * the close button. Typing narrows the adapter's filteredUsers by account name, and both rows and
 * clicks read from that same list. The class extends DialogFragment, but showDialog() builds and
 * shows its own AlertDialog; closeDialog() hides the keyboard and dismisses it.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrenor.menatracks.R;
import com.galrenor.menatracks.bean.NewRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class UserSearchDialog extends androidx.fragment.app.DialogFragment {

    boolean dismissible = false,focusSearch = false;
    Activity activity;
    AlertDialog dialog;
    /**
     * The click handler calls this without a null check, so it must be set before any row can be
     * tapped.
     */
    AssetSelectListener listener;
    ListView list;
    LinearLayout closeContainer;
    /**
     * animationStyle is never assigned here, so the dialog window receives animation resource 0.
     */
    int titleColor,textColor,itemTextColor,dividerColor,animationStyle;
    BranchUserAdapter adapter;
    AVLoadingIndicatorView progress;
    ArrayList<NewRequest.BranchUsers> users;
    String title;

    /**
     * The title is only shown once showDialog() runs, while the colours are resolved right away
     * from the activity's resources.
     */
    public UserSearchDialog(Activity activity, ArrayList<NewRequest.BranchUsers> users, String title){

        this.users = users;
        this.activity = activity;
        this.title = title;
        initColors(activity);
    }

    private void initColors(Context context){

        titleColor = context.getResources().getColor(R.color.backgroundbutton);
        textColor = context.getResources().getColor(R.color.black);
        itemTextColor = context.getResources().getColor(R.color.black);
        dividerColor = context.getResources().getColor(R.color.divider);
    }

    private void hideKeyboard(){

        try {

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus() may be null; the exception this causes is swallowed so
            // closeDialog() still dismisses.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }catch (Exception e){}
    }


    private void showKeyboard(final EditText editText){

        editText.requestFocus();
        // The 200 ms delay runs showSoftInput after showDialog() has finished creating and showing
        // the dialog window.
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

        this.listener = listener;
    }

    private boolean isDismissible() {
        return dismissible;
    }

    private boolean isFocusSearch() {
        return focusSearch;
    }

    public void closeDialog(){

        hideKeyboard();
        // Called before showDialog(), dialog is still null, so only the keyboard hide is
        // attempted.
        if(dialog!= null) dialog.dismiss();
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setFocusSearch(boolean focusSearch) {
        this.focusSearch = focusSearch;
    }

    public void showDialog(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // A null parent is used because the AlertDialog supplies the window, so the XML root's
        // layout params are not applied.
        View rootView = inflater.inflate(R.layout.spiner_search_user_dialog_layout, null);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
        closeContainer = (LinearLayout) rootView.findViewById(R.id.closeContainer);
        progress = (AVLoadingIndicatorView) rootView.findViewById(R.id.progress);
        titleTextView.setText(title);
        list = (ListView) rootView.findViewById(R.id.list);


        ColorDrawable colorDrawable = new ColorDrawable(dividerColor);
        list.setDivider(colorDrawable);
        // setDivider resets the divider height from the drawable, so the 1-pixel height has to be
        // set after it.
        list.setDividerHeight(1);

        final EditText searchBox = (EditText) rootView.findViewById(R.id.searchBox);
        progress.setVisibility(View.VISIBLE);
        // The indicator ends up INVISIBLE, which hides it but keeps its space in the layout.
        progress.setVisibility(View.INVISIBLE);
        if(isFocusSearch()) showKeyboard(searchBox);

        titleTextView.setTextColor(titleColor);
        searchBox.setTextColor(textColor);


        // getView lets the superclass build or recycle the row, then overwrites text1 with the
        // account name of the user at this position in filteredUsers, so each row reflects the
        // current filter.
        adapter = new BranchUserAdapter(activity,R.layout.dialog_search_items_view, users){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {


                NewRequest.BranchUsers user = this.filteredUsers.get(position);

                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView)view.findViewById(R.id.text1);
                tv.setTextColor(itemTextColor);
                tv.setText(user.getAccountName());

                return view;


            }
        };
        // With a null users list no adapter is attached and no content view is set, yet the
        // listeners below are still wired to the detached views.
        if(users != null){
            list.setAdapter(adapter);
            builder.setView(rootView);

        }

        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            closeDialog();
            }
        });
        dialog = builder.create();
        // The window exists only after create(), and the animation is set before show() so the
        // opening transition uses it.
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                TextView nameView = (TextView) view.findViewById(R.id.text1);
                // Index i is a position in the filtered list, so reading filteredUsers keeps the
                // reported ID matched to the tapped row. The name comes back from text1, which
                // getView set to that same account name.
                listener.onAssetSelected(nameView.getText().toString(),adapter.filteredUsers.get(i).getAccountID());
                closeDialog();

            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Each edit re-filters on the full current text; how names are matched is decided
                // in BranchUserAdapter.filterByAccountName.
                adapter.filterByAccountName(searchBox.getText().toString());
            }


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        // Back-press and outside-touch cancellation both follow the single dismissible flag.
        dialog.setCancelable(isDismissible());
        dialog.setCanceledOnTouchOutside(isDismissible());
        dialog.show();
    }


}

/*
 * Array adapter over branch users whose shown rows come from filteredUsers, a separate list.
 * filterByAccountName rebuilds that list from branchUsers. getItem and getCount read
 * filteredUsers, so positions refer to the filtered rows while branchUsers stays whole.
 */
package com.galrenor.menatracks.Dialogs;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.galrenor.menatracks.bean.NewRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BranchUserAdapter extends ArrayAdapter {
    public List<NewRequest.BranchUsers> branchUsers;
    public ArrayList<NewRequest.BranchUsers> filteredUsers;

    public BranchUserAdapter(Activity activity, int textViewResourceId, ArrayList<NewRequest.BranchUsers> objects) {
        super(activity,textViewResourceId, objects);
        this.branchUsers = objects;
        this.filteredUsers = new ArrayList<>();
        if (objects != null)
            filteredUsers.addAll(objects);
    }


    public void filterByAccountName(String text) {
        filteredUsers.clear();
        String lowerCase = text.toLowerCase(Locale.getDefault());
        // Empty text restores every user, including those with a null account name, which no
        // non-empty text matches.
        if (lowerCase.length() == 0) {
            filteredUsers.addAll(branchUsers);
        } else {
            for (NewRequest.BranchUsers branchUser : branchUsers) {
                // Case-insensitive substring match: "ali" keeps account "Alice" and "Khalid" but
                // not "Omar".
                if (branchUser.getAccountName() != null && branchUser.getAccountName().toLowerCase().contains(lowerCase)) {
                    filteredUsers.add(branchUser);
                }
            }
        }
        notifyDataSetChanged();
    }
    public NewRequest.BranchUsers getItem(int index) {
        return filteredUsers.get(index);
    }

    @Override
    public int getCount() {
        return filteredUsers.size();
    }

    public Filter getFilter() {
        return super.getFilter();
    }
}

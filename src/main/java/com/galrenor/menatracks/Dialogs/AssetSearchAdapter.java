/*
 * Array adapter over assets that filters rows by asset name. The list given at construction is its
 * live backing list, and allItems is a copy of it taken once. filterByName clears the live list
 * and refills it from that copy, so anyone holding the same list sees the filtered rows.
 */
package com.galrenor.menatracks.Dialogs;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.galrenor.menatracks.bean.AssetResponce;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AssetSearchAdapter extends ArrayAdapter {
    private ArrayList<AssetResponce> allItems;
    private List<AssetResponce> items = null;

    public AssetSearchAdapter(Activity context, int textViewResourceId, ArrayList<AssetResponce> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.allItems = new ArrayList();
        // A null list leaves allItems empty.
        if (objects != null) {
            this.allItems.addAll(objects);
        }
    }

    public void filterByName(String text) {
        String lowerCase = text.toLowerCase(Locale.getDefault());
        this.items.clear();
        if (lowerCase.length() == 0) {
            this.items.addAll(this.allItems);
        } else {
            Iterator<AssetResponce> it = this.allItems.iterator();
            while (it.hasNext()) {
                AssetResponce assetResponce = it.next();
                // Case-insensitive substring test: for example "lap" keeps "Laptop 12" and drops
                // "Printer"; a null name never matches non-empty text.
                if (assetResponce.getAssetName() != null && assetResponce.getAssetName().toLowerCase().contains(lowerCase)) {
                    this.items.add(assetResponce);
                }

            }
        }
        notifyDataSetChanged();
    }

    public Filter getFilter() {
        return super.getFilter();
    }
}

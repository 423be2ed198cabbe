/*
 * Bundles a field number, an Android View, the LinearLayout it may sit in and a shown flag so
 * callers can keep them together; it only stores and returns what the setters were given.
 */
package com.galrenor.menatracks.bean;

import android.view.View;
import android.widget.LinearLayout;

public class ViewValueBean {

    private int FieldID;

    private View view;

    /**
     * False until setShown is called.
     */
    private boolean isShown;

    private LinearLayout container;

    public LinearLayout getContainer() {
        return container;
    }

    public int getFieldID() {
        return FieldID;
    }

    public View getView() {
        return view;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public void setFieldID(int fieldID) {
        FieldID = fieldID;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public void setView(View view) {
        this.view = view;
    }
}

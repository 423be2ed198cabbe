/*
 * Links a service id to a list of NewRequest.Categories on top of the BranchModel fields; the list
 * field is the lower-case arrayList, starts null and is shared by reference.
 */
package com.galrenor.menatracks.bean;

import java.util.ArrayList;

public class SubCategoryModel extends BranchModel {
    private int ServiceID;
    private ArrayList<NewRequest.Categories> arrayList;

    public ArrayList<NewRequest.Categories> getArrayList() {
        return arrayList;
    }

    public int getServiceID() {
        return ServiceID;
    }

    public void setArrayList(ArrayList<NewRequest.Categories> arrayList) {
        this.arrayList = arrayList;
    }

    public void setServiceID(int serviceID) {
        ServiceID = serviceID;
    }
}

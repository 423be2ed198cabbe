/*
 * Pairs a project id with its list of NewRequest.Services on top of the BranchModel fields; the
 * list starts null and is stored and returned by reference, not copied.
 */
package com.galrenor.menatracks.bean;

import java.util.ArrayList;

public class ServicesModel extends BranchModel {
    private int ProjectID;
    private ArrayList<NewRequest.Services> ProjectServices;

    public int getProjectID() {
        return ProjectID;
    }

    public ArrayList<NewRequest.Services> getProjectServices() {
        return ProjectServices;
    }

    public void setProjectID(int projectID) {
        ProjectID = projectID;
    }

    public void setProjectServices(ArrayList<NewRequest.Services> projectServices) {
        ProjectServices = projectServices;
    }
}

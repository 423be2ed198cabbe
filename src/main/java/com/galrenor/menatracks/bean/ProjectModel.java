/*
 * Describes one project: its ID, name, three flags and the list of NewRequest.Services offered in
 * it. That list links a project to the service, category, subcategory and sub item tree. toString
 * returns ProjectName, so a project displays by name.
 */
package com.galrenor.menatracks.bean;

import java.util.ArrayList;

/**
 * Unlike the Services it holds, this class does not implement Serializable.
 */
public class ProjectModel {
    /**
     * The three flags are package-private, so classes in this package can set them without the
     * setters. Their accessors drop the Is prefix (isDefault, setDefault).
     */
    boolean EnableMapLocation;
    boolean IsDefault;
    boolean IsDisabled;
    private int ProjectID;
    private String ProjectName;
    private ArrayList<NewRequest.Services> ProjectServices;

    public int getProjectID() {
        return ProjectID;
    }

    public String getProjectName() {
        return ProjectName;
    }

    /**
     * Returns the stored list, not a copy; null until setProjectServices is called.
     */
    public ArrayList<NewRequest.Services> getProjectServices() {
        return ProjectServices;
    }

    public boolean isDefault() {
        return IsDefault;
    }

    public boolean isDisabled() {
        return IsDisabled;
    }

    public boolean isEnableMapLocation() {
        return EnableMapLocation;
    }

    public void setDefault(boolean aDefault) {
        IsDefault = aDefault;
    }

    public void setDisabled(boolean disabled) {
        IsDisabled = disabled;
    }

    public void setEnableMapLocation(boolean enableMapLocation) {
        EnableMapLocation = enableMapLocation;
    }

    public void setProjectID(int projectID) {
        ProjectID = projectID;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public void setProjectServices(ArrayList<NewRequest.Services> projectServices) {
        ProjectServices = projectServices;
    }



    @Override
    public String toString() {
        return ProjectName;
    }
}

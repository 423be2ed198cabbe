/*
 * Immutable pair of a service id and a menu title; NavDrawerAdapter shows only the title.
 */
package com.galrenor.menatracks.bean;

/**
 * One row of the sliding menu: the service it opens and its title.
 */
public class NavDrawerItem {
    private int serviceID;
    private String title;

    public NavDrawerItem(int serviceID, String title) {
        this.serviceID = serviceID;
        this.title = title;
    }

    public int getServiceID() {
        return serviceID;
    }

    public String getTitle() {
        return title;
    }
}

/*
 * Holds a quick link's name and shortcut string. Both fields are public and also have accessors,
 * and toString returns LinkName, so a link displays by name.
 */
package com.galrenor.menatracks.bean;

public class QuickLinkBean {

    public String LinkName;

    public String LinkShortCut;

    public String getLinkName() {
        return LinkName;
    }

    public String getLinkShortCut() {
        return LinkShortCut;
    }

    public void setLinkName(String linkName) {
        LinkName = linkName;
    }

    public void setLinkShortCut(String linkShortCut) {
        LinkShortCut = linkShortCut;
    }

    @Override
    public String toString() {
        return LinkName;
    }
}

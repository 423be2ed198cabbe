/*
 * Models one selectable field value as a tree node. FieldValue and FieldDesc are the node's own
 * value and label, ParentFieldID and ParentFieldValue record its parent, and FieldChilds holds
 * nested nodes of the same type. Because toString returns only FieldDesc, printing a node shows
 * its label.
 */
package com.galrenor.menatracks.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of a node carries its whole child subtree, since ArrayList, String, Boolean
 * and this class are all Serializable.
 */
public class FieldValuesClass implements Serializable {
    private int ParentFieldID;
    private int FieldValue;
    private String FieldDesc;
    /**
     * A Boolean object rather than a primitive, so it is null until set. Unboxing a null
     * getParent() into a boolean throws NullPointerException.
     */
    private Boolean IsParent;
    private String ParentFieldValue;
    /**
     * Null until setFieldChilds runs. The getter returns this same list object, so changes made
     * through it alter this node's children.
     */
    private ArrayList<FieldValuesClass> FieldChilds;

    public int getParentFieldID() {
        return ParentFieldID;
    }

    public void setParentFieldID(int ParentFieldID) {
        this.ParentFieldID = ParentFieldID;
    }

    public int getFieldValue() {
        return FieldValue;
    }

    public void setFieldValue(int FieldValue) {
        this.FieldValue = FieldValue;
    }

    public String getFieldDesc() {
        return FieldDesc;
    }

    public void setFieldDesc(String FieldDesc) {
        this.FieldDesc = FieldDesc;
    }

    public Boolean getParent() {
        return IsParent;
    }

    public void setParent(Boolean parent) {
        IsParent = parent;
    }

    public String getParentFieldValue() {
        return ParentFieldValue;
    }

    public void setParentFieldValue(String ParentFieldValue) {
        this.ParentFieldValue = ParentFieldValue;
    }

    public ArrayList<FieldValuesClass> getFieldChilds() {
        return FieldChilds;
    }

    public void setFieldChilds(ArrayList<FieldValuesClass> FieldChilds) {
        this.FieldChilds = FieldChilds;
    }

    @Override
    public String toString() {
        return FieldDesc;
    }
}

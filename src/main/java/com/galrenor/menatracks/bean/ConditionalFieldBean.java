/*
 * Links a conditional field ID to a field ID and an int value. Each setter assigns through this.
 * because its parameter has the same name as the field it sets; without this. the assignment would
 * only change the parameter.
 */
package com.galrenor.menatracks.bean;

public class ConditionalFieldBean {
    private int ConditionalFieldID;
    private int FieldID;
    private int ConditionalFieldValue;

    public int getConditionalFieldID() {
        return ConditionalFieldID;
    }

    public void setConditionalFieldID(int ConditionalFieldID) {
        this.ConditionalFieldID = ConditionalFieldID;
    }

    public int getFieldID() {
        return FieldID;
    }

    public void setFieldID(int FieldID) {
        this.FieldID = FieldID;
    }

    public int getConditionalFieldValue() {
        return ConditionalFieldValue;
    }

    public void setConditionalFieldValue(int ConditionalFieldValue) {
        this.ConditionalFieldValue = ConditionalFieldValue;
    }
}

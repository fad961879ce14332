/*
 * Holds one row of profile data: a title and value, a secondary title and value, and an int icon.
 * The constructor sets all five together, and each can be replaced through its own setter.
 */
package com.elriLin.model;

public class ProfileGeneralChildData {


    String title;
    String value;
    String sub_title;
    String sub_value;
    /**
     * Stored and returned as a bare int; nothing here checks its value.
     */
    int icon;

    public ProfileGeneralChildData(String title, String value, String sub_title, String sub_value, int icon) {
        this.title = title;
        this.value = value;
        this.sub_title = sub_title;
        this.sub_value = sub_value;
        this.icon = icon;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getSub_value() {
        return sub_value;
    }

    public void setSub_value(String sub_value) {
        this.sub_value = sub_value;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}

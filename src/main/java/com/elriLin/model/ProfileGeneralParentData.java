/*
 * Groups a section title with its list of ProfileGeneralChildData rows.
 */
package com.elriLin.model;

import java.util.ArrayList;

public class ProfileGeneralParentData {

    String Title;
    ArrayList<ProfileGeneralChildData> profileGeneralChildData = new ArrayList<>();

    /**
     * Copies the rows into this object's own list, so the caller can reuse or clear its list
     * afterwards; a null list throws from addAll.
     */
    public ProfileGeneralParentData(String title, ArrayList<ProfileGeneralChildData> profileGeneralChildData) {
        Title = title;
        this.profileGeneralChildData.clear();
        this.profileGeneralChildData.addAll(profileGeneralChildData);
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public ArrayList<ProfileGeneralChildData> getProfileGeneralChildData() {
        return profileGeneralChildData;
    }

    /**
     * Unlike the constructor, keeps the caller's list instance without copying.
     */
    public void setProfileGeneralChildData(ArrayList<ProfileGeneralChildData> profileGeneralChildData) {
        this.profileGeneralChildData = profileGeneralChildData;
    }
}

/*
 * Pairs a fee term label with its list of FeesSubData entries.
 */
package com.elriLin.model;

import java.util.ArrayList;

public class FeesDetailsData {

    String term;
    ArrayList<FeesSubData> feesSubData= new ArrayList<>();

    /**
     * Copies the entries into this object's own list, so later changes to the caller's list don't
     * reach it; a null list throws from addAll.
     */
    public FeesDetailsData(String term, ArrayList<FeesSubData> feesSubData) {
        this.term = term;
        this.feesSubData.clear();
        this.feesSubData.addAll(feesSubData);
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public ArrayList<FeesSubData> getFeesSubData() {
        return feesSubData;
    }

    /**
     * Unlike the constructor, keeps the caller's list instance uncopied.
     */
    public void setFeesSubData(ArrayList<FeesSubData> feesSubData) {
        this.feesSubData = feesSubData;
    }
}

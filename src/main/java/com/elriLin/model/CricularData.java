/*
 * Carries one remark as eleven strings set once in the constructor; the class has no setters, so
 * an instance passed through an Intent arrives with the same values it was built with.
 */
package com.elriLin.model;

import java.io.Serializable;

/**
 * A teacher remark. Serializable so it can be passed in an Intent.
 */
public class CricularData implements Serializable {
    String id;
    String title;
    String std;
    String date;
    String desription;
    String image;
    String name;
    String grNumber;
    String gvnBy;
    String rollNumber;
    String photo;

    /**
     * Arguments are all Strings and positional, so swapping two of them compiles silently; image,
     * name, grNumber, rollNumber and photo are stored and serialized but have no getter here.
     */
    public CricularData(String id, String title, String std, String date, String desription, String image, String name, String grNumber, String gvnBy, String rollNumber, String photo) {
        this.id = id;
        this.title = title;
        this.std = std;
        this.date = date;
        this.desription = desription;
        this.image = image;
        this.name = name;
        this.grNumber = grNumber;
        this.gvnBy = gvnBy;
        this.rollNumber = rollNumber;
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStd() {
        return std;
    }

    public String getDate() {
        return date;
    }

    public String getDesription() {
        return desription;
    }

    public String getGvnBy() {
        return gvnBy;
    }
}

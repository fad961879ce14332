package com.elriLin.model;

/**
 * Shared item for class, subject and student lists (and label/value rows): id, display name and
 * one extra value. Student entries also carry the name parts.
 */
public class ClassStudentCommonList {
    String id;
    String name;
    String other;
    String studentName;
    String fatherName;
    String surname;
    /**
     * select starts false and only setSelect changes it, so every new item begins unselected.
     */
    boolean select = false;

    public ClassStudentCommonList(String id, String name, String other) {
        this.id = id;
        this.name = name;
        this.other = other;
    }

    /**
     * Constructor for student entries. The three-argument one leaves studentName, fatherName and
     * surname null.
     */
    public ClassStudentCommonList(String id, String name, String other, String studentName, String fatherName, String surname) {
        this.id = id;
        this.name = name;
        this.other = other;
        this.studentName = studentName;
        this.fatherName = fatherName;
        this.surname = surname;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOther() {
        return other;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public String getSurname() {
        return surname;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

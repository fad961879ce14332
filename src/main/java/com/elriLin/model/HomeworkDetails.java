/*
 * Carries one homework entry's details, including its start date as a CalendarDay, between screens
 * through Java serialization. Because start is transient, writeObject and readObject write and
 * restore it as three ints after the default fields. Four constructors set different subsets of
 * fields and leave the rest null. Every constructor takes start, and writeObject reads it without
 * a check, so a null start makes serialization throw NullPointerException.
 */
package com.elriLin.model;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable for passing between screens; CalendarDay is not, so start is written as its year,
 * month and day.
 */
public class HomeworkDetails implements Serializable {

    String title;
    String allday;
    String description;
    String homeworkgivenby;
    /**
     * Skipped by default serialization; writeObject and readObject carry it separately.
     */
    transient CalendarDay start;
    String url;
    String cls;
    String gvnby;
    String subject;
    String id;
    /**
     * Sets id but leaves cls, gvnby and subject null.
     */
    public HomeworkDetails(String id,String title, String allday, String description, String homeworkgivenby, CalendarDay start, String url) {
        this.id = id;
        this.title = title;
        this.allday = allday;
        this.description = description;
        this.homeworkgivenby = homeworkgivenby;
        this.start = start;
        this.url = url;
    }

    /**
     * Leaves id, cls, gvnby and subject null.
     */
    public HomeworkDetails(String title, String allday, String description, String homeworkgivenby, CalendarDay start, String url) {
        this.title = title;
        this.allday = allday;
        this.description = description;
        this.homeworkgivenby = homeworkgivenby;
        this.start = start;
        this.url = url;
    }

    /**
     * Leaves only id null.
     */
    public HomeworkDetails(String title, String allday, String description, String homeworkgivenby, CalendarDay start, String url,String cls,String gvnby,String subject) {
        this.title = title;
        this.allday = allday;
        this.description = description;
        this.homeworkgivenby = homeworkgivenby;
        this.start = start;
        this.url = url;
        this.cls = cls;
        this.gvnby = gvnby;
        this.subject = subject;
    }

    /**
     * The only constructor that sets every field.
     */
    public HomeworkDetails(String id,String title, String allday, String description, String homeworkgivenby, CalendarDay start, String url,String cls,String gvnby,String subject) {
        this.id = id;
        this.title = title;
        this.allday = allday;
        this.description = description;
        this.homeworkgivenby = homeworkgivenby;
        this.start = start;
        this.url = url;
        this.cls = cls;
        this.gvnby = gvnby;
        this.subject = subject;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getGvnby() {
        return gvnby;
    }

    public void setGvnby(String gvnby) {
        this.gvnby = gvnby;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public String getCls() {
        return cls;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAllday() {
        return allday;
    }

    public void setAllday(String allday) {
        this.allday = allday;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHomeworkgivenby() {
        return homeworkgivenby;
    }

    public void setHomeworkgivenby(String homeworkgivenby) {
        this.homeworkgivenby = homeworkgivenby;
    }

    public CalendarDay getStart() {
        return start;
    }

    public void setStart(CalendarDay start) {
        this.start = start;
    }

    /**
     * defaultWriteObject runs first so the non-transient strings come before the three ints; the
     * ints go out as year, month and day, and readObject must read them back in that same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(start.getYear());
        out.writeInt(start.getMonth());
        out.writeInt(start.getDay());
    }

    /**
     * Reads the default fields, then rebuilds start from the three ints; Java evaluates arguments
     * left to right, so the values land as year, month and day in the order writeObject wrote
     * them.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        start = CalendarDay.from(in.readInt(), in.readInt(), in.readInt());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

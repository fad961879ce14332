/*
 * Carries one timetable entry as five strings fixed at construction and read back through getters;
 * no setter exists, and the start and end times stay unparsed text, so their format and order are
 * never checked here.
 */
package com.elriLin.model;

/**
 * One lecture of the class timetable.
 */
public class ClassTimetable {
    String timeStart;
    String timeEnd;
    String sub;
    String teacher;
    String className;

    public ClassTimetable(String timeStart, String timeEnd, String sub, String teacher, String className) {
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.sub = sub;
        this.teacher = teacher;
        this.className = className;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public String getSub() {
        return sub;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getClassName() {
        return className;
    }
}

package com.elriLin.model;

/**
 * One student row of the daily attendance list; id is the student id sent for absentees.
 */
public class AttendenceDailyData {
    String id;
    String name;
    String rollNo;
    boolean present;

    public AttendenceDailyData(String id, String name, String rollNo, boolean present) {
        this.id = id;
        this.name = name;
        this.rollNo = rollNo;
        this.present = present;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRollNo() {
        return rollNo;
    }

    public boolean isPresent() {
        return present;
    }

    /**
     * Rows still false when the attendance is sent are the absentees whose ids go to the server.
     */
    public void setPresent(boolean present) {
        this.present = present;
    }
}

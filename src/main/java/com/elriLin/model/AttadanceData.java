/*
 * Groups one month's attendance as three lists of CalendarDay values for days present, absent and
 * on leave. The constructor and setters keep the caller's list references rather than copies, and
 * the getters return those same lists, so a change made on either side shows up on the other.
 */
package com.elriLin.model;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;

public class AttadanceData {

    /**
     * Free text; nothing here parses or checks it.
     */
    String month;
    ArrayList<CalendarDay> present;
    ArrayList<CalendarDay> absent;
    ArrayList<CalendarDay> leave;

    public AttadanceData(String month, ArrayList<CalendarDay> present, ArrayList<CalendarDay> absent, ArrayList<CalendarDay> leave) {
        this.month = month;
        this.present = present;
        this.absent = absent;
        this.leave = leave;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public ArrayList<CalendarDay> getPresent() {
        return present;
    }

    public void setPresent(ArrayList<CalendarDay> present) {
        this.present = present;
    }

    public ArrayList<CalendarDay> getAbsent() {
        return absent;
    }

    public void setAbsent(ArrayList<CalendarDay> absent) {
        this.absent = absent;
    }

    public ArrayList<CalendarDay> getLeave() {
        return leave;
    }

    public void setLeave(ArrayList<CalendarDay> leave) {
        this.leave = leave;
    }
}

/*
 * Holds one tile's texts, icon int, count strings and attendance flag, all fixed at construction;
 * colourName is stored but has no getter, so only code in the same package can read it.
 */
package com.elriLin.model;

/**
 * One dashboard tile; the counts are shown as text and must not be null.
 */
public class MenuDashboardData {
    String title;
    String subTitle;
    String colourName;
    int icon;
    /**
     * Counts are Strings rather than ints, so the caller formats them beforehand; a count of 5
     * must arrive as "5".
     */
    String notificationCount;
    String totalCount;
    boolean attendance;

    public MenuDashboardData(String title, String subTitle, String colourName, int icon, String notificationCount, String totalCount, boolean attendance) {
        this.title = title;
        this.subTitle = subTitle;
        this.colourName = colourName;
        this.icon = icon;
        this.notificationCount = notificationCount;
        this.totalCount = totalCount;
        this.attendance = attendance;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getIcon() {
        return icon;
    }

    public String getNotificationCount() {
        return notificationCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public boolean isAttendance() {
        return attendance;
    }
}

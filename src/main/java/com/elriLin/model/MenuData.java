package com.elriLin.model;

/**
 * One drawer/home menu item: title, drawable resource and colour int (0 for none).
 */
public class MenuData {
    String title;
    int icon;
    int color;

    /**
     * Values are stored unchecked. A color of 0 is kept as is and means none.
     */
    public MenuData(String title, int icon, int color) {
        this.title = title;
        this.icon = icon;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getColor() {
        return color;
    }
}

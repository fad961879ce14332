/*
 * Pairs a fixed title with a selection flag; setSelected changes the flag in place, so every
 * holder of the same instance sees the new state.
 */
package com.elriLin.model;

/**
 * One entry of the student-list filter pop-up.
 */
public class PopWindowData {
    String title;
    boolean selected;

    public PopWindowData(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

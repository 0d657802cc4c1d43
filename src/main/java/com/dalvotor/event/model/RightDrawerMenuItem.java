/*
 * Plain holder for a single mutable title string, set at construction and changeable later.
 */
package com.dalvotor.event.model;

public class RightDrawerMenuItem {

    private String title;

    public RightDrawerMenuItem(String title) {
        setTitle(title);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

/*
 * Describes one payment item with a numeric id, a display name, an icon identifier and a font
 * name. It is a plain bean with a no-argument constructor, and its int fields read 0 until set.
 */
package com.pririzo.paylib.config;

public class PayItemInfo {
    protected String fontName;
    protected int iconID;
    protected int id;
    protected String name;

    public PayItemInfo() {
    }

    public String getFontName() {
        return fontName;
    }

    public int getIconID() {
        return iconID;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}

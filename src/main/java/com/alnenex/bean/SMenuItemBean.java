/*
 * An immutable menu entry: the constructor sets all three values once, and no setter can change
 * them afterwards.
 */
package com.alnenex.bean;

/**
 * An item of the drawer menu: its name and icons.
 */
public class SMenuItemBean {

    private String name;
    private int iconDrawable;
    private int selectedIconDrawable;

    public SMenuItemBean(String name, int iconDrawable, int selectedIconDrawable) {
        this.name = name;
        this.iconDrawable = iconDrawable;
        this.selectedIconDrawable = selectedIconDrawable;
    }

    public String getName() {
        return name;
    }

    public int getIconDrawable() {
        return iconDrawable;
    }
}

package com.dravavel.fleettrack.view;

import android.graphics.drawable.Drawable;

/**
 * Class for representing each map intent option at Map select dialog
 */
public class DialogMapSelectionItem {

    public final String text;
    public final int icon;
    public final Drawable appicon;

    /**
     * Create a new Dialog menu entry
     *
     * @param text         Text to display
     * @param icon_res     Icon resource
     * @param app_icon_res Application icon drawable
     */
    public DialogMapSelectionItem(String text, Integer icon_res, Drawable app_icon_res) {
        this.text = text;
        // icon_res is unboxed into an int, so a null argument throws NullPointerException.
        this.icon = icon_res;
        this.appicon = app_icon_res;
    }

    @Override
    public String toString() {
        // Returning only the text lets list adapters that rely on toString show the label.
        return text;
    }
}

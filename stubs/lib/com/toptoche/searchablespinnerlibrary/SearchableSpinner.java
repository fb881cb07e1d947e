/*
 * Stand-in for com.toptoche.searchablespinnerlibrary.SearchableSpinner (not served by any registry
 * here): a Spinner, usable in layout XML, whose tap lists the adapter's items in a dialog with the
 * title and positive button the callers set; picking an item selects it. It does not filter.
 * Written from its callers: CreateRouteActivity, view.PopupSpinner and view.PopupSpinnerVehicle.
 */
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

public class SearchableSpinner extends AppCompatSpinner {

    private String mTitle;

    private String mPositiveButton;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Text of the button that closes the dialog without changing the selection.
     */
    public void setPositiveButton(String text) {
        mPositiveButton = text;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (!(adapter instanceof ListAdapter)) {
            return super.performClick();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(mTitle)
                .setAdapter((ListAdapter) adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelection(which);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(mPositiveButton, null)
                .show();
        return true;
    }
}

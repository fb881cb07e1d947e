package com.dravavel.fleettrack.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.utils.InputFilterMinMax;
import com.dravavel.fleettrack.view.SmoothCheckBox;

/**
 * Clase utils para ayudar a la creacion de dialogos, o avisos sencillos
 */
public class DialogHelper {

    /**
     * Read once when the class is loaded, so the Application must exist before any DialogHelper
     * method is first used. Default button texts come from its resources, not the calling
     * activity's.
     */
    private static Application appInstance = Application.getInstance();

    /**
     * Creates a confirmation message
     * @param context activity context
     * @param title title of the message
     * @param message message
     * @param positiveTxt text of the positive button
     * @param listener event of the positive button
     */
    public static void createConfirmationMessage(final Activity context, String title, String message, String positiveTxt, final View.OnClickListener listener) {

        // The dialog is built with create() instead of Builder.show() so that buttons and the show
        // listener can be attached before it appears.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The listener always receives a null view, so it must not read its argument. A
                // null listener throws when the button is pressed.
                listener.onClick(null);
            }
        });
        // The empty handler is enough because AlertDialog dismisses itself after any button click,
        // so cancel just closes the dialog.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, appInstance.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Buttons are recolored in onShow because AlertDialog.getButton returns null until the
        // dialog has been created.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        });
        dialog.show();
    }

    /**
     * Creates a not cancelable dialog
     * @param context activity context
     * @param title title of the message
     * @param message message
     * @param positiveTxt text of the positive button
     * @param listener event of the positive button
     */
    public static void createConfirmationNotCancelable(final Activity context, String title, String message, String positiveTxt, final View.OnClickListener listener) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Back presses and outside taps are ignored, so the dialog closes only through one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(null);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, appInstance.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        });
        dialog.show();
    }

    /**
     * Creates a confirmation message with a "don't ask me again" checkbox
     * @param context activity context
     * @param title title of the message
     * @param message message
     * @param positiveTxt text of the positive button
     * @param listenerPositive event of the positive button
     * @param listenerNegative event of the negative button
     */
    public static void createConfirmationMessageWithAskme(final Activity context, String title, String message, String positiveTxt, final View.OnClickListener listenerPositive, final View.OnClickListener listenerNegative) {


        // The checkbox layout is shown under the message. The dialog is also not cancelable, so a
        // button press is the only way out.
        View view = View.inflate(context, R.layout.checkbox, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The preference is written on every toggle, not when a button is pressed. Ticking
                // the box is therefore stored even if the user then cancels.
                StorageHelper.getInstance().putBoolPreferences("KEY_DONT_ASK_ME_VERSION", b);
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listenerPositive.onClick(null);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, appInstance.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both listeners must be non-null here, unlike the single-listener variants, whose
                // cancel button does nothing.
                listenerNegative.onClick(null);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        });
        dialog.show();
    }

    /**
     * Holds the last dialog from createConfirmationMessageNotCancelable, so at most one of those
     * is on screen at a time.
     */
    private static AlertDialog mRefreshRouteDialog;

    /**
     * Creates a not cancelable message
     * @param context activity context
     * @param title title of the message
     * @param message message
     * @param positiveTxt text of the positive button
     * @param listenerPositive event of the positive button
     * @param listenerNegative event of the negative button
     */
    public static void createConfirmationMessageNotCancelable(final Activity context, String title, String message, String positiveTxt, final View.OnClickListener listenerPositive, final View.OnClickListener listenerNegative) {

        // The field is not cleared when a button closes the dialog, so isShowing decides whether
        // there is anything to replace. After dismissing, the field is null and the recursive call
        // always takes the else branch, so recursion is one level deep.
        if (mRefreshRouteDialog != null && mRefreshRouteDialog.isShowing()) {
            Log.e("ERROR", "Cerrando popup Dialog abierto con anterioridad");
            mRefreshRouteDialog.dismiss();
            mRefreshRouteDialog = null;
            createConfirmationMessageNotCancelable(context, title, message, positiveTxt, listenerPositive, listenerNegative);
        } else {
            mRefreshRouteDialog = new AlertDialog.Builder(context).create();
            mRefreshRouteDialog.setTitle(title);
            mRefreshRouteDialog.setMessage(message);
            mRefreshRouteDialog.setCancelable(false);
            mRefreshRouteDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveTxt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listenerPositive.onClick(null);
                }
            });
            mRefreshRouteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, appInstance.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listenerNegative.onClick(null);
                }
            });

            mRefreshRouteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Unlike the other show listeners, this casts the parameter, because the
                    // static field may already point to a newer dialog.
                    AlertDialog alertDialog = (AlertDialog) dialogInterface;
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    b = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }
            });
            mRefreshRouteDialog.show();
        }
    }

    /**
     * Creates a confirmation message
     * @param context activity context
     * @param title title of the message
     * @param message message
     * @param positiveTxt text of the positive button
     * @param listenerPositive event of the positive button
     * @param listenerNegative event of the negative button
     */
    public static void createConfirmationMessage(final Activity context, String title, String message, String positiveTxt, final View.OnClickListener listenerPositive, final View.OnClickListener listenerNegative) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listenerPositive.onClick(null);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, appInstance.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listenerNegative.onClick(null);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }

        });
        dialog.show();
    }

    /**
     * Creates a confirmation message
     * @param context activity context
     * @param title title of the message
     * @param message message
     * @param positiveTxt text of the positive button
     * @param negativeTxt text of the negative button
     * @param listenerPositive event of the positive button
     * @param listenerNegative event of the negative button
     */
    public static void createConfirmationMessage(final Activity context, String title, String message, String positiveTxt, String negativeTxt, final View.OnClickListener listenerPositive, final View.OnClickListener listenerNegative) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listenerPositive.onClick(null);
            }
        });
        // This variant lets the caller label the negative button instead of using the cancel
        // string from resources.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listenerNegative.onClick(null);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        });
        dialog.show();
    }

    /**
     * Creates a permission warning dialog
     * @param context activity context
     */
    public static void createPermissionDialog(final Activity context) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // These texts are literals, not string resources, so they do not change with the device
        // locale.
        dialog.setTitle("HABILITAR PERMISO");
        dialog.setMessage("EL PERMISO HA SIDO RECHAZADO CON ANTERIORIDAD. \n ¿DESEA HABILITARLO?");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "HABILITAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BaseIntentHelper.startInstalledAppDetailsActivity(context);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        });
        dialog.show();
    }

    /**
     * Shows a simple message
     * @param context context to present the dialog
     * @param title title of the message
     * @param message message
     * @param positiveTxt text of the positive button
     * @param negativeTxt text of the negative button
     */
    public static void alert(Context context, String title, String message, String positiveTxt, String negativeTxt) {
        // Uses the framework AlertDialog, not AppCompat, and accepts any Context. Buttons here are
        // not recolored, and their null listeners mean a press only dismisses.
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);

        alert.setTitle(title);
        alert.setMessage(message);

        // A null or empty label leaves that button out. With both left out, only back or an
        // outside tap closes the dialog.
        if (!StringHelper.isEmpty(positiveTxt)) {
            // Labels go through Html.fromHtml, so they may contain simple markup.
            alert.setPositiveButton(Html.fromHtml(positiveTxt), null);
        }
        if (!StringHelper.isEmpty(negativeTxt)) {
            alert.setNegativeButton(Html.fromHtml(negativeTxt), null);
        }

        alert.show();
    }


    /**
     * Shows a simple message
     * @param context context to present the dialog
     * @param message message
     */
    public static void showSimpleMessage(Context context, String message) {
        // A null title shows the dialog without a title bar.
        alert(context, null, message, appInstance.getResources().getString(R.string.aceptar), null);
    }


    /**
     * Shows a simple message
     * @param context context to present the dialog
     * @param message message
     * @param buttonName custom text for the close button
     */
    public static void showSimpleMessage(Context context, String message, String buttonName) {
        alert(context, null, message, buttonName, null);
    }

    /**
     * Shows a simple message with an ok button
     * @param context context to present the dialog
     * @param message message
     */
    public static void showOkMessage(Context context, String message) {
        showSimpleMessage(context, message, appInstance.getResources().getString(R.string.ok));
    }

    /**
     * Shows a retry message (used when the connection fails)
     * @param activity activity context
     * @param reintentar callback to be called when the user press the retry button
     */
    public static void reintentar(Activity activity, View.OnClickListener reintentar) {
        // No title and a cancel button that only closes. The callback gets a null view when retry
        // is pressed.
        DialogHelper.createConfirmationMessage(activity, null, activity.getString(R.string.error_conexion), activity.getResources().getString(R.string.reintentar), reintentar);
    }

    /**
     * Creates a persistent snackbar
     * @param view view to present the snackbar
     * @param message message
     * @param actionStr text for a close button
     */
    public static Snackbar buildSnackbar(View view, String message, String actionStr) {
        // The snackbar is returned, not shown, so the caller must call show(). LENGTH_INDEFINITE
        // keeps it on screen until the action is tapped or it is dismissed in code.
        return Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(actionStr, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty method
                    }
                });
    }

    /**
     * Creates a snackbar
     * @param view view to present the snackbar
     * @param message message
     * @param actionStr text for a close button
     * @param duration time that the dialog should be shown
     * @param listener callback to be called when the close button is pressed
     */
    public static Snackbar buildSnackbar(View view, String message, String actionStr, int duration, final View.OnClickListener listener) {
        // duration is one of the Snackbar LENGTH_ constants or a time in milliseconds. The
        // listener receives a null view and must be non-null.
        return Snackbar.make(view, message, duration)
                .setAction(actionStr, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onClick(null);
                    }
                });
    }

    /**
     * Sets the background color of a toast
     * @param colorInt color to be set
     * @param activity parent activity
     */
    private static Drawable setToastBgColor(int colorInt, Activity activity) {
        Drawable drawable = activity.getResources().getDrawable(R.drawable.toast_bg);
        // SRC_ATOP paints colorInt only over the drawable's existing pixels, so the background
        // keeps its shape and transparent areas while taking the new color.
        drawable.setColorFilter(new PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP));

        return drawable;
    }

    /**
     * Shows a toast
     * @param activity activity context
     * @param message message
     * @param colorInt background color
     */
    public static void showToast(Activity activity, String message, int colorInt) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        Drawable bg = setToastBgColor(colorInt, activity);

        // setBackground exists only from API 16. Older devices use the older
        // setBackgroundDrawable. A failure here is swallowed and the toast is shown without the
        // tinted background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                layout.setBackground(bg);
            } catch (Exception e) {
            }
        } else {
            layout.setBackgroundDrawable(bg);
        }

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        text.setGravity(Gravity.CENTER_VERTICAL);

        // The toast is created on the application context, not the activity.
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Creates a dialog with a message that can be selected
     * @param activity activity context
     * @param message message
     */
    public static void showMessageSelectable(Activity activity, String message) {
        // Selectable text lets the user copy the message, for example an error detail.
        TextView tv = new TextView(activity);
        tv.setText(message);
        tv.setTextIsSelectable(true);

        new AlertDialog.Builder(activity)
                .setView(tv)
                .setTitle("Selectable text")
                .setCancelable(true)
                .show();
    }

    /**
     * Creates a popup window
     * @param popupView view
     * @return the popup window
     */
    public static PopupWindow createPopup(View popupView) {
        // The popup fills its parent, and any tap on popupView that a child does not consume
        // dismisses it. It is returned unshown, so the caller decides where to show it.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }

    /**
     * Creates a list-type dialog popup
     * @param ctx context representing this class
     * @param title title for the dialog
     * @param contentValues values for the content
     * @param listener var of type View.OnClickListener, used as a callback for this dialog
     */
    public static void showListDialog(final Context ctx, final String title, final String[] contentValues, final View.OnClickListener listener) {

        // Not cancelable and without buttons, so the dialog closes only when an item is picked.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setItems(contentValues, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The listener receives a new, unattached View whose id is the zero-based index of
                // the tapped item. For example, the first entry in contentValues gives id 0.
                View view = new View(ctx);
                view.setId(which);

                listener.onClick(view);
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Creates a dialog with two EditTexts for hours and minutes
     * @param ctx Activity context
     * @param title title for the dialog
     * @param message message
     * @param checkBox checkbox to uncheck
     * @param listener OK button callback
     * @param listenerCancel CANCEL button callback
     */
    public static void inputDialogOnEditText(final Activity ctx, String title, String message, final View checkBox, final View.OnClickListener listener, final View.OnClickListener listenerCancel) {

        // Create alert dialog builder instance
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        // Check if title is not empty
        if (!StringHelper.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        builder.setCancelable(false);

        final LinearLayout container = new LinearLayout(ctx);
        final LinearLayout rowHours = new LinearLayout(ctx);

        container.setOrientation(LinearLayout.VERTICAL);
        final EditText hours = new EditText(ctx);

        final EditText min = new EditText(ctx);
        hours.setInputType(InputType.TYPE_CLASS_NUMBER);
        min.setInputType(InputType.TYPE_CLASS_NUMBER);
        hours.setHint("HORAS");
        min.setHint("MINUTOS");
        // One shared length filter caps hours at two digits, so 99 is the largest value.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(2);
        hours.setFilters(filterArray);
        min.setFilters(filterArray);
        hours.setTextSize(24);
        hours.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        min.setTextSize(24);
        min.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Minimum widths are in pixels.
        hours.setMinimumWidth(150);
        min.setMinimumWidth(150);
        hours.setSelectAllOnFocus(true);
        // setFilters replaces the array, so minutes lose the two-digit length filter and keep only
        // InputFilterMinMax.
        min.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59")});

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowHours.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setLayoutParams(params);
        rowHours.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        rowHours.addView(hours);
        rowHours.addView(min);
        container.addView(rowHours);
        // Focus is requested before the dialog is shown, so the hours field is the one that starts
        // focused.
        hours.requestFocus();
        builder.setView(container);

        // Set a positive button for alert dialog
        builder.setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With a null listener, OK just closes the dialog and the checkbox is left as it
                // is.
                if (listener != null) {
                    // This EditText is never displayed. It only carries the result text to the
                    // listener.
                    final EditText input = new EditText(ctx);

                    Long longH = 0L;
                    // An empty field counts as 0. Number input and the two-character limit keep
                    // hours small enough for Long.valueOf.
                    if (!StringHelper.isEmpty(hours.getText().toString())) {
                        longH = Long.valueOf(hours.getText().toString());
                    }

                    Long longM = 0L;
                    if (!StringHelper.isEmpty(min.getText().toString())) {
                        longM = Long.valueOf(min.getText().toString());
                    }

                    // Minutes are checked again here. The dialog still closes after OK, so on bad
                    // input the user must start over, and the checkbox is cleared to match.
                    if (longM < 0 || longM > 59) {
                        // Both widget types are handled. Any other view passed as checkBox is left
                        // unchanged.
                        if (checkBox instanceof CheckBox) {
                            ((CheckBox) checkBox).setChecked(false);
                        }

                        if (checkBox instanceof SmoothCheckBox) {
                            ((SmoothCheckBox) checkBox).setChecked(false);
                        }
                        Toast.makeText(ctx, "Los minutos de permanencia deben ser entre 0 y 59", Toast.LENGTH_LONG).show();
                    } else {
                        // The listener receives the total in minutes. For example, hours "2" and
                        // minutes "30" give 150, and the largest possible value is 99 * 60 + 59 =
                        // 5999.
                        input.setText(String.valueOf(longH * 60 + longM));
                        listener.onClick(input);
                    }
                }
            }
        });

        // Set a negative button for alert dialog
        builder.setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The checkbox is cleared only when a cancel listener is given. That listener
                // receives a new, empty EditText.
                if (listenerCancel != null) {
                    listenerCancel.onClick(new EditText(ctx));
                    if (checkBox instanceof CheckBox) {
                        ((CheckBox) checkBox).setChecked(false);
                    }
                    if (checkBox instanceof SmoothCheckBox) {
                        ((SmoothCheckBox) checkBox).setChecked(false);
                    }
                }
            }
        });

        // Display the alert dialog on interface
        builder.show();

    }
}

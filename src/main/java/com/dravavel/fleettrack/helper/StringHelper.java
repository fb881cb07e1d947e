/*
 * Holds static helpers for text checks, email validation, number formatting and turning dates and
 * times into strings. The date helpers either reuse three formatters shared through static fields
 * or build a new formatter on each call. Email validation comes in two forms that share
 * validateEmail: one shows a message dialog on failure and the other only returns false.
 * isValidNumeric is a hand-written character scanner for signed decimal and exponent numbers.
 */
package com.dravavel.fleettrack.helper;

import android.app.Activity;

import com.dravavel.fleettrack.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {

    /**
     * These formatters are shared static instances, so every call using them goes through the same
     * object and the default time zone.
     */
    private static final SimpleDateFormat jobTime = new SimpleDateFormat("HH:mm'hs'");
    private static final SimpleDateFormat mSdf = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private static Pattern pattern;
    private static Matcher matcher;

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static String getValue(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * The pattern is compiled on every call and stored in the static fields, so the last call's
     * pattern and matcher are kept between calls.
     */
    public static boolean validateEmail(String email) {
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * An empty or blank value gets the empty-email message and a malformed one the invalid-email
     * message; true means no dialog was shown.
     */
    public static boolean validarEmail(String value, Activity activity) {
        if (isEmpty(value)) {
            DialogHelper.showOkMessage(activity, activity.getResources().getString(R.string.form_empty_email));
            return false;
        }
        if (!validateEmail(value)) {
            DialogHelper.showOkMessage(activity, activity.getResources().getString(R.string.form_invalid_email));
            return false;
        }
        return true;
    }

    /**
     * Subtracts whole days from the current local date; for example 1 gives yesterday as yyyyMMdd,
     * and a negative count moves forward instead.
     */
    public static String stringDateBeforeXDays(int quantity) {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.add(Calendar.DATE, -quantity);
        Date thatDay = today.getTime();
        return mSdf.format(thatDay);
    }

    public static String timeFromSeconds(int seconds) {
        // The multiply is done in long so large second counts do not overflow int.
        Date date = new Date(seconds * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // GMT keeps the local offset from shifting the clock; for example 3661 gives "01:01:01",
        // but only the hour of day is shown, so 90000 wraps to "01:00:00".
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }

    public static boolean validarEmailWithoutDialog(String value, Activity activity) {
        if (isEmpty(value)) {
            return false;
        }
        if (!validateEmail(value)) {
            return false;
        }
        return true;
    }

    public static String getApiDateTime(Date date) {
        return apiDateFormat.format(date);
    }

    public static String getStringForTime(String apiDateTime, String timeFormat, boolean setTimeZone) {

        try {
            // Every "T" is swapped for a space so the parse pattern below matches; the value is
            // parsed in the default time zone.
            String fixedDate = apiDateTime.replace("T", " ");
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fixedDate);
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
            if (setTimeZone) {
                // Output is shifted to a fixed six hours behind GMT only when the flag is set; a
                // parse failure returns an empty string.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT-06:00"));
            }
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String accuracyToHdop(float accuracy){
        // Divides accuracy by ten, so 25 becomes "2.5"; zero or negative accuracy gives "0.0".
        float hdop =  accuracy > 0 ? accuracy/10 : 0;
        return String.valueOf(hdop);
    }

    /**
     * Returns the piece to append without appending it: the string alone while the builder is
     * blank, otherwise the string with a leading "|".
     */
    public static String concatWithSeparator(StringBuilder stringBuilder, String string) {
        if(isEmpty(stringBuilder.toString())){
            return string;
        }

        return "|"+string;
    }

    public static String doubleFormat(String doubleValue){
        try {
            // Rounds to two decimals with at least one integer digit, so "3.14159" gives "3.14";
            // text that does not parse is returned unchanged.
            DecimalFormat df = new DecimalFormat("#0.00");
            return df.format(Double.valueOf(doubleValue));
        } catch (Exception e){
            return doubleValue;
        }
    }

    public static boolean isValidNumeric(String str) {

        // A null argument fails here; "1.5e-3" passes every check below.
        str = str.trim();
        if (str.length() == 0)
            return false;

        // Only 1 character but not a digit
        if (str.length() == 1 && !Character.isDigit(str.charAt(0)))
            return false;

        // If the 1st char is not '+', '-', '.' or digit
        if (!(str.charAt(0) == '+' ||
                str.charAt(0) == '-' ||
                Character.isDigit(str.charAt(0)) ||
                str.charAt(0) == '.'))
            return false;

        // Set once an exponent 'e' has been seen so a later '.' can be rejected, as in "1e5.2".
        boolean isEDecimal = false;

        // Check for the remaining part of the numeric string
        for (int i = 1; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i)) &&
                    str.charAt(i) != 'e' &&
                    str.charAt(i) != '.' &&
                    str.charAt(i) != '+' &&
                    str.charAt(i) != '-')
                return false;

            // A sign after the first character must come right after 'e'
            if ((str.charAt(i) == '+' || str.charAt(i) == '-') && str.charAt(i - 1) != 'e')
                return false;

            // Check that '.' does not come after 'e'
            if (str.charAt(i) == '.') {
                // A '.' must not follow the exponent, must not end the string and must be followed
                // by a digit, so "5." fails.
                if (isEDecimal == true) {
                    // '.' comes after 'e'
                    return false;
                } else if (i + 1 >= str.length()) {
                    // '.' is the last character
                    return false;
                } else if (!Character.isDigit(str.charAt(i + 1))) {
                    // Character after the decimal point is not digit
                    return false;
                }
            } else if (str.charAt(i) == 'e') {
                // An 'e' needs a digit before it and a digit or sign after it, so "1e" fails while
                // "2e+4" passes.
                if (!Character.isDigit(str.charAt(i - 1))) {
                    // Character before 'e' is not digit
                    return false;
                } else if (i + 1 >= str.length()) {
                    // 'e' is the last character
                    return false;
                } else if (!Character.isDigit(str.charAt(i + 1)) &&
                        str.charAt(i + 1) != '+' &&
                        str.charAt(i + 1) != '-'){
                    // Character after 'e' is not digit or sign
                    return false;
                } else {
                    isEDecimal = true;
                }
            }
        }

        return true;
    }

    public static String formatApiDate(Date date) {
        return apiDateFormat.format(date);
    }

    public static String today() {
        // today, now and hourNow each build a fresh formatter and use the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(new Date());
    }

    public static String now() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return sdf.format(new Date());
    }

    public static String hourNow() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date());
    }

}

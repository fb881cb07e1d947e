/*
 * Static string utilities used across the app: emptiness checks, current-date strings, conversions
 * between fixed date patterns, jid parsing, text styling, number formatting and localized month
 * names. The date helpers pair up: today() gives the yyyy-MM-dd form that formatDate, shortDate
 * and usaDate read, and now() gives the form formatShortNow reads, whose output matches
 * shortNow(). The pattern formatters use the default locale and time zone, except comma2Decimals,
 * which fixes US symbols.
 */
package com.dravavel.openchat.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.dravavel.R;
import com.dravavel.openchat.utils.Constantes;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {

    /**
     * Shared by every validateEmail call, and each call overwrites both.
     */
    private static Pattern pattern;
    private static Matcher matcher;

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private static final String SHORT_DATE_PATTERN = "dd/MM";

    /**
     * Only null and zero length count as empty; a string of spaces is not empty.
     */
    public static boolean isEmpty(String val) {
        if (val == null) {
            return true;
        } else {
            if (val.length() == 0)
                return true;
            else
                return false;
        }
    }

    /**
     * Validate Email with regular expression
     *
     * @param email
     * @return true for Valid Email and false for Invalid Email
     */
    public static boolean validateEmail(String email) {
        // Recompiles the pattern on each call. matches() requires the whole string to fit, not
        // just a part of it.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();

    }

    // From yyyy-MM-dd to dd/MM/yyyy
    public static String formatDate(String date) {
        String result = date;
        SimpleDateFormat sdf;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            // On a parse failure the input comes back unchanged. SimpleDateFormat is lenient by
            // default and parse stops once the pattern is satisfied, so trailing text is ignored
            // and a month of 13 rolls into the next year.
            Date fromDB = sdf.parse(date);

            sdf = new SimpleDateFormat("dd/MM/yyyy");
            result = sdf.format(fromDB);
        } catch (ParseException ex) {

        }

        return result;
    }

    public static SpannableString highlightText(String text) {
        SpannableString spanStr = new SpannableString(text);
        // Covers the whole text with a yellow background; an empty string gives a zero-length
        // span.
        spanStr.setSpan(new BackgroundColorSpan(Color.YELLOW), 0, text.length(), 0);
        return spanStr;
    }

    public static String today() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    public static String nowTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date());
    }

    public static String now() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return sdf.format(new Date());
    }

    public static String shortNow() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm");
        return sdf.format(new Date());
    }

    public static String jidToUserName(String jid) {
        if (StringHelper.isEmpty(jid) || !jid.contains("@"))
            return null;

        return jid.split("@")[0].toLowerCase();
    }

    // From dd/MM/yyyy HH:mm:ss to dd/MM HH:mm
    public static String formatShortNow(String val) {
        String result;
        try {
            SimpleDateFormat fromNow = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date date = fromNow.parse(val);

            SimpleDateFormat shortNow = new SimpleDateFormat("dd/MM HH:mm");
            result = shortNow.format(date);
        } catch (Exception ex) {
            // Unparseable input, null included, returns Constantes.EMPTY instead of the input.
            result = Constantes.EMPTY;
        }

        return result;
    }

    /**
     * Subtracts the days from the current date with Calendar, which carries into earlier months
     * and years. A negative count gives a later date, and 0 gives today, in yyyy-MM-dd.
     */
    public static String stringDateBeforeXDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -days);

        Date newDate = calendar.getTime();

        SimpleDateFormat fromNow = new SimpleDateFormat("yyyy-MM-dd");
        String result = fromNow.format(newDate);

        return result;
    }

    public static void applyHtmlFormat(String text, TextView textView) {
        // Parses twice. The first pass turns escaped markup such as '&lt;b&gt;' into the text
        // '<b>', and the second pass renders it. Markup written directly in the text is reduced to
        // plain text by the first pass. The mode flag exists only on API 24 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            textView.setText(Html.fromHtml(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT).toString(), Html.FROM_HTML_MODE_COMPACT));
        else
            textView.setText(Html.fromHtml(Html.fromHtml(text).toString()));
    }

    // Two decimals with a dot separator
    public static String comma2Decimals(double value) {
        // '#.00' always prints two decimals but no leading zero: 3.14159 gives '3.14' and 0.5
        // gives '.50'. Rounding is half-even, and US symbols keep the separator a dot in every
        // locale.
        DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        return decimalFormat.format(value);
    }

    // From #RGB to #RRGGBB
    public static String toHexa6(String hexa3) {
        String response;
        // Expects '#' followed by three characters, and shorter input throws. '#abc' gives
        // '#aabbcc'.
        String letterA = Character.toString(hexa3.charAt(1));
        String letterB = Character.toString(hexa3.charAt(2));
        String letterC = Character.toString(hexa3.charAt(3));

        response = "#" + letterA + letterA + letterB + letterB + letterC + letterC;

        return response;
    }

    // From yyyy-MM-dd to dd/MM
    public static String shortDate(String val) {
        String result = val;
        try {
            SimpleDateFormat yearly = new SimpleDateFormat("yyyy-MM-dd");
            // Unparseable input comes back unchanged.
            Date date = yearly.parse(val);

            SimpleDateFormat shortNow = new SimpleDateFormat("dd/MM");
            result = shortNow.format(date);
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Normalizes a date string in yyyy-MM-dd format; falls back to shortDate if it cannot be parsed
     *
     * @param date :  date string in yyyy-MM-dd format
     * @return yyyy-MM-dd format date
     */
    public static String usaDate(String date) {
        String result;
        SimpleDateFormat yearly = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // Parsing and formatting with one pattern zero-pads a single-digit month or day.
            // shortDate parses with the same pattern, so when this parse fails it fails there too,
            // and the input comes back unchanged.
            Date usaDate = yearly.parse(date);
            result = yearly.format(usaDate);
        } catch (Exception ex) {
            result = shortDate(date);
        }

        return result;
    }

    public static String getValue(String val) {
        // The emptiness check runs before trimming, so '  ' becomes '' rather than 'N/A'.
        // Upper-casing uses the default locale.
        return isEmpty(val) ? "N/A" : val.trim().toUpperCase();
    }

    public static String toUpper(String val) {
        return isEmpty(val) ? "" : val.trim().toUpperCase();
    }

    public static String toUpperFirst(String value) {
        String result;

        // Only the first character is upper-cased, so 'abc' gives 'Abc'. Null or empty gives
        // Constantes.EMPTY.
        if (StringHelper.isEmpty(value))
            result = Constantes.EMPTY;
        else
            result = value.substring(0, 1).toUpperCase() + value.substring(1);

        return result;
    }

    public static String formatWithZeros(String val, int zeros) {
        // If Integer.parseInt fails, NumberFormatException propagates. '7' with 3 gives '007', and
        // a number longer than the width is not cut.
        return String.format("%0" + zeros + "d", Integer.parseInt(val));
    }

    public static boolean isDouble(String val) {
        try {
            // Double.parseDouble trims surrounding whitespace and accepts forms such as '1e3' and
            // 'NaN'; null also lands in the catch and gives false.
            double value = Double.parseDouble(val);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isLong(String val) {
        try {
            // Unlike isDouble, no whitespace is allowed: ' 5' gives false, while '+5' gives true.
            long value = Long.parseLong(val);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static String getMonth(Context context, int month) {
        String result;

        // The month is 1-based, with 1 for the first month. Any other value, 0 included, returns
        // 'N/A'.
        switch (month) {
            case 1:
                result = context.getString(R.string.ene);
                break;
            case 2:
                result = context.getString(R.string.feb);
                break;
            case 3:
                result = context.getString(R.string.mar);
                break;
            case 4:
                result = context.getString(R.string.abr);
                break;
            case 5:
                result = context.getString(R.string.may);
                break;
            case 6:
                result = context.getString(R.string.jun);
                break;
            case 7:
                result = context.getString(R.string.jul);
                break;
            case 8:
                result = context.getString(R.string.ago);
                break;
            case 9:
                result = context.getString(R.string.sep);
                break;
            case 10:
                result = context.getString(R.string.oct);
                break;
            case 11:
                result = context.getString(R.string.nov);
                break;
            case 12:
                result = context.getString(R.string.dic);
                break;
            default:
                result = "N/A";
                break;
        }

        return result;
    }

    public static String getLasDayOfMonth(String strMonth) {
        String result;
        // Expects a two-digit month, so '1' falls to the default '30'. '02' gives '29' whatever
        // the year, and null throws from the switch.
        switch (strMonth) {
            case "01":
            case "03":
            case "05":
            case "07":
            case "08":
            case "10":
            case "12":
                result = "31";
                break;
            case "04":
            case "06":
            case "09":
            case "11":
                result = "30";
                break;
            case "02":
                result = "29";
                break;
            default:
                result = "30";
                break;
        }

        return result;
    }

    public static String getMonthNumber(Context context, String shortMonth) {
        String result = null;

        // The inverse of getMonth: an exact, case-sensitive comparison with each localized name.
        // No match returns null, and a null shortMonth throws.
        if (shortMonth.compareTo(context.getString(R.string.ene)) == 0)
            result = "01";
        else if (shortMonth.compareTo(context.getString(R.string.feb)) == 0)
            result = "02";
        else if (shortMonth.compareTo(context.getString(R.string.mar)) == 0)
            result = "03";
        else if (shortMonth.compareTo(context.getString(R.string.abr)) == 0)
            result = "04";
        else if (shortMonth.compareTo(context.getString(R.string.may)) == 0)
            result = "05";
        else if (shortMonth.compareTo(context.getString(R.string.jun)) == 0)
            result = "06";
        else if (shortMonth.compareTo(context.getString(R.string.jul)) == 0)
            result = "07";
        else if (shortMonth.compareTo(context.getString(R.string.ago)) == 0)
            result = "08";
        else if (shortMonth.compareTo(context.getString(R.string.sep)) == 0)
            result = "09";
        else if (shortMonth.compareTo(context.getString(R.string.oct)) == 0)
            result = "10";
        else if (shortMonth.compareTo(context.getString(R.string.nov)) == 0)
            result = "11";
        else if (shortMonth.compareTo(context.getString(R.string.dic)) == 0)
            result = "12";

        return result;
    }
}

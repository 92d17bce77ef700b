/*
 * Static helpers for region- and locale-dependent date display. They decide whether the device
 * region is outside CN, choose a date-and-minute format pattern from the system date-format
 * setting, rebuild and re-separate formatted dates, and detect right-to-left languages. The
 * timeline view formats its caption with these patterns and then parses the result by fixed
 * character positions.
 */
package com.oppo.widget.moodalbum.view.timeline;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

import com.oppo.util.OppoThailandCalendarUtil;

import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class OppoExpHelper {
    public static boolean isExp() {
        // A missing region property defaults to CN, so such devices count as not exp.
        return !SystemProperties.get("persist.sys.oppo.region", "CN").equalsIgnoreCase("CN");
    }

    /**
     * Returns a format pattern, not a formatted date. Each branch yields a 16-character pattern
     * with the same date, space, time layout. A null or unrecognized setting falls through to the
     * day-first form.
     */
    public static String getCurrentDateWithMinuteNew(Context context) {
        String dateFormat;
        if (!(isExp())) {
            dateFormat = "yyyy.MM.dd kk:mm";
        } else {
            String oldFormat = Settings.System.getString(context.getContentResolver(),
                    Settings.System.DATE_FORMAT);
            String newFormat;
            if ("yyyy-MM-dd".equals(oldFormat)) {
                newFormat = "yyyy.MM.dd";
            } else if ("MM-dd-yyyy".equals(oldFormat)) {
                newFormat = "MM.dd.yyyy";
            } else {
                newFormat = "dd.MM.yyyy";
            }
            dateFormat = newFormat + " kk:mm";
        }
        return dateFormat;
    }

    public static boolean isRegional(Context context) {
        String oldFormat = Settings.System.getString(context.getContentResolver(),
                Settings.System.DATE_FORMAT);
        // A null or empty value means the system settings hold no explicit date format.
        if (oldFormat == null || oldFormat.length() == 0) {
            return true;
        }
        return false;
    }

    public static String holdOldStr(Context context, long time, String oldStr) {
        // oldStr must be at least as long as the rebuilt date, or the final substring throws.
        int oldlength = oldStr.length();
        java.text.DateFormat sdf = OppoThailandCalendarUtil.OppoAndroidDateFormat.getDateFormatForSetting(context, "");
        String output = sdf.format(new Date(time));
        output = output.replace('-', '.').replace('/', '.');
        StringTokenizer LastToker = new StringTokenizer(output, ".");
        String Last = "";
        String strTemp = "";
        while (LastToker.hasMoreTokens()) {
            strTemp = LastToker.nextToken();
            // Single-digit fields are zero-padded, so a token 5 becomes 05 and the date part keeps
            // a fixed width.
            if (strTemp.length() == 1) {
                Last = Last + "0" + strTemp + ".";
            } else {
                Last = Last + strTemp + ".";
            }
        }
        Last = Last.substring(0, Last.length() - 1);
        // Keeps the part of oldStr beyond the rebuilt date, for example the space and time that
        // follow a 10-character date.
        Last = Last + oldStr.substring(Last.length(), oldlength);
        return Last;
    }

    public static CharSequence checkOldStr(Context context, String str) {
        if (isExp()) {
            Date date = new Date();
            java.text.DateFormat df = OppoThailandCalendarUtil.OppoAndroidDateFormat.getDateFormat(context);
            String s = df.format(date);
            char temp = '.';
            // use the first ASCII non-digit of the localized date as separator
            for (int i = 0; i < s.length(); i++) {
                // If no character qualifies, temp ends as the last character of s, or stays '.'
                // when s is empty.
                temp = s.charAt(i);
                int tempInt = temp;
                if (!Character.isDigit(temp) && tempInt < 128) {
                    break;
                }
            }
            // For example, if the localized date is separated by '/', every '.', '-' and '/' in
            // str becomes '/'.
            str = str.replace('.', temp);
            str = str.replace('-', temp);
            str = str.replace('/', temp);
        }
        return str;
    }

    public static boolean isExpRTL(Context context) {
        Locale lc = context.getResources().getConfiguration().locale;
        String language = lc.getLanguage();
        // The language codes ur, ar and fa are Urdu, Arabic and Persian.
        if (language.equalsIgnoreCase("ur") || language.equalsIgnoreCase("ar")
                || language.equalsIgnoreCase("fa")) {
            return true;
        }
        return false;
    }
}

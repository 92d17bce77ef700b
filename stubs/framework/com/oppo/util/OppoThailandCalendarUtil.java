/*
 * Stand-in, written for this project, for the phone framework's
 * com.oppo.util.OppoThailandCalendarUtil, which no registry serves: date formats that count years
 * in the Thai Buddhist era (year + 543) where the default locale is Thai and in the Gregorian
 * calendar elsewhere. java.text and android.text.format.DateFormat do the formatting.
 */
package com.oppo.util;

import android.content.Context;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OppoThailandCalendarUtil {
    private static final String TAG = "OppoThailandCalendarUtil";
    private static final Locale THAI_BUDDHIST = Locale.forLanguageTag("th-TH-u-ca-buddhist");

    private OppoThailandCalendarUtil() {
    }

    // Where the default locale is Thai the format counts years in the Buddhist era.
    private static <T extends DateFormat> T withEra(T format) {
        if ("th".equals(Locale.getDefault().getLanguage())) {
            format.setCalendar(Calendar.getInstance(format.getTimeZone(), THAI_BUDDHIST));
        }
        return format;
    }

    public static class OppoJavaSimpleDateFormat extends SimpleDateFormat {
        public OppoJavaSimpleDateFormat(String pattern) {
            super(pattern);
            withEra(this);
        }
    }

    public static class OppoAndroidDateFormat {
        // the short date format of the phone's date-format setting
        public static DateFormat getDateFormat(Context context) {
            String value = Settings.System.getString(context.getContentResolver(),
                    Settings.System.DATE_FORMAT);
            return getDateFormatForSetting(context, value);
        }

        // value is a date-format setting such as "MM-dd-yyyy"; empty, the locale's short date
        // with the whole year, as the phone gives it
        public static DateFormat getDateFormatForSetting(Context context, String value) {
            if (value == null || value.length() == 0) {
                Locale locale = context.getResources().getConfiguration().locale;
                return withEra(new SimpleDateFormat(
                        android.text.format.DateFormat.getBestDateTimePattern(locale, "yMd"), locale));
            }
            return withEra(new SimpleDateFormat(value));
        }
    }
}

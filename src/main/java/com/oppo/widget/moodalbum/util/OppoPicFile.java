/*
 * Wraps a picture File so that pictures can be ordered by modification time. Formats timestamps
 * according to the system date-format setting and the device region property.
 */
package com.oppo.widget.moodalbum.util;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

import com.oppo.util.OppoThailandCalendarUtil;
import com.oppo.widget.moodalbum.view.timeline.OppoExpHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OppoPicFile implements Comparable<OppoPicFile> {
    private File mFile;
    private static final String TAG = "OppoPicFile";
    private static final boolean DEBUG = false;
    public OppoPicFile(File f) {
        this.mFile = f;
    }

    public File getFile() {
        return mFile;
    }

    public String getPath() {
        return mFile.getAbsolutePath();
    }

    /**
     * Returns the file's last-modified time in milliseconds, which callers treat as the picture's
     * creation time.
     */
    public long getCreateTime() {
            return mFile.lastModified();

    }

    @Override
    public int compareTo(OppoPicFile another) {
        return Long.compare(mFile.lastModified(), another.getFile().lastModified());
    }

    public static String getDateFormatWithMinute(Context context) {
        String dateFormat = Settings.System.getString(context.getContentResolver(),
        Settings.System.DATE_FORMAT);
        // The position of "MM" in the system setting picks the pattern. At 0 the month comes
        // first, and at 3 the day comes first, as in "dd-MM-yyyy". Anything else, an unset setting
        // included, keeps the year first.
        int month = dateFormat != null ? dateFormat.indexOf("MM") : -1;
        // kk is the 1 to 24 hour field, so midnight prints as 24.
        String finalDataFormat = "yyyy.MM.dd kk:mm";
        if (month == 0)
        {
            finalDataFormat = "MM.dd.yyyy kk:mm";
        }
        else if (month == 3)
        {
            finalDataFormat = "dd.MM.yyyy kk:mm";
        }
        return finalDataFormat;
    }

    public static String getDateFormat(Context context) {
        String dateFormat = Settings.System.getString(context.getContentResolver(),
                Settings.System.DATE_FORMAT);
        int month = dateFormat != null ? dateFormat.indexOf("MM") : -1;
        String finalDataFormat = "yyyy.MM.dd";
        if (month == 0)
        {
            finalDataFormat = "MM.dd.yyyy";
        }
        else if(month == 3)
        {
            finalDataFormat = "dd.MM.yyyy";
        }
        return finalDataFormat;
    }

    public static String getTimeString(Context context, long time)
   {
       String mTime = null;
       // Region "CN", which is also the default when the property is unset, uses the standard
       // SimpleDateFormat; any other region formats through OppoThailandCalendarUtil with the same
       // pattern.
       String region = SystemProperties.get("persist.sys.oppo.region", "CN");
       if ("CN".equalsIgnoreCase(region)) {
           mTime = new SimpleDateFormat(getDateFormatWithMinute(context))
                   .format(new Date(time));
       } else {
           mTime = new OppoThailandCalendarUtil.OppoJavaSimpleDateFormat(
                   getDateFormatWithMinute(context)).format(
                   new Date(time));
           // Only outside CN, and only when both OppoExpHelper checks return true, is the
           // formatted text handed to holdOldStr, whose result replaces it.
           if (OppoExpHelper.isExp() && OppoExpHelper.isRegional(context)) {
               mTime = OppoExpHelper.holdOldStr(context, time, mTime);
           }
       }
       return mTime;
   }

    /**
     * Makes the same region choice as getTimeString, but with the date-only pattern and without
     * the OppoExpHelper step.
     */
    public static String getDateString(Context context, long time)
   {
       String mTime = null;
       String region = SystemProperties.get("persist.sys.oppo.region", "CN");
       if ("CN".equalsIgnoreCase(region)) {
           mTime = new SimpleDateFormat(getDateFormat(context))
                   .format(new Date(time));
       } else {
           mTime = new OppoThailandCalendarUtil.OppoJavaSimpleDateFormat(
                   getDateFormat(context)).format(
                   new Date(time));
       }
       return mTime;
   }
}

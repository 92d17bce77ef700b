package com.oppo.widget.moodalbum.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Calendar;

// The times are local: 5 April 2023, 00:30, which the 1-to-24 hour field kk shows as 24:30.
@RunWith(RobolectricTestRunner.class)
public class OppoPicFileTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final long mTime = time();

    private static long time() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2023, Calendar.APRIL, 5, 0, 30);
        return c.getTimeInMillis();
    }

    private void setDateFormat(String format) {
        Settings.System.putString(mContext.getContentResolver(), Settings.System.DATE_FORMAT, format);
    }

    private void assertFormats(String date, String time) {
        assertEquals(date, OppoPicFile.getDateString(mContext, mTime));
        assertEquals(time, OppoPicFile.getTimeString(mContext, mTime));
    }

    // unset or year first: year first; month first; day first
    @Test
    public void chinaFollowsTheDateSetting() {
        assertFormats("2023.04.05", "2023.04.05 24:30");
        setDateFormat("MM-dd-yyyy");
        assertFormats("04.05.2023", "04.05.2023 24:30");
        setDateFormat("dd-MM-yyyy");
        assertFormats("05.04.2023", "05.04.2023 24:30");
        setDateFormat("yyyy-MM-dd");
        assertFormats("2023.04.05", "2023.04.05 24:30");
    }

    // elsewhere the time string takes the locale's date order (en-US: month first) while the date
    // setting is unset; the date string does not
    @Test
    public void otherRegionsTakeTheLocaleOrderWhenTheSettingIsUnset() {
        ShadowSystemProperties.override("persist.sys.oppo.region", "IN");
        assertFormats("2023.04.05", "04.05.2023 24:30");
        setDateFormat("dd-MM-yyyy");
        assertFormats("05.04.2023", "05.04.2023 24:30");
    }
}

/*
 * Declares an app widget provider that overrides nothing, so AppWidgetProvider's default callbacks
 * handle every widget broadcast.
 */
package com.oppo.widget.moodalbum;

import android.appwidget.AppWidgetProvider;

public class MoodalbumWidgetProvider extends AppWidgetProvider {
}

/*
 * Launcher stand-in's workspace, written for this project: the home screen's page container that
 * holds the cell layout. It declares addUserAction(int), which the widget calls by reflection on
 * its host view's grandparent, and keeps the actions for a test to read.
 */
package com.oppo.widget.moodalbum.host;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class Workspace extends FrameLayout {
    private static final String TAG = "Workspace";
    private final List<Integer> mUserActions = new ArrayList<Integer>();

    public Workspace(Context context) {
        super(context);
    }

    private void addUserAction(int actionId) {
        Log.d(TAG, "addUserAction " + actionId);
        mUserActions.add(actionId);
    }

    public List<Integer> getUserActions() {
        return mUserActions;
    }
}

package com.oppo.widget.moodalbum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The mood typed under the picture in the edit dialog.
 */
public class PictureEditText extends EditText {
    private static final String TAG = "PictureEditText";

    public PictureEditText(Context context, AttributeSet attr) {
        super(context, attr);
    }
}

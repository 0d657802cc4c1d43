package com.dalvotor.event.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's EditText, used by the layouts and casts; it adds nothing to the AppCompat widget.
 */
public class EditTextView extends AppCompatEditText {

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.dalvotor.event.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's Button, used by the layouts and casts; it adds nothing to the AppCompat widget.
 */
public class FontButton extends AppCompatButton {

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

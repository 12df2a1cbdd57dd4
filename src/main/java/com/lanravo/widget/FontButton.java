package com.lanravo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A FontTextView in the button style, so its text can be shaded and outlined the same way.
 */
public class FontButton extends FontTextView {

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyle);
    }
}

/*
 * Frame layout with one centred, large white TextView that shows a countdown number. setNumber,
 * decrement and getCurrentValue all work on one stored value.
 */
package com.lanravo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows a countdown number; blank, with the highest value, until the first setNumber.
 */
public class ClockViewGroup extends FrameLayout {
    private final TextView mText;
    /**
     * Stays Integer.MAX_VALUE, with empty text, until setNumber is first called.
     */
    private int mValue = Integer.MAX_VALUE;

    public ClockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(64);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setNumber(int number) {
        mValue = number;
        mText.setText(String.valueOf(number));
    }

    public int getCurrentValue() {
        return mValue;
    }

    /**
     * Goes through setNumber so the text follows the value; 3 becomes 2, and nothing here stops it
     * at zero.
     */
    public void decrement() {
        setNumber(mValue - 1);
    }
}

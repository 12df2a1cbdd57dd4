package com.lanravo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose text can be shaded and outlined like FontTextView's.
 */
public class FontButton extends Button {
    private int[] mGradient;
    private int mStroke;

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradient(int arrayRes) {
        mGradient = getResources().getIntArray(arrayRes);
        invalidate();
    }

    public void setStrokeColor(int colorRes) {
        mStroke = getResources().getColor(colorRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (FontTextView.outline(this, mStroke)) {
            super.onDraw(canvas);
        }
        FontTextView.fill(this, mGradient);
        super.onDraw(canvas);
    }
}

/*
 * A text view that, after layout, finds the largest text size up to its starting one at which its
 * text fits inside its paddings, height and max lines. Changing the text clears the fitted flag so
 * the next layout measures again.
 */
package com.lanravo.util;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.lanravo.widget.FontTextView;

/**
 * Shrinks its text from the size set in the layout until it fits the view and its max lines.
 */
public class AutoResizeTextView extends FontTextView {
    private static final float MIN_SIZE = 8;
    private final float mMaxSize;
    private boolean mFitted;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        mFitted = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Fitting waits for a real width; the flag keeps the layout that setTextSize triggers
        // below from fitting again unless the bounds change.
        if ((changed || !mFitted) && width > 0) {
            mFitted = true;
            TextPaint paint = new TextPaint(getPaint());
            float size = mMaxSize;
            StaticLayout layout;
            // Tries the starting size, then 1px smaller each time, measuring on a copy of the
            // paint so the view's own size is untouched; from 20px it tries 20, 19, 18 and so on,
            // stopping at the first that fits, or at 8 if none does.
            do {
                paint.setTextSize(size);
                layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                        getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            } while ((layout.getLineCount() > getMaxLines() || layout.getHeight() > height) && --size > MIN_SIZE);
            if (size != getTextSize()) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }
}

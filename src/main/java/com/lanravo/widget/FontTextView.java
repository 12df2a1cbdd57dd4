package com.lanravo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text can be shaded with a colour array and outlined.
 */
public class FontTextView extends TextView {
    private int[] mGradient;
    private int mStroke;

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        if (outline()) {
            super.onDraw(canvas);
        }
        fill();
        super.onDraw(canvas);
    }

    /**
     * Sets the paint up for the outline pass; false when there is no outline. A shader is used
     * for colours because TextView resets the paint colour on every draw.
     */
    private boolean outline() {
        if (mStroke == 0) {
            return false;
        }
        TextPaint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getTextSize() / 8);
        paint.setShader(new LinearGradient(0, 0, 0, 1, mStroke, mStroke, Shader.TileMode.CLAMP));
        return true;
    }

    /** Sets the paint up for the text itself, shaded line by line with the gradient if any. */
    private void fill() {
        TextPaint paint = getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(mGradient == null ? null
                : new LinearGradient(0, 0, 0, getLineHeight(), mGradient, null, Shader.TileMode.REPEAT));
    }
}

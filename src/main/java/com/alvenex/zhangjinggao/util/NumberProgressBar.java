/*
 * Draws a thin blue filled bar, the percentage text right after it, and a thinner grey rest of the
 * bar, all centred vertically.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal progress bar with its percentage written after the filled part. */
public class NumberProgressBar extends View {
    private final Paint reached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The field is volatile because setProgress may run on any thread while onDraw reads it on the
     * UI thread.
     */
    private volatile int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reached.setColor(Color.rgb(25, 118, 210));
        unreached.setColor(Color.rgb(204, 204, 204));
        text.setColor(Color.rgb(25, 118, 210));
        text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Sets the progress, 0 to 100; callable from any thread. */
    public void setProgress(int progress) {
        // The value is clamped, so 130 becomes 100 and -5 becomes 0; postInvalidate schedules a
        // redraw from any thread.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String label = progress + "%";
        float textWidth = text.measureText(label);
        // The bar leaves room for the label plus 8 pixels, 4 before the text and 4 after it.
        // Example: a width of 300, a label width of 28 and progress 50 give barWidth 264 and end
        // 132.
        float barWidth = getWidth() - textWidth - 8;
        float middle = getHeight() / 2f;
        float end = barWidth * progress / 100f;
        canvas.drawRect(0, middle - 2, end, middle + 2, reached);
        canvas.drawText(label, end + 4, middle - (text.descent() + text.ascent()) / 2, text);
        canvas.drawRect(end + textWidth + 8, middle - 1, getWidth(), middle + 1, unreached);
    }
}

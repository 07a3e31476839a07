/*
 * Keeps its own copy of the temperatures and redraws when they change: setDegrees replaces the
 * array and invalidates the view. onDraw then scales each value linearly between the lowest and
 * highest, into the band left between the labels at the top and the bottom.
 */
package com.eltetor.zhitian.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the hourly temperatures given to setDegrees as a line chart: one point per value, evenly
 * spaced, with the value written above it.
 */
public class Weather24HourView extends View {

    private int[] degrees = new int[0];
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Weather24HourView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#FF9800"));
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDegrees(int[] degrees) {
        // Cloning means later writes to the caller's array can't change the chart until setDegrees
        // is called again.
        this.degrees = degrees.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (degrees.length == 0) {
            return;
        }
        int max = degrees[0];
        int min = degrees[0];
        for (int degree : degrees) {
            max = Math.max(max, degree);
            min = Math.min(min, degree);
        }
        // Each value gets an equal column and sits at its centre; with 24 values on a 480 px wide
        // view, step is 20 and the first point is at x = 10.
        float step = getWidth() / (float) degrees.length;
        // Two text heights are kept free above the highest point for its label, and one below the
        // lowest point.
        float top = textPaint.getTextSize() * 2;
        float bottom = getHeight() - textPaint.getTextSize();
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < degrees.length; i++) {
            float x = step * i + step / 2;
            // Maps min onto bottom and max onto top. With min 10, max 20, text size 12 and height
            // 200, top is 24 and bottom is 188, so a 15 lands at 188 - 5 * 164 / 10 = 106. When
            // all values are equal the division would be by zero, so every point is drawn at
            // mid-height instead.
            float y = max == min ? (top + bottom) / 2 : bottom - (degrees[i] - min) * (bottom - top) / (max - min);
            if (i > 0) {
                canvas.drawLine(prevX, prevY, x, y, linePaint);
            }
            canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 2, linePaint);
            canvas.drawText(degrees[i] + "°", x, y - textPaint.getTextSize() / 2, textPaint);
            prevX = x;
            prevY = y;
        }
    }
}

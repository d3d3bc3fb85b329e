/*
 * Draws a 270 degree gauge from 135 degrees, with a faint track in the text colour and an arc over
 * it whose sweep follows progress. The progress number is drawn with a smaller "%" after it, and
 * the pair is centred horizontally. Each setter stores its value and calls invalidate, so the next
 * onDraw uses it. Sizes are in pixels, and spToPx converts sp values.
 */
package com.tools.netgel.blueway;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A 270 degree arc track with the progress (out of 100) drawn over it, and the progress number
 * with a "%" suffix in its middle.
 */
public class ArcProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float strokeWidth = 10;
    /**
     * There is no clamping; the sweep is 270 × progress / 100, so 50 sweeps 135 degrees.
     */
    private int progress = 0;
    private float suffixTextSize = 20;
    private int textColor = Color.WHITE;
    private float textSize = 40;

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Converts sp to pixels for the given resources.
     */
    public static float spToPx(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSuffixTextSize(float suffixTextSize) {
        this.suffixTextSize = suffixTextSize;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2;
        // The bounds are inset by half the stroke so the thick, round-capped stroke stays inside
        // the view.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The track uses alpha 80 of 255 with the text colour's RGB.
        paint.setColor(Color.argb(80, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        // The arc starts at 135 degrees, down-left, and sweeps clockwise 270 degrees, leaving a 90
        // degree gap at the bottom.
        canvas.drawArc(rect, 135, 270, false, paint);
        paint.setColor(textColor);
        // Float arithmetic keeps fractional sweeps; progress 33 gives 89.1 degrees rather than a
        // truncated value.
        canvas.drawArc(rect, 135, 270f * progress / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        String text = String.valueOf(progress);
        float textWidth = paint.measureText(text);
        paint.setTextSize(suffixTextSize);
        float suffixWidth = paint.measureText("%");
        // Both widths are measured at their own sizes, so the number and the suffix together are
        // centred.
        float x = (getWidth() - textWidth - suffixWidth) / 2;
        // Dropping the baseline by a third of the text size roughly centres the digits vertically.
        float y = getHeight() / 2f + textSize / 3;
        paint.setTextSize(textSize);
        canvas.drawText(text, x, y, paint);
        paint.setTextSize(suffixTextSize);
        // The suffix starts where the number ends and shares its baseline.
        canvas.drawText("%", x + textWidth, y, paint);
    }
}

package nu.bi.coreapp.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;
import android.text.style.ReplacementSpan;

/**
 * Replaces its text with an empty line of the given height and draws a rule of the given
 * thickness across the line's full width, centred vertically. Sizes are in pixels.
 */
public class HorizontalLineSpan extends ReplacementSpan implements LineBackgroundSpan {
    public final int color;
    public final int thickness;
    public final int height;


    public HorizontalLineSpan(int color, int thickness, int height) {
        this.color = color;
        this.thickness = thickness;
        this.height = height;
    }


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = fm.top = -height;
            fm.descent = fm.bottom = 0;
        }
        return 0;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // The rule is drawn by drawBackground, which knows the line's width.
    }


    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float middle = (top + bottom) / 2f;
        canvas.drawRect(left, middle - thickness / 2f, right, middle + thickness / 2f, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}

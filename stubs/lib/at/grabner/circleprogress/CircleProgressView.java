// Stand-in for Circle-Progress-View (not served by any registry): only the members this app calls.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/** Draws a grey ring with an arc over it covering value percent (0..100), clockwise from the top. */
public class CircleProgressView extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int[] barColors = {Color.parseColor("#5f9ea0")};
    private float value;

    public CircleProgressView(Context context, AttributeSet attrs) {
        // The library's cpv_ XML attributes (bar color, value, maximum value and the rest) are
        // ignored here, and values are clamped to a fixed 0..100 rather than to a settable
        // maximum.
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.parseColor("#e0e0e0"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(100f, value));
        invalidate();
    }

    /** One color paints the bar plainly; several are spread around the circle as a gradient. */
    public void setBarColor(int... colors) {
        if (colors != null && colors.length > 0) {
            barColors = colors.clone();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        if (barColors.length > 1) {
            barPaint.setShader(new SweepGradient(cx, cy, barColors, null));
        } else {
            barPaint.setShader(null);
            barPaint.setColor(barColors[0]);
        }
        canvas.drawCircle(cx, cy, radius, rimPaint);
        canvas.save();
        canvas.rotate(-90f, cx, cy);
        canvas.drawArc(bounds, 0f, 360f * value / 100f, false, barPaint);
        canvas.restore();
    }
}

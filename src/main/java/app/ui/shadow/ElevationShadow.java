/*
 * Paints and colors for drawing a shadow. setBaseColor derives three shades from one color using
 * ColorCompositor.withAlpha with 68, 20 and 0, and puts the first shade on shadowPaint. The
 * constructor applies a fixed base color. The static stop arrays are shared by every instance.
 */
package app.ui.shadow;

import android.graphics.Paint;
import android.graphics.Path;

import app.graphics.ColorCompositor;

public final class ElevationShadow {
    public static final int[] THREE_STOP_COLORS;
    public static final float[] THREE_STOP_POSITIONS;
    public static final int[] FOUR_STOP_COLORS;
    public static final float[] FOUR_STOP_POSITIONS;
    public int startColor;
    public int midColor;
    public int endColor;
    public final Path path = new Path();
    public final Paint transparentPaint = new Paint();
    public final Paint shadowPaint = new Paint();
    public final Paint fillPaint;
    public final Paint copiedFillPaint;

    static {
        THREE_STOP_COLORS = new int[3];
        THREE_STOP_POSITIONS = new float[]{0.0f, 0.5f, 1.0f};
        FOUR_STOP_COLORS = new int[4];
        // Four stops with the first two both at 0.0, compared with three evenly spaced stops
        // above. Each color array has the same length as its positions array.
        FOUR_STOP_POSITIONS = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    }

    public ElevationShadow() {
        this.setBaseColor(-16777216);
        this.transparentPaint.setColor(0);
        this.fillPaint = new Paint(4);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // A copy made after fillPaint is configured, so it starts with the same flags and fill
        // style, but later changes to one do not reach the other.
        this.copiedFillPaint = new Paint(this.fillPaint);
    }

    public final void setBaseColor(int n) {
        this.startColor = ColorCompositor.withAlpha(n, 68);
        this.midColor = ColorCompositor.withAlpha(n, 20);
        this.endColor = ColorCompositor.withAlpha(n, 0);
        this.shadowPaint.setColor(this.startColor);
    }
}

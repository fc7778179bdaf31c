/*
 * Tints a surface color by elevation using colors and a flag read from the theme at construction,
 * with the display density stored for converting pixels. compositeOverlay works on an opaque copy
 * of the color, layers the elevation color at a strength derived from the elevation, optionally
 * blends the accent color on top, and puts the original alpha back.
 */
package elevation;

import theme.ThemeUtils;

import attributes.MaterialThemeUtils;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.R;

import graphics.ColorCompositor;

public final class ElevationOverlayProvider
{
    public static final int OVERLAY_ACCENT_COLOR_ALPHA;
    public final int accentColor;
    public final float displayDensity;
    public final boolean enabled;
    public final int elevationColor;
    public final int surfaceColor;

    static {
        // Math.round(5.1…) gives 5, the fixed alpha of the accent layer.
        OVERLAY_ACCENT_COLOR_ALPHA = (int)Math.round(5.1000000000000005);
    }

    public ElevationOverlayProvider(final Context context) {
        this.enabled = MaterialThemeUtils.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.elevationColor = ThemeUtils.getColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = ThemeUtils.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = ThemeUtils.getColor(context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    public final int compositeOverlay(final int color, final float elevation) {
        // overlay strength grows with the logarithm of the elevation in density-independent units
        float overlayAlpha;
        if (this.displayDensity <= 0.0f || elevation <= 0.0f) {
            overlayAlpha = 0.0f;
        } else {
            // For example, elevation 8 at density 2 is 4 dp: log1p(4) ≈ 1.609, times 4.5 ≈ 7.24,
            // plus 2 ≈ 9.24, over 100 ≈ 0.092; the result is capped at 1.
            overlayAlpha = Math.min(((float)Math.log1p(elevation / this.displayDensity) * 4.5f + 2.0f) / 100.0f, 1.0f);
        }
        final int alpha = Color.alpha(color);
        int overlaid = ThemeUtils.layer(ColorCompositor.setAlphaComponent(color, 255), overlayAlpha, this.elevationColor);
        // The accent is skipped when there is no overlay or when the accent color is 0.
        if (overlayAlpha > 0.0f && this.accentColor != 0) {
            overlaid = ColorCompositor.compositeColors(ColorCompositor.setAlphaComponent(this.accentColor, ElevationOverlayProvider.OVERLAY_ACCENT_COLOR_ALPHA), overlaid);
        }
        return ColorCompositor.setAlphaComponent(overlaid, alpha);
    }
}

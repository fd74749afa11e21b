/*
 * Two colour helpers: resolveAttr turns a theme attribute into an ARGB int, and adjustColor fades
 * a colour.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Resolves theme attributes to colours for the calendar views and the weekly plan screen.
 */
public final class ColorResolver {

    /**
     * The colour that the given theme attribute holds in the context's theme.
     */
    public static int resolveAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A resource id means the attribute points to a colour resource, which is then loaded;
        // otherwise data already holds the literal colour.
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId);
        }
        return value.data;
    }

    /**
     * The same colour at 40% opacity: dividers, hour lines and schedule blocks sit under the
     * outlines and the text drawn over them.
     */
    public static int adjustColor(int color) {
        // Keeps the RGB bits and sets alpha to 0x66 (102 of 255); e.g. 0xFF336699 becomes
        // 0x66336699.
        return (color & 0x00FFFFFF) | 0x66000000;
    }
}

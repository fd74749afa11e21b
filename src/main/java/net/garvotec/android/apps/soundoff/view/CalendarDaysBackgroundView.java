/*
 * Draws the shared calendar grid and closes it with full-height vertical lines at both side edges,
 * forming the framed background behind the day rows.
 */
package net.garvotec.android.apps.soundoff.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;

/**
 * A view drawing only the base grid lines, enclosed by vertical lines on the left and right.
 */
public class CalendarDaysBackgroundView extends CalendarBaseView {
    /**
     * Each constructor calls init after super, because the base constructors leave the paints and
     * sizes unset.
     */
    public CalendarDaysBackgroundView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public CalendarDaysBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public CalendarDaysBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CalendarDaysBackgroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Final, so the frame is always drawn after the base lines. The side lines sit on x = 0 and x
     * = gridWidth and run the full height, header band included.
     */
    @Override
    protected final void drawGrid(Canvas canvas, float gridWidth, float gridHeight,
                        float dividerStart, float dividerEnd) {
        // draw the base grid
        super.drawGrid(canvas, gridWidth, gridHeight, dividerStart, dividerEnd);
        // enclose in left
        canvas.drawLine(0, 0, 0, gridHeight, linePaint);
        // enclose on right
        canvas.drawLine(gridWidth, 0, gridWidth, gridHeight, linePaint);
    }
}

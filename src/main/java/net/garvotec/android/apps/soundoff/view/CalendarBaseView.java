/*
 * Shared drawing base for the calendar views. init loads sizes and builds stroke paints from theme
 * colours. onDraw passes the view size to drawGrid, which subclasses override and extend. The base
 * grid is a top border, a line under the header, a bottom line and seven row dividers. drawGrid
 * also sets rowHeight, which row-based code in subclasses reads after a draw. Subclass
 * constructors must call init themselves, because the base constructors do not.
 */
package net.garvotec.android.apps.soundoff.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import app.util.ColorResolver;

import net.garvotec.android.apps.soundoff.R;

abstract class CalendarBaseView extends View {

    protected Paint linePaint;
    protected Paint dividerPaint;
    protected Paint hourLinePaint;
    protected Paint selectedPaint;

    protected float outerLineWidth;
    protected float headerSpace;
    protected float rowHeight;

    /**
     * Scratch rectangle reused by drawCenteredText on each call, so no rectangle is allocated per
     * label.
     */
    protected Rect textBounds = new Rect();

    public CalendarBaseView(Context context) {
        super(context);
    }

    public CalendarBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CalendarBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sizes are read in pixels, and attrs and the style arguments are not used here. dividerPaint
     * and selectedPaint copy linePaint, so they keep its anti-aliasing, stroke width and STROKE
     * style and differ only in colour. hourLinePaint copies dividerPaint whole.
     */
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Resources resources = context.getResources();
        outerLineWidth = resources.getDimensionPixelSize(R.dimen.calendar_view_line_around_width);
        headerSpace = resources.getDimensionPixelSize(R.dimen.calendar_header_space);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(outerLineWidth);
        linePaint.setColor(
                ColorResolver.resolveAttr(context, R.attr.colorScheduleLine));
        linePaint.setStyle(Paint.Style.STROKE);

        dividerPaint = new Paint(linePaint);
        dividerPaint.setColor(ColorResolver.adjustColor(ColorResolver.resolveAttr(context,
                R.attr.colorScheduleLine)));

        selectedPaint = new Paint(linePaint);
        selectedPaint.setColor(ColorResolver.resolveAttr(context, R.attr.colorSelected));

        hourLinePaint = new Paint(dividerPaint);
    }

    protected void drawGrid(Canvas canvas, float gridWidth, float gridHeight, float dividerStart,
                            float dividerEnd) {
        canvas.drawLine(outerLineWidth, dividerEnd, gridWidth - outerLineWidth, dividerEnd, linePaint);
        canvas.drawLine(outerLineWidth, dividerStart, gridWidth - outerLineWidth, dividerStart,
                linePaint);
        canvas.drawLine(outerLineWidth, outerLineWidth, gridWidth - outerLineWidth, outerLineWidth,
                linePaint);

        // Seven equal day rows share the height below the header, e.g. height 740 and headerSpace
        // 40 give rowHeight 100. The field is only set here, so it stays 0 until the first draw.
        rowHeight = (gridHeight - headerSpace) / 7f;

        for (int i = 0; i < 7; i++) {
            // Bottom edge of row i: with outerLineWidth 2, headerSpace 40 and rowHeight 100, i = 0
            // gives 142 and i = 6 gives 742.
            float y = outerLineWidth + (rowHeight * (i + 1)) + headerSpace;
            canvas.drawLine(outerLineWidth, y, gridWidth - outerLineWidth * 2, y, dividerPaint);
        }
    }

    /**
     * Centres text vertically on y. The bounds are measured relative to the baseline, so
     * subtracting their centre moves the baseline down by half the glyph height, e.g. bounds top
     * -20 and bottom 0 shift it by 10. x is passed through unchanged.
     */
    public void drawCenteredText(Canvas canvas, Paint paint, String text, float x, float y) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, x, y - textBounds.exactCenterY(), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The header divider sits below the top border plus the header space, and the bottom line
        // sits one line width above the bottom edge. The call dispatches to any subclass override
        // of drawGrid.
        drawGrid(canvas, width, height, outerLineWidth + headerSpace, height - outerLineWidth);
    }
}

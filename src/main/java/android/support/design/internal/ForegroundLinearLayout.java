/*
 * Draws one optional drawable on top of a LinearLayoutCompat's children. The constructor reads the
 * drawable, its gravity and whether it covers the padding from XML, and setForeground and
 * setForegroundGravity change them later. onSizeChanged and onLayout only raise
 * foregroundBoundsChanged. The next draw turns that flag into new drawable bounds through
 * Gravity.apply, then paints over the children. State, hotspot and jump calls are passed on to the
 * drawable so it follows the view's pressed and similar states.
 */
package android.support.design.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.R;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A LinearLayoutCompat that draws its foreground drawable over its content, placed by
 * foregroundGravity.
 */
public class ForegroundLinearLayout
        extends LinearLayoutCompat {

    /**
     * Null means nothing extra is drawn; setForeground keeps this view registered as the callback
     * of whatever drawable is held here.
     */
    private Drawable foreground;
    /**
     * Reused scratch rectangle, so draw allocates nothing: the area the drawable may occupy, in
     * the view's own coordinates.
     */
    private final Rect selfBounds = new Rect();
    /**
     * Reused scratch rectangle that receives the drawable's placed position inside selfBounds.
     */
    private final Rect overlayBounds = new Rect();
    /**
     * FILL stretches the drawable over the whole area. The constructor stores the XML value as
     * read, without the START and TOP completion that setForegroundGravity applies.
     */
    private int foregroundGravity = Gravity.FILL;
    protected boolean mForegroundInPadding = true;
    /**
     * Set by onSizeChanged or by a layout that reports a change, and cleared by the next draw; it
     * starts false, so bounds are first computed once a size is known.
     */
    boolean foregroundBoundsChanged = false;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle goes both to super and as the default style attribute for the foreground
     * attributes. Every read must come before a.recycle(), which hands the TypedArray back.
     */
    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLinearLayout, defStyle, 0);
        this.foregroundGravity = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
        Drawable d = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            setForeground(d);
        }
        // Defaults to true, so without the attribute the foreground covers the padding as well.
        this.mForegroundInPadding = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        a.recycle();
    }

    /**
     * Drawn after super.draw, so the foreground covers the children. Bounds are recomputed only
     * while foregroundBoundsChanged is set, and it is cleared here.
     */
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.foreground != null) {
            Drawable foreground = this.foreground;
            if (this.foregroundBoundsChanged) {
                this.foregroundBoundsChanged = false;
                Rect selfBounds = this.selfBounds;
                Rect overlayBounds = this.overlayBounds;
                // w and h are the view's own size, so the bounds start at 0,0; e.g. a 100 x 80
                // view with 10 px padding gives 0,0-100,80 with padding included or 10,10-90,70
                // without.
                int w = getRight() - getLeft();
                int h = getBottom() - getTop();
                // When mForegroundInPadding is true the bounds span the whole view; when it is false they exclude
                // the padding.
                if (this.mForegroundInPadding) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
                }
                // Places the drawable's intrinsic size inside selfBounds by gravity and writes the
                // result into overlayBounds.
                Gravity.apply(this.foregroundGravity, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                // Example: a 24 px drawable at bottom|right inside 0,0-100,80 lands at
                // 76,56-100,80.
                foreground.setBounds(overlayBounds);
            }
            // Drawn on every pass, reusing the bounds from an earlier frame when nothing changed.
            foreground.draw(canvas);
        }
    }

    /**
     * Passes the touch point on, so a ripple-style foreground starts where the view was touched.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (this.foreground != null) {
            this.foreground.setHotspot(x, y);
        }
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forwards the view's drawable state so a stateful foreground follows it.
        if (this.foreground != null && this.foreground.isStateful()) {
            this.foreground.setState(getDrawableState());
        }
    }

    public Drawable getForeground() {
        return this.foreground;
    }

    public int getForegroundGravity() {
        return this.foregroundGravity;
    }

    /**
     * Skips the foreground's state transition animation, as the framework does for the view's own
     * drawables.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.foreground != null) {
            this.foreground.jumpToCurrentState();
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The OR keeps a recompute requested by onSizeChanged pending even when this layout
        // reports no change.
        this.foregroundBoundsChanged |= changed;
    }

    /**
     * A size change always forces a recompute, even when the onLayout that follows reports changed
     * as false.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.foregroundBoundsChanged = true;
    }

    /**
     * Clears the old drawable's callback so it stops invalidating this view. setWillNotDraw(false)
     * lets the view's own drawing run so the foreground appears.
     */
    public void setForeground(Drawable drawable) {
        // Setting the same drawable again does nothing at all, not even a relayout.
        if (this.foreground != drawable) {
            if (this.foreground != null) {
                this.foreground.setCallback(null);
                unscheduleDrawable(this.foreground);
            }
            this.foreground = drawable;
            if (drawable != null) {
                setWillNotDraw(false);
                // The callback lets the drawable invalidate and schedule through this view;
                // verifyDrawable has to accept it for that to work.
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // A stateful drawable starts from the view's current state instead of waiting
                    // for the next state change.
                    drawable.setState(getDrawableState());
                }
                if (this.foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                // With no foreground the view goes back to skipping its own draw pass.
                setWillNotDraw(true);
            }
            // Relayout and redraw so the new drawable is placed and shown.
            requestLayout();
            invalidate();
        }
    }

    /**
     * Only a different value is applied. A missing axis is filled in: BOTTOM alone becomes
     * BOTTOM|START, and RIGHT alone becomes RIGHT|TOP.
     */
    public void setForegroundGravity(int gravity) {
        if (this.foregroundGravity != gravity) {
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity) == 0) {
                gravity |= Gravity.START;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            this.foregroundGravity = gravity;
            if (this.foregroundGravity == Gravity.FILL && this.foreground != null) {
                Rect padding = new Rect();
                this.foreground.getPadding(padding);
            }
            requestLayout();
        }
    }

    /**
     * Accepting the foreground lets its invalidate and scheduling callbacks act on this view.
     */
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == this.foreground;
    }
}

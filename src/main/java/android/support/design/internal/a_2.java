package android.support.design.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.design.R;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A LinearLayoutCompat that draws the drawable in c over its content, placed by the gravity in
 * f_5.
 */
public class a_2
        extends LinearLayoutCompat {

    private Drawable c;
    private final Rect d = new Rect();
    private final Rect e = new Rect();
    private int f_5 = 119;
    protected boolean a_6 = true;
    boolean b = false;

    public a_2(Context context) {
        this(context, null);
    }

    public a_2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public a_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLinearLayout, defStyle, 0);
        this.f_5 = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.f_5);
        Drawable d = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            setForeground(d);
        }
        this.a_6 = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        a.recycle();
    }

    /**
     * Drawn after super.draw, so the foreground covers the children. Bounds are recomputed only
     * while b is set, and b is cleared here.
     */
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.c != null) {
            Drawable foreground = this.c;
            if (this.b) {
                this.b = false;
                Rect selfBounds = this.d;
                Rect overlayBounds = this.e;
                int w = getRight() - getLeft();
                int h = getBottom() - getTop();
                // When a_6 is true the bounds span the whole view; when it is false they exclude
                // the padding.
                if (this.a_6) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
                }
                // Places the drawable's intrinsic size inside selfBounds by gravity and writes the
                // result into overlayBounds.
                Gravity.apply(this.f_5, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }
            foreground.draw(canvas);
        }
    }

    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (this.c != null) {
            this.c.setHotspot(x, y);
        }
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forwards the view's drawable state so a stateful foreground follows it.
        if (this.c != null && this.c.isStateful()) {
            this.c.setState(getDrawableState());
        }
    }

    public Drawable getForeground() {
        return this.c;
    }

    public int getForegroundGravity() {
        return this.f_5;
    }

    @TargetApi(11)
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.c != null) {
            this.c.jumpToCurrentState();
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The OR keeps a recompute requested by onSizeChanged pending even when this layout
        // reports no change.
        this.b |= changed;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.b = true;
    }

    /**
     * Clears the old drawable's callback so it stops invalidating this view. setWillNotDraw(false)
     * lets the view's own drawing run so the foreground appears.
     */
    public void setForeground(Drawable drawable) {
        if (this.c != drawable) {
            if (this.c != null) {
                this.c.setCallback(null);
                unscheduleDrawable(this.c);
            }
            this.c = drawable;
            if (drawable != null) {
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (this.f_5 == 119) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    public void setForegroundGravity(int gravity) {
        if (this.f_5 != gravity) {
            if ((8388615 & gravity) == 0) {
                gravity |= 8388611;
            }
            if ((gravity & 112) == 0) {
                gravity |= 48;
            }
            this.f_5 = gravity;
            if (this.f_5 == 119 && this.c != null) {
                Rect padding = new Rect();
                this.c.getPadding(padding);
            }
            requestLayout();
        }
    }

    /**
     * Accepting c lets its invalidate and scheduling callbacks act on this view.
     */
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == this.c;
    }
}

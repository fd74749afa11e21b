/*
 * Checks that ForegroundLinearLayout paints its foreground after its child and places it by
 * gravity, both with and without the padding. drawLayout builds the view from an attribute set,
 * lays it out at a fixed size and draws it into a Canvas whose drawBitmap overloads only record a
 * name, so the drawing order shows up in the drawn list.
 */
package android.support.design.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.garvotec.android.apps.soundoff.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForegroundLinearLayoutTest {
    /**
     * Themed context, so the styled attributes and the drawable resource resolve.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * Shared across drawLayout calls; the test checks it after the first call only, before the
     * second call adds more entries.
     */
    private final List<String> drawn = new ArrayList<>();

    /**
     * Lays out a 100 x 80 layout with 10 px padding and one child, draws it, and gives the
     * foreground's bounds.
     */
    private Rect drawLayout(String insidePadding) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foreground, "@drawable/ic_done_black_24dp")
                .addAttribute(android.R.attr.foregroundGravity, "bottom|right")
                .addAttribute(R.attr.foregroundInsidePadding, insidePadding)
                .build();
        ForegroundLinearLayout layout = new ForegroundLinearLayout(context, attrs);
        // The constructor keeps the XML gravity exactly as read.
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, layout.getForegroundGravity());
        layout.setPadding(10, 10, 10, 10);
        View child = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawn.add("child");
            }
        };
        // Makes sure the child's onDraw runs, so it records itself.
        child.setWillNotDraw(false);
        layout.addView(child, new ForegroundLinearLayout.LayoutParams(20, 20));
        // Exact 100 x 80 specs, then a layout at that size, fire onSizeChanged, which makes the
        // next draw compute the foreground bounds.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 80);
        // Any of the three bitmap overloads counts as the foreground being drawn, whichever one
        // the drawable uses.
        layout.draw(new Canvas(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add("foreground");
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add("foreground");
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                drawn.add("foreground");
            }
        });
        return layout.getForeground().getBounds();
    }

    @Test
    public void drawsTheForegroundOverItsChildrenAtItsGravity() {
        // With the padding included, the 24 px icon sits in the bottom right corner: 100 - 24 = 76
        // and 80 - 24 = 56.
        assertEquals(new Rect(76, 56, 100, 80), drawLayout("true"));
        // Child before foreground shows that the foreground is drawn over the children.
        assertEquals(List.of("child", "foreground"), drawn);
        // Without the padding the area shrinks to 10,10-90,70, so 90 - 24 = 66 and 70 - 24 = 46.
        assertEquals(new Rect(66, 46, 90, 70), drawLayout("false"));
    }
}

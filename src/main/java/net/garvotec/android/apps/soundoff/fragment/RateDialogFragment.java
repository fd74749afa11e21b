package net.garvotec.android.apps.soundoff.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.b_2;

import d.h_2;
import d.j_2;
import d.n_2;

import net.garvotec.android.apps.soundoff.R;

/**
 * Rate prompt with OK, never and later buttons. Each button requires the hosting activity to
 * implement RateDialogListener.
 */
public class RateDialogFragment extends h_2 {

    /**
     * The class name doubles as the tag that show checks before adding a dialog.
     */
    private static final String TAG = RateDialogFragment.class.getName();

    public RateDialogFragment() {
    }

    /**
     * Show rate dialog if not show yet.
     *
     * @param fragmentManager fragment manager
     */
    public static void show(final n_2 fragmentManager) {
        // A new dialog is created only when the lookup under TAG yields null, so repeated calls do
        // not stack dialogs.
        if (fragmentManager.a(TAG) == null) {
            new RateDialogFragment().a(fragmentManager, TAG);
        }
    }

    @Override
    public final Dialog b() {

        // The two texts are joined with a blank line between them.
        String text = a(R.string.if_you_like_text_1) + "\n\n" + a(R.string.if_you_like_text_2);

        b_2.a_2 builder = new b_2.a_2(h())
                .a(R.string.if_you_like_this_app_title)
                .b(text)
                .a(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        j_2 activity = h();
                        // A null activity, or one without RateDialogListener, is treated as a
                        // programming error and throws rather than being ignored.
                        if (activity != null && activity instanceof RateDialogListener) {
                            ((RateDialogListener) activity).onRateClicked();
                        } else {
                            throw new AssertionError("Calling activity "
                                    + (activity == null ? "null" : activity.getClass())
                                    + " has to implement " + RateDialogListener.class.getCanonicalName());
                        }
                    }
                })
                .b(R.string.if_you_like_btn_never,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                j_2 activity = h();
                                if (activity != null && activity instanceof RateDialogListener) {
                                    ((RateDialogListener) activity).onNeverClicked();
                                } else {
                                    throw new AssertionError("Calling activity "
                                            + (activity == null ? "null" : activity.getClass())
                                            + " has to implement " + RateDialogListener.class.getCanonicalName());
                                }
                            }
                        });
        // Same contract as the OK and never listeners, forwarding to onLaterClicked.
        DialogInterface.OnClickListener laterListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                j_2 activity = h();
                if (activity != null && activity instanceof RateDialogListener) {
                    ((RateDialogListener) activity).onLaterClicked();
                } else {
                    throw new AssertionError("Calling activity "
                            + (activity == null ? "null" : activity.getClass())
                            + " has to implement " + RateDialogListener.class.getCanonicalName());
                }
            }
        };
        // neutral "later" button
        builder.a.m = builder.a.a.getText(R.string.if_you_like_btn_later);
        builder.a.n = laterListener;

        return builder.a();
    }

    /**
     * Represents interaction with the user.
     */
    public interface RateDialogListener {
        /**
         * Triggered when OK button has been pressed.
         */
        void onRateClicked();

        /**
         * Triggered when never button has been pressed.
         */
        void onNeverClicked();

        /**
         * Triggered when later button has been pressed.
         */
        void onLaterClicked();
    }
}

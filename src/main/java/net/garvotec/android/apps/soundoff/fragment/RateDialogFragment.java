/*
 * Shows a prompt that asks the user to rate the app, with OK, "never" and "later" buttons. Each
 * button reports to the hosting activity through RateDialogListener. The static show() adds the
 * fragment only when none with the same tag is attached, so repeated calls don't stack dialogs.
 * Every button resolves the activity at click time and throws AssertionError, naming the activity
 * class or "null", if it doesn't implement the listener.
 */
package net.garvotec.android.apps.soundoff.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import net.garvotec.android.apps.soundoff.R;

public class RateDialogFragment extends DialogFragment {

    /**
     * The fully qualified class name serves as the fragment tag for the duplicate check in show().
     */
    private static final String TAG = RateDialogFragment.class.getName();

    /**
     * The public no-argument constructor lets the fragment framework re-create the dialog when
     * restoring state.
     */
    public RateDialogFragment() {
    }

    /**
     * Show rate dialog if not show yet.
     *
     * @param fragmentManager fragment manager
     */
    public static void show(final FragmentManager fragmentManager) {
        // A fragment already registered under TAG means a dialog is shown or pending, so nothing
        // is added.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            new RateDialogFragment().show(fragmentManager, TAG);
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {

        // The two message strings are joined as separate paragraphs with a blank line between
        // them.
        String text = getString(R.string.if_you_like_text_1) + "\n\n" + getString(R.string.if_you_like_text_2);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.if_you_like_this_app_title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The activity is fetched when the button is clicked rather than captured
                        // earlier, so it reflects the current host.
                        FragmentActivity activity = getActivity();
                        if (activity != null && activity instanceof RateDialogListener) {
                            ((RateDialogListener) activity).onRateClicked();
                        } else {
                            throw new AssertionError("Calling activity "
                                    + (activity == null ? "null" : activity.getClass())
                                    + " has to implement " + RateDialogListener.class.getCanonicalName());
                        }
                    }
                })
                .setNegativeButton(R.string.if_you_like_btn_never,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                FragmentActivity activity = getActivity();
                                if (activity != null && activity instanceof RateDialogListener) {
                                    ((RateDialogListener) activity).onNeverClicked();
                                } else {
                                    throw new AssertionError("Calling activity "
                                            + (activity == null ? "null" : activity.getClass())
                                            + " has to implement " + RateDialogListener.class.getCanonicalName());
                                }
                            }
                        });
        // The "later" listener is built on its own and attached with setNeutralButton below; it
        // uses the same host check as the other two.
        DialogInterface.OnClickListener laterListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                FragmentActivity activity = getActivity();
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
        builder.setNeutralButton(R.string.if_you_like_btn_later, laterListener);

        // Only builds the dialog; DialogFragment shows and dismisses it.
        return builder.create();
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

/*
 * Shows an alert dialog on the main thread with up to three optional buttons, then reports the
 * outcome to native code through the handle. A button tap reports that button's DialogInterface
 * constant with no error. A cancel reports INVALID with an error. If there is no main activity,
 * INVALID and an error are reported at once and no dialog appears.
 */
package com.eltanix.bf_ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;

public class PlatformAlert {

    public static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    public static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
    public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    /**
     * Reported when no button applies; it does not clash with the DialogInterface button
     * constants, which are -1, -2 and -3.
     */
    public static final int INVALID = 0;

    public static void show(final String title, final String body, final String yes, final String no, final String maybe,
            final boolean cancellable, final long handle) {

        final Context activity = ApplicationContext.getMainActivityInstance();
        if (activity == null) {
            // The callback runs on the calling thread here, not on the main thread.
            nativeAlertDismissedCallback(INVALID,
                    UIResponse.createError(3, "ApplicationContext main activity is null"), handle);
            return;
        }

        ApplicationContext.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                final AlertDialog alert = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                        .setCancelable(cancellable).create();
                alert.setTitle(title);
                alert.setMessage(body);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the constant the button was registered with below, so native
                        // code receives POSITIVE, NEGATIVE or NEUTRAL.
                        nativeAlertDismissedCallback(which, null, handle);
                    }
                };
                // A null or empty label leaves that button off; for example yes "OK", no "" and
                // maybe null give a single positive button.
                if (yes != null && !yes.isEmpty()) {
                    alert.setButton(POSITIVE, yes, onClickListener);
                }
                if (no != null && !no.isEmpty()) {
                    alert.setButton(NEGATIVE, no, onClickListener);
                }
                if (maybe != null && !maybe.isEmpty()) {
                    alert.setButton(NEUTRAL, maybe, onClickListener);
                }
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A button tap dismisses without cancelling, so this listener and the
                        // click listener never both report for the same dialog.
                        nativeAlertDismissedCallback(INVALID, UIResponse.createError(2, "User cancelled"), handle);
                    }
                });
                alert.show();
            }
        });
    }

    public static native void nativeAlertDismissedCallback(int which, PlatformError error, long handle);
}

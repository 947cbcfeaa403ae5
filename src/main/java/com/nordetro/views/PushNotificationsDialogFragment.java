/*
 * Asks whether to enable push notifications and forwards a yes or no answer to an optional
 * callback as enable or disable. getInstance returns one shared fragment from a static field, and
 * the caller sets the callback on it before showing. onDismiss clears the shared instance and the
 * callback, so later getInstance calls return a new fragment that needs the callback set again.
 */
package com.nordetro.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.nordetro.R;

public class PushNotificationsDialogFragment extends DialogFragment {

    private static PushNotificationsDialogFragment dialogFragment;

    public static PushNotificationsDialogFragment getInstance() {

        if (dialogFragment == null) {
            dialogFragment = new PushNotificationsDialogFragment();
        }

        return dialogFragment;
    }

    /**
     * Yes maps to enable and no to disable; a back-press cancel calls neither, since there is no
     * onCancel override.
     */
    public interface PushNotificationsCallback {
        void enable();
        void disable();
    }

    private PushNotificationsCallback pushNotificationsCallback;

    public PushNotificationsDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog currentAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.push_notifications_title).setCancelable(true).setMessage(getString(R.string.push_notifications_body)).setPositiveButton(R.string.yes,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (pushNotificationsCallback!= null) {
                        pushNotificationsCallback.enable();
                    }
                    // The callback runs before dismissing because dismissal leads to onDismiss,
                    // which nulls the callback.
                    getDialog().dismiss();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (pushNotificationsCallback!= null) {
                        pushNotificationsCallback.disable();
                    }

                    getDialog().dismiss();
                }
            }).create();

        // Taps outside are ignored, so the user has to answer or press back.
        currentAlertDialog.setCanceledOnTouchOutside(false);

        return currentAlertDialog;
    }

    public PushNotificationsCallback getPushNotificationsCallback() {
        return pushNotificationsCallback;
    }

    public void setPushNotificationsCallback(PushNotificationsCallback pushNotificationsCallback) {
        this.pushNotificationsCallback = pushNotificationsCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialogFragment = null;
        this.pushNotificationsCallback = null;

        super.onDismiss(dialog);
    }
}

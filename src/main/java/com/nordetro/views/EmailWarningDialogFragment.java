/*
 * Shows a cancelable warning dialog with continue and cancel buttons and reports the user's choice
 * through an optional callback. getInstance hands out one shared fragment held in a static field
 * until the dialog is dismissed, and callers set the callback on that instance before showing it.
 * Continue, cancel and a back-press cancel each notify the callback. onDismiss then clears both
 * the shared instance and the callback, so the next getInstance returns a fresh fragment with no
 * callback.
 */
package com.nordetro.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.nordetro.R;

public class EmailWarningDialogFragment extends DialogFragment {

    /**
     * Shared instance returned by getInstance; reset to null in onDismiss so a dismissed fragment
     * is not handed out again.
     */
    private static EmailWarningDialogFragment dialogFragment;

    public static EmailWarningDialogFragment getInstance() {

        if (dialogFragment == null) {
            dialogFragment = new EmailWarningDialogFragment();
        }

        return dialogFragment;
    }

    /**
     * Receives the user's choice; every call site skips it when no callback is set.
     */
    public interface EmailWarningDialogCallback {
        void emailDialogWarningContinue();
        void emailDialogWarningCancel();
    }

    private EmailWarningDialogCallback emailWarningDialogCallback;

    public EmailWarningDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Back press can still cancel because the builder is cancelable, and that path goes
        // through onCancel; only touches outside the dialog are blocked below.
        Dialog currentAlertDialog = new AlertDialog.Builder(getActivity()).setMessage(getText(R.string.email_warning_body)).setCancelable(true).setPositiveButton(R.string.dialog_continue,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (getEmailWarningDialogCallback() != null) {
                        getEmailWarningDialogCallback().emailDialogWarningContinue();
                    }

                    // The callback runs before dismissing because dismissal leads to onDismiss,
                    // which nulls the callback.
                    getDialog().dismiss();
                }
            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (getEmailWarningDialogCallback() != null) {
                        getEmailWarningDialogCallback().emailDialogWarningCancel();
                    }

                    getDialog().dismiss();
                }
            }).create();

        currentAlertDialog.setCanceledOnTouchOutside(false);

        return currentAlertDialog;
    }

    /**
     * Covers closing by back press, which bypasses both buttons, so the host still hears a cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (getEmailWarningDialogCallback() != null) {
            getEmailWarningDialogCallback().emailDialogWarningCancel();
        }
        super.onCancel(dialog);
    }

    public EmailWarningDialogCallback getEmailWarningDialogCallback() {
        return emailWarningDialogCallback;
    }

    public void setEmailWarningDialogCallback(EmailWarningDialogCallback emailWarningDialogCallback) {
        this.emailWarningDialogCallback = emailWarningDialogCallback;
    }

    /**
     * Clears the shared instance and the callback so the next getInstance builds a new fragment
     * that needs its callback set again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialogFragment = null;
        this.emailWarningDialogCallback = null;

        super.onDismiss(dialog);
    }
}

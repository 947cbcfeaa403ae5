/*
 * Asks the user to confirm leaving the app with exit and cancel buttons, calling an optional
 * callback only when exit is chosen. getInstance returns one shared fragment kept in a static
 * field until dismissal, and the caller sets the callback on it before showing. onDismiss clears
 * the shared instance and the callback, so each later getInstance yields a new fragment.
 */
package com.nordetro.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.nordetro.R;

public class ExitAppDialogFragment extends DialogFragment {

    private static ExitAppDialogFragment dialogFragment;

    public static ExitAppDialogFragment getInstance() {

        if (dialogFragment == null) {
            dialogFragment = new ExitAppDialogFragment();
        }

        return dialogFragment;
    }

    public static interface ExitAppDialogCallback {
        void exitAppContinue();
    }

    private ExitAppDialogCallback exitAppDialogCallback;

    public ExitAppDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cancel and a back-press cancel both close the dialog without any callback, since there
        // is no onCancel override; outside touches are blocked below.
        Dialog currentAlertDialog = new AlertDialog.Builder(getActivity()).setMessage(getText(R.string.exit_app_dialog_message)).setCancelable(true).setPositiveButton(R.string.dialog_exit,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if(exitAppDialogCallback != null) {
                        exitAppDialogCallback.exitAppContinue();
                    }

                    // The callback is called first because dismissing triggers onDismiss, which
                    // sets it to null.
                    getDialog().dismiss();
                }
            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialog().dismiss();
                }
            }).create();

        currentAlertDialog.setCanceledOnTouchOutside(false);

        return currentAlertDialog;
    }

    public ExitAppDialogCallback getExitAppDialogCallback() {
        return exitAppDialogCallback;
    }

    public void setExitAppDialogCallback(ExitAppDialogCallback exitAppDialogCallback) {
        this.exitAppDialogCallback = exitAppDialogCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialogFragment = null;
        this.exitAppDialogCallback = null;
        super.onDismiss(dialog);
    }
}

/*
 * Shows an email failure message under a network-error title, with a single OK button and no
 * callback. getInstance returns one shared fragment kept in a static field, and onDismiss clears
 * it so the next call creates a new fragment.
 */
package com.nordetro.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.nordetro.R;

public class IDCardEmailErrorDialogFragment extends DialogFragment {

    private static IDCardEmailErrorDialogFragment dialogFragment;

    public static IDCardEmailErrorDialogFragment getInstance() {

        if (dialogFragment == null) {
            dialogFragment = new IDCardEmailErrorDialogFragment();
        }

        return dialogFragment;
    }

    public IDCardEmailErrorDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog currentAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.network_error).setCancelable(true).setMessage(R.string.email_error_dialog_message).setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialog().dismiss();
                }
            }).create();

        // Only touches outside are blocked; back press still closes the dialog because the builder
        // is cancelable, and either path ends in onDismiss.
        currentAlertDialog.setCanceledOnTouchOutside(false);

        return currentAlertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialogFragment = null;
        super.onDismiss(dialog);
    }
}

/*
 * Shows a network error message with one OK button and reports nothing back to the caller.
 * getInstance hands out a single shared fragment from a static field until dismissal, when
 * onDismiss resets it so a later call builds a new one.
 */
package com.nordetro.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.nordetro.R;

public class NetworkErrorDialogFragment extends DialogFragment {

    private static NetworkErrorDialogFragment dialogFragment;

    public static NetworkErrorDialogFragment getInstance() {

        if (dialogFragment == null) {
            dialogFragment = new NetworkErrorDialogFragment();
        }

        return dialogFragment;
    }

    public NetworkErrorDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog currentAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.network_error).setCancelable(true).setMessage(R.string.network_error_body).setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialog().dismiss();
                }
            }).create();

        currentAlertDialog.setCanceledOnTouchOutside(false);

        return currentAlertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resetting here, whether the dialog closed by OK, back press or any other dismissal,
        // keeps getInstance from returning a fragment that has already been shown.
        this.dialogFragment = null;
        super.onDismiss(dialog);
    }
}

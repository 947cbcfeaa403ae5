/*
 * Shows a server-error alert with an OK button and notifies a registered ServerErrorDialogCallback
 * when the dialog is dismissed while the fragment is resumed. getInstance lazily creates one
 * shared fragment. onDismiss runs the callback first and then clears the shared reference.
 */
package com.nordetro.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.nordetro.R;

public class ServerErrorDialogFragment extends DialogFragment {

    private static ServerErrorDialogFragment dialogFragment;

    public static ServerErrorDialogFragment getInstance() {

        if (dialogFragment == null) {
            dialogFragment = new ServerErrorDialogFragment();
        }

        return dialogFragment;
    }

    /**
     * Invoked from onDismiss, not from the OK button, so cancelling with the back button also
     * triggers it.
     */
    public interface ServerErrorDialogCallback {
        void serverErrorDialogOK();
    }

    /**
     * Optional. When it is null, dismissal notifies no one.
     */
    private ServerErrorDialogCallback serverErrorDialogCallback;

    public ServerErrorDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog currentAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.server_error).setCancelable(true).setMessage(R.string.server_offline_body).setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissal leads to onDismiss, where the callback runs.
                    getDialog().dismiss();
                }
            }).create();

        // The back button can still cancel, but an outside tap cannot.
        currentAlertDialog.setCanceledOnTouchOutside(false);

        return currentAlertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // The callback is skipped when the fragment is not resumed, for example while its activity
        // is paused or being destroyed.
        if (serverErrorDialogCallback != null && isResumed()) {
            serverErrorDialogCallback.serverErrorDialogOK();
        }

        this.dialogFragment = null;
        super.onDismiss(dialog);
    }

    public ServerErrorDialogCallback getServerErrorDialogCallback() {
        return serverErrorDialogCallback;
    }

    public void setServerErrorDialogCallback(ServerErrorDialogCallback serverErrorDialogCallback) {
        this.serverErrorDialogCallback = serverErrorDialogCallback;
    }
}

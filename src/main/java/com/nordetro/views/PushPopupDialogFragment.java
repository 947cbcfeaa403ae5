/*
 * Shows a Yes/No alert for a received push message. Callers set the message, URL, intent and
 * callback before showing it. Yes hands the stored URL and intent to the callback, No calls no(),
 * and dismissal clears the callback.
 */
package com.nordetro.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.nordetro.R;

public class PushPopupDialogFragment extends DialogFragment {

    public interface PushPopupDialogCallback {
        void yes(String url, Intent intent);
        void no();
    }

    private PushPopupDialogCallback pushPopupDialogCallback;
    private String message;
    private boolean messageDetail;
    private String url;
    private Intent intent;

    public PushPopupDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Title and button labels come from resources. The message is whatever setMessage stored,
        // so it must be set before the dialog is created.
        Dialog currentAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.message_received).setMessage(message).setCancelable(true).setPositiveButton(R.string.yes,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (pushPopupDialogCallback != null) {
                        pushPopupDialogCallback.yes(url, intent);
                    }

                    getDialog().dismiss();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (pushPopupDialogCallback != null) {
                        pushPopupDialogCallback.no();
                    }

                    getDialog().dismiss();
                }
            }).create();

        // Touching outside does not close the dialog. Because it stays cancelable, the back key
        // still dismisses it, and then neither yes nor no is called.
        currentAlertDialog.setCanceledOnTouchOutside(false);

        return currentAlertDialog;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageDetail(boolean messageDetail) {
        this.messageDetail = messageDetail;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setPushPopupDialogCallback(PushPopupDialogCallback pushPopupDialogCallback) {
        this.pushPopupDialogCallback = pushPopupDialogCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dropping the callback on dismissal stops the fragment holding on to the caller. A
        // fragment shown again needs setPushPopupDialogCallback called again, or the button clicks
        // reach no one.
        this.pushPopupDialogCallback = null;
        super.onDismiss(dialog);
    }
}

/*
 * Shows terms and conditions text, read by Util.readTermsFile from terms.txt, in a WebView. The
 * user's choice is reported through TermsDialogCallback: accept for the positive button, reject
 * for the negative button or a back-button cancel. getInstance lazily creates one shared fragment,
 * and the callback must be set before the user acts. onDismiss clears both the shared instance and
 * the callback, so each new showing needs a new registration.
 */
package com.nordetro.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.nordetro.R;
import com.nordetro.utils.Util;

public class TermsConditionsDialogFragment extends DialogFragment {

    private static TermsConditionsDialogFragment dialogFragment;

    public static TermsConditionsDialogFragment getInstance() {

        if (dialogFragment == null) {
            dialogFragment = new TermsConditionsDialogFragment();
        }

        return dialogFragment;
    }

    public interface TermsDialogCallback {
        void accept();
        void reject();
    }

    /**
     * Optional. It is reset to null in onDismiss.
     */
    private TermsDialogCallback termsDialogCallback;

    public TermsConditionsDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        WebView webView = new WebView(getActivity());
        // Uri.encode percent-escapes the text, because loadData treats its data string as
        // URL-encoded. Without it, characters such as % or # in the terms would break the page.
        String text = Uri.encode(Util.readTermsFile("terms.txt", getActivity()));
        // The charset in the MIME type makes non-ASCII terms text decode as UTF-8.
        webView.loadData(text, "text/html; charset=UTF-8", "UTF-8");

        Dialog currentAlertDialog = new AlertDialog.Builder(getActivity()).setView(webView).setTitle(R.string.terms_conditions_title).setCancelable(true).setPositiveButton(R.string.eula_accept,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The accept is reported before the dismiss, while the callback is still set;
                    // onDismiss clears it.
                    if (getTermsDialogCallback() != null) {
                        getTermsDialogCallback().accept();
                    }

                    getDialog().dismiss();
                }
            }).setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (getTermsDialogCallback() != null) {
                        getTermsDialogCallback().reject();
                    }

                    getDialog().dismiss();
                }
            }).create();

        // An outside tap does nothing. The back button still cancels, which goes through onCancel
        // and counts as a refusal.
        currentAlertDialog.setCanceledOnTouchOutside(false);

        return currentAlertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is treated the same as pressing the refuse button.
        if (getTermsDialogCallback() != null) {
            getTermsDialogCallback().reject();
        }
        super.onCancel(dialog);
    }

    public TermsDialogCallback getTermsDialogCallback() {
        return termsDialogCallback;
    }

    public void setTermsDialogCallback(TermsDialogCallback termsDialogCallback) {
        this.termsDialogCallback = termsDialogCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialogFragment = null;
        // The callback is dropped along with the fragment, so a later instance does not notify a
        // stale receiver.
        this.termsDialogCallback = null;

        super.onDismiss(dialog);
    }
}

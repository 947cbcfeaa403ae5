/*
 * Shows an about dialog with the app version and the Android OS release, and keeps one shared
 * instance in a static field until that instance is dismissed. getInstance creates the fragment
 * lazily. onCreateDialog inflates the about layout, fills its rows through setupDialogView and
 * wraps the view in a cancelable alert with one OK button. onDismiss clears the shared reference,
 * so the next getInstance call builds a new fragment.
 */
package com.nordetro.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordetro.R;

public class AboutDialogFragment extends DialogFragment {

    /**
     * Null until first requested, and null again after each dismissal.
     */
    private static AboutDialogFragment aboutDialogFragment;

    public static AboutDialogFragment getInstance() {

        if (aboutDialogFragment == null) {
            aboutDialogFragment = new AboutDialogFragment();
        }

        return aboutDialogFragment;
    }

    private View dialogView;

    public AboutDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with a null parent because the alert dialog hosts the view. It must exist
        // before setupDialogView reads it.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.about_dialog_layout, null);
        setupDialogView();

        Dialog currentAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.about).setView(dialogView).setCancelable(true).setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialog().dismiss();
                }
            }).create();

        // The back button still cancels, because of setCancelable(true), but a tap outside the
        // dialog does not.
        currentAlertDialog.setCanceledOnTouchOutside(false);

        return currentAlertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.aboutDialogFragment = null;
        super.onDismiss(dialog);
    }

    private void setupDialogView() {

        /* App Version */
        ((TextView) dialogView.findViewById(R.id.app_version_row).findViewById(R.id.title)).setText(getString(R.string.app_version_title) + " " + getString(R.string.app_version));
        // The version is folded into the title (title string, a space, version string), so the
        // separate value cell is hidden.
        dialogView.findViewById(R.id.app_version_row).findViewById(R.id.value).setVisibility(View.GONE);

        /* Android OS Version */
        ((TextView) dialogView.findViewById(R.id.android_version_row).findViewById(R.id.title)).setText(R.string.os_version_title);
        ((TextView) dialogView.findViewById(R.id.android_version_row).findViewById(R.id.value)).setText(Build.VERSION.RELEASE);
    }
}

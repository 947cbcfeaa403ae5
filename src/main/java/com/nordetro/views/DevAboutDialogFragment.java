/*
 * Shows a developer about dialog that reuses the about layout and reveals extra rows. Besides the
 * app version it shows the config API version, the landing, base site and login URLs, the webkit
 * and browser base URL collections, the GA token, and the OS release with its API level.
 * getInstance lazily creates one shared fragment. onCreateDialog inflates and fills the view, then
 * wraps it in an alert with an OK button. onDismiss drops the shared reference, so the next
 * request builds a new fragment.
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

import com.nordetro.ApplicationEx;
import com.nordetro.R;
import com.nordetro.protocol.Constants;
import com.nordetro.utils.Util;

public class DevAboutDialogFragment extends DialogFragment {

    /**
     * Shared instance. It is null before the first request and after each dismissal.
     */
    private static DevAboutDialogFragment aboutDialogFragment;

    /**
     * Returns the same object on every call until that object is dismissed.
     */
    public static DevAboutDialogFragment getInstance() {

        if (aboutDialogFragment == null) {
            aboutDialogFragment = new DevAboutDialogFragment();
        }

        return aboutDialogFragment;
    }

    private View dialogView;

    public DevAboutDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The same about layout as the plain about dialog. It is inflated without a parent because
        // the alert dialog hosts it.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.about_dialog_layout, null);
        setupDialogView();

        // The OK button dismisses through getDialog(). Dismissing reaches onDismiss, which clears
        // the shared instance.
        Dialog currentAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.about).setView(dialogView).setCancelable(true).setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialog().dismiss();
                }
            }).create();

        // The back button can still cancel the dialog, but a tap outside it does nothing.
        currentAlertDialog.setCanceledOnTouchOutside(false);

        return currentAlertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Without this reset, getInstance would keep returning the fragment that was just
        // dismissed.
        this.aboutDialogFragment = null;
        super.onDismiss(dialog);
    }

    /**
     * Each optional row is switched to VISIBLE before it is filled. Every row reuses the same
     * title and value ids, so lookups go through the row view first. The ApplicationEx values are
     * read once, when the dialog is built, so later changes only appear after the dialog is
     * created again. The webkit and browser rows show the collections' toString output. The OS row
     * joins the release and the SDK level: a release of 8.0 with SDK_INT 26 shows as "8.0 API 26".
     */
    private void setupDialogView() {

        /* App Version */
        dialogView.findViewById(R.id.app_version_row).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.app_version_row).findViewById(R.id.title)).setText(getString(R.string.app_version_title) + " " + getString(R.string.app_version));
        // The version already appears in the title text, so the value cell of this row is hidden.
        dialogView.findViewById(R.id.app_version_row).findViewById(R.id.value).setVisibility(View.GONE);

        /* Config API Version */
        dialogView.findViewById(R.id.config_api_version_row).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.config_api_version_row).findViewById(R.id.title)).setText(R.string.config_api_version_title);
        ((TextView) dialogView.findViewById(R.id.config_api_version_row).findViewById(R.id.value)).setText(Util.getVersionNumber());

        /* Landing Page URL */
        dialogView.findViewById(R.id.landing_page_url_row).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.landing_page_url_row).findViewById(R.id.title)).setText(R.string.landing_page_url_title);
        ((TextView) dialogView.findViewById(R.id.landing_page_url_row).findViewById(R.id.value)).setText(Constants.LANDING_URL);

        /* Mobile Base Site URL */
        dialogView.findViewById(R.id.mobile_base_site_row).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.mobile_base_site_row).findViewById(R.id.title)).setText(R.string.mobile_base_site_url_title);
        ((TextView) dialogView.findViewById(R.id.mobile_base_site_row).findViewById(R.id.value)).setText(ApplicationEx.baseUrl);

        /* Login Page URL */
        dialogView.findViewById(R.id.login_page_url_row).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.login_page_url_row).findViewById(R.id.title)).setText(R.string.login_page_url_title);
        ((TextView) dialogView.findViewById(R.id.login_page_url_row).findViewById(R.id.value)).setText(ApplicationEx.loginUrl);

        /* Webkit Base URLs */
        dialogView.findViewById(R.id.webkit_base_urls_row).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.webkit_base_urls_row).findViewById(R.id.title)).setText(R.string.webkit_base_urls_title);
        ((TextView) dialogView.findViewById(R.id.webkit_base_urls_row).findViewById(R.id.value)).setText(ApplicationEx.webkitBaseURLs.toString());

        /* Browser Base URLs */
        dialogView.findViewById(R.id.browser_base_urls_row).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.browser_base_urls_row).findViewById(R.id.title)).setText(R.string.browser_base_urls_title);
        ((TextView) dialogView.findViewById(R.id.browser_base_urls_row).findViewById(R.id.value)).setText(ApplicationEx.browserBaseURLs.toString());

        /* GA Token */
        dialogView.findViewById(R.id.ga_token_row).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.ga_token_row).findViewById(R.id.title)).setText(R.string.ga_token_title);
        ((TextView) dialogView.findViewById(R.id.ga_token_row).findViewById(R.id.value)).setText(Constants.GA_PROPERTY_ID);

        /* Android OS Version */
        ((TextView) dialogView.findViewById(R.id.android_version_row).findViewById(R.id.title)).setText(getString(R.string.os_version_title));
        ((TextView) dialogView.findViewById(R.id.android_version_row).findViewById(R.id.value)).setText(Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT);
    }
}

/*
 * Gives every screen fragment its screen data, plus helpers for a progress spinner, alerts and
 * opening other screens. The fields are set by initializers when the fragment is constructed. So
 * screenData is whatever the root app held as current at that moment, including when the system
 * re-makes the fragment after a recreate.
 */
package com.minonor;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;

/**
 * Base class of the app's screens. A screen fragment is made for the root app's current screen,
 * which loadScreenObject sets just before it makes one.
 */
public class BT_fragment extends Fragment {

    /**
     * The concrete subclass's name, for example "NAD_advanced_quiz".
     */
    public String fragmentName = getClass().getSimpleName();
    public BT_item screenData = minonor_appDelegate.rootApp.getCurrentScreenData();
    private ProgressDialog progressDialog = null;

    public void showProgress(String theTitle, String theMessage) {
        // Dismissing first keeps only one spinner open when showProgress is called twice.
        hideProgress();
        // Indeterminate spinner; call this only while the fragment is attached, because
        // getActivity supplies its window.
        progressDialog = ProgressDialog.show(getActivity(), theTitle, theMessage, true);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * An alert with one OK button.
     */
    public void showAlert(String theTitle, String theMessage) {
        new AlertDialog.Builder(getActivity()).setTitle(theTitle).setMessage(theMessage).setPositiveButton("OK", null).show();
    }

    /**
     * Opens the screen in the host activity, on the back stack.
     */
    public void loadScreenObject(BT_item theMenuItem, BT_item theScreenData) {
        ((BT_activity_host) getActivity()).loadScreenObject(theScreenData);
    }
}

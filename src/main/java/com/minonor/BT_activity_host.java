/*
 * Shows the app's screens one at a time as fragments in the activity's content view. onCreate
 * loads the root app's home screen only on a fresh start. loadScreenObject records the screen in
 * minonor_appDelegate.rootApp before it builds the fragment, because BT_fragment reads its
 * screenData from there when it is constructed. onBackPressed unwinds the back stack that
 * loadScreenObject builds.
 */
package com.minonor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * The launcher activity. It shows one screen at a time, each a fragment of the screen's itemType;
 * Back leaves the current screen.
 */
public class BT_activity_host extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state, the fragment manager restores the shown screen and its back stack
        // itself. Loading the home screen again would put a second copy on top.
        if (savedInstanceState == null) {
            loadScreenObject(minonor_appDelegate.rootApp.getHomeScreenData());
        }
    }

    /**
     * Back leaves the current screen for the one before it, and the app from the first screen.
     */
    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when there is no entry to pop, so the activity's
        // default Back runs only on the first screen.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /**
     * Makes the screen the root app's current one and replaces the shown screen with a fragment
     * of its itemType, a class of this package. Every screen but the first goes on the back stack.
     */
    public void loadScreenObject(BT_item theScreenData) {
        BT_debugger.showIt("BT_activity_host:loadScreenObject itemId: \"" + theScreenData.getItemId() + "\" itemType: \"" + theScreenData.getItemType() + "\"");
        // This must come before the fragment is made, because BT_fragment's field initializer
        // reads the current screen at construction.
        minonor_appDelegate.rootApp.setCurrentScreenData(theScreenData);
        Fragment theFragment;
        try {
            // itemType names a class of this package, made with its no-argument constructor; for
            // example "NAD_advanced_quiz" gives com.minonor.NAD_advanced_quiz.
            theFragment = (Fragment) Class.forName(getClass().getPackage().getName() + "." + theScreenData.getItemType()).newInstance();
        } catch (Exception e) {
            BT_debugger.showIt("BT_activity_host:loadScreenObject EXCEPTION no screen of type \"" + theScreenData.getItemType() + "\": " + e.toString());
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, theFragment);
        // Only replacing a screen that is already shown adds a back stack entry. So Back on the
        // first screen finds nothing to pop and leaves the app.
        if (getFragmentManager().findFragmentById(android.R.id.content) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}

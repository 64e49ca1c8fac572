/*
 * Drives the app under Robolectric from the command line and prints each screen as numbered text.
 * start launches whatever activity the manifest names as launcher, then works through the
 * comma-separated taps property. Each tap finds the buttons again in the top window, clicks the
 * numbered one, advances the main looper eleven seconds and calls show. show and buttons walk the
 * view tree through the same collect, so the numbers printed for a screen are the ones the next
 * tap uses. Each screen is also saved as target/screen-N.png, with N counting taps and any dialog
 * drawn centred over the activity.
 */
package com.minonor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way a device would, with Robolectric as the Android host: it launches the
 * manifest's launcher activity, prints what the screen shows and writes a PNG of it under target/.
 * Then it taps the buttons given in -Dtaps (numbered as printed, a dialog's buttons while one
 * shows), one after another, lets the question delay pass and shows the screen again.
 * Not a test, and mvn test leaves it out: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.minonor")
public class BT_start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is read from the manifest instead of naming BT_activity_host, so changing
        // the launcher needs no change here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start and resume and makes the window visible, so views that are laid
        // out report isShown.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs the tasks the launch posted, such as the fragment transaction's commit, so the
        // first screen exists before it is printed.
        ShadowLooper.idleMainLooper();
        show(activity, 0);
        int screen = 0;
        // An absent property gives "", and split then yields one empty string, which is skipped
        // below; for example -Dtaps=2,,1 taps button 2 and then button 1.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.trim().length() > 0) {
                // screen counts only real taps, so the PNG numbers stay consecutive.
                screen++;
                System.out.println("-- tap " + tap.trim());
                // Taps are numbered from 1 as printed; a number beyond the shown buttons throws
                // IndexOutOfBoundsException.
                buttons(activity).get(Integer.parseInt(tap.trim()) - 1).performClick();
                // Advances the paused looper clock by eleven seconds, so delayed tasks such as the
                // question delay run without real waiting.
                ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
                show(activity, screen);
            }
        }
    }

    /** The window on top: a showing dialog's, else the activity's. */
    private static View topWindow(Activity activity) {
        // getLatestDialog returns the last dialog made even after it has closed, hence the
        // isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private static ArrayList < Button > buttons(Activity activity) {
        ArrayList < Button > found = new ArrayList < Button > ();
        collect(topWindow(activity), found, null);
        return found;
    }

    /** Walks the shown views in order, keeping the buttons and printing texts when asked. */
    private static void collect(View view, ArrayList < Button > found, StringBuilder out) {
        // A view that isn't shown hides its whole subtree, so its children are skipped too.
        if (!view.isShown()) {
            return;
        }
        // Button is a TextView, so this branch comes first. The else below keeps a button's label
        // from also printing as plain text.
        if (view instanceof Button) {
            found.add((Button) view);
            if (out != null) {
                // The printed number is the button's position in found, which is the index a tap
                // uses plus one.
                out.append("  [").append(found.size()).append("] ").append(((Button) view).getText()).append('\n');
            }
        }
        else if (view instanceof TextView && out != null && ((TextView) view).getText().length() > 0) {
            // Multi-line texts are indented on every line so they stay under the screen heading.
            out.append("  ").append(((TextView) view).getText().toString().trim().replace("\n", "\n  ")).append('\n');
        }
        // Children are visited in order, depth first, which fixes the button numbering.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found, out);
            }
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        // For example, Back on the first screen finishes the activity and leaves nothing to show.
        if (activity.isFinishing()) {
            System.out.println("== the app has closed");
            return;
        }
        StringBuilder out = new StringBuilder();
        View window = topWindow(activity);
        // The window differs from the activity's decor view only while a dialog is showing.
        if (window != activity.getWindow().getDecorView()) {
            out.append(" dialog:\n");
        }
        // The button list is thrown away; only the printed text is wanted here.
        collect(window, new ArrayList < Button > (), out);
        View decor = activity.getWindow().getDecorView();
        // The dialog has its own window apart from the activity's decor view. So the activity is
        // drawn first and the dialog is drawn over it.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        decor.draw(canvas);
        if (window != decor) {
            // For example, a 1080x1920 decor view and an 800x400 dialog give a translation of
            // (140, 760).
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        String file = "target/screen-" + screen + ".png";
        // The path is relative to the working directory, and target/ must already exist there.
        try (FileOutputStream png = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("== screen " + screen + " (" + file + ")\n" + out);
    }
}

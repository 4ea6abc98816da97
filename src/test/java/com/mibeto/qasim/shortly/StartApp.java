/*
 * Launches whichever activity the manifest declares as launcher and prints its view tree to
 * standard output. It is for running the app by hand and asserts nothing.
 */
package com.mibeto.qasim.shortly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here: launches the manifest's MAIN/LAUNCHER activity
 * and prints what its screen shows. Run by name (see README); the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is looked up through the package manager, so this follows the manifest
        // instead of naming a class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first. A TextView prints only its text, even when clickable. Other
     * clickable views print their content description and enabled and selected state. A
     * ViewGroup's children print whether or not the group printed itself.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view.isClickable()) {
            System.out.println("  button " + view.getContentDescription() + ": "
                    + (view.isEnabled() ? "enabled" : "disabled") + (view.isSelected() ? ", selected" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

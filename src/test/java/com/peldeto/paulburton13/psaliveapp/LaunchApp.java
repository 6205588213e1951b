/*
 * Prints screens rather than asserting. It builds MainActivity through Robolectric's full
 * lifecycle and prints its visible view tree. When the psa.user property is set, it presses login
 * with that user and the psa.password property, then waits until either an activity start is
 * queued or a dialog other than a ProgressDialog is showing. It prints the alert's message in the
 * first case and Main's screen in the second.
 */
package com.peldeto.paulburton13.psaliveapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import psaserver.PSAServer;

/**
 * The app's start in its host: Robolectric creates the manifest's launcher activity as Android
 * would and this prints what the screen shows. Given -Dpsa.user and -Dpsa.password it then types
 * them with the stand-in server's address as the hub, presses login and prints the next screen.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.setUpHost();
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity);
        // Without psa.user, the run ends after printing the login screen.
        if (System.getProperty("psa.user") == null) return;

        // The password defaults to an empty string when the property is absent.
        final MainActivity login = AppTestSupport.pressLogin(System.getProperty("psa.user"), System.getProperty("psa.password", ""), false);
        System.out.println("-- login pressed, hub " + PSAServer.Address());
        AppTestSupport.waitFor(new Callable<Boolean>() {
            // The wait uses peekNextStartedActivity, so the intent stays queued for
            // getNextStartedActivity below. A ProgressDialog is excluded because one is the latest
            // dialog while the request is running.
            public Boolean call() { return shadowOf(login).peekNextStartedActivity() != null || (ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)); }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        // No started activity means the wait ended on an alert.
        if (next == null) {
            Dialog alert = ShadowDialog.getLatestDialog();
            System.out.println("Alert: " + ((TextView) alert.findViewById(android.R.id.message)).getText());
            return;
        }
        print(AppTestSupport.start(Main.class, next));
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // Views that are GONE or INVISIBLE are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            // Views without an id print an empty id, because getResourceEntryName throws for
            // NO_ID.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + " " + id + ": \"" + text.getText()
                    + (text.getHint() != null ? "\" (hint \"" + text.getHint() + "\")" : "\""));
        }
        if (view instanceof ViewGroup) {
            // Children are printed depth first in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

package com.peldeto.paulburton13.psaliveapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.prediction.psa.PSAPredictionPhase;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.uac.PSAUserCredentials;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import psaserver.PSAServer;

/**
 * What the app's tests share: the stand-in PSA server started in-process, the permissions granted
 * as a user grants them, the login screen driven as a user drives it, and waiting while the app's
 * worker threads and the main looper run; then the card lists, dialogs and the way from a login to
 * a downloaded sub-region's map, as a user goes.
 */
public class AppTestSupport {

    public static final String USER = "pdxdriver";
    public static final String PASSWORD = "Drive2024";

    /** Starts the stand-in server, grants storage and location, and forgets any earlier client state. */
    public static void setUpHost() throws Exception {
        PSAServer.EnsureStarted();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Communication.ActiveSessionCode = "";
        Communication.ActiveSessionUsername = "";
        Communication.LastSessionRenewal = 0;
        Communication.LastServerCheck = 0;
        Communication.LastTopoCheck = 0;
        Communication.ServerMap.Clear();
        Communication.IntersectionMap.Clear();
        Communication.HostRegionOutlines.Clear();
        Communication.TopoMap.Clear();
    }

    /** Opens the login screen, types the stand-in's address as the hub and the user's name and password, and presses login. */
    public static MainActivity pressLogin(String user, String password, boolean remember) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_hub)).setText(PSAServer.Address());
        ((EditText) login.findViewById(R.id.input_email)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.pWordBox)).setChecked(remember);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs the seed driver in and returns the intent that opens Main. */
    public static Intent logIn() {
        final MainActivity login = pressLogin(USER, PASSWORD, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(login).peekNextStartedActivity() != null; }
        });
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Opens the deployments from Main's intent, presses Portland's download button and confirms
     * "Update all sub-regions", then waits until its sub-regions are stored.
     */
    public static void downloadDeployment(Intent toMain) {
        ListView list = start(CardListActivity.class, new Intent(toMain)).findViewById(R.id.card_listView);
        run(100);
        row(list, "Portland").findViewById(R.id.region_db).performClick();
        press("Update all sub-regions");
        waitForWork();
    }

    /** Runs the main looper, in step with real time for the worker threads, until the condition holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, 20000);
    }

    public static void waitFor(Callable<Boolean> condition, long millis) {
        try {
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) return;
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the app run for the given time. */
    public static void run(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
    }

    /** The stand-in's prediction now for one phase of a Portland West intersection. */
    static PSAPredictionPhase phase(int scNr, int phase) {
        PSAUserCredentials driver = new PSAUserCredentials();
        driver.Username = USER;
        driver.Password = PASSWORD;
        PSARegionTargets targets = new PSARegionTargets("Portland West", new ArrayList<Integer>(Arrays.asList(scNr)));
        return Communication.GetPredictions(targets, driver, true, true, false).Data.Data.Items.get("Portland West").Intersections.Items.get(scNr).Phases.Items.get(phase);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The row of a card list whose label reads name. */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.line1);
            if (label != null && label.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** The labels of a card list's rows, top to bottom. */
    static String labels(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.line1);
            if (label != null) sb.append(sb.length() > 0 ? "," : "").append(label.getText());
        }
        return sb.toString();
    }

    static void search(Activity screen, String query) {
        ((SearchView) screen.findViewById(R.id.search)).setQuery(query, false);
        run(100);
    }

    static void tap(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The colour a card row shows its status in. */
    static int colour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.inner).getBackground()).getColor();
    }

    /** Presses the button labelled text in the alert dialog on screen. */
    static void press(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
                if (onScreen(dialog) && button != null && button.getText().toString().equals(text)) {
                    button.performClick();
                    run(100);
                    return;
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The message of the alert on screen, once the screen's workers have finished. */
    static String alert() {
        waitForWork();
        String shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (onScreen(dialog) && !(dialog instanceof ProgressDialog) && message != null) shown = message.getText().toString();
        }
        return shown;
    }

    /** Whether the dialog shows over a screen still open. */
    static boolean onScreen(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return dialog.isShowing() && !((Activity) context).isFinishing();
    }

    /** Waits until no progress dialog shows: the screen's worker has finished. */
    static void waitForWork() {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && onScreen(dialog)) return false;
            }
            return true;
        });
    }

    /** Logs in, opens the deployments from Main and taps "Portland": its sub-regions. */
    static NestListActivity openSubRegions() {
        CardListActivity deployments = start(CardListActivity.class, logIn());
        ListView list = deployments.findViewById(R.id.card_listView);
        run(100);
        tap(list, row(list, "Portland"));
        NestListActivity subRegions = start(NestListActivity.class, shadowOf(deployments).getNextStartedActivity());
        run(100);
        return subRegions;
    }

    /** Downloads one sub-region with "Update sub-region". */
    static void updateSubRegion(NestListActivity subRegions, String name) {
        row((ListView) subRegions.findViewById(R.id.card_listView), name).findViewById(R.id.region_db).performClick();
        run(100);
        press("Update sub-region " + name);
        waitForWork();
    }

    /** Downloads Portland West from its sub-region card and taps the card: its map, with the markers drawn. */
    static MapsActivity openMap() {
        NestListActivity subRegions = openSubRegions();
        updateSubRegion(subRegions, "Portland West");
        ListView list = subRegions.findViewById(R.id.card_listView);
        tap(list, row(list, "Portland West"));
        waitFor(() -> shadowOf(subRegions).peekNextStartedActivity() != null);
        MapsActivity map = start(MapsActivity.class, shadowOf(subRegions).getNextStartedActivity());
        waitFor(() -> !((TextView) markers(map).getChildAt(0)).getText().toString().endsWith("not moved"));
        return map;
    }

    /** The map's view: a line with the camera bounds, then one button per marker. */
    static ViewGroup markers(MapsActivity map) {
        return (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }
}

package com.peldeto.paulburton13.psaliveapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.melritix.apha.importAPI.Communication;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import psaserver.PSAServer;

/**
 * What the app's tests share: the stand-in PSA server started in-process, the permissions granted
 * as a user grants them, the login screen driven as a user drives it, and waiting while the app's
 * worker threads and the main looper run.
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
     * Opens the deployments from Main's intent, presses the first deployment's download button and
     * confirms "Update all sub-regions", then waits until every sub-region's approach table is stored.
     */
    public static void downloadDeployment(Intent toMain) {
        CardListActivity list = start(CardListActivity.class, new Intent(toMain));
        ListView rows = (ListView) list.findViewById(R.id.card_listView);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.region_db).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                DBHelper db = new DBHelper();
                db.context = RuntimeEnvironment.getApplication();
                db.openApproaches();
                return db.getRegions().containsAll(Arrays.asList("Portland_West", "Portland_Central"));
            }
        });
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

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }
}

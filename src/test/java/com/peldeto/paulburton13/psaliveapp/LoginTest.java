/*
 * Drives the login through AppTestSupport.pressLogin and waits for either Main's start or an
 * alert. The success test checks what the login left behind: a single server map entry, the user's
 * coverage, the topology in IntersectionMapDB, and no Login.sqlite or Coverage.sqlite on external
 * storage. It then builds fresh MainActivity instances to check how the remember box prefills the
 * form. The failure test checks the alert's text and that no screen is started.
 */
package com.peldeto.paulburton13.psaliveapp;

import static com.peldeto.paulburton13.psaliveapp.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        setUpHost();
    }

    @Test
    public void logsInStoresWhatTheHubAnsweredAndRemembersTheUserOnlyWhenTicked() {
        final MainActivity login = pressLogin(USER, PASSWORD, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(login).peekNextStartedActivity() != null; }
        });
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // The login screen finishes itself, so Back from Main does not return to it.
        assertTrue(login.isFinishing());
        assertEquals(1, new ServerMapDB().getMap().ServerMap.Items.size());
        assertEquals(USER, new UserCoverageDB().getCoverage().Coverage.UserName);
        // The stored data must not appear as these files on external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Login.sqlite").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Coverage.sqlite").exists());
        assertTrue(new IntersectionMapDB().getTopo().Items.get("Portland West").Intersections.Items.containsKey(101));

        // A new instance reads what the ticked login saved, so the box, user and password come
        // back filled in.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((CheckBox) next.findViewById(R.id.pWordBox)).isChecked());
        assertEquals(USER, ((EditText) next.findViewById(R.id.input_email)).getText().toString());
        assertEquals(PASSWORD, ((EditText) next.findViewById(R.id.input_password)).getText().toString());

        ((CheckBox) next.findViewById(R.id.pWordBox)).setChecked(false);
        // Unticking the box alone, without another login, is enough for the next instance to start
        // with the box clear and the user empty.
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((CheckBox) third.findViewById(R.id.pWordBox)).isChecked());
        assertEquals("", ((EditText) third.findViewById(R.id.input_email)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsLoginFailedAndTheButtonCanBePressedAgain() {
        final MainActivity login = pressLogin(USER, "Wrong2024", false);
        waitFor(new Callable<Boolean>() {
            // Both conditions are needed: while the request runs, a ProgressDialog is the latest
            // dialog and the button is disabled.
            public Boolean call() { return login.findViewById(R.id.btn_login).isEnabled() && ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog); }
        });
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Login failed, please try again!", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}

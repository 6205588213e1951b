/*
 * Builds the launcher activity through create, start and resume, and checks only that the login
 * form's hub, user, password and remember widgets exist with their types and that the button reads
 * "Login". Nothing is pressed, so this test needs no host setup.
 */
package com.peldeto.paulburton13.psaliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheLoginForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.input_hub) instanceof EditText);
        assertTrue(activity.findViewById(R.id.input_email) instanceof EditText);
        assertTrue(activity.findViewById(R.id.input_password) instanceof EditText);
        assertTrue(activity.findViewById(R.id.pWordBox) instanceof CheckBox);
        assertEquals("Login", ((Button) activity.findViewById(R.id.btn_login)).getText().toString());
    }
}

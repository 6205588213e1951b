/*
 * A login screen: it asks for storage and location permissions, fills username, password and hub
 * address from a stored login when one exists, and runs the login sequence off the main thread
 * when the button is pressed. login() disables the button, waits 300 ms, shows a progress dialog
 * that cannot be dismissed, and calls validate(). validate() starts a thread that renews the
 * session, then fetches and stores the server map, coverage, intersection map, topology dates and
 * supplier map. It groups supplier entries into cityMap and hands it, with the credentials, to
 * Main before finishing. onStart and onStop add and remove a network location listener that copies
 * each fix into the application object.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSATopologyDateHost;
import com.melritix.apha.psa.PSATopologyDateHostCollection;
import com.melritix.apha.psa.PSATopologyDateInput;
import com.melritix.apha.psa.PSATopologyDateRegion;
import com.melritix.apha.serverMap.PSAServerMapResponse;
import com.melritix.apha.supplierMap.PSASupplierMap;
import com.melritix.apha.supplierMap.PSASupplierMapResponse;
import com.melritix.apha.uac.PSALoginRequest;
import com.melritix.apha.uac.PSALoginResponse;
import com.melritix.apha.uac.PSAUserCredentials;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds form state in fields that the background login thread writes and the UI thread later
 * reads.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code 1 is shared by every permission request in this class, including the inline one
     * in onCreate.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested as one group when write storage is missing, so a single prompt also covers read
     * storage and fine location.
     */
    private static String[] PERMISSIONS_STORAGE = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns true only if write storage is already granted; otherwise it starts the asynchronous
     * prompt and returns false at once, so onCreate carries on without storage even if the user
     * grants it a moment later.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        }
        return true;
    }

    /**
     * Same pattern for fine location; onCreate ignores the result.
     */
    public static boolean verifyStorageLocation(Activity activity) {
        // Check if we have fine location permission
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        }
        return true;
    }

    private static final String TAG = "LoginActivity";
    Button _loginButton;
    EditText username;
    EditText password;
    EditText hubAddress;
    /**
     * Deployment region name mapped to its target regions, filled by validate() from the supplier
     * map and sent to Main.
     */
    HashMap<String,ArrayList<String>> cityMap=new HashMap<String, ArrayList<String>>();
    /**
     * Region name with spaces turned into underscores, mapped to a TSModified value as text;
     * passed to the application object before validate() fills it.
     */
    HashMap<String,String> dbMap=new HashMap<String, String>();
    /**
     * onLoginSuccess navigates only while this is true, and otherwise just sets it back to true.
     */
    Boolean tog=true;
    LocationManager locationManager;
    ArrayList<String> cities=new ArrayList<String>();
    ArrayList<java.lang.Thread> threads = new ArrayList<Thread>();
    String loginStatus;
    /**
     * The login thread does any work only while this is true.
     */
    boolean tryToggle=true;
    TextView title;
    /**
     * uName, pWord and hAddress are set by the login thread and then used for the stored login and
     * the extras sent to Main.
     */
    String uName = "";
    String pWord = "";
    java.lang.Thread t;
    String hAddress = "";
    DBHelper db;
    DateDBHelper db2;
    CheckBox pWordBox;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasStorage = verifyStoragePermissions(this);

        verifyStorageLocation(this);
        setContentView(R.layout.activity_login);
        pWordBox = (CheckBox)findViewById(R.id.pWordBox);
        username=(EditText)findViewById(R.id.input_email);
        password=(EditText)findViewById(R.id.input_password);
        hubAddress = (EditText)findViewById(R.id.input_hub);

        // Unchecking the remember box clears the stored login at once; checking it saves nothing
        // until a login succeeds.
        pWordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked==false){
                    db.reset();
                }
            }
        });

        // db must exist before the prefill below, because setChecked(true) can fire the listener
        // that calls db.reset().
        db = new DBHelper();
        db2 = new DateDBHelper();

        // The stored login is read only when write permission was already held, so on a run where
        // the prompt appears the fields stay empty.
        if (hasStorage) {
            try {
                db.createLogin();
                // A non-empty row is read as username at index 1, password at 2 and hub address at
                // 3.
                ArrayList<String> user = db.checkUser();
                if (user.size() != 0) {
                    pWordBox.setChecked(true);
                    username.setText(user.get(1));
                    password.setText(user.get(2));
                    hubAddress.setText(user.get(3));
                }
            } catch (Exception e) {
                db.reset();
                db.createLogin();
            }
        }
        // Locks the screen to portrait.
        super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        title = (TextView)findViewById(R.id.title);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/RobotoCondensed-Light.ttf");
        title.setTypeface(font);
        loginStatus="";
        _loginButton = (Button)findViewById(R.id.btn_login);

        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // A third check for fine location; when a rationale should be shown the branch is empty,
        // so no request is made in that case.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }

        // Two fixed points used only to print bearings to standard output.
        Location loc1 = new Location("Start");
        loc1.setLatitude(45.522923);
        loc1.setLongitude(-122.684670);

        Location loc2 = new Location("Finish");
        loc2.setLatitude(45.522972);
        loc2.setLongitude(-122.683603);

        // Convert compass bearings to angles in the range (-180, 180]
        double bearing = loc2.bearingTo(loc1);
        // Turns a compass bearing (0 = north, clockwise) into an angle where 0 = east,
        // counterclockwise: 90 gives (450-90)%360 = 0, 0 gives 90, and 180 gives 270, which
        // becomes -90; -90 gives 540%360 = 180.
        bearing = (450 - bearing) % 360;
        if( bearing > 180) bearing -= 360;
        System.out.println(bearing);
        // The same conversion for the opposite direction, so the two printed values differ by
        // about 180.
        bearing = loc1.bearingTo(loc2);
        bearing = (450 - bearing) % 360;
        if( bearing > 180) bearing -= 360;
        System.out.println(bearing);

        // Built here; onStart connects it only when location permission is held, while onStop
        // always disconnects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    /**
     * The Handler is created on the main thread, so the delayed block also runs there; the button
     * is disabled before the 300 ms wait, so repeat taps cannot start a second login.
     */
    public void login() {
        Log.d(TAG, "Login");

        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this,
                R.style.AppTheme_Dark_Dialog);

        _loginButton.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                _loginButton.setEnabled(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Authenticating...");
                progressDialog.setCancelable(false);
                // Returning true for Back consumes the key, which together with
                // setCancelable(false) keeps the dialog up until the login thread closes it.
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return (keyCode == KeyEvent.KEYCODE_BACK);
                    }
                });
                progressDialog.show();
                validate(progressDialog);
        }
        }, 300);


    }

    /**
     * Same navigation as the success path in validate(): it stores cityMap and the hub address in
     * the application object, starts Main and closes this screen.
     */
    public void onLoginSuccess() {

        if (tog) {
            _loginButton.setEnabled(true);
            Intent i=new Intent(MainActivity.this, Main.class);
            ((MyApplication) this.getApplication()).setCities(cityMap);
            ((MyApplication) this.getApplication()).setHubAddress(hAddress);
            // cityMap goes in as a Serializable HashMap extra under "key".
            i.putExtra("key", cityMap);
            i.putExtra("uName", uName);
            i.putExtra("pWord", pWord);

            startActivity(i);
            finish();
        } else {
            tog = true;
        }
    }


    /**
     * Re-enables only the button; the dialog passed in is left as it is.
     */
    public void onLoginFailed(final ProgressDialog progressDialog) {
        _loginButton.setEnabled(true);
    }

    /**
     * Sets the hub host on Communication before the thread starts, so every Communication call
     * made by the thread uses it. Always returns false at once; the outcome is reported through
     * the UI callbacks posted from the thread.
     */
    public boolean validate(final ProgressDialog progressDialog) {
        Communication.ActiveHostServer=String.valueOf(hubAddress.getText());
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tryToggle) {
                        PSALoginRequest userCredentials = new PSALoginRequest();
                        userCredentials.Username = String.valueOf(username.getText());
                        uName = userCredentials.Username;
                        userCredentials.Password = String.valueOf(password.getText());
                        pWord = userCredentials.Password;
                        PSAUserCredentials uC = new PSAUserCredentials();
                        uC.Username = String.valueOf(username.getText());
                        uC.Password = String.valueOf(password.getText());
                        hAddress = String.valueOf(hubAddress.getText());
                        ((MyApplication) getApplication()).setUname(String.valueOf(username.getText()));
                        ((MyApplication) getApplication()).setpWord(String.valueOf(password.getText()));
                        ((MyApplication) getApplication()).setHubAddress(String.valueOf(hubAddress.getText()));
                        PSAUserCredentials credentials = new PSAUserCredentials();
                        credentials.Username = String.valueOf(username.getText());
                        credentials.Password = String.valueOf(password.getText());
                        ((MyApplication) getApplication()).setMap(dbMap);


                        // A failed session renewal skips all fetching and leads to the "Login
                        // failed" alert.
                        if (Communication.RenewSession(credentials)) {
                            // The server map is renewed first, then fetched, then stored as XML in
                            // a freshly created table.
                            Communication.RenewServerMap(uC, false, true, true, true);
                            PSAServerMapResponse serverMap = Communication.GetServerMapping(uC);
                            ServerMapDB serverMapDB = new ServerMapDB();
                            serverMapDB.createServerMap();
                            String src = serverMap.ToXMLString();
                            serverMapDB.updateServerMap(src);
                            PSALoginRequest loginRequest = new PSALoginRequest();
                            loginRequest.Username = String.valueOf(username.getText());
                            loginRequest.Password = String.valueOf(password.getText());
                            // The XML of the login response is stored as the user's coverage.
                            PSALoginResponse loginResponse = Communication.SendPSALoginRequest(loginRequest);
                            UserCoverageDB userCoverageDB = new UserCoverageDB();
                            userCoverageDB.createCoverage();
                            userCoverageDB.updateCoverage(loginResponse.ToXMLString());
                            // RenewIntersectionMap fills Communication.IntersectionMap, which is
                            // read next to store one XML row per region name.
                            Communication.RenewIntersectionMap(uC);
                            IntersectionMapDB intersectionMapDB = new IntersectionMapDB();
                            intersectionMapDB.createTopoMap();

                            for (PSARegionIntersectionObject obj : Communication.IntersectionMap.Items.values()) {
                                intersectionMapDB.updateTopoMap(obj.Region.Name, obj.ToXMLString());
                            }

                            PSATopologyDateHostCollection dateResponse = Communication.GetTopologyDateInfo(credentials);
                            System.out.println(dateResponse.ToJSONString());
                            DateDBHelper dateDBHelper = new DateDBHelper();
                            dateDBHelper.context = getApplicationContext();
                            dateDBHelper.createDates();


                            // Regions with an empty name are skipped. Each input under a region
                            // overwrites the same key, so the last one in iteration wins: inputs
                            // with TSModified 100 then 200 under "North Hub" leave "North_Hub" set
                            // to "200".
                            for (PSATopologyDateHost p : dateResponse.Items.values()) {
                                for (PSATopologyDateRegion c : p.Regions.Items.values()) {
                                    if (c.Name.length() > 0) {
                                        for (PSATopologyDateInput d : c.Input.Items.values()) {
                                            dbMap.put(c.Name.replace(" ", "_"), String.valueOf(d.TSModified));
                                        }
                                    }

                                }
                            }
                            // Set before the supplier map is read; an empty supplier map turns it
                            // back to "Not OK".
                            loginStatus = "OK";


                            // The login is saved only after a successful session and only if the
                            // box is checked; otherwise the stored login is cleared.
                            if (pWordBox.isChecked()) {
                                db.insertUser("Yes", uName, pWord, hAddress);
                            } else {
                                db.reset();
                            }

                            PSASupplierMapResponse supplierMap = Communication.GetSupplierMapping(credentials);
                            System.out.println(supplierMap.ToXMLString());
                            // An empty supplier map counts as a failed login and shows an alert.
                            if (supplierMap.SupplierMap.Items.size() > 0) {
                                // Both iterators walk the same values in step, so each pass takes
                                // the deployment region and the target from the same entry.
                                Iterator<PSASupplierMap> it = supplierMap.SupplierMap.Items.values().iterator();
                                Iterator<PSASupplierMap> it2 = supplierMap.SupplierMap.Items.values().iterator();
                                while (it.hasNext()) {
                                    System.out.println();
                                    String s = it.next().DeploymentRegion.Name;
                                    // A name with a comma loses its last four characters: "Name,
                                    // XX" (8 characters) becomes "Name".
                                    if (s.contains(",")) {
                                        s = s.substring(0, s.length() - 4);
                                    }
                                    String c = it2.next().PSATargets.Region;
                                    // Targets are grouped under the shortened region name;
                                    // repeated targets are appended again, not merged.
                                    if (!cityMap.containsKey(s)) {
                                        cityMap.put(s, new ArrayList<String>());
                                        cityMap.get(s).add(c);
                                    } else {
                                        cityMap.get(s).add(c);
                                    }
                                }
                            } else {
                                loginStatus = "Not OK";
                                // Dialogs must be built on the UI thread, so the alert is posted
                                // there from the worker.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                                        alertDialog.setTitle("Alert");
                                        alertDialog.setMessage("Supplier Map unresponsive, please try again!");
                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        alertDialog.show();
                                    }
                                });

                            }
                        } else {

                            loginStatus = "Not OK";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                                    alertDialog.setTitle("Alert");
                                    alertDialog.setMessage("Login failed, please try again!");
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialog.show();
                                }
                            });
                        }
                        // Success path: it mirrors onLoginSuccess, and finish() takes this screen
                        // off the back stack.
                        if (loginStatus == "OK") {
                            Intent i = new Intent(MainActivity.this, Main.class);
                            ((MyApplication) getApplication()).setCities(cityMap);
                            ((MyApplication) getApplication()).setHubAddress(hAddress);
                            i.putExtra("key", cityMap);
                            i.putExtra("uName", uName);
                            i.putExtra("pWord", pWord);
                            // Only the dialog dismissal is posted to the UI thread; startActivity
                            // and finish are called from the worker thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                            startActivity(i);
                            finish();
                        } else {
                            // Failure path: it closes the dialog and re-enables the button so the
                            // user can try again; the alert was posted earlier.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.cancel();
                                    _loginButton.setEnabled(true);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.cancel();
                            _loginButton.setEnabled(true);
                        }
                    });
                }

            }
        });
        t.start();

        return false;
    }

    private GoogleApiClient client;
    private LocationListener locationListener;

    /**
     * Creates a new listener on each start and registers it for network-provider updates with a
     * minimum time and distance of 0, so every update is delivered.
     */
    @Override
    public void onStart() {
        super.onStart();

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
// Define a listener that responds to location updates
        locationListener = new LocationListener() {
            // Each fix replaces the location, latitude and longitude held by the application
            // object.
            public void onLocationChanged(Location location) {
                System.out.println(location.getLongitude());
                System.out.println(location.getLatitude());
                // Called when a new location is found by the network location provider.
                String myLocation = "New Latitude: " + location.getLatitude()
                        + "\nNew Longitude: " + location.getLongitude();
                ((MyApplication) getApplication()).setLocation(location);
                ((MyApplication) getApplication()).setLatitude(location.getLatitude());
                ((MyApplication) getApplication()).setLongitude(location.getLongitude());
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        // Either fine or coarse permission is enough; with neither, no updates are requested and
        // the client stays unconnected.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Register the listener with the Location Manager to receive location updates
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);


            client.connect();

        }
    }

    /**
     * Uses the locationManager field set in onCreate; nulling the listener makes a second stop
     * skip removal.
     */
    @Override
    public void onStop() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        client.disconnect();
        super.onStop();
    }
}

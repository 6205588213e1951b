/*
 * Portrait activity that reads an intersection id and city from the launching intent, then builds
 * a single-target request from them. A background thread asks for predictions and topology for
 * that target, stores the topology reply in topologyResponse, and prints each lane's maneuver
 * image of the chosen intersection. click forwards the same intent extras to Swipe.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.psa.psaTopology.PSATopoApproachObject;
import com.melritix.apha.psa.psaTopology.PSATopoLane;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.util.time.TimeSpan;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailView extends AppCompatActivity {

    public int intersection;
    public String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no extras, intersection keeps its default 0 and city stays null, and those
            // values still go into the request below.
            intersection = extras.getInt("intersection", 0);
            city = extras.getString("city");
        }

        final PSAUserCredentials userCredentials = new PSAUserCredentials();
        userCredentials.Username = "demo_user";
        userCredentials.Password = "PASSWORD_PLACEHOLDER";

        TimeSpan ts = new TimeSpan(0, 0, 2, 0, 0);

        // The targets are filled before the thread starts, so the worker sees the id and city read
        // from the intent.
        final PSARegionTargets mTargets = new PSARegionTargets();
        mTargets.Targets.add(intersection);
        mTargets.Region = city;

        // The network calls run on a worker thread rather than the UI thread, and nothing here
        // waits for them.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Communication.GetPredictions(mTargets,  userCredentials, true, true, false);
                topologyResponse = Communication.SendPSATopologyRequest(userCredentials, mTargets);

                // Uses the selected intersection id as the key into the reply's intersection map,
                // then takes that intersection's approach map.
                HashMap<Integer, PSATopoApproachObject> approachCollection = topologyResponse.Region.Intersections.Items.get(intersection).Approaches.Items;
                ArrayList<PSATopoApproachObject> approachObjects = new ArrayList<PSATopoApproachObject>(approachCollection.values());
                for (PSATopoApproachObject approach : approachObjects) {
                    // Each approach holds its own lane map, and every lane of every approach is
                    // printed in turn.
                    ArrayList<PSATopoLane> lanes = new ArrayList<PSATopoLane>(approach.Approach.Lanes.Items.values());
                    for (PSATopoLane lane : lanes) {
                        System.out.println(lane.ManeuverImage.toString());
                    }



                }
            }
        }).start();
    }

    public void click(View view) {
        Intent intent = new Intent(this, Swipe.class);
        // Copies all extras of the incoming intent, so Swipe receives the same intersection and
        // city.
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    PSATopologyResponse topologyResponse;
}

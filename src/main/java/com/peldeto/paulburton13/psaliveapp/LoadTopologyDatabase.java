/*
 * Sends a topology request for one region and intersection and keeps the reply in
 * topologyResponse. region and intersection must be set before load, because load builds the
 * request from them.
 */
package com.peldeto.paulburton13.psaliveapp;

import android.database.sqlite.SQLiteDatabase;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.uac.PSAUserCredentials;

public class LoadTopologyDatabase {

    public SQLiteDatabase mydatabase;
    public String region;
    public int intersection;
    PSAUserCredentials userCredentials;

    PSARegionTargets regionTargets;


    public void initializeCredentials() {
        // Both objects are recreated on each call, so the target list holds only the current
        // intersection.
        regionTargets = new PSARegionTargets();
        userCredentials = new PSAUserCredentials();
        regionTargets.Region = region;
        regionTargets.Targets.add(intersection);
        userCredentials.Username = "demo_user";
        userCredentials.Password = "PASSWORD_PLACEHOLDER";
    }

    PSATopologyResponse topologyResponse;

    public void load() {
        initializeCredentials();
        // Each load replaces any earlier reply.
        topologyResponse = Communication.SendPSATopologyRequest(userCredentials, regionTargets);
    }

}

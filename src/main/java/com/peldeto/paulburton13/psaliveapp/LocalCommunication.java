package com.peldeto.paulburton13.psaliveapp;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.psa.PSAGeoReferencedSample;
import com.melritix.apha.psa.PSAHostRegionOutlines;
import com.melritix.apha.psa.PSAHostRegionOutlinesCollection;
import com.melritix.apha.psa.PSAIntersectionInfo;
import com.melritix.apha.psa.PSANextIntersection;
import com.melritix.apha.psa.PSANextIntersectionRequest;
import com.melritix.apha.psa.PSANextIntersectionResponse;
import com.melritix.apha.psa.PSARegionIntersectionCollection;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionOutline;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.psa.psaTopology.PSATopoApproach;
import com.melritix.apha.psa.psaTopology.PSATopoGroup;
import com.melritix.apha.psa.psaTopology.PSATopoGroupedRegion;
import com.melritix.apha.psa.psaTopology.PSATopoGroupedRegionCollection;
import com.melritix.apha.psa.psaTopology.PSATopoIntersection;
import com.melritix.apha.serverMap.PSAServerConnection;
import com.melritix.apha.serverMap.PSAServerMap;
import com.melritix.apha.serverMap.PSAServerMapCollection;
import com.melritix.apha.uac.PSAUserCoverage;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.util.data.Triple;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.graphics.Point3d;
import com.melritix.util.gui.WSGenericResponse;
import com.melritix.util.time.TimeSpan;

import java.util.ArrayList;
import java.util.Iterator;

public class LocalCommunication {

    static PSAServerMapCollection ServerMap;
    static PSARegionIntersectionCollection IntersectionMap;
    static PSATopoGroupedRegionCollection TopoMap;
    static PSAUserCoverage UserCoverage;
    static PSAHostRegionOutlinesCollection localOutlines = new PSAHostRegionOutlinesCollection();
    static String city = "";
    static TopologyDBHelper topologyDBHelper = new TopologyDBHelper();

    /**
     * Replaces IntersectionMap with a fresh copy built from the local store.
     */
    public static void makeIntersectionMap() {
        IntersectionMapDB intersectionMapDB = new IntersectionMapDB();
        intersectionMapDB.createTopoMap();
        IntersectionMap = intersectionMapDB.getTopo();
    }

    /**
     * Rebuilds IntersectionMap, ServerMap, UserCoverage and TopoMap. A region is kept only when it
     * is in the server map, the user's coverage and the intersection map, and has topo data.
     * Within it, only valid intersections listed in the intersection map are kept.
     */
    public static void makeTopoMap() {
        makeIntersectionMap();
        TopoFileDB topoFileDB = new TopoFileDB();
        topoFileDB.createTopoMap();

        ServerMapDB serverMapDB = new ServerMapDB();
        serverMapDB.createServerMap();
        ServerMap = serverMapDB.getMap().ServerMap;

        UserCoverageDB userCoverageDB = new UserCoverageDB();
        userCoverageDB.createCoverage();
        UserCoverage = userCoverageDB.getCoverage().Coverage;

        //local storage for topoGroupedRegionCollection
        PSATopoGroupedRegionCollection tMap = new PSATopoGroupedRegionCollection();
        // Any exception while merging drops the whole collection, so TopoMap ends up empty rather
        // than partially built.
        try {
            // iterate over all server map entries (for each ID, this corresponds to a host)
            for (PSAServerMap sm : ServerMap.Items.values()) {
                // iterate over each region in the host's region collection
                for (PSARegionTargets tGroup : sm.Coverage.Items.values()) {
                    // only use the i_region information if it is both in the intersection map and in the users coverage
                    if ((UserCoverage.Regions.ContainsTarget(sm.Coverage))
                            && (UserCoverage.Regions.Items.containsKey(tGroup.Region))
                            && (IntersectionMap.Items.containsKey(tGroup.Region))) {
                        // retrieve the region information from the local intersection map
                        PSARegionIntersectionObject iRegion = IntersectionMap.Items.get(tGroup.Region);

                        // retrieve the region topo information based on the region name
                        PSATopologyResponse tResp = topoFileDB.getTopo(tGroup.Region.replace(" ", "_"));
                        // iterate through the region information from the topo file, and
                        // merge the new topo information into the local topo map
                        if (tResp != null) {
                            // create a new base-level region (with no intersections) if one does not exist already
                            if (!tMap.Items.containsKey(tGroup.Region))
                                tMap.Items.put(tGroup.Region, new PSATopoGroupedRegion(tResp.Region.Region));

                            PSATopoGroupedRegion tRegion = tMap.Items.get(tGroup.Region);
                            // iterate through all intersections in this region, and ensure they
                            // all, firstly, exist in the local topoGroupedRegionCollection
                            for (PSATopoIntersection cIntersection : tResp.Region.Intersections.Items.values()) {
                                // only utilize valid intersections in the region collection
                                if ((cIntersection.IsValid())
                                        && (iRegion.Intersections.Items.containsKey(cIntersection.ID))) {
                                    // identify which group this intersection belongs to
                                    PSAIntersectionInfo iIntersection = iRegion.Intersections.Items.get(cIntersection.ID);
                                    // make sure the group exists
                                    if (!tRegion.Groups.Items.containsKey(iIntersection.Group))
                                        tRegion.Groups.Items.put(iIntersection.Group, new PSATopoGroup(iIntersection.Group));

                                    // add the intersection (with no approaches) to the topo group, if it does not already exist
                                    PSATopoGroup topoGroup = tRegion.Groups.Items.get(iIntersection.Group);
                                    // An intersection may appear under more than one host. A later
                                    // occurrence updates the existing object with CopyFrom rather
                                    // than replacing it.
                                    if (!topoGroup.Intersections.Items.containsKey(cIntersection.ID))
                                        topoGroup.Intersections.Items.put(cIntersection.ID, new PSATopoIntersection(cIntersection));
                                        // if it already exists, copy from the new data
                                    else
                                        topoGroup.Intersections.Items.get(cIntersection.ID).CopyFrom(cIntersection);
                                }
                            }
                        }
                    }
                }
            }
            // reconstruct the region outline for all regions and groups within the topoGroupedRegion Collection
            for (PSATopoGroupedRegion groupedRegion : tMap.Items.values()) {
                // Every group outline is rebuilt before the outline of the region that holds it.
                for (PSATopoGroup group : groupedRegion.Groups.Items.values()) {
                    group.ReconstructRegionOutline();
                }
                groupedRegion.ReconstructRegionOutline();
            }
        } catch (Exception ex) {
            // An empty collection keeps later TopoMap lookups working; they simply find no
            // regions.
            tMap = new PSATopoGroupedRegionCollection();
        }
        // TopoMap is assigned only after the build finishes, so it is swapped whole and is never
        // seen half merged.
        TopoMap = tMap;
    }


    public static PSANextIntersectionResponse GetNextIntersection(PSAGeoReferencedSample sample, PSAUserCredentials credentials) {
        return GetNextIntersection(sample, credentials, PSANextIntersectionRequest.DefaultMaxDistance, Communication.DefaultTimeout);
    }

    public static PSANextIntersectionResponse GetNextIntersection(PSAGeoReferencedSample sample, PSAUserCredentials credentials, TimeSpan timeout) {
        return GetNextIntersection(sample, credentials, PSANextIntersectionRequest.DefaultMaxDistance, timeout);
    }

    public static PSANextIntersectionResponse GetNextIntersection(PSAGeoReferencedSample sample, PSAUserCredentials credentials, int maxDistance) {
        return GetNextIntersection(sample, credentials, maxDistance, Communication.DefaultTimeout);
    }

    /**
     * Each call reloads ServerMap and rebuilds every map from the local stores, and GetTargetHosts
     * reloads ServerMap again. Results always reflect the current stored data, at the cost of a
     * full rebuild per query.
     */
    public static PSANextIntersectionResponse GetNextIntersection(PSAGeoReferencedSample sample, PSAUserCredentials credentials, int maxDistance, TimeSpan timeout) {
        //set up the response to be returned by the function
        PSANextIntersectionResponse rv = new PSANextIntersectionResponse();

        //Check and update the ServerMap
        ServerMapDB serverMapDB = new ServerMapDB();
        serverMapDB.createServerMap();
        ServerMap = serverMapDB.getMap().ServerMap;
        //Update TopoMap
        makeTopoMap();

        try {
            // Null credentials, a null sample or an exception without a message all end as an
            // error response. This method never throws.
            if (credentials == null)
                throw new Exception("credentials are null");

            // identify which target(s) contain the requested sample
            PSAHostRegionOutlinesCollection hostRegions = GetTargetHosts(credentials, sample.Location);
            if ((hostRegions == null) || (hostRegions.Items.size() == 0))
                throw new Exception("no known targets containing sample");

            // Starting at Double.MAX_VALUE lets the first valid candidate win. The strict
            // comparison below keeps the earlier candidate on a tie, so map iteration order
            // settles ties.
            Double bestDistance = Double.MAX_VALUE;
            PSAServerConnection bestHost = null;
            String bestRegion = "";
            // The -1 values mark "no match yet". They are never returned, because the null checks
            // after the loop throw first.
            int bestSC = -1, bestGroup = -1;
            PSATopoApproach bestApproach = null;

            //loop through the host regions to match up clustering groups, so that each approach
            //is only compared against approaches within its own clustering group
            for (PSAHostRegionOutlines hostRegion : hostRegions.Items.values()) {
                // Hosts, regions and groups unknown to ServerMap or TopoMap are skipped silently
                // rather than failing the request.
                if (!ServerMap.Items.containsKey(hostRegion.HostID)) continue;

                for (PSARegionOutline cRegion : hostRegion.Regions.Items.values()) {
                    PSARegionTargetsCollection smCoverage = ServerMap.Items.get(hostRegion.HostID).Coverage;
                    if (!smCoverage.Items.containsKey(cRegion.Region)) continue;

                    PSARegionTargets smTargets = smCoverage.Items.get(cRegion.Region);

                    if (!TopoMap.Items.containsKey(cRegion.Region)) continue;

                    PSATopoGroupedRegion tRegion = TopoMap.Items.get(cRegion.Region);

                    for (Integer cGroup : smTargets.Targets) {
                        if (!tRegion.Groups.Items.containsKey(cGroup)) continue;

                        PSATopoGroup tGroup = tRegion.Groups.Items.get(cGroup);

                        //compare sample data against all known approaches within this clustering group
                        Triple tBest = tGroup.ChooseLikelyApproach(sample.Location, sample.Heading, (double) maxDistance);
                        //only use this match if it is a better match than what has been previously found
                        if ((tBest != null)
                                && (tBest.Obj1 != null)
                                && (tBest.Obj2 != null)
                                && (((Double) tBest.Obj3) < bestDistance)
                                && (((Double) tBest.Obj3) <= maxDistance)) {
                            bestDistance = (Double) tBest.Obj3;
                            bestHost = ServerMap.Items.get(hostRegion.HostID).Connection;
                            bestRegion = cRegion.Region;
                            bestSC = ((PSATopoIntersection) tBest.Obj2).ID;
                            bestGroup = cGroup;
                            bestApproach = (PSATopoApproach) tBest.Obj1;
                        }
                    }
                }
            }

            //check to see if a best match was obtained
            if (bestHost == null)
                throw new Exception("failed to acquire best match -- host connection null");
            if (bestApproach == null)
                throw new Exception("failed to acquire best match -- approach is null");

            //place the best match into the response object
            PSANextIntersection nextIntersection = new PSANextIntersection();
            nextIntersection.Region = bestRegion;
            nextIntersection.GroupNr = bestGroup;
            nextIntersection.SCNr = bestSC;
            nextIntersection.ApproachNr = bestApproach.ID;
            nextIntersection.Distance = bestDistance;
            // Only the host address is reported, not the connection object.
            nextIntersection.TargetHost = bestHost.IPAddress.toString(false, false, false);
            rv.NextIntersections.Items.put(nextIntersection.GetKey(), nextIntersection);

            //set up the rest of the response
            PSANextIntersectionRequest request = new PSANextIntersectionRequest();
            request.Sample.CopyFrom(sample);
            request.SessionCode = Communication.ActiveSessionCode;
            // Only the single best match is placed in the response, so the echoed request states
            // one result.
            request.MaxResults = 1;
            request.MaxDistance = maxDistance;
            rv.Request.CopyFrom(request);

            //the method has made it this far w/o error -- response is of type OK
            rv.Status = WSGenericResponse.WSStatusTypes.OK;
        } catch (Exception ex) {
            // on exception -- failure to retrieve next intersection
            String s = ((ex == null) || (ex.getMessage() == null)) ? "null" : ex.getMessage();
            // The message is prefixed so that callers can tell which lookup failed.
            rv.SetError("ERROR in Communication::GetNextIntersection() -- " + s);
        }
        return rv;
    }


    /**
     * A null location or null credentials returns null rather than an empty collection.
     * GetNextIntersection treats both cases as "no known targets".
     */
    public static PSAHostRegionOutlinesCollection GetTargetHosts(PSAUserCredentials credentials, GPSLocation location) {
        PSAHostRegionOutlinesCollection rv;
        if (location == null) {
            rv = null;
        } else if (credentials == null) {
            rv = null;
        } else {
            //Update the serverMap
            ServerMapDB serverMapDB = new ServerMapDB();
            serverMapDB.createServerMap();
            ServerMap = serverMapDB.getMap().ServerMap;

            rv = new PSAHostRegionOutlinesCollection();

            //name location coordinates as Point3D, used for the host region outlines
            Point3d tLocation = new Point3d(location.Longitude, location.Latitude, 0.0);

            //Create region here, on every query
            topologyDBHelper.createRegion(city);

            new PSAHostRegionOutlines();
            new ArrayList<>(ServerMap.Items.keySet());

            // Both iterators walk the same map, so each value is paired with its key by position.
            // This holds only while ServerMap.Items is not modified inside the loop.
            Iterator<PSAServerMap> psa = ServerMap.Items.values().iterator();
            Iterator<Integer> idIterator = ServerMap.Items.keySet().iterator();

            //psaHostRegionOutlinesCollection
            while (psa.hasNext()) {
                PSAServerMap map = psa.next();
                int ID = idIterator.next();

                PSAHostRegionOutlines psaHro = new PSAHostRegionOutlines();
                psaHro.HostID = ID;
                // localOutlines is static and only ever overwritten by host ID. Each host's
                // regions are rebuilt from scratch here, but hosts from earlier calls that are no
                // longer in ServerMap keep their old entries and are still checked below.
                localOutlines.Items.put(ID, psaHro);

                //psaRegionOutlineCollection
                Iterator<PSARegionTargets> items = map.Coverage.Items.values().iterator();

                while (items.hasNext()) {
                    // This local city shadows the static field of the same name within the loop.
                    PSARegionTargets city = items.next();
                    String region = city.Region;

                    // Spaces become underscores to match the stored outline names, as in
                    // makeTopoMap. A null outline throws at the next line; nothing here catches
                    // it, so GetNextIntersection reports it as an error.
                    PSARegionOutline psaRegionOutline = topologyDBHelper.retrieveOutline(region.replace(" ", "_"));
                    psaRegionOutline.Region = region;

                    localOutlines.Items.get(ID).Regions.Items.put(region, psaRegionOutline);
                }

            }

            // iterate through all of the known host regions, retrieving topo regions where applicable
            for (PSAHostRegionOutlines cHostRegion : localOutlines.Items.values()) {
                // iterate through each region contained by the host
                for (PSARegionOutline cRegion : cHostRegion.Regions.Items.values()) {

                    // only use regions whose outline contains the requested location
                    if (cRegion.Outline.Contains(tLocation)) {
                        // create the retrieved target in the local object, if necessary
                        if (!rv.Items.containsKey(cHostRegion.HostID))
                            rv.Items.put(cHostRegion.HostID, new PSAHostRegionOutlines(cHostRegion.HostID));

                        // create the retrieved region in the host region object, if necessary
                        if (!rv.Items.get(cHostRegion.HostID).Regions.Items.containsKey(cRegion.Region))
                            rv.Items.get(cHostRegion.HostID).Regions.Items.put(cRegion.Region, new PSARegionOutline(cRegion));
                            // if the region exists, copy the retrieved data to the existing region
                        else
                            rv.Items.get(cHostRegion.HostID).Regions.Items.get(cRegion.Region).CopyFrom(cRegion);
                    }
                }
            }
        }
        // When no outline contains the location, the result is a non-null empty collection.
        return rv;
    }
}

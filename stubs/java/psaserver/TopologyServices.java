/*
 * Part of the stand-in for the PSA hub and regional servers (see PSAServer): the regional host's coverage
 * and topology services (port PSACoverageInfoRequest.DefaultBasePort) -- expanded coverage, a region's
 * topology, the dates of the topology files, the topology file of intersections, and reading and setting
 * intersection types and verification status.
 */
package psaserver;

import com.melritix.apha.psa.PSACoverageInfoExpandedInfoResponse;
import com.melritix.apha.psa.PSACoverageInfoRequest;
import com.melritix.apha.psa.PSACoverageInfoRequest.IntersectionTypes;
import com.melritix.apha.psa.PSAIntersectionInfo;
import com.melritix.apha.psa.PSAIntersectionTopologyRequest;
import com.melritix.apha.psa.PSAIntersectionTopologyResponse;
import com.melritix.apha.psa.PSAReadIntersectionTypeRequest;
import com.melritix.apha.psa.PSAReadIntersectionTypeResponse;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.apha.psa.PSASetStatusRequest;
import com.melritix.apha.psa.PSASetStatusResponse;
import com.melritix.apha.psa.PSATopologyDateRegion;
import com.melritix.apha.psa.PSATopologyDateRequest;
import com.melritix.apha.psa.PSATopologyDateResponse;
import com.melritix.apha.psa.PSATopologyRequest;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.psa.PSAUpdateIntersectionTypeRequest;
import com.melritix.apha.psa.psaTopology.PSATopoFile;
import com.melritix.apha.uac.PSAUserAccount;
import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.WSGenericResponse;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;

public class TopologyServices {

	private PSAServerState State;

	public TopologyServices(PSAServerState state) { State = state; }

	public void Register(PSAServer server) {
		server.Register(PSACoverageInfoRequest.DefaultServiceName, this::Coverage);
		server.Register(PSATopologyRequest.DefaultServiceName, this::Topology);
		server.Register(PSATopologyDateRequest.DefaultServiceName, this::TopologyDate);
		server.Register(PSAIntersectionTopologyRequest.DefaultServiceName, this::IntersectionTopology);
		server.Register(PSAReadIntersectionTypeRequest.DefaultServiceName, this::ReadIntersectionType);
		server.Register(PSASetStatusRequest.DefaultServiceName, this::IntersectionStatus);
		server.Register(PSAUpdateIntersectionTypeRequest.DefaultServiceName + PSAUpdateIntersectionTypeRequest.DefaultTopologySuffix, this::UpdateIntersectionType);
	}

	/**
	 * Method GetExpandedRegions: the regions with their intersections (of the asked type) and outlines.
	 * With limitToUser, or for an account that may not see all coverage, only the user's regions and
	 * groups.
	 */
	public String Coverage(PSAServer.Call call) {
		PSACoverageInfoRequest req = PSACoverageInfoRequest.ParseQueryParameters(call.Query);
		PSACoverageInfoExpandedInfoResponse rv = new PSACoverageInfoExpandedInfoResponse();
		rv.Request.CopyFrom(req);
		PSAUserAccount user = State.FindSession(req.SessionCode);

		if (user == null) { rv.ErrorMsg = PSAServerState.UnknownSession; }
		else if (req.Method != PSACoverageInfoRequest.CoverageInfoTypes.GetExpandedRegions) { rv.ErrorMsg = "method " + req.Method.name() + " is not served"; }
		else {
			boolean limit = req.LimitToUser || !PSAUserAccount.CanGetGlobalCoverageInfo(user.AccessType);
			for (PSARegionIntersectionObject cRegion : State.Regions.Items.values()) {
				String name = cRegion.Region.Name;
				if (limit && !user.Coverage.Items.containsKey(name)) { continue; }
				PSARegionIntersectionObject region = new PSARegionIntersectionObject(cRegion);
				for (PSAIntersectionInfo cIntersection : cRegion.Intersections.Items.values()) {
					boolean covered = !limit || user.Coverage.ContainsTarget(name, cIntersection.Group);
					boolean ofType = (req.IntersectionType == PSACoverageInfoRequest.IntersectionTypes.All) || (req.IntersectionType == cIntersection.IntersectionType);
					if (!covered || !ofType) { region.Intersections.Items.remove(cIntersection.SCNr); }
				}
				rv.Regions.Items.put(name, region);
			}
		}
		return rv.ToXMLString();
	}

	/** The whole topology of a region the user covers, less the intersections of groups not covered. */
	public String Topology(PSAServer.Call call) {
		PSATopologyRequest req = PSATopologyRequest.ParseQueryParameters(call.Query);
		PSATopologyResponse rv = new PSATopologyResponse();
		rv.Request.CopyFrom(req);
		PSAUserAccount user = State.FindSession(req.SessionCode);

		if (user == null) { rv.ErrorMsg = PSAServerState.UnknownSession; }
		else if (!PSAUserAccount.CanGetTopology(user.AccessType)) { rv.ErrorMsg = "account type " + user.AccessType.name() + " may not get topology"; }
		else if (!user.Coverage.Items.containsKey(req.Region)) { rv.ErrorMsg = "region '" + req.Region + "' is not covered by this user"; }
		else if (!State.Topology.containsKey(req.Region)) { rv.ErrorMsg = "unknown region '" + req.Region + "'"; }
		else {
			rv.Region.CopyFrom(State.Topology.get(req.Region));
			PSARegionIntersectionObject region = State.Regions.Items.get(req.Region);
			for (int id : new ArrayList<Integer>(rv.Region.Intersections.Items.keySet())) {
				PSAIntersectionInfo info = (region == null) ? null : region.Intersections.Items.get(id);
				if ((info == null) || !user.Coverage.ContainsTarget(req.Region, info.Group)) { rv.Region.Intersections.Items.remove(id); }
			}
		}
		return rv.ToXMLString(true, req.GroupBySignal, "");
	}

	/** The dates of the topology files of the user's regions. */
	public String TopologyDate(PSAServer.Call call) {
		PSATopologyDateRequest req = PSATopologyDateRequest.ParseQueryParameters(call.Query);
		PSATopologyDateResponse rv = new PSATopologyDateResponse();
		PSAUserAccount user = State.FindSession(req.SessionCode);

		if (user == null) { rv.SetError(PSAServerState.UnknownSession); }
		else if (!PSAUserAccount.CanGetTopology(user.AccessType)) { rv.SetError("account type " + user.AccessType.name() + " may not get topology"); }
		else {
			rv.Status = WSGenericResponse.WSStatusTypes.OK;
			for (PSATopologyDateRegion cRegion : State.TopologyDates.Items.values()) {
				if (user.Coverage.Items.containsKey(cRegion.Name)) { rv.Regions.Items.put(cRegion.Name, new PSATopologyDateRegion(cRegion)); }
			}
		}
		return rv.ToXMLString();
	}

	/**
	 * The topology file of the asked intersections (all of the region's that the user covers when none
	 * is asked): their intersection elements as the seed file holds them, under one intersections root.
	 */
	public String IntersectionTopology(PSAServer.Call call) throws Exception {
		PSAIntersectionTopologyRequest req = PSAIntersectionTopologyRequest.ParseXMLString(call.Body);
		if (req == null) { throw new Exception("unreadable request"); }
		PSAIntersectionTopologyResponse rv = new PSAIntersectionTopologyResponse();
		rv.Request.CopyFrom(req);
		PSAUserAccount user = State.FindSession(req.SessionCode);
		String region = req.Targets.Region;
		String error = State.CheckTargets(user, req.Targets);

		if (error.length() > 0) { rv.ErrorMsg = error; }
		else if (!State.TopologyFiles.containsKey(region)) { rv.ErrorMsg = "no topology for region '" + region + "'"; }
		else {
			PSARegionIntersectionObject regionInfo = State.Regions.Items.get(region);
			ArrayList<Element> asked = new ArrayList<Element>();
			for (Element cIntersection : StringOperations.SelectNodes(State.TopologyFiles.get(region), "intersection")) {
				PSAIntersectionInfo info = regionInfo.Intersections.Items.get(Integer.parseInt(cIntersection.getAttribute("id")));
				if (info == null) { continue; }
				if (req.Targets.Targets.isEmpty() ? user.Coverage.ContainsTarget(region, info.Group) : req.Targets.Targets.contains(info.SCNr)) { asked.add(cIntersection); }
			}
			rv.File.TopoFile = PSATopoFile.GetFileFromString("<intersections/>");
			rv.File.AddIntersections(asked);
		}
		return rv.ToXMLString();
	}

	/** The asked intersections sorted by their type. */
	public String ReadIntersectionType(PSAServer.Call call) throws Exception {
		PSAReadIntersectionTypeRequest req = PSAReadIntersectionTypeRequest.ParseXMLString(call.Body);
		if (req == null) { throw new Exception("unreadable request"); }
		PSAReadIntersectionTypeResponse rv = new PSAReadIntersectionTypeResponse();
		rv.Request.CopyFrom(req);
		String error = State.CheckTargets(State.FindSession(req.SessionCode), req.RegionTargets);

		if (error.length() > 0) { rv.ErrorMsg = error; }
		else {
			for (PSARegionTargets cRegion : req.RegionTargets.Items.values()) {
				for (int scNr : cRegion.Targets) {
					IntersectionTypes type = State.Regions.Items.get(cRegion.Region).Intersections.Items.get(scNr).IntersectionType;
					PSARegionTargetsCollection list = (type == IntersectionTypes.FixedTime) ? rv.FixedTime : (type == IntersectionTypes.Actuated) ? rv.Actuated : (type == IntersectionTypes.FreeRunning) ? rv.FreeRunning : (type == IntersectionTypes.Gevas) ? rv.Gevas : null;
					if (list == null) { continue; }
					if (!list.Items.containsKey(cRegion.Region)) { list.Items.put(cRegion.Region, new PSARegionTargets(cRegion.Region)); }
					list.Items.get(cRegion.Region).Targets.add(scNr);
				}
			}
		}
		return rv.ToXMLString();
	}

	/** Sets the verification status of one intersection the user covers; coverage replies then show it. */
	public String IntersectionStatus(PSAServer.Call call) {
		PSASetStatusRequest req = PSASetStatusRequest.ParseQueryParameters(call.Query);
		PSASetStatusResponse rv = new PSASetStatusResponse();
		rv.Request.CopyFrom(req);
		String error = State.CheckTargets(State.FindSession(req.SessionCode), new PSARegionTargets(req.Region, new ArrayList<Integer>(Arrays.asList(req.SCNr))));

		if (error.length() > 0) { rv.ErrorMsg = error; }
		else if (req.VerificationStatus == PSAIntersectionInfo.PSAVerificationStatus.Unknown) { rv.ErrorMsg = "unknown verification status"; }
		else { State.Regions.Items.get(req.Region).Intersections.Items.get(req.SCNr).VerificationStatus = req.VerificationStatus; }
		return rv.ToXMLString();
	}

	/** Records the new type of each listed intersection the user covers; coverage replies then show it. */
	public String UpdateIntersectionType(PSAServer.Call call) throws Exception {
		PSAUpdateIntersectionTypeRequest req = PSAUpdateIntersectionTypeRequest.ParseXMLString(call.Body);
		if (req == null) { throw new Exception("unreadable request"); }
		WSGenericResponse rv = new WSGenericResponse();
		PSAUserAccount user = State.FindSession(req.SessionCode);
		PSARegionTargetsCollection[] lists = { req.FixedTime, req.Actuated, req.FreeRunning };
		IntersectionTypes[] types = { IntersectionTypes.FixedTime, IntersectionTypes.Actuated, IntersectionTypes.FreeRunning };
		String error = "";
		for (PSARegionTargetsCollection cList : lists) { if (error.length() == 0) { error = State.CheckTargets(user, cList); } }

		if (error.length() > 0) { rv.SetError(error); }
		else {
			for (int i = 0; i < lists.length; i++) {
				for (PSARegionTargets cRegion : lists[i].Items.values()) {
					for (int scNr : cRegion.Targets) { State.Regions.Items.get(cRegion.Region).Intersections.Items.get(scNr).IntersectionType = types[i]; }
				}
			}
			rv.Status = WSGenericResponse.WSStatusTypes.OK;
		}
		return rv.ToXMLString();
	}
}

/*
 * Part of the stand-in for the PSA hub and regional servers (see PSAServer): the regional host's coverage
 * and topology services (port PSACoverageInfoRequest.DefaultBasePort) -- expanded coverage, a region's
 * topology, and the dates of the topology files.
 */
package psaserver;

import com.melritix.apha.psa.PSACoverageInfoExpandedInfoResponse;
import com.melritix.apha.psa.PSACoverageInfoRequest;
import com.melritix.apha.psa.PSAIntersectionInfo;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSATopologyDateRegion;
import com.melritix.apha.psa.PSATopologyDateRequest;
import com.melritix.apha.psa.PSATopologyDateResponse;
import com.melritix.apha.psa.PSATopologyRequest;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.uac.PSAUserAccount;
import com.melritix.util.gui.WSGenericResponse;

import java.util.ArrayList;

public class TopologyServices {

	private PSAServerState State;

	public TopologyServices(PSAServerState state) { State = state; }

	public void Register(PSAServer server) {
		server.Register(PSACoverageInfoRequest.DefaultServiceName, this::Coverage);
		server.Register(PSATopologyRequest.DefaultServiceName, this::Topology);
		server.Register(PSATopologyDateRequest.DefaultServiceName, this::TopologyDate);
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
}

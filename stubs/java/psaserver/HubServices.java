/*
 * Part of the stand-in for the PSA hub and regional servers (see PSAServer): the hub's map services --
 * the server map and the intersection map (port PSAServerMapRequest.DefaultBasePort) and the supplier
 * map (port PSASupplierMapRequest.DefaultBasePort).
 */
package psaserver;

import com.melritix.apha.psa.PSAIntersectionInfo;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.serverMap.PSAIntersectionHostMap;
import com.melritix.apha.serverMap.PSAIntersectionHostMapRegion;
import com.melritix.apha.serverMap.PSAIntersectionMapRequest;
import com.melritix.apha.serverMap.PSAIntersectionMapResponse;
import com.melritix.apha.serverMap.PSAServerConnection;
import com.melritix.apha.serverMap.PSAServerMap;
import com.melritix.apha.serverMap.PSAServerMapRequest;
import com.melritix.apha.serverMap.PSAServerMapResponse;
import com.melritix.apha.supplierMap.PSASupplierMap;
import com.melritix.apha.supplierMap.PSASupplierMapRequest;
import com.melritix.apha.supplierMap.PSASupplierMapResponse;
import com.melritix.apha.uac.PSAUserAccount;
import com.melritix.util.gui.WSGenericResponse;

import java.util.ArrayList;

public class HubServices {

	private PSAServerState State;

	public HubServices(PSAServerState state) { State = state; }

	public void Register(PSAServer server) {
		server.Register(PSAServerMapRequest.DefaultServiceName, this::ServerMap);
		server.Register(PSASupplierMapRequest.DefaultServiceName, this::SupplierMap);
		server.Register(PSAIntersectionMapRequest.DefaultServiceNameGet, this::IntersectionMap);
	}

	/** All regional hosts, or with limitToUser those covering any of the user's regions and groups. */
	public String ServerMap(PSAServer.Call call) {
		PSAServerMapRequest req = PSAServerMapRequest.ParseQueryParameters(call.Query);
		PSAServerMapResponse rv = new PSAServerMapResponse();
		rv.Request.CopyFrom(req);
		PSAUserAccount user = State.FindSession(req.SessionCode);

		if (user == null) { rv.ErrorMsg = PSAServerState.UnknownSession; }
		else {
			for (PSAServerMap cHost : State.ServerMap.Items.values()) {
				if (req.LimitToUser && !user.Coverage.ContainsTarget(cHost.Coverage)) { continue; }
				rv.ServerMap.Items.put(cHost.Connection.ID, new PSAServerMap(cHost));
			}
		}
		return rv.ToXMLString();
	}

	/** The deployments' PSA regions that the user covers, narrowed to the requested targets if any. */
	public String SupplierMap(PSAServer.Call call) {
		PSASupplierMapRequest req = PSASupplierMapRequest.ParseQueryParameters(call.Query);
		PSASupplierMapResponse rv = new PSASupplierMapResponse();
		rv.Request.CopyFrom(req);
		PSAUserAccount user = State.FindSession(req.SessionCode);

		if (user == null) { rv.ErrorMsg = PSAServerState.UnknownSession; }
		else {
			for (PSASupplierMap cMap : State.SupplierMap.Items.values()) {
				String region = cMap.PSATargets.Region;
				if (!user.Coverage.Items.containsKey(region)) { continue; }
				if ((req.Targets.Items.size() > 0) && !req.Targets.Items.containsKey(region)) { continue; }
				rv.SupplierMap.Items.put(cMap.GetKey(), new PSASupplierMap(cMap));
			}
		}
		return rv.ToXMLString();
	}

	/**
	 * For each asked SC number (all of the region's the user covers when none is asked): its group
	 * and the address of the regional host whose server-map entry covers that group.
	 */
	public String IntersectionMap(PSAServer.Call call) {
		PSAIntersectionMapRequest req = PSAIntersectionMapRequest.ParseQueryParameters(call.Query);
		PSAIntersectionMapResponse rv = new PSAIntersectionMapResponse();
		rv.Request.CopyFrom(req);
		PSAUserAccount user = State.FindSession(req.SessionCode);
		PSARegionIntersectionObject region = State.Regions.Items.get(req.Targets.Region);
		String error = State.CheckTargets(user, req.Targets);

		if (error.length() > 0) { rv.SetError(error); }
		else {
			ArrayList<Integer> targets = new ArrayList<Integer>(req.Targets.Targets);
			if (targets.isEmpty()) {
				for (PSAIntersectionInfo cIntersection : region.Intersections.Items.values()) {
					if (user.Coverage.ContainsTarget(req.Targets.Region, cIntersection.Group)) { targets.add(cIntersection.SCNr); }
				}
			}
			PSAIntersectionHostMapRegion hRegion = new PSAIntersectionHostMapRegion();
			hRegion.Region = req.Targets.Region;
			for (int scNr : targets) {
				PSAIntersectionHostMap entry = new PSAIntersectionHostMap(scNr);
				entry.GroupNr = region.Intersections.Items.get(scNr).Group;
				PSAServerConnection host = State.ServerMap.FindConnection(req.Targets.Region, entry.GroupNr);
				entry.Host = (host == null) ? "" : host.IPAddress.Address;
				hRegion.IntersectionMap.Items.put(scNr, entry);
			}
			rv.Data.Items.put(hRegion.Region, hRegion);
			rv.Status = WSGenericResponse.WSStatusTypes.OK;
		}
		return rv.ToXMLString();
	}
}

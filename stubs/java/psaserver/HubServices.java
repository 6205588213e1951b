/*
 * Part of the stand-in for the PSA hub and regional servers (see PSAServer): the hub's map services --
 * the server map (port PSAServerMapRequest.DefaultBasePort) and the supplier map (port
 * PSASupplierMapRequest.DefaultBasePort).
 */
package psaserver;

import com.melritix.apha.serverMap.PSAServerMap;
import com.melritix.apha.serverMap.PSAServerMapRequest;
import com.melritix.apha.serverMap.PSAServerMapResponse;
import com.melritix.apha.supplierMap.PSASupplierMap;
import com.melritix.apha.supplierMap.PSASupplierMapRequest;
import com.melritix.apha.supplierMap.PSASupplierMapResponse;
import com.melritix.apha.uac.PSAUserAccount;

public class HubServices {

	private PSAServerState State;

	public HubServices(PSAServerState state) { State = state; }

	public void Register(PSAServer server) {
		server.Register(PSAServerMapRequest.DefaultServiceName, this::ServerMap);
		server.Register(PSASupplierMapRequest.DefaultServiceName, this::SupplierMap);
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
}

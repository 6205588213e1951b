/*
 * Part of the stand-in for the PSA hub and regional servers (see PSAServer): the regional host's
 * prediction service, on the actuated port (PSAPredictionObject.DefaultActuatedPort, where the server map's
 * connection points too) and on the fixed-time port (FixedTimeImportStatusObject.DefaultBasePort).
 * Predictions are computed from each intersection's fixed cycle at the time of the request.
 */
package psaserver;

import com.melritix.apha.prediction.psa.PSAPredictionIntersection;
import com.melritix.apha.prediction.psa.PSAPredictionPhase;
import com.melritix.apha.prediction.psa.PSAPredictionRegion;
import com.melritix.apha.psa.PSAIntersectionInfo;
import com.melritix.apha.psa.PSAPredictionsRequest;
import com.melritix.apha.psa.PSAPredictionsResponse;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.psaTopology.PSATopoRegion;
import com.melritix.apha.uac.PSAUserAccount;

import java.util.HashMap;

public class PredictionServices {

	private PSAServerState State;

	public PredictionServices(PSAServerState state) { State = state; }

	public void Register(PSAServer server) {
		server.Register(PSAPredictionsRequest.DefaultServiceName + PSAPredictionsRequest.DefaultActuatedSuffix, this::Predictions);
		server.Register(PSAPredictionsRequest.DefaultServiceName + PSAPredictionsRequest.DefaultFixedTimeSuffix, this::Predictions);
	}

	/**
	 * For each requested SC number of a region the user covers: each signal group's colour and its next
	 * changes up to the request's horizon, with the intersection's approaches if IncludeTopology. SC
	 * numbers that are unknown or of a group the user does not cover get nothing. The answer is always in the Full format, echoing the request.
	 */
	public String Predictions(PSAServer.Call call) {
		PSAPredictionsRequest req = PSAPredictionsRequest.ParseQueryParameters(call.Query);
		req.ResponseFormat = PSAPredictionsRequest.PredictionResponseTypes.Full;
		PSAPredictionsResponse rv = new PSAPredictionsResponse();
		rv.Request.CopyFrom(req);
		PSAUserAccount user = State.FindSession(req.SessionCode);
		String region = req.Targets.Region;

		if (user == null) { rv.ErrorMsg = PSAServerState.UnknownSession; }
		else if (!PSAUserAccount.CanQueryPredictions(user.AccessType)) { rv.ErrorMsg = "account type " + user.AccessType.name() + " may not query predictions"; }
		else if (!user.Coverage.Items.containsKey(region)) { rv.ErrorMsg = "region '" + region + "' is not covered by this user"; }
		else if (!State.Regions.Items.containsKey(region)) { rv.ErrorMsg = "unknown region '" + region + "'"; }
		else {
			PSARegionIntersectionObject regionInfo = State.Regions.Items.get(region);
			HashMap<Integer, FixedCycle> cycles = State.Cycles.getOrDefault(region, new HashMap<Integer, FixedCycle>());
			PSATopoRegion topology = State.Topology.get(region);
			int horizon = (int)Math.min(req.Horizon.TotalSeconds(), PSAPredictionPhase.MaxHorizon.TotalSeconds());
			long now = System.currentTimeMillis();

			PSAPredictionRegion pRegion = new PSAPredictionRegion(region);
			for (int scNr : req.Targets.Targets) {
				PSAIntersectionInfo info = regionInfo.Intersections.Items.get(scNr);
				if ((info == null) || !cycles.containsKey(scNr)) { continue; }
				if (!user.Coverage.ContainsTarget(region, info.Group)) { continue; }

				PSAPredictionIntersection pIntersection = cycles.get(scNr).Predict(scNr, now, horizon, req.IncludePredictions);
				if (req.IncludeTopology && (topology != null) && topology.Intersections.Items.containsKey(scNr)) {
					pIntersection.Approaches.CopyFrom(topology.Intersections.Items.get(scNr).Approaches);
				}
				pRegion.Intersections.Items.put(scNr, pIntersection);
			}
			if (pRegion.Intersections.Items.size() > 0) { rv.Data.Data.Items.put(region, pRegion); }
		}
		return rv.ToXMLString();
	}
}

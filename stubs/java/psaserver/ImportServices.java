/*
 * Part of the stand-in for the PSA hub and regional servers (see PSAServer): the regional host's import
 * and live-data services -- the actuated importers and reads (port ImportStatusObject.DefaultBasePort),
 * the fixed-time ones (port FixedTimeImportStatusObject.DefaultBasePort), the Gevas status (the port
 * Communication gives names it does not list), and the phasing logs (port
 * PSAReadPhasingLogRequest.DefaultBasePort). The importers' data is decoded with the library's import
 * classes and stored per intersection; the reads return what was stored last for the asked targets.
 * Gevas controllers have no importer here: their status is computed from the intersection's fixed
 * cycle at the time of the request.
 */
package psaserver;

import com.melritix.apha.actuatedImport.ImportStatusIntersection;
import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.actuatedImport.ImportStatusPhase;
import com.melritix.apha.actuatedImport.ImportStatusRegion;
import com.melritix.apha.actuatedImport.ImportTimingPlanObject;
import com.melritix.apha.fixedTimeImport.FixedTimeImportStatusObject;
import com.melritix.apha.fixedTimeImport.FixedTimeImportTimingPlanObject;
import com.melritix.apha.gevasImport.GevasStatusRegion;
import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.psa.PSACoverageInfoRequest.IntersectionTypes;
import com.melritix.apha.psa.PSAIntersectionInfo;
import com.melritix.apha.psa.PSALatestStatusRequest;
import com.melritix.apha.psa.PSALatestStatusResponse;
import com.melritix.apha.psa.PSALatestTimingPlanRequest;
import com.melritix.apha.psa.PSALatestTimingPlanResponse;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.apha.psa.phasingLog.PSAPhasingLogApproach;
import com.melritix.apha.psa.phasingLog.PSAPhasingLogEntry;
import com.melritix.apha.psa.phasingLog.PSAPhasingLogEvent;
import com.melritix.apha.psa.phasingLog.PSAPhasingLogRegion;
import com.melritix.apha.psa.phasingLog.PSAReadPhasingLogRequest;
import com.melritix.apha.psa.phasingLog.PSAReadPhasingLogResponse;
import com.melritix.apha.psa.psaTopology.PSATopoApproachObject;
import com.melritix.apha.psa.psaTopology.PSATopoIntersection;
import com.melritix.apha.psa.psaTopology.PSATopoRegion;
import com.melritix.apha.psa.psaTopology.PSATopoSignalGroup;
import com.melritix.apha.status.APIConstants.SignalState;
import com.melritix.util.gui.WSGenericResponse;
import com.melritix.util.time.TimeOperations;

public class ImportServices {

	private PSAServerState State;

	public ImportServices(PSAServerState state) { State = state; }

	public void Register(PSAServer server) {
		server.Register(ImportStatusObject.DefaultServiceName, this::ActuatedStatusImporter);
		server.Register(ImportTimingPlanObject.DefaultServiceName, this::ActuatedPlanImporter);
		server.Register(FixedTimeImportStatusObject.DefaultServiceName, this::FixedTimeStatusImporter);
		server.Register(FixedTimeImportTimingPlanObject.DefaultServiceName, this::FixedTimePlanImporter);
		server.Register(PSALatestStatusRequest.DefaultServiceName + PSALatestStatusRequest.DefaultActuatedSuffix, this::LatestActuatedStatus);
		server.Register(PSALatestStatusRequest.DefaultServiceName + PSALatestStatusRequest.DefaultFixedTimeSuffix, this::LatestFixedTimeStatus);
		// GetHostConnection keeps the Gevas suffix in the path, while GetLatestStatus's connections drop it
		server.Register(Communication.GetPSAServicePort(PSALatestStatusRequest.DefaultServiceName + PSALatestStatusRequest.DefaultGevasSuffix),
			ImportStatusObject.DefaultBaseSuffix + "/" + PSALatestStatusRequest.DefaultServiceName, this::LatestGevasStatus);
		server.Register(PSALatestTimingPlanRequest.DefaultServiceName + PSALatestTimingPlanRequest.DefaultActuatedSuffix, this::LatestActuatedPlans);
		server.Register(PSALatestTimingPlanRequest.DefaultServiceName + PSALatestTimingPlanRequest.DefaultFixedTimeSuffix, this::LatestFixedTimePlans);
		server.Register(PSAReadPhasingLogRequest.DefaultServiceName, this::ReadPhasingLog);
	}

	/** Stores each intersection's actuated status and logs the approaches it shows green. */
	public String ActuatedStatusImporter(PSAServer.Call call) throws Exception {
		ImportStatusObject data = Parsed(ImportStatusObject.ParseXMLString(call.Body));
		String error = State.CheckTargets(State.FindSession(data.SessionCode), data.GetTargets());
		if (error.length() == 0) {
			State.ActuatedStatus.Update(data);
			State.ActuatedStatus.TSPackage = data.TSPackage;
			LogPhasing(data);
		}
		return Answer(error);
	}

	public String ActuatedPlanImporter(PSAServer.Call call) throws Exception {
		ImportTimingPlanObject data = Parsed(ImportTimingPlanObject.ParseXMLString(call.Body));
		String error = State.CheckTargets(State.FindSession(data.SessionCode), data.GetTargets());
		if (error.length() == 0) {
			State.ActuatedPlans.Update(data);
			State.ActuatedPlans.TSPackage = data.TSPackage;
		}
		return Answer(error);
	}

	public String FixedTimeStatusImporter(PSAServer.Call call) throws Exception {
		FixedTimeImportStatusObject data = Parsed(FixedTimeImportStatusObject.ParseXMLString(call.Body));
		String error = State.CheckTargets(State.FindSession(data.SessionCode), data.GetTargets());
		if (error.length() == 0) {
			State.FixedTimeStatus.Update(data);
			State.FixedTimeStatus.TSPackage = data.TSPackage;
		}
		return Answer(error);
	}

	public String FixedTimePlanImporter(PSAServer.Call call) throws Exception {
		FixedTimeImportTimingPlanObject data = Parsed(FixedTimeImportTimingPlanObject.ParseXMLString(call.Body));
		String error = State.CheckTargets(State.FindSession(data.SessionCode), data.GetTargets());
		if (error.length() == 0) {
			State.FixedTimePlans.Update(data);
			State.FixedTimePlans.TSPackage = data.TSPackage;
		}
		return Answer(error);
	}

	public String LatestActuatedStatus(PSAServer.Call call) {
		PSALatestStatusResponse rv = LatestStatus(call);
		if (rv.ErrorMsg.length() == 0) { rv.ActuatedData.CopyFrom(State.ActuatedStatus.FilterTargets(Collection(rv.Request.Targets), false, null)); }
		return rv.ToXMLString();
	}

	public String LatestFixedTimeStatus(PSAServer.Call call) {
		PSALatestStatusResponse rv = LatestStatus(call);
		if (rv.ErrorMsg.length() == 0) { rv.FixedTimeData.CopyFrom(State.FixedTimeStatus.FilterTargets(Collection(rv.Request.Targets), false, null)); }
		return rv.ToXMLString();
	}

	/** The status of the asked Gevas intersections, from their cycles now. */
	public String LatestGevasStatus(PSAServer.Call call) {
		PSALatestStatusResponse rv = LatestStatus(call);
		PSARegionTargets targets = rv.Request.Targets;
		if (rv.ErrorMsg.length() == 0) {
			long now = System.currentTimeMillis();
			GevasStatusRegion region = new GevasStatusRegion(targets.Region);
			for (int scNr : targets.Targets) {
				PSAIntersectionInfo info = State.Regions.Items.get(targets.Region).Intersections.Items.get(scNr);
				FixedCycle cycle = State.Cycles.containsKey(targets.Region) ? State.Cycles.get(targets.Region).get(scNr) : null;
				if ((info.IntersectionType == IntersectionTypes.Gevas) && (cycle != null)) { region.Intersections.Items.put(scNr, cycle.GevasStatus(scNr, now)); }
			}
			rv.GevasData.TSPackage = now;
			if (region.Intersections.Items.size() > 0) { rv.GevasData.Data.Items.put(region.Name, region); }
		}
		return rv.ToXMLString();
	}

	public String LatestActuatedPlans(PSAServer.Call call) {
		PSALatestTimingPlanResponse rv = LatestTimingPlan(call);
		if (rv.ErrorMsg.length() == 0) { rv.ActuatedData.CopyFrom(State.ActuatedPlans.FilterTargets(Collection(rv.Request.Targets), false, null)); }
		return rv.ToXMLString();
	}

	public String LatestFixedTimePlans(PSAServer.Call call) {
		PSALatestTimingPlanResponse rv = LatestTimingPlan(call);
		if (rv.ErrorMsg.length() == 0) { rv.FixedTimeData.CopyFrom(State.FixedTimePlans.FilterTargets(Collection(rv.Request.Targets), false, null)); }
		return rv.ToXMLString();
	}

	/** The phasing logged for each asked intersection, from the actuated status stored for it. */
	public String ReadPhasingLog(PSAServer.Call call) {
		PSAReadPhasingLogRequest req = PSAReadPhasingLogRequest.ParseQueryParameters(call.Query);
		PSAReadPhasingLogResponse rv = new PSAReadPhasingLogResponse();
		rv.Request.CopyFrom(req);
		rv.ErrorMsg = State.CheckTargets(State.FindSession(req.SessionCode), req.Regions);

		if (rv.ErrorMsg.length() == 0) {
			for (PSARegionTargets cRegion : req.Regions.Items.values()) {
				PSAPhasingLogRegion log = State.PhasingLogs.Items.get(cRegion.Region);
				if (log == null) { continue; }
				PSAPhasingLogRegion region = new PSAPhasingLogRegion();
				region.RegionName = cRegion.Region;
				for (int scNr : cRegion.Targets) {
					if (log.Intersections.Items.containsKey(scNr)) { region.Intersections.Items.put(scNr, new PSAPhasingLogEntry(log.Intersections.Items.get(scNr))); }
				}
				if (region.Intersections.Items.size() > 0) { rv.Regions.Items.put(region.RegionName, region); }
			}
		}
		return rv.ToXMLString();
	}

	/**
	 * Adds to each intersection's phasing log an event at the package's time: every approach with a
	 * signal group (phase) showing green, with the maneuver of that group's first lane.
	 */
	private void LogPhasing(ImportStatusObject data) {
		for (ImportStatusRegion cRegion : data.Data.Items.values()) {
			PSATopoRegion topology = State.Topology.get(cRegion.Name);
			if (!State.PhasingLogs.Items.containsKey(cRegion.Name)) {
				PSAPhasingLogRegion log = new PSAPhasingLogRegion();
				log.RegionName = cRegion.Name;
				State.PhasingLogs.Items.put(cRegion.Name, log);
			}
			PSAPhasingLogRegion log = State.PhasingLogs.Items.get(cRegion.Name);

			for (ImportStatusIntersection cIntersection : cRegion.Intersections.Items.values()) {
				PSATopoIntersection topo = (topology == null) ? null : topology.Intersections.Items.get(cIntersection.SCNr);
				PSAPhasingLogEvent event = new PSAPhasingLogEvent();
				event.TimeString = TimeOperations.GetTimeString(data.TSPackage);
				for (ImportStatusPhase cPhase : cIntersection.Phases.Items.values()) {
					if ((topo == null) || (cPhase.VehPhase.BulbColor != SignalState.Green)) { continue; }
					for (PSATopoApproachObject cApproach : topo.Approaches.Items.values()) {
						PSATopoSignalGroup group = cApproach.Approach.SignalGroups.Items.get(cPhase.PhaseNr);
						if ((group == null) || group.Lanes.Items.isEmpty() || event.Approaches.Items.containsKey(cApproach.Approach.ID)) { continue; }
						PSAPhasingLogApproach approach = new PSAPhasingLogApproach();
						approach.ID = cApproach.Approach.ID;
						approach.Maneuver = group.Lanes.Items.values().iterator().next().ManeuverImage;
						event.Approaches.Items.put(approach.ID, approach);
					}
				}

				if (!log.Intersections.Items.containsKey(cIntersection.SCNr)) {
					PSAPhasingLogEntry entry = new PSAPhasingLogEntry();
					entry.SCNr = cIntersection.SCNr;
					log.Intersections.Items.put(entry.SCNr, entry);
				}
				PSAPhasingLogEntry entry = log.Intersections.Items.get(cIntersection.SCNr);
				entry.Timestamp = data.TSPackage;
				entry.Events.Items.put(event.TimeString, event);
			}
		}
	}

	private PSALatestStatusResponse LatestStatus(PSAServer.Call call) {
		PSALatestStatusRequest req = PSALatestStatusRequest.ParseQueryParameters(call.Query);
		PSALatestStatusResponse rv = new PSALatestStatusResponse();
		rv.Request.CopyFrom(req);
		rv.ErrorMsg = State.CheckTargets(State.FindSession(req.SessionCode), req.Targets);
		return rv;
	}

	private PSALatestTimingPlanResponse LatestTimingPlan(PSAServer.Call call) {
		PSALatestTimingPlanRequest req = PSALatestTimingPlanRequest.ParseQueryParameters(call.Query);
		PSALatestTimingPlanResponse rv = new PSALatestTimingPlanResponse();
		rv.Request.CopyFrom(req);
		rv.ErrorMsg = State.CheckTargets(State.FindSession(req.SessionCode), req.Targets);
		return rv;
	}

	private static PSARegionTargetsCollection Collection(PSARegionTargets targets) {
		PSARegionTargetsCollection rv = new PSARegionTargetsCollection();
		rv.Items.put(targets.Region, targets);
		return rv;
	}

	private static <T> T Parsed(T data) throws Exception {
		if (data == null) { throw new Exception("unreadable data"); }
		return data;
	}

	/** The importers' answer, which the client passes back as text. */
	private static String Answer(String error) {
		WSGenericResponse rv = new WSGenericResponse();
		if (error.length() > 0) { rv.SetError(error); }
		else { rv.Status = WSGenericResponse.WSStatusTypes.OK; }
		return rv.ToXMLString();
	}
}

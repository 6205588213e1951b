/*
 * Keeps the client's login session and its cached maps of hosts, intersections, region outlines
 * and topology in static fields, and sends import data and queries to the hub and to regional
 * hosts over HTTP. Most request methods first call NeedsToRenewSession and RenewSession so that
 * ActiveSessionCode is current. They then find their hosts through GetPSAConnections, which reads
 * ServerMap and IntersectionMap and refreshes them through RenewServerMap when they are stale. The
 * caches build on one another: a login fills UserCoverage, RenewServerMap fills ServerMap and then
 * calls RenewIntersectionMap, and RenewTopoMap needs both before it groups topology by
 * intersection group. Requests go out as URL parameters or as XML bodies, the parsed replies from
 * several hosts are merged into one result, and most methods catch exceptions and turn them into
 * error text on the returned object.
 */
package com.melritix.apha.importAPI;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.actuatedImport.ImportTimingPlanObject;
import com.melritix.apha.actuatedImport.PSARecentSwitchEventsRequest;
import com.melritix.apha.actuatedImport.TimingPlanObject;
import com.melritix.apha.actuatedImport.TimingPlanRegion;
import com.melritix.apha.fixedTimeImport.FixedTimeImportStatusObject;
import com.melritix.apha.fixedTimeImport.FixedTimeImportTimingPlanObject;
import com.melritix.apha.maintenance.GetConfidenceDBDataRequest;
import com.melritix.apha.maintenance.GetControllerInputDataRequest;
import com.melritix.apha.maintenance.GetCurrentVersionRequest;
import com.melritix.apha.maintenance.GetLogicDBDataRequest;
import com.melritix.apha.maintenance.GetPredictionsDBDataRequest;
import com.melritix.apha.maintenance.GetQuarantineDataRequest;
import com.melritix.apha.maintenance.GetRegionSCDBDataRequest;
import com.melritix.apha.maintenance.GetRelevantPhasesDataRequest;
import com.melritix.apha.maintenance.GetStatusDBDataRequest;
import com.melritix.apha.maintenance.GetTimingPlanDBDataRequest;
import com.melritix.apha.prediction.psa.PSAPredictionIntersection;
import com.melritix.apha.prediction.psa.PSAPredictionObject;
import com.melritix.apha.prediction.psa.PSAPredictionRegion;
import com.melritix.apha.psa.PSACoverageInfoExpandedInfoResponse;
import com.melritix.apha.psa.PSACoverageInfoRequest;
import com.melritix.apha.psa.PSACoverageInfoResponse;
import com.melritix.apha.psa.PSAGeoReferencedSample;
import com.melritix.apha.psa.PSAHostRegionOutlines;
import com.melritix.apha.psa.PSAHostRegionOutlinesCollection;
import com.melritix.apha.psa.PSAIntersectionInfo;
import com.melritix.apha.psa.PSAIntersectionTopologyRequest;
import com.melritix.apha.psa.PSAIntersectionTopologyResponse;
import com.melritix.apha.psa.PSALatestStatusRequest;
import com.melritix.apha.psa.PSALatestStatusResponse;
import com.melritix.apha.psa.PSALatestTimingPlanRequest;
import com.melritix.apha.psa.PSALatestTimingPlanResponse;
import com.melritix.apha.psa.PSANextIntersection;
import com.melritix.apha.psa.PSANextIntersectionRequest;
import com.melritix.apha.psa.PSANextIntersectionResponse;
import com.melritix.apha.psa.PSAPostIntersectionsRequest;
import com.melritix.apha.psa.PSAPredictionsRequest;
import com.melritix.apha.psa.PSAPredictionsResponse;
import com.melritix.apha.psa.PSAReadIntersectionTypeRequest;
import com.melritix.apha.psa.PSAReadIntersectionTypeResponse;
import com.melritix.apha.psa.PSARegionIntersectionCollection;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionOutline;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.apha.psa.PSASetStatusRequest;
import com.melritix.apha.psa.PSASetStatusResponse;
import com.melritix.apha.psa.PSATopologyDateHost;
import com.melritix.apha.psa.PSATopologyDateHostCollection;
import com.melritix.apha.psa.PSATopologyDateRequest;
import com.melritix.apha.psa.PSATopologyDateResponse;
import com.melritix.apha.psa.PSATopologyRequest;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.psa.PSAUpdateIntersectionTypeRequest;
import com.melritix.apha.psa.phasingLog.PSAReadPhasingLogRequest;
import com.melritix.apha.psa.phasingLog.PSAReadPhasingLogResponse;
import com.melritix.apha.psa.psaTopology.PSATopoApproach;
import com.melritix.apha.psa.psaTopology.PSATopoGroup;
import com.melritix.apha.psa.psaTopology.PSATopoGroupedRegion;
import com.melritix.apha.psa.psaTopology.PSATopoGroupedRegionCollection;
import com.melritix.apha.psa.psaTopology.PSATopoIntersection;
import com.melritix.apha.psa.psaTopology.PSATopologyCorrectionObject;
import com.melritix.apha.serverMap.PSAIntersectionHostMapRegion;
import com.melritix.apha.serverMap.PSAIntersectionHostMapRegionCollection;
import com.melritix.apha.serverMap.PSAIntersectionMapRequest;
import com.melritix.apha.serverMap.PSAIntersectionMapResponse;
import com.melritix.apha.serverMap.PSAPostCoverageRequest;
import com.melritix.apha.serverMap.PSAServerConnection;
import com.melritix.apha.serverMap.PSAServerMap;
import com.melritix.apha.serverMap.PSAServerMapCollection;
import com.melritix.apha.serverMap.PSAServerMapRequest;
import com.melritix.apha.serverMap.PSAServerMapResponse;
import com.melritix.apha.supplierMap.PSASupplierMapRequest;
import com.melritix.apha.supplierMap.PSASupplierMapResponse;
import com.melritix.apha.uac.PSAChangeCoverageRequest;
import com.melritix.apha.uac.PSAChangePasswordRequest;
import com.melritix.apha.uac.PSAChangeRoleRequest;
import com.melritix.apha.uac.PSACreateUserRequest;
import com.melritix.apha.uac.PSADeleteAccountRequest;
import com.melritix.apha.uac.PSAGetUsersCoverageRequest;
import com.melritix.apha.uac.PSAGetUsersRequest;
import com.melritix.apha.uac.PSAGetUsersResponse;
import com.melritix.apha.uac.PSALoginRequest;
import com.melritix.apha.uac.PSALoginResponse;
import com.melritix.apha.uac.PSARenewSessionRequest;
import com.melritix.apha.uac.PSARenewSessionResponse;
import com.melritix.apha.uac.PSAResetPasswordRequest;
import com.melritix.apha.uac.PSAResetPasswordResponse;
import com.melritix.apha.uac.PSAUserAccount;
import com.melritix.apha.uac.PSAUserCoverage;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.apha.uac.PSAVerifyEmailRequest;
import com.melritix.apha.uac.PSAVerifyResetPasswordRequest;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Triple;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.graphics.Point3d;
import com.melritix.util.gui.WSGenericResponse;
import com.melritix.util.http.HTTPConnectionObject;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeSpan;

import java.util.ArrayList;

/**
 * All state and methods are static, so an instance made by this constructor carries nothing, and
 * every caller in the process shares the same session, maps and SignalsByType.
 */
public class Communication {
	public Communication() { }
	
	/**
	 * Used by the overloads that take no timeout; where a timeout is used, its TotalMilliseconds()
	 * is cast to int and handed to HTTPSender.
	 */
	public static TimeSpan DefaultTimeout = new TimeSpan(0,0,0,3,0);
	/**
	 * Age limits for the cached server map, the session and the topology map.
	 * NeedsToRenewServerMap, NeedsToRenewSession and NeedsToRenewTopoMap compare the current time
	 * with the matching Last* stamp plus the rounded-up TotalMilliseconds() of these spans.
	 */
	public static TimeSpan ServerMapMaxAge = new TimeSpan(1,0,0,0,0);
	public static TimeSpan SessionMaxAge = new TimeSpan(0,6,0,0,0);
	public static TimeSpan TopoMapMaxAge = new TimeSpan(1,0,0,0,0);
	public static String DefaultHostServer = "127.0.0.1";
	/**
	 * Defaults for RenewServerMap's shorter overloads. They decide whether RenewIntersectionMap
	 * skips hosts outside the user's coverage, whether the server map request is limited to the
	 * user, and whether a server map renewal also refreshes IntersectionMap.
	 */
	public static Boolean DefaultSkipEmptyHosts = false;
	public static Boolean DefaultServerMapLimitToUser = true;
	public static Boolean DefaultServerMapRenewIntersectionMap = true;
	
	/**
	 * Hub address used for logins, for the server map and for every GetHostConnection call that
	 * names no address. It starts as DefaultHostServer, the loopback address.
	 */
	public static String ActiveHostServer = DefaultHostServer;
	/**
	 * Session code sent with most requests. When it is empty there is no session, and
	 * NeedsToRenewSession asks for a login. On an OK reply it is set by SendPSALoginRequest,
	 * SendPSARenewSessionRequest and RenewSession.
	 */
	public static String ActiveSessionCode = "";
	/**
	 * User of the active session. RenewSession compares it with the new credentials to decide
	 * whether the server and topology maps must be fetched again, and the NeedsToRenew* checks
	 * compare it too.
	 */
	public static String ActiveSessionUsername = "";
	/**
	 * Mirror hub used by SendPSAGetUsersRequest. MirroredHostServer copies its value once, when
	 * the class initialises, so a later change to either field does not carry over to the other.
	 */
	public static String TTSMirroredHostServer = DefaultHostServer;
	/**
	 * Mirror hub used for mirror logins and mirror server maps. While it equals ActiveHostServer,
	 * as it does with the defaults, SendPSALoginRequest and GetServerMapping treat requests to it
	 * as going to the active hub.
	 */
	public static String MirroredHostServer = TTSMirroredHostServer;
	/**
	 * Mirror session state. Here it is written only by RenewSession(credentials, true) and read
	 * when a request is sent as a mirror, and nothing checks its age.
	 */
	public static String MirroredSessionCode = "";
	public static String MirroredSessionUsername = "";
	/**
	 * Timestamps from TimeOperations.GetCurrentTime(), compared against sums with
	 * TotalMilliseconds(). RenewSession sets LastServerCheck and LastTopoCheck back to zero on a
	 * change of user, so the next age check asks for both maps again.
	 */
	public static long LastSessionRenewal = 0;
	public static long LastServerCheck = 0;
	public static long LastTopoCheck = 0;
	
	/**
	 * Coverage returned by the active and the mirror login. UserCoverage.Regions decides which
	 * hosts the expanded coverage query, RenewTopoMap, GetTopologyDateInfo and GetSupplierMapping
	 * work with, and which hosts RenewIntersectionMap skips when skipEmptyHosts is set.
	 */
	public static PSAUserCoverage UserCoverage = new PSAUserCoverage();
	public static PSAUserCoverage MirroredCoverage = new PSAUserCoverage();
	/**
	 * Server maps from the active and the mirror hub. Each entry carries a host's Connection and
	 * its Coverage per region, and GetNextIntersection reads the Coverage targets as group
	 * numbers.
	 */
	public static PSAServerMapCollection ServerMap = new PSAServerMapCollection();
	public static PSAServerMapCollection MirroredMap = new PSAServerMapCollection();
	/**
	 * Maps a region name to its intersections keyed by SC number, merged by RenewIntersectionMap
	 * from the hosts in ServerMap. An entry's Group selects the host through ServerMap, and its
	 * IntersectionType selects the actuated or the fixed-time service.
	 */
	public static PSARegionIntersectionCollection IntersectionMap = new PSARegionIntersectionCollection();
	/**
	 * Region outlines for each host connection ID. RenewIntersectionMap fills them, and
	 * GetTargetHosts searches them with a GPS point.
	 */
	public static PSAHostRegionOutlinesCollection HostRegionOutlines = new PSAHostRegionOutlinesCollection();
	/**
	 * Topology by region, then by intersection group, then by SC number. RenewTopoMap builds a new
	 * map separately and copies it in only when the whole build succeeds.
	 */
	public static PSATopoGroupedRegionCollection TopoMap = new PSATopoGroupedRegionCollection();
	
	/**
	 * Classification left by the last SendTimingPlanInfo call. A new call is compared with it to
	 * find SC numbers that are new to a category, and only those are reported through
	 * SendPSAUpdateIntersectionTypeRequest.
	 */
	public static PSASignalTypeCollection SignalsByType = new PSASignalTypeCollection();
	public static PSASignalTypeCollection SendTimingPlanInfo(ImportTimingPlanObject data, PSAUserCredentials credentials) {
		return SendTimingPlanInfo(data, credentials, DefaultTimeout, null);
	}
	public static PSASignalTypeCollection SendTimingPlanInfo(ImportTimingPlanObject data, PSAUserCredentials credentials, TimeSpan timeout) {
		return SendTimingPlanInfo(data, credentials, timeout, null);
	}
	public static PSASignalTypeCollection SendTimingPlanInfo(ImportTimingPlanObject data, PSAUserCredentials credentials, Logger log) {
		return SendTimingPlanInfo(data, credentials, DefaultTimeout, log);
	}
	/**
	 * Classifies the plans, tells the topology service about SC numbers that are new to a
	 * category, then sends actuated and free-running plans to the actuated service and fixed-time
	 * plans to the fixed-time service. Example: a first call with region R holding actuated SC 1
	 * and 2 finds both missing from SignalsByType, so an update for R {1,2} goes out before the
	 * plans; the same call repeated finds no change and sends only the plans. The HTTP replies are
	 * dropped, and the result is a copy of SignalsByType. There is no try block, so null data
	 * throws out of AnalyzeSignalType.
	 */
	public static PSASignalTypeCollection SendTimingPlanInfo(ImportTimingPlanObject data, PSAUserCredentials credentials, TimeSpan timeout, Logger log) {
		PSASignalTypeCollection rv = new PSASignalTypeCollection();	//signal type collection response
		PSASignalTypeCollection signalTypes = AnalyzeSignalType(data, log);
		
		PSASignalTypeCollection changes = new PSASignalTypeCollection();
		PSARegionTargets oRegion;
		
		// The comparison is made per category. An SC that moves from actuated to fixed-time
		// therefore counts as new in the fixed-time set.
		for (PSARegionTargets cRegion : signalTypes.ActuatedSignals.Items.values()) {
			// An empty entry for a region not seen before makes the contains check below treat all
			// of its SC numbers as new.
			if (!SignalsByType.ActuatedSignals.Items.containsKey(cRegion.Region)) { SignalsByType.ActuatedSignals.Items.put(cRegion.Region, new PSARegionTargets(cRegion.Region)); }
			oRegion = SignalsByType.ActuatedSignals.Items.get(cRegion.Region);
			for (int scnr : cRegion.Targets) {
				if (!oRegion.Targets.contains(scnr)) {
					if (!changes.ActuatedSignals.Items.containsKey(cRegion.Region)) { changes.ActuatedSignals.Items.put(cRegion.Region, new PSARegionTargets(cRegion.Region)); }
					changes.ActuatedSignals.Items.get(cRegion.Region).Targets.add(scnr);				
				}
			}
		}
		for (PSARegionTargets cRegion : signalTypes.FixedTimeSignals.Items.values()) {
			if (!SignalsByType.FixedTimeSignals.Items.containsKey(cRegion.Region)) { SignalsByType.FixedTimeSignals.Items.put(cRegion.Region, new PSARegionTargets(cRegion.Region)); }
			oRegion = SignalsByType.FixedTimeSignals.Items.get(cRegion.Region);
			for (int scnr : cRegion.Targets) {
				if (!oRegion.Targets.contains(scnr)) {
					if (!changes.FixedTimeSignals.Items.containsKey(cRegion.Region)) { changes.FixedTimeSignals.Items.put(cRegion.Region, new PSARegionTargets(cRegion.Region)); }
					changes.FixedTimeSignals.Items.get(cRegion.Region).Targets.add(scnr);
				}
			}
		}
		for (PSARegionTargets cRegion : signalTypes.FreeRunningSignals.Items.values()) {
			if (!SignalsByType.FreeRunningSignals.Items.containsKey(cRegion.Region)) { SignalsByType.FreeRunningSignals.Items.put(cRegion.Region, new PSARegionTargets(cRegion.Region)); }
			oRegion = SignalsByType.FreeRunningSignals.Items.get(cRegion.Region);
			for (int scnr : cRegion.Targets) {
				if (!oRegion.Targets.contains(scnr)) {
					if (!changes.FreeRunningSignals.Items.containsKey(cRegion.Region)) { changes.FreeRunningSignals.Items.put(cRegion.Region, new PSARegionTargets(cRegion.Region)); }
					changes.FreeRunningSignals.Items.get(cRegion.Region).Targets.add(scnr);
				}
			}
		}
		// The stored classification is replaced only after the comparison, because the comparison
		// needs the state from the previous call.
		SignalsByType.CopyFrom(signalTypes);
		// The type update goes out before any plan, and only when at least one category has a new
		// SC number. Its reply is not checked.
		if ((changes.ActuatedSignals.Items.size() > 0) || (changes.FixedTimeSignals.Items.size() > 0) || (changes.FreeRunningSignals.Items.size() > 0)) { 
			SendPSAUpdateIntersectionTypeRequest(changes, credentials, log); 
		}
		
		// Free-running plans are sent through the actuated service together with the actuated
		// ones, and only when SignalsByType holds at least one actuated region.
		if (SignalsByType.ActuatedSignals.Items.size() > 0) {
			PSARegionTargetsCollection actuatedAndFreeRunningSignals = new PSARegionTargetsCollection(SignalsByType.ActuatedSignals);
			actuatedAndFreeRunningSignals.Update(SignalsByType.FreeRunningSignals);
			ImportTimingPlanObject actuatedData = data.FilterActuated(actuatedAndFreeRunningSignals);
			SendTimingPlanInfoForActuatedControllers(actuatedData, credentials, timeout, log);
		}
		if (SignalsByType.FixedTimeSignals.Items.size() > 0) {
			FixedTimeImportTimingPlanObject fixedTimeData = data.FilterFixedTime(SignalsByType.FixedTimeSignals);
			SendTimingPlanInfoForFixedTimeControllers(fixedTimeData, credentials, timeout, log);
		}
		rv.CopyFrom(SignalsByType);
		
		return rv;
	}
	public static PSASignalTypeCollection AnalyzeSignalType(ImportTimingPlanObject data) { return AnalyzeSignalType(data, null); }
	/**
	 * Each intersection goes into the actuated set when IsActuated() is true, into the
	 * free-running set when IsFreeRunning() is, and into the fixed-time set otherwise. Regions are
	 * keyed by tpRegion.Name. Empty data yields empty sets.
	 */
	public static PSASignalTypeCollection AnalyzeSignalType(ImportTimingPlanObject data, Logger log) {
		PSASignalTypeCollection rv = new PSASignalTypeCollection();
		
		for (TimingPlanRegion tpRegion : data.Data.Items.values()) {
			for (TimingPlanObject tpSignal : tpRegion.Intersections.Items.values()) {
				if (tpSignal.IsActuated()) {
					if (!rv.ActuatedSignals.Items.containsKey(tpRegion.Name)) { rv.ActuatedSignals.Items.put(tpRegion.Name, new PSARegionTargets(tpRegion.Name)); }
					rv.ActuatedSignals.Items.get(tpRegion.Name).Targets.add(tpSignal.Data.SCNr);
				} else if (tpSignal.IsFreeRunning()) {
					if (!rv.FreeRunningSignals.Items.containsKey(tpRegion.Name)) { rv.FreeRunningSignals.Items.put(tpRegion.Name, new PSARegionTargets(tpRegion.Name)); }
					rv.FreeRunningSignals.Items.get(tpRegion.Name).Targets.add(tpSignal.Data.SCNr);
				} else {
					if (!rv.FixedTimeSignals.Items.containsKey(tpRegion.Name)) { rv.FixedTimeSignals.Items.put(tpRegion.Name, new PSARegionTargets(tpRegion.Name)); }
					rv.FixedTimeSignals.Items.get(tpRegion.Name).Targets.add(tpSignal.Data.SCNr);
				}
			}
		}
		
		return rv;
	}
	public static String SendPSAUpdateIntersectionTypeRequest(PSASignalTypeCollection changes, PSAUserCredentials credentials) {
		return SendPSAUpdateIntersectionTypeRequest(changes, credentials, DefaultTimeout, null);
	}
	public static String SendPSAUpdateIntersectionTypeRequest(PSASignalTypeCollection changes, PSAUserCredentials credentials, Logger log) {
		return SendPSAUpdateIntersectionTypeRequest(changes, credentials, DefaultTimeout, log);
	}
	public static String SendPSAUpdateIntersectionTypeRequest(PSASignalTypeCollection changes, PSAUserCredentials credentials, TimeSpan timeout) {
		return SendPSAUpdateIntersectionTypeRequest(changes, credentials, timeout, null);
	}
	/**
	 * Sends the new type assignments to each host that covers a changed SC. It returns the raw
	 * reply of the last host sent to, an empty string when no host matched, or text starting with
	 * "ERROR in" on failure. The service name carries the topology suffix: GetPSAServicePort uses
	 * the suffix to pick the port, and GetPSAConnections strips it from the path.
	 */
	public static String SendPSAUpdateIntersectionTypeRequest(PSASignalTypeCollection changes, PSAUserCredentials credentials, TimeSpan timeout, Logger log) {
		String rv = "";
		
		try {
			if (changes == null) { throw new Exception("data source is null"); }
			if (credentials == null) { throw new Exception("credentials are null"); }
			// A missing session, an aged one or one for another user triggers a login first, so
			// the ActiveSessionCode used below is current.
			if (NeedsToRenewSession(credentials)) { 
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			PSARegionTargetsCollection regTargets = changes.GetTargets(); 
			if (regTargets == null) { throw new Exception("failed to get region targets"); }
			
			// Each returned entry holds one host address with that host's whole coverage as its
			// targets, so the loop sends once per host, not once per SC.
			PSAConnectionTargetsCollection connTargets = GetPSAConnections(credentials, PSAUpdateIntersectionTypeRequest.DefaultServiceName+PSAUpdateIntersectionTypeRequest.DefaultTopologySuffix, regTargets);
			if (connTargets == null) { throw new Exception("failed to obtain connection targets"); }
			
			for (PSAConnectionTargets cConnTarget : connTargets.Items.values()) {
				// Narrows the changes to this host's targets, with IntersectionMap passed along; a
				// null result skips the host.
				PSASignalTypeCollection cChanges = changes.FilterTargets(cConnTarget.Targets, true, IntersectionMap);
				if (cChanges != null) {
					PSAUpdateIntersectionTypeRequest req = new PSAUpdateIntersectionTypeRequest();
					req.SessionCode = ActiveSessionCode;
					req.Actuated = cChanges.ActuatedSignals;
					req.FixedTime = cChanges.FixedTimeSignals;
					req.FreeRunning = cChanges.FreeRunningSignals;
					// rv is overwritten by each host's reply, so with two hosts only the second
					// reply is returned.
					rv = HTTPSender.SendSynchronousXMLData(cConnTarget.Connection.toString(true, true, true), req.ToXMLString(), (int)timeout.TotalMilliseconds());
				}
			}
			
		} catch (Exception e) {
			// Failures are returned as text, not thrown. Hosts already sent to before the failure
			// keep what they received.
			rv = "ERROR in Communication::SendPSAUpdateIntersectionTypeRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		
		return rv;
	}
	public static String SendStatusInfoForActuatedControllers(ImportStatusObject data, PSAUserCredentials credentials) {
		return SendStatusInfoForActuatedControllers(data, credentials, DefaultTimeout, null);
	}
	public static String SendStatusInfoForActuatedControllers(ImportStatusObject data, PSAUserCredentials credentials, TimeSpan timeout) {
		return SendStatusInfoForActuatedControllers(data, credentials, timeout, null);
	}
	public static String SendStatusInfoForActuatedControllers(ImportStatusObject data, PSAUserCredentials credentials, Logger log) {
		return SendStatusInfoForActuatedControllers(data, credentials, DefaultTimeout, log);
	}
	/**
	 * Splits the status package by host and posts the matching part to each host as XML. It
	 * returns the last reply, an empty string when no host matched, or text starting with "ERROR
	 * in" on failure.
	 */
	public static String SendStatusInfoForActuatedControllers(ImportStatusObject data, PSAUserCredentials credentials, TimeSpan timeout, Logger log) {
		String rv = "";
		
		try {
			if (data == null) { throw new Exception("data source is null"); }
			if (credentials == null) { throw new Exception("credentials are null"); }
			
			if (NeedsToRenewSession(credentials)) { 
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			PSARegionTargetsCollection regTargets = data.GetTargets(); 
			if (regTargets == null) { throw new Exception("failed to get region targets"); }
			
			PSAConnectionTargetsCollection connTargets = GetPSAConnections(credentials, ImportStatusObject.DefaultServiceName, regTargets);
			if (connTargets == null) { throw new Exception("failed to obtain connection targets"); }
			
			for (PSAConnectionTargets cConnTarget : connTargets.Items.values()) {
				ImportStatusObject cData = data.FilterTargets(cConnTarget.Targets, true, IntersectionMap);
				if (cData != null) {
					cData.SessionCode = ActiveSessionCode;
					// A part without a valid timestamp is stamped with the send time, so every
					// part sent carries one.
					if (!TimeOperations.IsValid(cData.TSPackage)) { cData.TSPackage = TimeOperations.GetCurrentTime(); }
					rv = HTTPSender.SendSynchronousXMLData(cConnTarget.Connection.toString(true, true, true), cData.ToXMLString(false), (int)timeout.TotalMilliseconds());
				}
			}
			
		} catch (Exception e) {
			rv = "ERROR in Communication::SendStatusInfoForActuatedControllers() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		
		return rv;
	}
	public static String SendTimingPlanInfoForActuatedControllers(ImportTimingPlanObject data, PSAUserCredentials credentials) {
		return SendTimingPlanInfoForActuatedControllers(data, credentials, DefaultTimeout, null);
	}
	public static String SendTimingPlanInfoForActuatedControllers(ImportTimingPlanObject data, PSAUserCredentials credentials, TimeSpan timeout) {
		return SendTimingPlanInfoForActuatedControllers(data, credentials, timeout, null);
	}
	public static String SendTimingPlanInfoForActuatedControllers(ImportTimingPlanObject data, PSAUserCredentials credentials, Logger log) {
		return SendTimingPlanInfoForActuatedControllers(data, credentials, DefaultTimeout, log);
	}
	/**
	 * Uses the same per-host split and XML post as the status sender, for timing plans.
	 * Credentials are not checked for null here, but NeedsToRenewSession(null) returns true and
	 * RenewSession(null) returns false, so a null login ends in "failed to renew session".
	 */
	public static String SendTimingPlanInfoForActuatedControllers(ImportTimingPlanObject data, PSAUserCredentials credentials, TimeSpan timeout, Logger log) {
		String rv = "";
		
		try {
			if (data == null) { throw new Exception("data source is null"); }
			
			if (NeedsToRenewSession(credentials)) { 
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			PSARegionTargetsCollection regTargets = data.GetTargets(); 
			if (regTargets == null) { throw new Exception("failed to get region targets"); }
			
			PSAConnectionTargetsCollection connTargets = GetPSAConnections(credentials, ImportTimingPlanObject.DefaultServiceName, regTargets);
			if (connTargets == null) { throw new Exception("failed to obtain connection targets"); }
			
			for (PSAConnectionTargets cConnTarget : connTargets.Items.values()) {
				ImportTimingPlanObject cData = data.FilterTargets(cConnTarget.Targets, true, IntersectionMap);
				if (cData != null) {
					cData.SessionCode = ActiveSessionCode;
					// As with status packages, a missing timestamp is filled with the send time
					// before the part is serialised.
					if (!TimeOperations.IsValid(cData.TSPackage)) { cData.TSPackage = TimeOperations.GetCurrentTime(); }
					rv = HTTPSender.SendSynchronousXMLData(cConnTarget.Connection.toString(true, true, true), cData.ToXMLString(false), (int)timeout.TotalMilliseconds());
				}
			}
			
		} catch (Exception e) {
			rv = "ERROR in Communication::SendTimingPlanInfoForActuatedControllers() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		
		return rv;
	}
	public static String SendStatusInfoForFixedTimeControllers(FixedTimeImportStatusObject data, PSAUserCredentials credentials) {
		return SendStatusInfoForFixedTimeControllers(data, credentials, DefaultTimeout, null);
	}
	public static String SendStatusInfoForFixedTimeControllers(FixedTimeImportStatusObject data, PSAUserCredentials credentials, TimeSpan timeout) {
		return SendStatusInfoForFixedTimeControllers(data, credentials, timeout, null);
	}
	public static String SendStatusInfoForFixedTimeControllers(FixedTimeImportStatusObject data, PSAUserCredentials credentials, Logger log) {
		return SendStatusInfoForFixedTimeControllers(data, credentials, DefaultTimeout, log);
	}
	/**
	 * Fixed-time counterpart of SendStatusInfoForActuatedControllers.
	 * FixedTimeImportStatusObject.DefaultServiceName is routed to
	 * FixedTimeImportStatusObject.DefaultBasePort by GetPSAServicePort. Null credentials fail at
	 * the session renewal, as in the timing-plan sender.
	 */
	public static String SendStatusInfoForFixedTimeControllers(FixedTimeImportStatusObject data, PSAUserCredentials credentials, TimeSpan timeout, Logger log) {
		String rv = "";
		
		try {
			if (data == null) { throw new Exception("data source is null"); }
			
			if (NeedsToRenewSession(credentials)) { 
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			PSARegionTargetsCollection regTargets = data.GetTargets(); 
			if (regTargets == null) { throw new Exception("failed to get region targets"); }
			
			PSAConnectionTargetsCollection connTargets = GetPSAConnections(credentials, FixedTimeImportStatusObject.DefaultServiceName, regTargets);
			if (connTargets == null) { throw new Exception("failed to obtain connection targets"); }
			
			for (PSAConnectionTargets cConnTarget : connTargets.Items.values()) {
				FixedTimeImportStatusObject cData = data.FilterTargets(cConnTarget.Targets, true, IntersectionMap);
				if (cData != null) {
					cData.SessionCode = ActiveSessionCode;
					if (!TimeOperations.IsValid(cData.TSPackage)) { cData.TSPackage = TimeOperations.GetCurrentTime(); }
					rv = HTTPSender.SendSynchronousXMLData(cConnTarget.Connection.toString(true, true, true), cData.ToXMLString(false), (int)timeout.TotalMilliseconds());
				}
			}
			
		} catch (Exception e) {
			rv = "ERROR in Communication::SendStatusInfoForFixedTimeControllers() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		
		return rv;
	}
	public static String SendTimingPlanInfoForFixedTimeControllers(FixedTimeImportTimingPlanObject data, PSAUserCredentials credentials) {
		return SendTimingPlanInfoForFixedTimeControllers(data, credentials, DefaultTimeout, null);
	}
	public static String SendTimingPlanInfoForFixedTimeControllers(FixedTimeImportTimingPlanObject data, PSAUserCredentials credentials, TimeSpan timeout) {
		return SendTimingPlanInfoForFixedTimeControllers(data, credentials, timeout, null);
	}
	public static String SendTimingPlanInfoForFixedTimeControllers(FixedTimeImportTimingPlanObject data, PSAUserCredentials credentials, Logger log) {
		return SendTimingPlanInfoForFixedTimeControllers(data, credentials, DefaultTimeout, log);
	}
	/**
	 * Sends fixed-time timing plans; SendTimingPlanInfo calls it with the fixed-time subset. The
	 * port follows from the FixedTimeImportTimingPlanObject service name. It returns the last
	 * host's reply, empty text when no host matched, or "ERROR in" text.
	 */
	public static String SendTimingPlanInfoForFixedTimeControllers(FixedTimeImportTimingPlanObject data, PSAUserCredentials credentials, TimeSpan timeout, Logger log) {
		String rv = "";
		
		try {
			if (data == null) { throw new Exception("data source is null"); }
			
			if (NeedsToRenewSession(credentials)) { 
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			PSARegionTargetsCollection regTargets = data.GetTargets(); 
			if (regTargets == null) { throw new Exception("failed to get region targets"); }
			
			PSAConnectionTargetsCollection connTargets = GetPSAConnections(credentials, FixedTimeImportTimingPlanObject.DefaultServiceName, regTargets);
			if (connTargets == null) { throw new Exception("failed to obtain connection targets"); }
			
			for (PSAConnectionTargets cConnTarget : connTargets.Items.values()) {
				FixedTimeImportTimingPlanObject cData = data.FilterTargets(cConnTarget.Targets, true, IntersectionMap);
				if (cData != null) {
					cData.SessionCode = ActiveSessionCode;
					if (!TimeOperations.IsValid(cData.TSPackage)) { cData.TSPackage = TimeOperations.GetCurrentTime(); }
					rv = HTTPSender.SendSynchronousXMLData(cConnTarget.Connection.toString(true, true, true), cData.ToXMLString(false), (int)timeout.TotalMilliseconds());
				}
			}
			
		} catch (Exception e) {
			rv = "ERROR in Communication::SendTimingPlanInfoForFixedTimeControllers() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		
		return rv;
	}
	
	public static WSGenericResponse SendPSACreateUserRequest(PSACreateUserRequest data) { return SendPSACreateUserRequest(data, DefaultTimeout); }
	/**
	 * Creating an account needs no session. The request's parameter string is appended to the
	 * active hub's URL for this service and fetched with HTTPSender.GetWebContent, and the XML
	 * reply is copied into a generic response. Any failure, including a null request, is recorded
	 * on the response with SetError.
	 */
	public static WSGenericResponse SendPSACreateUserRequest(PSACreateUserRequest data, TimeSpan timeout) {
		WSGenericResponse rv = new WSGenericResponse();
		
		try {
			if (data == null) { throw new Exception("data source is null"); }
			
			HTTPConnectionObject connObj = GetHostConnection(PSACreateUserRequest.DefaultServiceName);
			String resp = HTTPSender.GetWebContent(connObj.toString(true,true,true)+data.ToParameterString());
			
			rv.CopyFrom(WSGenericResponse.ParseXMLString(resp));
			
		} catch (Exception e) {
			rv.SetError("ERROR in Communication::SendPSACreateUserRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null"));
		}
				
		return rv;
	}
	public static PSALoginResponse SendPSALoginRequest(PSALoginRequest data) { return SendPSALoginRequest(data, ActiveHostServer, DefaultTimeout); }
	public static PSALoginResponse SendPSALoginRequest(PSALoginRequest data, TimeSpan timeout) { return SendPSALoginRequest(data, ActiveHostServer, timeout); }
	public static PSALoginResponse SendPSALoginRequest(PSALoginRequest data, String hubAddress) { return SendPSALoginRequest(data, hubAddress, DefaultTimeout); }
	/**
	 * Logs in at hubAddress and returns the parsed reply. An OK reply from a hub that counts as
	 * active stores its session code, but LastSessionRenewal and ActiveSessionUsername are left to
	 * RenewSession.
	 */
	public static PSALoginResponse SendPSALoginRequest(PSALoginRequest data, String hubAddress, TimeSpan timeout) {
		PSALoginResponse rv = new PSALoginResponse();
		
		try {
			// A login on the mirror hub leaves the active session code alone. Any other login
			// clears it first, so a failed or thrown login leaves no earlier session code behind.
			Boolean toActiveHub = !MirroredHostServer.equals(hubAddress) || MirroredHostServer.equals(ActiveHostServer);
			if (toActiveHub) { ActiveSessionCode = ""; }
			if (data == null) { throw new Exception("data source is null"); }
			
			HTTPConnectionObject connObj = GetHostConnection(PSALoginRequest.DefaultServiceName, hubAddress);
			String resp = HTTPSender.GetWebContent(connObj.toString(true,true,true)+data.ToParameterString());
			
			rv.CopyFrom(PSALoginResponse.ParseXMLString(resp));
			// rv.SessionInfo is read only after an OK status.
			if (toActiveHub && (rv.Status == WSGenericResponse.WSStatusTypes.OK)) { ActiveSessionCode = rv.SessionInfo.SessionCode; }
			
		} catch (Exception e) {
			rv.SetError("ERROR in Communication::SendPSALoginRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null"));
		}
		
		return rv;
	}
	public static PSAResetPasswordResponse SendPSAResetPasswordRequest(PSAResetPasswordRequest data) { return SendPSAResetPasswordRequest(data, DefaultTimeout); }
	/**
	 * Sends a password reset request to the active hub without a session code; the reply is parsed
	 * into its own response type, and failures go to SetError.
	 */
	public static PSAResetPasswordResponse SendPSAResetPasswordRequest(PSAResetPasswordRequest data, TimeSpan timeout) {
		PSAResetPasswordResponse rv = new PSAResetPasswordResponse();
		
		try {
			if (data == null) { throw new Exception("data source is null"); }
			
			HTTPConnectionObject connObj = GetHostConnection(PSAResetPasswordRequest.DefaultServiceName);
			String resp = HTTPSender.GetWebContent(connObj.toString(true,true,true)+data.ToParameterString());
			
			rv.CopyFrom(PSAResetPasswordResponse.ParseXMLString(resp));
			
		} catch (Exception e) {
			rv.SetError("ERROR in Communication::SendPSAResetPasswordRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null"));
		}
				
		return rv;
	}
	public static WSGenericResponse SendPSAChangePasswordRequest(PSAChangePasswordRequest data) { return SendPSAChangePasswordRequest(data, DefaultTimeout); }
	/**
	 * Changes a password using the same pattern as account creation: parameters are appended to
	 * the active hub's URL, the reply is generic, and errors are set on the response.
	 */
	public static WSGenericResponse SendPSAChangePasswordRequest(PSAChangePasswordRequest data, TimeSpan timeout) {
		WSGenericResponse rv = new WSGenericResponse();
		
		try {
			if (data == null) { throw new Exception("data source is null"); }
			
			HTTPConnectionObject connObj = GetHostConnection(PSAChangePasswordRequest.DefaultServiceName);
			String resp = HTTPSender.GetWebContent(connObj.toString(true,true,true)+data.ToParameterString());
			
			rv.CopyFrom(WSGenericResponse.ParseXMLString(resp));
			
		} catch (Exception e) {
			rv.SetError("ERROR in Communication::SendPSAChangePasswordRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null"));
		}
				
		return rv;
	}
	public static PSARenewSessionResponse SendPSARenewSessionRequest(PSARenewSessionRequest data) { return SendPSARenewSessionRequest(data, DefaultTimeout); }
	/**
	 * Renews the session through the hub's renew service and stores the returned code on an OK
	 * reply. LastSessionRenewal and ActiveSessionUsername stay as they were, so
	 * NeedsToRenewSession still measures age from the last RenewSession.
	 */
	public static PSARenewSessionResponse SendPSARenewSessionRequest(PSARenewSessionRequest data, TimeSpan timeout) {
		PSARenewSessionResponse rv = new PSARenewSessionResponse();
		
		try {
			if (data == null) { throw new Exception("data source is null"); }
			
			HTTPConnectionObject connObj = GetHostConnection(PSARenewSessionRequest.DefaultServiceName);
			String resp = HTTPSender.GetWebContent(connObj.toString(true,true,true)+data.ToParameterString());
			
			rv.CopyFrom(PSARenewSessionResponse.ParseXMLString(resp));
			if (rv.Status == WSGenericResponse.WSStatusTypes.OK) { ActiveSessionCode = rv.SessionInfo.SessionCode; }
			
		} catch (Exception e) {
			rv.SetError("ERROR in Communication::SendPSARenewSessionRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null"));
		}
				
		return rv;
	}
	public static WSGenericResponse SendPSADeleteAccountRequest(PSADeleteAccountRequest data) { return SendPSADeleteAccountRequest(data, DefaultTimeout); }
	/**
	 * Deletes an account at the active hub, using the same URL-parameter pattern and generic reply
	 * as account creation.
	 */
	public static WSGenericResponse SendPSADeleteAccountRequest(PSADeleteAccountRequest data, TimeSpan timeout) {
		WSGenericResponse rv = new WSGenericResponse();
		
		try {
			if (data == null) { throw new Exception("data source is null"); }
			
			HTTPConnectionObject connObj = GetHostConnection(PSADeleteAccountRequest.DefaultServiceName);
			String resp = HTTPSender.GetWebContent(connObj.toString(true,true,true)+data.ToParameterString());
			
			rv.CopyFrom(WSGenericResponse.ParseXMLString(resp));
			
		} catch (Exception e) {
			rv.SetError("ERROR in Communication::SendPSADeleteAccountRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null"));
		}
				
		return rv;
	}
	public static PSAGetUsersResponse SendPSAGetUsersRequest(PSAUserCredentials credentials, Boolean asMirror, Boolean includeCoverage) { return SendPSAGetUsersRequest(credentials, asMirror, includeCoverage, DefaultTimeout); }
	/**
	 * Lists users, optionally with their coverage. With asMirror the request goes to
	 * TTSMirroredHostServer with MirroredSessionCode. The renewal check above looks only at the
	 * active session, so the mirror code sent is whatever RenewSession(credentials, true) last
	 * stored, and it is empty if that never ran.
	 */
	public static PSAGetUsersResponse SendPSAGetUsersRequest(PSAUserCredentials credentials, Boolean asMirror, Boolean includeCoverage, TimeSpan timeout) {
		PSAGetUsersResponse rv = new PSAGetUsersResponse();
		
		try {
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			HTTPConnectionObject connObj = GetHostConnection(PSAGetUsersRequest.DefaultServiceName, asMirror?TTSMirroredHostServer:ActiveHostServer);
			
			PSAGetUsersRequest req = new PSAGetUsersRequest();
			req.SessionCode = asMirror?MirroredSessionCode:ActiveSessionCode;
			req.IncludeCoverage = includeCoverage;
			
			String cResp = HTTPSender.GetWebContent(connObj.toString(true,true,true)+req.ToParameterString());
			rv.CopyFrom(PSAGetUsersResponse.ParseXMLString(cResp));		
			
		} catch (Exception e) {
			rv.SetError("ERROR in Communication::SendPSAGetUsersRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null"));
		}
				
		return rv;
	}
	
	/**
	 * Returns true when a login is needed: no credentials, no code, a different user, or a session
	 * older than SessionMaxAge. The age test is strict: with a maximum age of M ms and a renewal
	 * at time T, T + M still counts as valid and T + M + 1 asks for renewal. Math.ceil rounds a
	 * fractional maximum age up.
	 */
	public static Boolean NeedsToRenewSession(PSAUserCredentials credentials) {
		if (credentials == null) { return true; }
		if ((ActiveSessionCode.length() == 0) || !ActiveSessionUsername.equals(credentials.Username)) { return true; }
		if (TimeOperations.GetCurrentTime() > (LastSessionRenewal + (long)Math.ceil(SessionMaxAge.TotalMilliseconds()))) { return true; }
		
		return false;
	}
	public static Boolean RenewSession(PSAUserCredentials credentials) { return RenewSession(credentials, false); }
	/**
	 * Logs in again with the credentials on the active or the mirror hub and, on an OK reply,
	 * records the code, the user and the coverage for that side. It returns false on null
	 * credentials or a non-OK reply; the only state changed in that case is the clearing of
	 * ActiveSessionCode that SendPSALoginRequest does for the active hub.
	 */
	public static Boolean RenewSession(PSAUserCredentials credentials, Boolean asMirror) {
		if (credentials == null) { return false; }
		
		// The mirror login also passes through SendPSALoginRequest, which leaves ActiveSessionCode
		// alone for the mirror hub.
		PSALoginResponse resp = Communication.SendPSALoginRequest(new PSALoginRequest(credentials), asMirror?MirroredHostServer:ActiveHostServer);
		if (resp == null) { return false; }
		if (resp.Status != WSGenericResponse.WSStatusTypes.OK) { return false; }
		
		// The mirror side stores no timestamp, so nothing here ages the mirror session.
		if (asMirror) {
			MirroredSessionUsername = credentials.Username;
			MirroredSessionCode = resp.SessionInfo.SessionCode;
			MirroredCoverage.CopyFrom(resp.Coverage);
		} else {
			LastSessionRenewal = TimeOperations.GetCurrentTime();
			// A change of user makes the server map and topology map stale.
			if (!ActiveSessionUsername.equals(credentials.Username)) { LastServerCheck = 0; LastTopoCheck = 0; }
			// The name is assigned after the comparison above, which needs the previous user name
			// to detect a change.
			ActiveSessionUsername = credentials.Username;
			ActiveSessionCode = resp.SessionInfo.SessionCode;
			UserCoverage.CopyFrom(resp.Coverage);
		}
		
		return true;
	}
	public static Boolean RenewSessionWithPersistance(PSAUserCredentials credentials) { return RenewSessionWithPersistance(credentials, false, null); }
	public static Boolean RenewSessionWithPersistance(PSAUserCredentials credentials, Boolean asMirror) { return RenewSessionWithPersistance(credentials, asMirror, null); }
	public static Boolean RenewSessionWithPersistance(PSAUserCredentials credentials, Logger log) { return RenewSessionWithPersistance(credentials, false, log); }
	/**
	 * Retries the login until it succeeds, waiting RefreshDelay(n) after the n-th failure. With
	 * null credentials RenewSession returns false every time, so the loop does not end on its own.
	 * An exception, such as an interrupt during the sleep, ends the wait, is logged and gives false.
	 */
	public static Boolean RenewSessionWithPersistance(PSAUserCredentials credentials, Boolean asMirror, Logger log) {
		try {
			int nFailedAttempts = 0;
			boolean connectionOk = false;
			while (!connectionOk) {
				if (!RenewSession(credentials, asMirror)) {
					nFailedAttempts++;
					TimeSpan cDelay = Communication.RefreshDelay(nFailedAttempts);
					// Example: after the third failure, RefreshDelay(3) falls in its second tier,
					// and the inner loop sleeps in 200 ms steps until the current time reaches
					// that deadline.
					long nextAttempt = (long)((double)TimeOperations.GetCurrentTime() + cDelay.TotalMilliseconds());
					if (log != null) { log.Print("login failed, next attempt at: " + TimeOperations.GetTimeString(nextAttempt)); }
					while (TimeOperations.GetCurrentTime() < nextAttempt) { Thread.sleep(200); }
				} else {
					connectionOk = true;
				}
			}
		} catch (Exception e){
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if (log !=null){ log.Print("ERROR in RenewSessionWithPersistance::DoTest() -- " + s); };
			return false;
		}
		if (log !=null){ log.Print("login succeeded");};
		return true;
	}
	/**
	 * Returns true when the server map belongs to another user or is older than ServerMapMaxAge.
	 * Unlike NeedsToRenewSession, it returns false for null credentials, which RenewServerMap
	 * refuses anyway. Because RenewSession updates ActiveSessionUsername and zeroes
	 * LastServerCheck on a change of user, the age test catches that case after the login.
	 */
	public static Boolean NeedsToRenewServerMap(PSAUserCredentials credentials) {
		if (credentials == null) { return false; }
		if (!ActiveSessionUsername.equals(credentials.Username)) { return true; }
		if (TimeOperations.GetCurrentTime() > (LastServerCheck + (long)Math.ceil(ServerMapMaxAge.TotalMilliseconds()))) { return true; }
		
		return false;
	}
	public static Boolean RenewServerMap(PSAUserCredentials credentials) { return RenewServerMap(credentials, false, DefaultServerMapLimitToUser, DefaultSkipEmptyHosts, DefaultServerMapRenewIntersectionMap); }
	public static Boolean RenewServerMap(PSAUserCredentials credentials, Boolean limitToUser, Boolean skipEmptyHosts) { return RenewServerMap(credentials, false, limitToUser, skipEmptyHosts, DefaultServerMapRenewIntersectionMap); }
	public static Boolean RenewServerMap(PSAUserCredentials credentials, Boolean asMirror) { return RenewServerMap(credentials, asMirror, DefaultServerMapLimitToUser, DefaultSkipEmptyHosts, DefaultServerMapRenewIntersectionMap); }
	/**
	 * Fetches the server map from the active or the mirror hub and copies it into ServerMap or
	 * MirroredMap. A null reply or a reply with error text returns false and leaves both maps as
	 * they were. The mirror path changes nothing else; the active path stamps LastServerCheck and
	 * then, if asked, rebuilds IntersectionMap.
	 */
	public static Boolean RenewServerMap(PSAUserCredentials credentials, Boolean asMirror, Boolean limitToUser, Boolean skipEmptyHosts, Boolean renewIntersectionMap) {
		if (credentials == null) { return false; }
		
		PSAServerMapResponse tMap = GetServerMapping(credentials, asMirror?MirroredHostServer:ActiveHostServer, limitToUser);
		if ((tMap == null) || ((tMap.ErrorMsg != null) && (tMap.ErrorMsg.length() > 0))) { return false; }
		
		if (asMirror) {
			MirroredMap.CopyFrom(tMap.ServerMap);
		} else {
			// The stamp is set before the intersection refresh, so a false from
			// RenewIntersectionMap still counts as a fresh server map until ServerMapMaxAge
			// passes.
			LastServerCheck = TimeOperations.GetCurrentTime();
			ServerMap.CopyFrom(tMap.ServerMap);
			if (renewIntersectionMap) { 
				if (!RenewIntersectionMap(credentials, skipEmptyHosts)) { return false; }
			}
		}
		
		return true;
	}
	public static Boolean RenewIntersectionMap(PSAUserCredentials credentials) { return RenewIntersectionMap(credentials, DefaultSkipEmptyHosts); }
	/**
	 * Asks each host in ServerMap for its expanded coverage and merges the reply into
	 * IntersectionMap and HostRegionOutlines. New regions and SC numbers are added and known ones
	 * are overwritten. This method removes nothing, so entries that a host no longer reports stay
	 * in place. With skipEmptyHosts, hosts whose coverage lies outside the user's, and hosts that
	 * fail or report no region, are passed over.
	 */
	public static Boolean RenewIntersectionMap(PSAUserCredentials credentials, Boolean skipEmptyHosts) {
		if (credentials == null) { return false; }
		
		for (PSAServerMap cHost : ServerMap.Items.values()) {
			if (skipEmptyHosts && !UserCoverage.Regions.ContainsTarget(cHost.Coverage)) { continue; }
			// The host is queried by its address, so the request goes to GetHostConnection's URL
			// for that host with the active session code.
			PSACoverageInfoExpandedInfoResponse tCoverage = SendPSAExpandedCoverageInfoRequest(credentials, cHost.Connection.IPAddress.Address);
			if (skipEmptyHosts) {
				// Without skipEmptyHosts the reply is used as it arrives, error or not, and the
				// host still gets an outline entry below.
				if ((tCoverage == null) || (tCoverage.ErrorMsg.length() > 0) || (tCoverage.Regions.Items.size() == 0)) { continue; }
			}
			
			for (String cRegion : tCoverage.Regions.Items.keySet()) {
				// A region seen for the first time is copied whole, and a known region is merged
				// SC by SC, so a region split across hosts gathers all of its intersections.
				if (!IntersectionMap.Items.containsKey(cRegion)) { IntersectionMap.Items.put(cRegion, new PSARegionIntersectionObject(tCoverage.Regions.Items.get(cRegion))); }
				else {
					PSARegionIntersectionObject tRegion = tCoverage.Regions.Items.get(cRegion);
					PSARegionIntersectionObject dRegion = IntersectionMap.Items.get(cRegion);
					for (int cSC : tRegion.Intersections.Items.keySet()) {
						if (!dRegion.Intersections.Items.containsKey(cSC)) { dRegion.Intersections.Items.put(cSC, new PSAIntersectionInfo(tRegion.Intersections.Items.get(cSC))); }
						else {
							dRegion.Intersections.Items.get(cSC).CopyFrom(tRegion.Intersections.Items.get(cSC));
						}
					}
				}
			}
			
			// Outline entries are keyed by cHost.Connection.ID, and GetNextIntersection looks up
			// the same ID in ServerMap.
			if (!HostRegionOutlines.Items.containsKey(cHost.Connection.ID)) { HostRegionOutlines.Items.put(cHost.Connection.ID, new PSAHostRegionOutlines(cHost.Connection.ID)); }
			PSAHostRegionOutlines cRegionHost = HostRegionOutlines.Items.get(cHost.Connection.ID);
			
			for (PSARegionIntersectionObject cRegion : tCoverage.Regions.Items.values()) {
				if (!cRegionHost.Regions.Items.containsKey(cRegion.Region.Name)) { cRegionHost.Regions.Items.put(cRegion.Region.Name, new PSARegionOutline(cRegion.Region.Name)); }
				// The outline is copied on every refresh, so a region's outline follows the latest
				// reply from this host.
				cRegionHost.Regions.Items.get(cRegion.Region.Name).Outline.CopyFrom(cRegion.Outline);
			}
		}

		return true;
	}
	/**
	 * Topology counterpart of NeedsToRenewServerMap: it returns false for null credentials and
	 * true for another user or for a map older than TopoMapMaxAge.
	 */
	public static Boolean NeedsToRenewTopoMap(PSAUserCredentials credentials) {
		if (credentials == null) { return false; }
		if (!ActiveSessionUsername.equals(credentials.Username)) { return true; }
		if (TimeOperations.GetCurrentTime() > (LastTopoCheck + (long)Math.ceil(TopoMapMaxAge.TotalMilliseconds()))) { return true; }
		
		return false;
	}
	/**
	 * Rebuilds the grouped topology. A stale server map is renewed first, because host coverage
	 * and IntersectionMap decide which topology is requested and which group each intersection
	 * goes into. Intersections that fail IsValid() or are missing from IntersectionMap are left
	 * out. Any exception returns false and keeps the old TopoMap and LastTopoCheck.
	 */
	public static Boolean RenewTopoMap(PSAUserCredentials credentials) {
		if (credentials == null) { return false; }
		if (NeedsToRenewServerMap(credentials)) {
			if (!RenewServerMap(credentials)) { return false; }
		}
		
		PSATopoGroupedRegionCollection tMap = new PSATopoGroupedRegionCollection();
		try {
			for (PSAServerMap cHost : ServerMap.Items.values()) {
				for (PSARegionTargets cRegion : cHost.Coverage.Items.values()) {
					// Hosts whose coverage is not contained in the user's coverage are passed
					// over, as are regions the user does not cover and regions that
					// IntersectionMap lacks.
					if (!UserCoverage.Regions.ContainsTarget(cHost.Coverage)) { continue; }
					if (!UserCoverage.Regions.Items.containsKey(cRegion.Region)) { continue; }
					if (!IntersectionMap.Items.containsKey(cRegion.Region)) { continue; }
					PSARegionIntersectionObject iRegion = IntersectionMap.Items.get(cRegion.Region);
					
					// Requests the user's targets for the region with groupedTargets set to true,
					// so the targets are resolved as group numbers. A region listed by two hosts
					// is requested twice, and the second pass overwrites the intersections with
					// CopyFrom.
					PSATopologyResponse tResp = SendPSATopologyRequest(credentials, UserCoverage.Regions.Items.get(cRegion.Region), true);
					if (tResp == null) { continue; }
					
					if (!tMap.Items.containsKey(cRegion.Region)) { tMap.Items.put(cRegion.Region, new PSATopoGroupedRegion(tResp.Region.Region)); }
					PSATopoGroupedRegion tRegion = tMap.Items.get(cRegion.Region);
					for (PSATopoIntersection cIntersection : tResp.Region.Intersections.Items.values()) {
						if (!cIntersection.IsValid()) { continue; }
						if (!iRegion.Intersections.Items.containsKey(cIntersection.ID)) { continue; }
						PSAIntersectionInfo iIntersection = iRegion.Intersections.Items.get(cIntersection.ID);
						
						// The group comes from IntersectionMap, not from the topology reply.
						if (!tRegion.Groups.Items.containsKey(iIntersection.Group)) { tRegion.Groups.Items.put(iIntersection.Group, new PSATopoGroup(iIntersection.Group)); }
						PSATopoGroup tGroup = tRegion.Groups.Items.get(iIntersection.Group);
						if (!tGroup.Intersections.Items.containsKey(cIntersection.ID)) { tGroup.Intersections.Items.put(cIntersection.ID, new PSATopoIntersection(cIntersection)); }
						else {
							tGroup.Intersections.Items.get(cIntersection.ID).CopyFrom(cIntersection);
						}
					}
				}
			}
			
			// Outlines are rebuilt from the collected intersections: each group first, then its
			// region.
			for (PSATopoGroupedRegion gRegion : tMap.Items.values()) {
				for (PSATopoGroup group : gRegion.Groups.Items.values()) { group.ReconstructRegionOutline(); }
				gRegion.ReconstructRegionOutline();
			}
		} catch (Exception e) { return false; }
		
		// The stamp is set only after a complete build.
		LastTopoCheck = TimeOperations.GetCurrentTime();
		TopoMap.CopyFrom(tMap);
		
		return true;
	}
	
	/**
	 * Maps a service name, compared case-insensitively and including any type suffix, to its base
	 * port. The first matching group wins, and an unknown name falls through to 8000. Callers pass
	 * the suffixed name, so the suffix chooses the port even though the URL path drops it.
	 * Example: the update-type name with the topology suffix gives
	 * PSACoverageInfoRequest.DefaultBasePort, and with the relay suffix it gives
	 * PSAPredictionObject.DefaultActuatedPort. A null name throws at toLowerCase().
	 */
	public static int GetPSAServicePort(String serviceName) {
		String serviceNameLC = serviceName.toLowerCase();
		if (serviceNameLC.equals(ImportStatusObject.DefaultServiceName.toLowerCase()) ||
			serviceNameLC.equals((PSALatestTimingPlanRequest.DefaultServiceName+PSALatestTimingPlanRequest.DefaultActuatedSuffix).toLowerCase()) ||
			serviceNameLC.equals(ImportTimingPlanObject.DefaultServiceName.toLowerCase()) ||
			serviceNameLC.equals((PSALatestStatusRequest.DefaultServiceName+PSALatestStatusRequest.DefaultActuatedSuffix).toLowerCase()) ||
			serviceNameLC.equals(PSARecentSwitchEventsRequest.DefaultServiceName.toLowerCase())) { return ImportStatusObject.DefaultBasePort; }
		else if (serviceNameLC.equals((PSAPredictionsRequest.DefaultServiceName+PSALatestStatusRequest.DefaultActuatedSuffix).toLowerCase()) ||
				 serviceNameLC.equals((PSAUpdateIntersectionTypeRequest.DefaultServiceName+PSAUpdateIntersectionTypeRequest.DefaultRelaySuffix).toLowerCase())) { return PSAPredictionObject.DefaultActuatedPort; }
		else if (serviceNameLC.equals(FixedTimeImportStatusObject.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(FixedTimeImportTimingPlanObject.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals((PSALatestTimingPlanRequest.DefaultServiceName+PSALatestTimingPlanRequest.DefaultFixedTimeSuffix).toLowerCase()) ||
				 serviceNameLC.equals((PSALatestStatusRequest.DefaultServiceName+PSALatestStatusRequest.DefaultFixedTimeSuffix).toLowerCase()) ||
				 serviceNameLC.equals((PSAPredictionsRequest.DefaultServiceName+PSAPredictionsRequest.DefaultFixedTimeSuffix).toLowerCase())) { return FixedTimeImportStatusObject.DefaultBasePort; }
		else if (serviceNameLC.equals(PSATopologyRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSACoverageInfoRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSASetStatusRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAPostIntersectionsRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSATopologyDateRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSANextIntersectionRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAIntersectionTopologyRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals((PSAUpdateIntersectionTypeRequest.DefaultServiceName+PSAUpdateIntersectionTypeRequest.DefaultTopologySuffix).toLowerCase()) ||
				 serviceNameLC.equals(PSAReadIntersectionTypeRequest.DefaultServiceName.toLowerCase())) { return PSACoverageInfoRequest.DefaultBasePort; }
		else if (serviceNameLC.equals(PSACreateUserRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSALoginRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAResetPasswordRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAChangePasswordRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAVerifyEmailRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAVerifyResetPasswordRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSARenewSessionRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSADeleteAccountRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAChangeCoverageRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAChangeRoleRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAGetUsersRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAGetUsersCoverageRequest.DefaultServiceName.toLowerCase())) { return PSAUserAccount.DefaultBasePort; }
		else if (serviceNameLC.equals(PSAServerMapRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAPostCoverageRequest.DefaultServiceName.toLowerCase()) ||
				 serviceNameLC.equals(PSAIntersectionMapRequest.DefaultServiceNameGet.toLowerCase()) ||
				 serviceNameLC.equals(PSAIntersectionMapRequest.DefaultServiceNamePost.toLowerCase()) ||
				 serviceNameLC.equals((PSANextIntersectionRequest.DefaultServiceName+PSAServerMapRequest.DefaultHubSuffix).toLowerCase())) { return PSAServerMapRequest.DefaultBasePort; }
		else if (serviceNameLC.equals(PSASupplierMapRequest.DefaultServiceName.toLowerCase())) { return PSASupplierMapRequest.DefaultBasePort; }
		else if (serviceNameLC.equals(PSATopologyCorrectionObject.DefaultServiceName.toLowerCase())) { return PSATopologyCorrectionObject.DefaultBasePort; }
		else if (serviceNameLC.equals(PSAReadPhasingLogRequest.DefaultServiceName.toLowerCase())) { return PSAReadPhasingLogRequest.DefaultBasePort; }
		else if (serviceNameLC.equals((PSAUpdateIntersectionTypeRequest.DefaultServiceName+PSAUpdateIntersectionTypeRequest.DefaultEmulatorMonitorSuffix).toLowerCase())) { return PSAUpdateIntersectionTypeRequest.DefaultEmulatorPort; }
		else if (serviceNameLC.equals(GetControllerInputDataRequest.DefaultServiceName.toLowerCase()) ||
				serviceNameLC.equals(GetPredictionsDBDataRequest.DefaultServiceName.toLowerCase()) ||
				serviceNameLC.equals(GetRegionSCDBDataRequest.DefaultServiceName.toLowerCase()) ||
				serviceNameLC.equals(GetLogicDBDataRequest.DefaultServiceName.toLowerCase()) ||
				serviceNameLC.equals(GetQuarantineDataRequest.DefaultServiceName.toLowerCase()) ||
				serviceNameLC.equals(GetCurrentVersionRequest.DefaultServiceName.toLowerCase()) ||
				serviceNameLC.equals(GetTimingPlanDBDataRequest.DefaultServiceName.toLowerCase()) ||
				serviceNameLC.equals(GetStatusDBDataRequest.DefaultServiceName.toLowerCase()) ||
				serviceNameLC.equals(GetConfidenceDBDataRequest.DefaultServiceName.toLowerCase()) ||
				serviceNameLC.equals(GetConfidenceDBDataRequest.DefaultServiceName.toLowerCase()) ||
				serviceNameLC.equals(GetRelevantPhasesDataRequest.DefaultServiceName.toLowerCase())) { return GetStatusDBDataRequest.DefaultBasePort; }
		
		// Fallback port for any name not listed above.
		return 8000;
	}
	
	/**
	 * Backoff for RenewSessionWithPersistance, indexed by the number of failures so far. Up to 2
	 * failures share the first delay, 3 to 4 the second, 5 to 9 the third and 10 to 14 the fourth.
	 * From 15 on, each further failure steps up once more, and 20 or more stay at the longest
	 * delay. Zero and negative counts fall into the first branch.
	 */
	public static TimeSpan RefreshDelay(int errors) {
		if (errors < 3) { return new TimeSpan(0,0,0,1,0); }
		else if (errors < 5) { return new TimeSpan(0,0,0,2,0); }
		else if (errors < 10) { return new TimeSpan(0,0,0,3,0); }
		else if (errors < 15) { return new TimeSpan(0,0,0,5,0); }
		else if (errors < 16) { return new TimeSpan(0,0,0,10,0); }
		else if (errors < 17) { return new TimeSpan(0,0,0,20,0); }
		else if (errors < 18) { return new TimeSpan(0,0,1,0,0); }
		else if (errors < 19) { return new TimeSpan(0,0,2,0,0); }
		else if (errors < 20) { return new TimeSpan(0,0,5,0,0); }
		else { return new TimeSpan(0,0,10,0,0); }
	}
	
	public static Pair<String,PSAServerConnection> GetTargetHost(PSAUserCredentials credentials, String regionName, int scNr) {
		Pair<String,PSAServerConnection> rv = new Pair<String,PSAServerConnection>();
		rv.Obj1 = "";
		rv.Obj2 = null;
		
		try {
			if (NeedsToRenewServerMap(credentials)) {
				RenewServerMap(credentials);
			}
			
			PSAIntersectionInfo tIntersection = IntersectionMap.FindIntersection(regionName, scNr);
			if (tIntersection == null) { rv.Obj1 = ""; }
			else {
				rv.Obj2 = ServerMap.FindConnection(regionName, tIntersection.Group);
				if (rv.Obj2 == null) { rv.Obj1 = ""; }
				else {
					rv.Obj1 = rv.Obj2.IPAddress.Address;
	                if(!rv.Obj1.startsWith("http")) {
	                    rv.Obj1 = "http://" + rv.Obj1;
	                }
				}
			}
		} catch (Exception e) { rv.Obj1 = ""; }
		
		return rv;
	}
	
	/**
	 * Works like GetTargetHost, but the caller already has the group number, so IntersectionMap is
	 * not consulted.
	 */
	public static Pair<String,PSAServerConnection> GetTargetHostByGroup(PSAUserCredentials credentials, String regionName, int groupNr) {
		Pair<String,PSAServerConnection> rv = new Pair<String,PSAServerConnection>();
		rv.Obj1 = "";
		rv.Obj2 = null;
		
		try {
			if (NeedsToRenewServerMap(credentials)) { RenewServerMap(credentials); }
			
			rv.Obj2 = ServerMap.FindConnection(regionName,groupNr);
			if (rv.Obj2 == null) { rv.Obj1 = ""; }
			else {
				rv.Obj1 = rv.Obj2.IPAddress.Address;
                if(!rv.Obj1.startsWith("http")) {
                    rv.Obj1 = "http://" + rv.Obj1;
                }
			}
		} catch (Exception e) { rv.Obj1 = ""; }
		
		return rv;
	}
	
	/**
	 * Returns, for each host, the region outlines that contain the location, copied from
	 * HostRegionOutlines. A null location or null credentials give null. Failed session or server
	 * map renewals are ignored, and the cached outlines are used even if they are empty.
	 */
	public static PSAHostRegionOutlinesCollection GetTargetHosts(PSAUserCredentials credentials, GPSLocation location) {
		if ((location == null) || (credentials == null)) { return null; }
		if (NeedsToRenewSession(credentials)) {
			if (!RenewSession(credentials)) { }
		}
		if (NeedsToRenewServerMap(credentials)) {
			if (!RenewServerMap(credentials)) { }
		}
		
		PSAHostRegionOutlinesCollection rv = new PSAHostRegionOutlinesCollection();
		// Longitude goes into x and latitude into y, so the outlines must be stored in the same
		// order for Contains to match.
		Point3d tLocation = new Point3d(location.Longitude, location.Latitude, 0);
		
		for (PSAHostRegionOutlines cHostRegion : HostRegionOutlines.Items.values()) {
			for (PSARegionOutline cRegion : cHostRegion.Regions.Items.values()) {
				if (cRegion.Outline.Contains(tLocation)) {
					if (!rv.Items.containsKey(cHostRegion.HostID)) { rv.Items.put(cHostRegion.HostID, new PSAHostRegionOutlines(cHostRegion.HostID)); }
					if (!rv.Items.get(cHostRegion.HostID).Regions.Items.containsKey(cRegion.Region)) { rv.Items.get(cHostRegion.HostID).Regions.Items.put(cRegion.Region, new PSARegionOutline(cRegion)); }
					else { rv.Items.get(cHostRegion.HostID).Regions.Items.get(cRegion.Region).CopyFrom(cRegion); }
				}
			}
		}
		
		return rv;
	}
	
	public static HTTPConnectionObject GetHostConnection(String serviceName) {
		return GetHostConnection(serviceName, ActiveHostServer);
	}
	public static HTTPConnectionObject GetHostConnection(String serviceName, String ipAddress) {
		HTTPConnectionObject rv = new HTTPConnectionObject();
		String svc = serviceName;
		// Only one leading separator is removed, so "//x" keeps one.
		if (svc.startsWith("\\") || svc.startsWith("/")) { svc = svc.substring(1); }
		// Each suffix test removes at most one occurrence, in this order. The latest-status
		// suffixes are tested again after the timing-plan ones below, so a suffix exposed by an
		// earlier cut is still removed.
		if (svc.endsWith(PSALatestStatusRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultActuatedSuffix.length()));
		}
		if (svc.endsWith(PSALatestStatusRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSAPredictionsRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAPredictionsRequest.DefaultActuatedSuffix.length()));
		}
		if (svc.endsWith(PSAPredictionsRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAPredictionsRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSAServerMapRequest.DefaultHubSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAServerMapRequest.DefaultHubSuffix.length()));
		}
		if (svc.endsWith(PSAUpdateIntersectionTypeRequest.DefaultTopologySuffix)) {
			svc = svc.substring(0, (svc.length()-PSAUpdateIntersectionTypeRequest.DefaultTopologySuffix.length()));
		}
		if (svc.endsWith(PSAUpdateIntersectionTypeRequest.DefaultRelaySuffix)) {
			svc = svc.substring(0, (svc.length()-PSAUpdateIntersectionTypeRequest.DefaultRelaySuffix.length()));
		}
		if (svc.endsWith(PSAUpdateIntersectionTypeRequest.DefaultEmulatorMonitorSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAUpdateIntersectionTypeRequest.DefaultEmulatorMonitorSuffix.length()));
		}
		
		if (svc.endsWith(PSALatestTimingPlanRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestTimingPlanRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSALatestTimingPlanRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestTimingPlanRequest.DefaultActuatedSuffix.length()));
		}
		
		if (svc.endsWith(PSALatestStatusRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSALatestStatusRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultActuatedSuffix.length()));
		}
		
		rv.Path = ImportStatusObject.DefaultBaseSuffix;
		// A trailing separator on the base path is dropped so that joining with "/" does not
		// double it.
		if (rv.Path.endsWith("\\") || rv.Path.endsWith("/")) { rv.Path = rv.Path.substring(0, rv.Path.length()-1); }
		rv.Path = rv.Path + "/" + svc;
		rv.Port = GetPSAServicePort(serviceName);
		rv.Address = ipAddress;
		// An address that already starts with "http", "https" included, is kept as it is.
		if(!rv.Address.startsWith("http")) {
            rv.Address = "http://" + rv.Address;
        }
		return rv;
	}
	
	public static PSAConnectionTargetsCollection GetPSAConnections(PSAIntersectionHostMapRegion iMap, String serviceName, PSARegionTargets regTargets) {
		return GetPSAConnections(iMap, serviceName, regTargets, false);
	}
	/**
	 * Single-region wrapper: the map and the targets are copied into one-entry collections and
	 * passed on; null for either gives null.
	 */
	public static PSAConnectionTargetsCollection GetPSAConnections(PSAIntersectionHostMapRegion iMap, String serviceName, PSARegionTargets regTargets, Boolean groupedTargets) {
		PSAConnectionTargetsCollection collection = null;
		if (iMap == null) { return collection; }
		if (regTargets == null) { return collection; }
		
		PSAIntersectionHostMapRegionCollection _iMap = new PSAIntersectionHostMapRegionCollection();
		_iMap.Items.put(iMap.Region, new PSAIntersectionHostMapRegion(iMap));
		PSARegionTargetsCollection _regTargets = new PSARegionTargetsCollection();
		_regTargets.Items.put(regTargets.Region, new PSARegionTargets(regTargets));
		
		collection = GetPSAConnections(_iMap, serviceName, _regTargets, groupedTargets);
		
		return collection;
	}
	public static PSAConnectionTargetsCollection GetPSAConnections(PSAIntersectionHostMapRegionCollection iMap, String serviceName, PSARegionTargetsCollection regTargets) {
		return GetPSAConnections(iMap, serviceName, regTargets, false);
	}
	public static PSAConnectionTargetsCollection GetPSAConnections(PSAIntersectionHostMapRegionCollection iMap, String serviceName, PSARegionTargetsCollection regTargets, Boolean groupedTargets) {
		PSAConnectionTargetsCollection rv = null;
		if (iMap == null) { return rv; }
		if (regTargets == null) { return rv; }
		
		HTTPConnectionObject baseConn = new HTTPConnectionObject();
		String svc = serviceName;
		if (svc.startsWith("\\") || svc.startsWith("/")) { svc = svc.substring(1); }
		
		if (svc.endsWith(PSALatestStatusRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultActuatedSuffix.length()));
		}
		if (svc.endsWith(PSALatestStatusRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSALatestStatusRequest.DefaultGevasSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultGevasSuffix.length()));
		}
		if (svc.endsWith(PSAPredictionsRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAPredictionsRequest.DefaultActuatedSuffix.length()));
		}
		if (svc.endsWith(PSAPredictionsRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAPredictionsRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSALatestTimingPlanRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestTimingPlanRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSALatestTimingPlanRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestTimingPlanRequest.DefaultActuatedSuffix.length()));
		}
		
		if (svc.endsWith(PSAUpdateIntersectionTypeRequest.DefaultTopologySuffix)) {
			svc = svc.substring(0, (svc.length()-PSAUpdateIntersectionTypeRequest.DefaultTopologySuffix.length()));
		}
		if (svc.endsWith(PSAUpdateIntersectionTypeRequest.DefaultRelaySuffix)) {
			svc = svc.substring(0, (svc.length()-PSAUpdateIntersectionTypeRequest.DefaultRelaySuffix.length()));
		}
		if (svc.endsWith(PSAUpdateIntersectionTypeRequest.DefaultEmulatorMonitorSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAUpdateIntersectionTypeRequest.DefaultEmulatorMonitorSuffix.length()));
		}
		
		baseConn.Path = ImportStatusObject.DefaultBaseSuffix;
		if (baseConn.Path.endsWith("\\") || baseConn.Path.endsWith("/")) { baseConn.Path = baseConn.Path.substring(0, baseConn.Path.length()-1); }
		baseConn.Path = baseConn.Path + "/" + svc;
		baseConn.Port = GetPSAServicePort(serviceName);
		
		rv = new PSAConnectionTargetsCollection();
		PSAIntersectionHostMapRegion hRegion;
		HTTPConnectionObject tConn;
		for (PSARegionTargets cReg : regTargets.Items.values()) {
			if (iMap.Items.containsKey(cReg.Region)) {
				hRegion = iMap.Items.get(cReg.Region);
				for (int cTarget : cReg.Targets) {
					tConn = new HTTPConnectionObject(baseConn);
					tConn.Address = hRegion.IntersectionMap.FindHost(cTarget,groupedTargets);
					rv.AddTarget(tConn, cReg.Region, cTarget);
				}
			}
		}
		
		return rv;
	}
	public static PSAConnectionTargetsCollection GetPSAConnections(PSAUserCredentials credentials, String serviceName, PSARegionTargetsCollection regTargets) {
		return GetPSAConnections(credentials, serviceName, regTargets, false);
	}
	/**
	 * Finds hosts through the cached maps. Each target, an SC number or with groupedTargets a
	 * group number, is looked up with GetTargetHost or GetTargetHostByGroup, and targets that
	 * resolve to no host, or to a host missing from ServerMap, are dropped. The result holds one
	 * entry per host address, and its Targets are that host's whole server-map coverage, not only
	 * the requested targets, so callers filter their data per host. When no target resolves, the
	 * result is an empty collection, not null, and callers then send nothing.
	 */
	public static PSAConnectionTargetsCollection GetPSAConnections(PSAUserCredentials credentials, String serviceName, PSARegionTargetsCollection regTargets, Boolean groupedTargets) {
		if (regTargets == null) { return null; }
		if (credentials == null) { return null; }
		
		HTTPConnectionObject baseConn = new HTTPConnectionObject();
		String svc = serviceName;
		if (svc.startsWith("\\") || svc.startsWith("/")) { svc = svc.substring(1); }
		
		if (svc.endsWith(PSALatestStatusRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultActuatedSuffix.length()));
		}
		if (svc.endsWith(PSALatestStatusRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSALatestStatusRequest.DefaultGevasSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultGevasSuffix.length()));
		}
		if (svc.endsWith(PSAPredictionsRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAPredictionsRequest.DefaultActuatedSuffix.length()));
		}
		if (svc.endsWith(PSAPredictionsRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAPredictionsRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSALatestTimingPlanRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestTimingPlanRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSALatestTimingPlanRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestTimingPlanRequest.DefaultActuatedSuffix.length()));
		}
		
		if (svc.endsWith(PSAUpdateIntersectionTypeRequest.DefaultTopologySuffix)) {
			svc = svc.substring(0, (svc.length()-PSAUpdateIntersectionTypeRequest.DefaultTopologySuffix.length()));
		}
		if (svc.endsWith(PSAUpdateIntersectionTypeRequest.DefaultRelaySuffix)) {
			svc = svc.substring(0, (svc.length()-PSAUpdateIntersectionTypeRequest.DefaultRelaySuffix.length()));
		}
		if (svc.endsWith(PSAUpdateIntersectionTypeRequest.DefaultEmulatorMonitorSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAUpdateIntersectionTypeRequest.DefaultEmulatorMonitorSuffix.length()));
		}
		
		baseConn.Path = ImportStatusObject.DefaultBaseSuffix;
		if (baseConn.Path.endsWith("\\") || baseConn.Path.endsWith("/")) { baseConn.Path = baseConn.Path.substring(0, baseConn.Path.length()-1); }
		baseConn.Path = baseConn.Path + "/" + svc;
		baseConn.Port = GetPSAServicePort(serviceName);
		
		PSAConnectionTargetsCollection rv = new PSAConnectionTargetsCollection();
		PSAServerMap cMap;
		PSAConnectionTargets tConnTargets;
		Pair<String,PSAServerConnection> tHost;
		for (PSARegionTargets cReg : regTargets.Items.values()) {
			if (groupedTargets) {
				for (int groupNr : cReg.Targets) {
					tHost = GetTargetHostByGroup(credentials, cReg.Region,groupNr);
					// Each lookup repeats the staleness check on the server map, so a renewal can
					// happen in the middle of this loop.
					if (tHost.Obj1.length() == 0) { continue; }
					if (tHost.Obj2 == null) { continue; }
					if (rv.Items.containsKey(tHost)) { continue; }
					
					else if (ServerMap.Items.containsKey(tHost.Obj2.ID)) {
						cMap = ServerMap.Items.get(tHost.Obj2.ID);
						
						tConnTargets = new PSAConnectionTargets();
						tConnTargets.Targets.CopyFrom(cMap.Coverage);
						tConnTargets.Connection.CopyFrom(baseConn);
						tConnTargets.Connection.Address = tHost.Obj1;
						
						// Entries are keyed by the address string, so several targets on one host
						// put the same entry again and the host is visited once.
						rv.Items.put(tHost.Obj1, tConnTargets);
					}
				}
			}
			else {
				for (int scNr : cReg.Targets) {
					tHost = GetTargetHost(credentials, cReg.Region, scNr);
					if (tHost.Obj1.length() == 0) { continue; }
					if (tHost.Obj2 == null) { continue; }
					if (rv.Items.containsKey(tHost)) { continue; }
					
					else if (ServerMap.Items.containsKey(tHost.Obj2.ID)) {
						cMap = ServerMap.Items.get(tHost.Obj2.ID);
						
						tConnTargets = new PSAConnectionTargets();
						tConnTargets.Targets.CopyFrom(cMap.Coverage);
						tConnTargets.Connection.CopyFrom(baseConn);
						tConnTargets.Connection.Address = tHost.Obj1;
						
						rv.Items.put(tHost.Obj1, tConnTargets);
					}
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Builds a connection for one host given explicitly. The path is built from the service name
	 * as elsewhere, but the address and port are copied from connObj instead of being looked up,
	 * and all of regTargets become the targets. A null connObj or null targets give null.
	 */
	public static PSAConnectionTargets GetPSAConnection(HTTPConnectionObject connObj, String serviceName, PSARegionTargetsCollection regTargets) {
		PSAConnectionTargets rv = null;
		if (connObj == null) { return rv; }
		if (regTargets == null) { return rv; }
		
		rv = new PSAConnectionTargets();
		
		String svc = serviceName;
		if (svc.startsWith("\\") || svc.startsWith("/")) { svc = svc.substring(1); }
		
		if (svc.endsWith(PSALatestStatusRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultActuatedSuffix.length()));
		}
		if (svc.endsWith(PSALatestStatusRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSALatestStatusRequest.DefaultGevasSuffix)) {
			svc = svc.substring(0, (svc.length()-PSALatestStatusRequest.DefaultGevasSuffix.length()));
		}
		if (svc.endsWith(PSAPredictionsRequest.DefaultActuatedSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAPredictionsRequest.DefaultActuatedSuffix.length()));
		}
		if (svc.endsWith(PSAPredictionsRequest.DefaultFixedTimeSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAPredictionsRequest.DefaultFixedTimeSuffix.length()));
		}
		if (svc.endsWith(PSAServerMapRequest.DefaultHubSuffix)) {
			svc = svc.substring(0, (svc.length()-PSAServerMapRequest.DefaultHubSuffix.length()));
		}
		
		rv.Connection.Path = ImportStatusObject.DefaultBaseSuffix;
		if (rv.Connection.Path.endsWith("\\") || rv.Connection.Path.endsWith("/")) { rv.Connection.Path = rv.Connection.Path.substring(0, rv.Connection.Path.length()-1); }
		rv.Connection.Path = rv.Connection.Path + "/" + svc;
		rv.Connection.Address = connObj.Address;
		rv.Connection.Port = connObj.Port;
		
		rv.Targets.CopyFrom(regTargets);
		
		return rv;
	}
	
	public static PSATopologyResponse SendPSATopologyRequest(PSAUserCredentials credentials, PSARegionTargets targets) {
		return SendPSATopologyRequest(credentials, targets, false, DefaultTimeout);
	}
	public static PSATopologyResponse SendPSATopologyRequest(PSAUserCredentials credentials, PSARegionTargets targets, TimeSpan timeout) {
		return SendPSATopologyRequest(credentials, targets, false, timeout);
	}
	public static PSATopologyResponse SendPSATopologyRequest(PSAUserCredentials credentials, PSARegionTargets targets, Boolean groupedTargets) {
		return SendPSATopologyRequest(credentials, targets, groupedTargets, DefaultTimeout);
	}
	/**
	 * Fetches the topology of one region from every host that serves its targets and merges the
	 * replies. Replies that fail to parse or carry an error are skipped without trace, so a
	 * partial or empty region can come back with no ErrorMsg; ErrorMsg is set only when an
	 * exception is thrown.
	 */
	public static PSATopologyResponse SendPSATopologyRequest(PSAUserCredentials credentials, PSARegionTargets targets, Boolean groupedTargets, TimeSpan timeout) {
		PSATopologyResponse rv = new PSATopologyResponse();
		
		try {
			if (targets == null) { throw new Exception("targets are undefined"); }
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			PSARegionTargetsCollection _targets = new PSARegionTargetsCollection();
			// The caller's targets object itself is put in the collection, not a copy.
			_targets.Items.put(targets.Region, targets);
			
			PSAConnectionTargetsCollection connObj = GetPSAConnections(credentials, PSATopologyRequest.DefaultServiceName, _targets, groupedTargets);
			if (connObj == null) { throw new Exception("unable to get connection object"); }
			
			PSATopologyRequest req = new PSATopologyRequest();
			req.SessionCode = ActiveSessionCode;
			req.FilterType = PSACoverageInfoRequest.FilterTypes.Assignment;
			req.GroupBySignal = true;
			req.MaxResults = -1;
			req.Region = targets.Region;
			
			PSATopologyResponse tResp;
			String cResp;
			for (PSAConnectionTargets cTarget : connObj.Items.values()) {
				cResp = HTTPSender.GetWebContent(cTarget.Connection.toString(true,true,true)+req.ToParameterString());
				tResp = PSATopologyResponse.ParseXMLString(cResp);
				if (tResp == null) { continue; }
				if (tResp.ErrorMsg.length() > 0) { continue; }
				
				// The first reply with intersections is copied whole and later ones go through
				// Merge. If the first reply has no intersections, the next one is copied instead
				// of merged.
				if (rv.Region.Intersections.Items.size() == 0) { rv.Region.CopyFrom(tResp.Region); }
				else {
					rv.Region.Merge(tResp.Region);
				}
			}
		} catch (Exception e) {
			rv.ErrorMsg = "ERROR in Communication::SendPSATopologyRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		
		return rv;
	}
	public static PSACoverageInfoExpandedInfoResponse SendPSAExpandedCoverageInfoRequest(PSAUserCredentials credentials, Boolean limitToUser) {
		return SendPSAExpandedCoverageInfoRequest(credentials, limitToUser, DefaultTimeout, null);
	}
	public static PSACoverageInfoExpandedInfoResponse SendPSAExpandedCoverageInfoRequest(PSAUserCredentials credentials, Boolean limitToUser, TimeSpan timeout) { return SendPSAExpandedCoverageInfoRequest(credentials, limitToUser, timeout, null); }
	/**
	 * Asks every host that serves the user's coverage for expanded region info and merges the
	 * regions. The request is copied into rv.Request before anything is sent. Replies that fail to
	 * parse, are not the expanded type or carry an error are skipped; only an exception sets
	 * ErrorMsg.
	 */
	public static PSACoverageInfoExpandedInfoResponse SendPSAExpandedCoverageInfoRequest(PSAUserCredentials credentials, Boolean limitToUser, TimeSpan timeout, Logger log) {
		PSACoverageInfoExpandedInfoResponse rv = new PSACoverageInfoExpandedInfoResponse();
		
		try {
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			// UserCoverage.Regions is resolved with groupedTargets set to true, so its targets
			// count as group numbers and each covering host is asked once.
			PSAConnectionTargetsCollection connObj = GetPSAConnections(credentials, PSACoverageInfoRequest.DefaultServiceName, UserCoverage.Regions, true);
			if (connObj == null) { throw new Exception("unable to get connection object"); }
			
			PSACoverageInfoRequest req = new PSACoverageInfoRequest();
			req.LimitToUser = limitToUser;
			req.Method = PSACoverageInfoRequest.CoverageInfoTypes.GetExpandedRegions;
			req.SessionCode = ActiveSessionCode;
			rv.Request.CopyFrom(req);
			
			PSACoverageInfoResponse tResp;
			PSACoverageInfoExpandedInfoResponse _tResp;
			String cResp;
			for (PSAConnectionTargets cTarget : connObj.Items.values()) {
				cResp = HTTPSender.GetWebContent(cTarget.Connection.toString(true,true,true)+req.ToParameterString());
				tResp = PSACoverageInfoExpandedInfoResponse.ParseXMLString(cResp);
				if (tResp == null) { continue; }
				// ParseXMLString is declared to return the base response type, so the exact class
				// is checked before the cast below.
				if (tResp.getClass() != PSACoverageInfoExpandedInfoResponse.class) { continue; }
				if (tResp.ErrorMsg.length() > 0) { continue; }
				
				_tResp = (PSACoverageInfoExpandedInfoResponse)tResp;
				
				rv.Regions.Update(_tResp.Regions);
			}
		} catch (Exception e) {
			rv.ErrorMsg = "ERROR in Communication::SendPSAExpandedCoverageInfoRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		
		return rv;
	}
	public static PSACoverageInfoExpandedInfoResponse SendPSAExpandedCoverageInfoRequest(PSAUserCredentials credentials, String ipAddress) { return SendPSAExpandedCoverageInfoRequest(credentials, ipAddress, DefaultTimeout); }
	/**
	 * Asks one host, by address, for its expanded regions with the active session code;
	 * LimitToUser keeps the request's default. RenewIntersectionMap calls this for each host in
	 * ServerMap.
	 */
	public static PSACoverageInfoExpandedInfoResponse SendPSAExpandedCoverageInfoRequest(PSAUserCredentials credentials, String ipAddress, TimeSpan timeout) {
		PSACoverageInfoExpandedInfoResponse rv = new PSACoverageInfoExpandedInfoResponse();
		
		try {
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			HTTPConnectionObject _connObj = GetHostConnection(PSACoverageInfoRequest.DefaultServiceName, ipAddress); 
			
			PSACoverageInfoRequest req = new PSACoverageInfoRequest();
			req.Method = PSACoverageInfoRequest.CoverageInfoTypes.GetExpandedRegions;
			req.SessionCode = ActiveSessionCode;
			
			String cResp = HTTPSender.GetWebContent(_connObj.toString(true,true,true)+req.ToParameterString());
			rv.CopyFrom(PSACoverageInfoExpandedInfoResponse.ParseXMLString(cResp));
			
		} catch (Exception e) {
			rv.ErrorMsg = "ERROR in Communication::SendPSACreateUserRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
				
		return rv;
	}
	public static PSAReadIntersectionTypeResponse SendPSAReadIntersectionTypeRequest(PSAUserCredentials credentials, PSARegionTargetsCollection regionTargets, String ipAddress) { return SendPSAReadIntersectionTypeRequest(credentials, regionTargets, ipAddress, DefaultTimeout); }
	/**
	 * Reads the intersection types for the given targets from one host, sending the request as an
	 * XML body with the timeout.
	 */
	public static PSAReadIntersectionTypeResponse SendPSAReadIntersectionTypeRequest(PSAUserCredentials credentials, PSARegionTargetsCollection regionTargets, String ipAddress, TimeSpan timeout) {
		PSAReadIntersectionTypeResponse rv = new PSAReadIntersectionTypeResponse();
		
		try {
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			HTTPConnectionObject _connObj = GetHostConnection(PSAReadIntersectionTypeRequest.DefaultServiceName, ipAddress); 
			PSAReadIntersectionTypeRequest req = new PSAReadIntersectionTypeRequest();
			
			req.RegionTargets.CopyFrom(regionTargets);
			req.SessionCode = ActiveSessionCode;
			String cResp = HTTPSender.SendSynchronousXMLData(_connObj.toString(true,true,true), req.ToXMLString(), (int)timeout.TotalMilliseconds());
			
			
			rv.CopyFrom(PSAReadIntersectionTypeResponse.ParseXMLString(cResp));
			
		} catch (Exception e) {
			rv.ErrorMsg = "ERROR in Communication::SendPSAReadIntersectionTypeRequest() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
				
		return rv;
	}
	public static PSASetStatusResponse UpdateIntersectionVerificationStatus(int scnr, String region, PSAIntersectionInfo.PSAVerificationStatus status, PSAUserCredentials credentials) {
		return UpdateIntersectionVerificationStatus(scnr, region, status, credentials, ActiveHostServer, DefaultTimeout);
	}
	public static PSASetStatusResponse UpdateIntersectionVerificationStatus(int scnr, String region, PSAIntersectionInfo.PSAVerificationStatus status, PSAUserCredentials credentials, TimeSpan timeout) {
		return UpdateIntersectionVerificationStatus(scnr, region, status, credentials, ActiveHostServer, timeout);
	}
	public static PSASetStatusResponse UpdateIntersectionVerificationStatus(int scnr, String region, PSAIntersectionInfo.PSAVerificationStatus status, PSAUserCredentials credentials, String ipAddress) {
		return UpdateIntersectionVerificationStatus(scnr, region, status, credentials, ipAddress, DefaultTimeout);
	}
	/**
	 * Sets the verification status of one intersection on one host, by default the active hub.
	 * Region, SC number and status are sent as URL parameters with the active session code.
	 */
	public static PSASetStatusResponse UpdateIntersectionVerificationStatus(int scnr, String region, PSAIntersectionInfo.PSAVerificationStatus status, PSAUserCredentials credentials, String ipAddress, TimeSpan timeout) {
		PSASetStatusResponse rv = new PSASetStatusResponse();
		
		try {
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			HTTPConnectionObject _connObj = GetHostConnection(PSASetStatusRequest.DefaultServiceName, ipAddress); 
			
			PSASetStatusRequest req = new PSASetStatusRequest();
			req.SCNr = scnr;
			req.Region = region;
			req.VerificationStatus = status;
			req.SessionCode = ActiveSessionCode;
			
			String cResp = HTTPSender.GetWebContent(_connObj.toString(true,true,true)+req.ToParameterString());
			rv.CopyFrom(PSASetStatusResponse.ParseXMLString(cResp));
			
		} catch (Exception e) {
			rv.ErrorMsg = "ERROR in Communication::UpdateIntersectionVerificationStatus() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
				
		return rv;
	}
	public static PSATopologyDateHostCollection GetTopologyDateInfo(PSAUserCredentials credentials) {
		return GetTopologyDateInfo(credentials, DefaultTimeout, null);
	}
	public static PSATopologyDateHostCollection GetTopologyDateInfo(PSAUserCredentials credentials, TimeSpan timeout) {
		return GetTopologyDateInfo(credentials, timeout, null);
	}
	public static PSATopologyDateHostCollection GetTopologyDateInfo(PSAUserCredentials credentials, Logger log) {
		return GetTopologyDateInfo(credentials, DefaultTimeout, log);
	}
	/**
	 * Collects topology dates from every host that serves the user's coverage, one entry per host
	 * keyed by ToKey(). Only OK replies of the exact response class are kept. On an exception the
	 * error goes to the log when one is given, and the entries gathered so far are returned; the
	 * result has no error field.
	 */
	public static PSATopologyDateHostCollection GetTopologyDateInfo(PSAUserCredentials credentials, TimeSpan timeout, Logger log) {
		PSATopologyDateHostCollection rv = new PSATopologyDateHostCollection();
		
		try {
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			PSAConnectionTargetsCollection connObj = GetPSAConnections(credentials, PSATopologyDateRequest.DefaultServiceName, UserCoverage.Regions, true);
			if (connObj == null) { throw new Exception("unable to get connection object"); }
			
			PSATopologyDateRequest req = new PSATopologyDateRequest();
			req.SessionCode = ActiveSessionCode;
			
			WSGenericResponse tResp;
			PSATopologyDateResponse _tResp;
			PSATopologyDateHost nHost;
			String cResp;
			for (PSAConnectionTargets cTarget : connObj.Items.values()) {
				cResp = HTTPSender.GetWebContent(cTarget.Connection.toString(true,true,true)+req.ToParameterString());
				tResp = PSATopologyDateResponse.ParseXMLString(cResp);
				if (tResp == null) { continue; }
				if (tResp.Status != WSGenericResponse.WSStatusTypes.OK) { continue; }
				if (tResp.getClass() != PSATopologyDateResponse.class) { continue; }
				
				_tResp = (PSATopologyDateResponse)tResp;
				nHost = new PSATopologyDateHost();
				nHost.HostConnection.CopyFrom(cTarget.Connection);
				nHost.Regions.CopyFrom(_tResp.Regions);
				rv.Items.put(nHost.ToKey(), nHost); 
			}
		} catch (Exception e) {
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if (log != null) { log.Print("ERROR in Communication::GetTopologyDateInfo() -- " + s); }
		}
		
		return rv;
	}
	public static PSAIntersectionTopologyResponse GetIntersectionTopology(PSAUserCredentials credentials, PSARegionTargets targets) {
		return GetIntersectionTopology(credentials, targets, DefaultTimeout);
	}
	/**
	 * Fetches intersection topology from the hosts that serve the targets. For the host lookup
	 * only, an empty target list is expanded to every SC number that IntersectionMap holds for the
	 * region, and a region missing there fails. The request itself carries the targets as given.
	 * The first reply supplies the topology file, and later replies add their intersections to it.
	 */
	public static PSAIntersectionTopologyResponse GetIntersectionTopology(PSAUserCredentials credentials, PSARegionTargets targets, TimeSpan timeout) {
		PSAIntersectionTopologyResponse rv = new PSAIntersectionTopologyResponse();
		
		try {
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			PSARegionTargetsCollection targetsCollection = new PSARegionTargetsCollection();
			if (targets.Targets.size() > 0) { targetsCollection.Items.put(targets.Region, targets); }
			else {
				if (!Communication.IntersectionMap.Items.containsKey(targets.Region)) { throw new Exception("Region not found in intersection map"); }
				
				PSARegionTargets nTargets = new PSARegionTargets(targets.Region);
				nTargets.Targets = new ArrayList<Integer>(Communication.IntersectionMap.Items.get(targets.Region).Intersections.Items.keySet());
				targetsCollection.Items.put(targets.Region, nTargets);
			}

			// groupedTargets is false here, so the targets are resolved as SC numbers.
			PSAConnectionTargetsCollection connObj = GetPSAConnections(credentials, PSAIntersectionTopologyRequest.DefaultServiceName, targetsCollection, false);
			if (connObj == null) { throw new Exception("unable to get the connection object"); }
			
			PSAIntersectionTopologyRequest req = new PSAIntersectionTopologyRequest();
			req.SessionCode = ActiveSessionCode;
			req.Targets = targets;
			
			PSAIntersectionTopologyResponse resp;
			Boolean newFile = true;
			String cResp;
			for (PSAConnectionTargets cTarget : connObj.Items.values()) {
				cResp = HTTPSender.SendSynchronousXMLData(cTarget.Connection.toString(true,true,true),req.ToXMLString(),(int)timeout.TotalMilliseconds());
				resp = PSAIntersectionTopologyResponse.ParseXMLString(cResp);
				if (newFile) {
					rv.File.TopoFile = resp.File.TopoFile;
					newFile = false;
				} else {
					rv.File.AddIntersections(resp.File.GetAllIntersections());
				}
			}
			
		} catch (Exception ex) {
			rv.ErrorMsg = "ERROR in Communication::GetIntersectionTopology() -- " + ((ex != null && ex.getMessage() != null) ? ex.getMessage() : "null");
		}
		
		return rv;
	}
	public static PSALatestStatusResponse GetLatestStatus(PSARegionTargets targets, PSAUserCredentials credentials) { return GetLatestStatus(targets, credentials, DefaultTimeout); }
	/**
	 * Gets the latest status for one region from three services, actuated, fixed-time and Gevas,
	 * each resolved through the cached maps. The same request with the full target list goes to
	 * every resolved host. From each reply only the section that matches its service is merged
	 * into rv, and replies that fail to parse are skipped.
	 */
	public static PSALatestStatusResponse GetLatestStatus(PSARegionTargets targets, PSAUserCredentials credentials, TimeSpan timeout) {
		PSALatestStatusResponse rv = new PSALatestStatusResponse();
		
		try {
			if (targets == null) { throw new Exception("targets are undefined"); }
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			PSARegionTargetsCollection _targets = new PSARegionTargetsCollection();
			_targets.Items.put(targets.Region, targets);
			
			PSAConnectionTargetsCollection connObjAct = GetPSAConnections(credentials, (PSALatestStatusRequest.DefaultServiceName+PSALatestStatusRequest.DefaultActuatedSuffix), _targets);
			PSAConnectionTargetsCollection connObjFt = GetPSAConnections(credentials, (PSALatestStatusRequest.DefaultServiceName+PSALatestStatusRequest.DefaultFixedTimeSuffix), _targets);
			PSAConnectionTargetsCollection connObjGev = GetPSAConnections(credentials, (PSALatestStatusRequest.DefaultServiceName+PSALatestStatusRequest.DefaultGevasSuffix), _targets);
			
			PSALatestStatusRequest req = new PSALatestStatusRequest();
			req.Targets.CopyFrom(targets);
			req.SessionCode = ActiveSessionCode;
			rv.Request.CopyFrom(req);
			
			PSALatestStatusResponse actResp;
			PSALatestStatusResponse ftResp;
			PSALatestStatusResponse gevResp;
			String cResp;
			for (PSAConnectionTargets cTarget : connObjAct.Items.values()) {
				cResp = HTTPSender.GetWebContent(cTarget.Connection.toString(true,true,true)+req.ToParameterString());
				actResp = PSALatestStatusResponse.ParseXMLString(cResp);
				if (actResp == null) { continue; }
				
				if (rv.ActuatedData.Data.Items.size() == 0) { rv.ActuatedData.CopyFrom(actResp.ActuatedData); }
				else {
					rv.ActuatedData.Update(actResp.ActuatedData);
				}
			}
			for (PSAConnectionTargets cTarget : connObjFt.Items.values()) {
				cResp = HTTPSender.GetWebContent(cTarget.Connection.toString(true,true,true)+req.ToParameterString());
				ftResp = PSALatestStatusResponse.ParseXMLString(cResp);
				if (ftResp == null) { continue; }
				
				if (rv.FixedTimeData.Data.Items.size() == 0) { rv.FixedTimeData.CopyFrom(ftResp.FixedTimeData); }
				else {
					rv.FixedTimeData.Update(ftResp.FixedTimeData);
				}
			}
			for (PSAConnectionTargets cTarget : connObjGev.Items.values()) {
				cResp = HTTPSender.GetWebContent(cTarget.Connection.toString(true,true,true)+req.ToParameterString());
				gevResp = PSALatestStatusResponse.ParseXMLString(cResp);
				if (gevResp == null) { continue; }
				
				if (rv.GevasData.Data.Items.size() == 0) { rv.GevasData.CopyFrom(gevResp.GevasData); }
				else {
					rv.GevasData.Update(gevResp.GevasData);
				}
			}
			
		} catch (Exception e) {
			rv.ErrorMsg = "ERROR in Communication::GetLatestStatus() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		
		return rv;
	}
	public static PSALatestStatusResponse GetLatestStatus(HTTPConnectionObject connObj, PSARegionTargets targets, PSAUserCredentials credentials) { return GetLatestStatus(connObj, targets, credentials, DefaultTimeout, null); }
	public static PSALatestStatusResponse GetLatestStatus(HTTPConnectionObject connObj, PSARegionTargets targets, PSAUserCredentials credentials, TimeSpan timeout) { return GetLatestStatus(connObj, targets, credentials, timeout, null); }
	public static PSALatestStatusResponse GetLatestStatus(HTTPConnectionObject connObj, PSARegionTargets targets, PSAUserCredentials credentials, Logger log) { return GetLatestStatus(connObj, targets, credentials, DefaultTimeout, log); }
	/**
	 * Gets the latest status from one given connection: the port and address come from connObj,
	 * and the service name has no type suffix. The actuated and fixed-time sections are both taken
	 * from the single reply, each only when it holds data; a Gevas section is not read.
	 */
	public static PSALatestStatusResponse GetLatestStatus(HTTPConnectionObject connObj, PSARegionTargets targets, PSAUserCredentials credentials, TimeSpan timeout, Logger log) {
		PSALatestStatusResponse rv = new PSALatestStatusResponse();
		
		try {
			if (targets == null) { throw new Exception("targets are undefined"); }
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			PSARegionTargetsCollection _targets = new PSARegionTargetsCollection();
			_targets.Items.put(targets.Region, targets);
			
			PSAConnectionTargets connTarget = GetPSAConnection(connObj, PSALatestStatusRequest.DefaultServiceName, _targets);
			
			PSALatestStatusRequest req = new PSALatestStatusRequest();
			req.Targets.CopyFrom(targets);
			req.SessionCode = ActiveSessionCode;
			rv.Request.CopyFrom(req);
			
			PSALatestStatusResponse tResp;
			String cResp;
			if (connTarget != null) {
				String cUrl = connTarget.Connection.toString(true,true,true)+req.ToParameterString();
				
				cResp = HTTPSender.GetWebContent(cUrl);
				tResp = PSALatestStatusResponse.ParseXMLString(cResp);
				if (tResp != null) {
					if (tResp.ActuatedData.Data.Items.size() > 0) {
						if (rv.ActuatedData.Data.Items.size() == 0) { rv.ActuatedData.CopyFrom(tResp.ActuatedData); }
						else {
							rv.ActuatedData.Update(tResp.ActuatedData);
						}
					}
					if (tResp.FixedTimeData.Data.Items.size() > 0) {
						if (rv.FixedTimeData.Data.Items.size() == 0) { rv.FixedTimeData.CopyFrom(tResp.FixedTimeData); }
						else {
							rv.FixedTimeData.Update(tResp.FixedTimeData);
						}
					}
				}
			}
			
			
		} catch (Exception e) {
			rv.ErrorMsg = "ERROR in Communication::GetLatestStatus() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		
		return rv;
	}
	public static PSAPredictionsResponse GetPredictions(PSARegionTargets targets, PSAUserCredentials credentials, Boolean includePredictions, Boolean includeZeroConfidencePredictions, Boolean includeTopology) {
		return GetPredictions(targets, credentials, PSAPredictionsRequest.DefaultHorizon, includePredictions, includeZeroConfidencePredictions, includeTopology, DefaultTimeout);
	}
	public static PSAPredictionsResponse GetPredictions(PSARegionTargets targets, PSAUserCredentials credentials, Boolean includePredictions, Boolean includeZeroConfidencePredictions, Boolean includeTopology, TimeSpan timeout) {
		return GetPredictions(targets, credentials, PSAPredictionsRequest.DefaultHorizon, includePredictions, includeZeroConfidencePredictions, includeTopology, timeout);
	}
	public static PSAPredictionsResponse GetPredictions(PSARegionTargets targets, PSAUserCredentials credentials, TimeSpan horizon, Boolean includePredictions, Boolean includeZeroConfidencePredictions, Boolean includeTopology) {
		return GetPredictions(targets, credentials, horizon, includePredictions, includeZeroConfidencePredictions, includeTopology, DefaultTimeout);
	}
	/**
	 * Gets predictions for one region. Each SC is sorted by its IntersectionMap type: Actuated and
	 * Gevas go to the actuated service, FixedTime goes to the fixed-time service, and any other
	 * type or an SC not in the map is dropped. Example: targets {1,2,3}, with 1 actuated, 2
	 * fixed-time and 3 unknown, send {1} to the actuated hosts and {2} to the fixed-time hosts.
	 * Both sets of replies merge into the single rv.Data.
	 */
	public static PSAPredictionsResponse GetPredictions(PSARegionTargets targets, PSAUserCredentials credentials, TimeSpan horizon, Boolean includePredictions, Boolean includeZeroConfidencePredictions, Boolean includeTopology, TimeSpan timeout) {
		PSAPredictionsResponse rv = new PSAPredictionsResponse();
		
		try {
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			// A stale server map is refreshed, which by default also refreshes IntersectionMap; a
			// failed refresh is ignored and the cached maps are used.
			if (NeedsToRenewServerMap(credentials)) {
				RenewServerMap(credentials);
			}
			
			PSARegionTargetsCollection targetsAct = new PSARegionTargetsCollection();
			PSARegionTargetsCollection targetsFT = new PSARegionTargetsCollection();
			
			if (targets == null) { throw new Exception("targets is null"); }
			
			PSAIntersectionInfo tIntersection;
			for (int scNr : targets.Targets) {
				tIntersection = IntersectionMap.FindIntersection(targets.Region, scNr);
				if (tIntersection == null) { continue; }
				
				if ((tIntersection.IntersectionType == PSACoverageInfoRequest.IntersectionTypes.Actuated) || 
				    (tIntersection.IntersectionType == PSACoverageInfoRequest.IntersectionTypes.Gevas)) {
					if (!targetsAct.Items.containsKey(targets.Region)) { targetsAct.Items.put(targets.Region, new PSARegionTargets(targets.Region)); }
					targetsAct.Items.get(targets.Region).Targets.add(scNr);
				} else if (tIntersection.IntersectionType == PSACoverageInfoRequest.IntersectionTypes.FixedTime) {
					if (!targetsFT.Items.containsKey(targets.Region)) { targetsFT.Items.put(targets.Region, new PSARegionTargets(targets.Region)); }
					targetsFT.Items.get(targets.Region).Targets.add(scNr);
				}
			}
			
			PSAConnectionTargetsCollection connObjAct = GetPSAConnections(credentials, (PSAPredictionsRequest.DefaultServiceName+PSAPredictionsRequest.DefaultActuatedSuffix), targetsAct);
			PSAConnectionTargetsCollection connObjFt = GetPSAConnections(credentials, (PSAPredictionsRequest.DefaultServiceName+PSAPredictionsRequest.DefaultFixedTimeSuffix), targetsFT);
			
			PSAPredictionsRequest req = new PSAPredictionsRequest();
			req.Targets.CopyFrom(targets);
			req.SessionCode = ActiveSessionCode;
			
			req.IncludePredictions = includePredictions;
			req.IncludeZeroConfidencePredictions = includeZeroConfidencePredictions;
			req.IncludeTopology = includeTopology;
			
			req.Horizon = horizon;
			// rv.Request keeps the full target list, while req.Targets is narrowed to each type's
			// subset just before its sends.
			rv.Request.CopyFrom(req);
			
			PSAPredictionsResponse actResp, ftResp;
			String cResp;
			if (targetsAct.Items.containsKey(targets.Region)) {
				req.Targets.CopyFrom(targetsAct.Items.get(targets.Region));
				
				for (PSAConnectionTargets cTarget : connObjAct.Items.values()) {
					cResp = HTTPSender.GetWebContent(cTarget.Connection.toString(true,true,true)+req.ToParameterString());
					actResp = PSAPredictionsResponse.ParseXMLString(cResp);
					if (actResp == null) { continue; }
					
					if (rv.Data.Data.Items.size() == 0) { rv.Data.CopyFrom(actResp.Data); }
					else {
						rv.Data.Update(actResp.Data);
					}
				}
			}
			if (targetsFT.Items.containsKey(targets.Region)) {
				req.Targets.CopyFrom(targetsFT.Items.get(targets.Region));
				
				for (PSAConnectionTargets cTarget : connObjFt.Items.values()) {
					cResp = HTTPSender.GetWebContent(cTarget.Connection.toString(true,true,true)+req.ToParameterString());
					ftResp = PSAPredictionsResponse.ParseXMLString(cResp);
					if (ftResp == null) { continue; }
					
					if (rv.Data.Data.Items.size() == 0) { rv.Data.CopyFrom(ftResp.Data); }
					else {
						rv.Data.Update(ftResp.Data);
					}
				}
			}
			
		} catch (Exception e) {
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			rv.ErrorMsg = "ERROR in Communication::GetPredictions() -- " + s;
		}
		
		return rv;
	}
	public static PSANextIntersectionResponse GetNextIntersection(PSAGeoReferencedSample sample, PSAUserCredentials credentials) { return GetNextIntersection(sample, credentials, PSANextIntersectionRequest.DefaultMaxDistance, DefaultTimeout); }
	public static PSANextIntersectionResponse GetNextIntersection(PSAGeoReferencedSample sample, PSAUserCredentials credentials, TimeSpan timeout) { return GetNextIntersection(sample, credentials, PSANextIntersectionRequest.DefaultMaxDistance, timeout);  }
	public static PSANextIntersectionResponse GetNextIntersection(PSAGeoReferencedSample sample, PSAUserCredentials credentials, int maxDistance) { return GetNextIntersection(sample, credentials, maxDistance, DefaultTimeout); }
	/**
	 * Finds the approach a located, headed sample is most likely driving toward, using only the
	 * cached maps; no host is asked for the answer. Hosts whose outlines contain the location are
	 * searched group by group within their server-map coverage, and the closest candidate within
	 * maxDistance wins. The request is recorded in rv.Request but not sent, and Status is set to
	 * OK only when a match was found.
	 */
	public static PSANextIntersectionResponse GetNextIntersection(PSAGeoReferencedSample sample, PSAUserCredentials credentials, int maxDistance, TimeSpan timeout) {
		PSANextIntersectionResponse rv = new PSANextIntersectionResponse();
		
		try {
			if (credentials == null) { throw new Exception("credentials are null"); }
			if (sample == null) { throw new Exception("sample is null"); }
			
			if (NeedsToRenewSession(credentials)) { 
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			if (NeedsToRenewTopoMap(credentials)) {
				if (!RenewTopoMap(credentials)) { throw new Exception("Failed to renew topology"); }
			}
			
			PSAHostRegionOutlinesCollection targetHosts = GetTargetHosts(credentials, sample.Location);
			// An empty result fails here too; GetGeoReferencedPredictions instead lets it through
			// and fails later, when no host has been picked.
			if ((targetHosts == null) || (targetHosts.Items.size() == 0)) { throw new Exception("no known targets containing sample"); }
			
			Double bestDist = Double.MAX_VALUE;
			PSAServerConnection bestHost = null;
			String bestRegion = "";
			int bestSC = -1;
			int bestGroup = -1;
			PSATopoApproach bestApproach = null;
			
			Triple<PSATopoApproach, PSATopoIntersection, Double> tBest;
			PSARegionTargetsCollection smCoverage;
			PSARegionTargets smTargets;
			PSATopoGroupedRegion tRegion;
			PSATopoGroup tGroup;
			for (PSAHostRegionOutlines cHost : targetHosts.Items.values()) {
				if (!ServerMap.Items.containsKey(cHost.HostID)) { continue; }
				for (PSARegionOutline cRegion : cHost.Regions.Items.values()) {
					smCoverage = ServerMap.Items.get(cHost.HostID).Coverage;
					if (!smCoverage.Items.containsKey(cRegion.Region)) { continue; }
					smTargets = smCoverage.Items.get(cRegion.Region);
					
					if (!TopoMap.Items.containsKey(cRegion.Region)) { continue; }
					tRegion = TopoMap.Items.get(cRegion.Region);
					
					for (int cGroup : smTargets.Targets) {
						if (!tRegion.Groups.Items.containsKey(cGroup)) { continue; }
						tGroup = tRegion.Groups.Items.get(cGroup);
						
						// ChooseLikelyApproach returns the approach, its intersection and the
						// distance; a candidate is used only when the approach and the
						// intersection are both present.
						tBest = tGroup.ChooseLikelyApproach(sample.Location, sample.Heading, (double)maxDistance);
						if (tBest == null) { continue; }
						if (tBest.Obj1 == null) { continue; }
						if (tBest.Obj2 == null) { continue; }
						// Only a strictly shorter distance replaces the best, so ties keep the
						// first candidate, and a distance equal to maxDistance is still accepted.
						// Example: candidates at 40, 25 and 25 with maxDistance 50 keep the first
						// 25.
						if (tBest.Obj3 >= bestDist) { continue; }
						if (tBest.Obj3 > maxDistance) { continue; }
						
						bestDist = tBest.Obj3;
						bestHost = ServerMap.Items.get(cHost.HostID).Connection;
						bestRegion = cRegion.Region;
						bestSC = tBest.Obj2.ID;
						bestGroup = cGroup;
						bestApproach = tBest.Obj1;
					}
				}
			}
			
			if (bestHost == null) { throw new Exception("failed to acquire best match -- host connection null"); }
			if (bestApproach == null) { throw new Exception("failed to acquire best match -- approach is null"); }
			
			PSANextIntersection nIntersection = new PSANextIntersection();
			nIntersection.Region = bestRegion;
			nIntersection.GroupNr = bestGroup;
			nIntersection.SCNr = bestSC; 
			nIntersection.ApproachNr = bestApproach.ID;
			nIntersection.Distance = bestDist;
			nIntersection.TargetHost = bestHost.IPAddress.toString(false,false,false);
			rv.NextIntersections.Items.put(nIntersection.GetKey(), nIntersection);
			
			PSANextIntersectionRequest req = new PSANextIntersectionRequest();
			req.Sample.CopyFrom(sample);
			req.SessionCode = ActiveSessionCode;
			req.MaxResults = 1;
			req.MaxDistance = maxDistance;
			rv.Request.CopyFrom(req);
			
			rv.Status = WSGenericResponse.WSStatusTypes.OK;
		} catch (Exception e) {
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			rv.SetError("ERROR in Communication::GetNextIntersection() -- " + s);
		}
		
		return rv;
	}
	public static PSAPredictionsResponse GetGeoReferencedPredictions(PSAGeoReferencedSample sample, PSAUserCredentials credentials, Boolean includePredictions, Boolean includeZeroConfidencePredictions, Boolean includeTopology) {
		return GetGeoReferencedPredictions(sample, credentials, PSAPredictionsRequest.DefaultHorizon, includePredictions, includeZeroConfidencePredictions, includeTopology, DefaultTimeout);
	}
	public static PSAPredictionsResponse GetGeoReferencedPredictions(PSAGeoReferencedSample sample, PSAUserCredentials credentials, Boolean includePredictions, Boolean includeZeroConfidencePredictions, Boolean includeTopology, TimeSpan timeout) {
		return GetGeoReferencedPredictions(sample, credentials, PSAPredictionsRequest.DefaultHorizon, includePredictions, includeZeroConfidencePredictions, includeTopology, timeout);
	}
	public static PSAPredictionsResponse GetGeoReferencedPredictions(PSAGeoReferencedSample sample, PSAUserCredentials credentials, TimeSpan horizon, Boolean includePredictions, Boolean includeZeroConfidencePredictions, Boolean includeTopology) {
		return GetGeoReferencedPredictions(sample, credentials, horizon, includePredictions, includeZeroConfidencePredictions, includeTopology, DefaultTimeout);
	}
	/**
	 * Picks the nearest approach as GetNextIntersection does, then fetches predictions for that
	 * one SC from the chosen host and trims them to that approach. The search here uses the
	 * default maximum distance with no further cap, starting from Float.MAX_VALUE widened to
	 * double. The host is called directly by address, with the port chosen from the typed service
	 * name.
	 */
	public static PSAPredictionsResponse GetGeoReferencedPredictions(PSAGeoReferencedSample sample, PSAUserCredentials credentials, TimeSpan horizon, Boolean includePredictions, Boolean includeZeroConfidencePredictions, Boolean includeTopology, TimeSpan timeout) {
		PSAPredictionsResponse rv = new PSAPredictionsResponse();
		
		try {
			if (credentials == null) { throw new Exception("credentials are null"); }
			if (sample == null) { throw new Exception("sample is null"); }
			
			if (NeedsToRenewSession(credentials)) { 
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			if (NeedsToRenewTopoMap(credentials)) {
				if (!RenewTopoMap(credentials)) { throw new Exception("Failed to renew topology"); }
			}
			
			PSAHostRegionOutlinesCollection targetHosts = GetTargetHosts(credentials, sample.Location);
			// An empty collection passes this check; the search then finds no host and fails at
			// the bestHost check.
			if (targetHosts == null) { throw new Exception("no known targets containing sample"); }
			
			Double bestDist = (double)Float.MAX_VALUE;
			PSAServerConnection bestHost = null;
			String bestRegion = "";
			int bestSC = -1;
			PSATopoApproach bestApproach = null;
			
			Triple<PSATopoApproach, PSATopoIntersection, Double> tBest;
			PSARegionTargetsCollection smCoverage;
			PSARegionTargets smTargets;
			PSATopoGroupedRegion tRegion;
			PSATopoGroup tGroup;
			for (PSAHostRegionOutlines cHost : targetHosts.Items.values()) {
				if (!ServerMap.Items.containsKey(cHost.HostID)) { continue; }
				for (PSARegionOutline cRegion : cHost.Regions.Items.values()) {
					smCoverage = ServerMap.Items.get(cHost.HostID).Coverage;
					if (!smCoverage.Items.containsKey(cRegion.Region)) { continue; }
					smTargets = smCoverage.Items.get(cRegion.Region);
					
					if (!TopoMap.Items.containsKey(cRegion.Region)) { continue; }
					tRegion = TopoMap.Items.get(cRegion.Region);
					
					for (int cGroup : smTargets.Targets) {
						if (!tRegion.Groups.Items.containsKey(cGroup)) { continue; }
						tGroup = tRegion.Groups.Items.get(cGroup);
						
						tBest = tGroup.ChooseLikelyApproach(sample.Location, sample.Heading, (double)PSANextIntersectionRequest.DefaultMaxDistance);
						if (tBest == null) { continue; }
						if (tBest.Obj1 == null) { continue; }
						if (tBest.Obj2 == null) { continue; }
						if (tBest.Obj3 >= bestDist) { continue; }
						
						bestDist = tBest.Obj3;
						bestHost = ServerMap.Items.get(cHost.HostID).Connection;
						bestRegion = cRegion.Region;
						bestSC = tBest.Obj2.ID;
						bestApproach = tBest.Obj1;
					}
				}
			}
			
			if (bestHost == null) { throw new Exception("failed to acquire best match -- host connection null"); }
			if (bestApproach == null) { throw new Exception("failed to acquire best match -- approach is null"); }
			
			// IntersectionMap must still hold the chosen SC, because its type selects the
			// prediction service below.
			PSAIntersectionInfo tIntersection = IntersectionMap.FindIntersection(bestRegion, bestSC);
			if (tIntersection == null) { throw new Exception("failed to acquire intersection '"+bestSC+"' in region '"+bestRegion+"'"); }
			
			PSAPredictionsRequest req = new PSAPredictionsRequest();
			req.Targets.Region = bestRegion;
			req.Targets.Targets.add(bestSC);
			req.SessionCode = ActiveSessionCode;
			req.IncludePredictions = includePredictions;
			req.IncludeZeroConfidencePredictions = includeZeroConfidencePredictions;
			req.IncludeTopology = includeTopology;
			
			req.Horizon = horizon;
			rv.Request.CopyFrom(req);
			
			PSAPredictionsResponse actResp, ftResp;
			String cResp;
			// Gevas intersections are queried like actuated ones. For any other type rv.Data stays
			// empty, and the region check below throws.
			if ((tIntersection.IntersectionType == PSACoverageInfoRequest.IntersectionTypes.Actuated) ||
			    (tIntersection.IntersectionType == PSACoverageInfoRequest.IntersectionTypes.Gevas)) {
				cResp = HTTPSender.GetWebContent(GetHostConnection(PSAPredictionsRequest.DefaultServiceName+PSAPredictionsRequest.DefaultActuatedSuffix, bestHost.IPAddress.Address).toString(true,true,true)+req.ToParameterString());
				actResp = PSAPredictionsResponse.ParseXMLString(cResp);
				if (actResp != null) { rv.Data.CopyFrom(actResp.Data); }
				
			} else if (tIntersection.IntersectionType == PSACoverageInfoRequest.IntersectionTypes.FixedTime) {
				cResp = HTTPSender.GetWebContent(GetHostConnection(PSAPredictionsRequest.DefaultServiceName+PSAPredictionsRequest.DefaultFixedTimeSuffix, bestHost.IPAddress.Address).toString(true,true,true)+req.ToParameterString());
				ftResp = PSAPredictionsResponse.ParseXMLString(cResp);
				if (ftResp != null) { rv.Data.CopyFrom(ftResp.Data); }
			}
			
			if (!rv.Data.Data.Items.containsKey(bestRegion)) { throw new Exception("failed to acquire prediction for region '"+bestRegion+"'"); }
			
			PSAPredictionRegion pRegion = rv.Data.Data.Items.get(bestRegion);
			if (!pRegion.Intersections.Items.containsKey(bestSC)) { throw new Exception("failed to acquire prediction for SC-"+bestSC); }
			
			PSAPredictionIntersection pIntersection = pRegion.Intersections.Items.get(bestSC);
			// The keys are copied into a list before removal, because removing from a standard
			// Java map while iterating its own key set can throw. Example: phases 1 to 4 with
			// approach signal groups 2 and 4 leave phases 2 and 4.
			ArrayList<Integer> allPhases = new ArrayList<Integer>(pIntersection.Phases.Items.keySet());
			for (int pNr : allPhases) {
				if (!bestApproach.SignalGroups.Items.containsKey(pNr)) { pIntersection.Phases.Items.remove(pNr); }
			}
			
			// Only the chosen approach is kept in the approach list.
			ArrayList<Integer> allApproaches = new ArrayList<Integer>(pIntersection.Approaches.Items.keySet());
			for (int appNr : allApproaches) {
				if (appNr != bestApproach.ID) { pIntersection.Approaches.Items.remove(appNr); }
			}
			
		} catch (Exception e) {
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			rv.ErrorMsg = "ERROR in Communication::GetGeoReferencedPredictions() -- " + s;
		}
		
		return rv;
	}
	public static PSALatestTimingPlanResponse GetTimingPlans(PSARegionTargets targets, PSAUserCredentials credentials) { return GetTimingPlans(targets, credentials, DefaultTimeout); }
	/**
	 * Gets the latest timing plans for one region, sorting SC numbers by IntersectionMap type as
	 * GetPredictions does, except that only Actuated and FixedTime are sent; Gevas and other types
	 * are dropped here. rv.Request keeps the full list, req.Targets is narrowed per type, and the
	 * replies merge into ActuatedData and FixedTimeData respectively.
	 */
	public static PSALatestTimingPlanResponse GetTimingPlans(PSARegionTargets targets, PSAUserCredentials credentials, TimeSpan timeout) {
		PSALatestTimingPlanResponse rv = new PSALatestTimingPlanResponse();
		
		try {
			if (NeedsToRenewSession(credentials)) {
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			if (NeedsToRenewServerMap(credentials)) {
				RenewServerMap(credentials);
			}
			
			PSARegionTargetsCollection targetsAct = new PSARegionTargetsCollection();
			PSARegionTargetsCollection targetsFT = new PSARegionTargetsCollection();
			
			if (targets == null) { throw new Exception("targets is null"); }
			
			PSAIntersectionInfo tIntersection;
			for (int scNr : targets.Targets) {
				tIntersection = IntersectionMap.FindIntersection(targets.Region, scNr);
				if (tIntersection == null) { continue; }
				
				if (tIntersection.IntersectionType == PSACoverageInfoRequest.IntersectionTypes.Actuated) {
					if (!targetsAct.Items.containsKey(targets.Region)) { targetsAct.Items.put(targets.Region, new PSARegionTargets(targets.Region)); }
					targetsAct.Items.get(targets.Region).Targets.add(scNr);
				} else if (tIntersection.IntersectionType == PSACoverageInfoRequest.IntersectionTypes.FixedTime) {
					if (!targetsFT.Items.containsKey(targets.Region)) { targetsFT.Items.put(targets.Region, new PSARegionTargets(targets.Region)); }
					targetsFT.Items.get(targets.Region).Targets.add(scNr);
				}
			}
			
			PSAConnectionTargetsCollection connObjAct = GetPSAConnections(credentials, (PSALatestTimingPlanRequest.DefaultServiceName+PSAPredictionsRequest.DefaultActuatedSuffix), targetsAct);
			PSAConnectionTargetsCollection connObjFt = GetPSAConnections(credentials, (PSALatestTimingPlanRequest.DefaultServiceName+PSAPredictionsRequest.DefaultFixedTimeSuffix), targetsFT);
			
			PSALatestTimingPlanRequest req = new PSALatestTimingPlanRequest();
			req.Targets.CopyFrom(targets);
			req.SessionCode = ActiveSessionCode;
			rv.Request.CopyFrom(req);
			
			PSALatestTimingPlanResponse actResp, ftResp;
			String cResp;
			
			if (targetsAct.Items.containsKey(targets.Region)) {
				req.Targets.CopyFrom(targetsAct.Items.get(targets.Region));
				
				for (PSAConnectionTargets cTarget : connObjAct.Items.values()) {
					cResp = HTTPSender.GetWebContent(cTarget.Connection.toString(true,true,true)+req.ToParameterString());
					actResp = PSALatestTimingPlanResponse.ParseXMLString(cResp);
					if (actResp == null) { continue; }
					
					if (rv.ActuatedData.Data.Items.size() == 0) { rv.ActuatedData.CopyFrom(actResp.ActuatedData); }
					else {
						rv.ActuatedData.Update(actResp.ActuatedData);
					}
				}
			}
			
			if (targetsFT.Items.containsKey(targets.Region)) {
				req.Targets.CopyFrom(targetsFT.Items.get(targets.Region));
				
				for (PSAConnectionTargets cTarget : connObjFt.Items.values()) {
					cResp = HTTPSender.GetWebContent(cTarget.Connection.toString(true,true,true)+req.ToParameterString());
					ftResp = PSALatestTimingPlanResponse.ParseXMLString(cResp);
					if (ftResp == null) { continue; }
					
					if (rv.FixedTimeData.Data.Items.size() == 0) { rv.FixedTimeData.CopyFrom(ftResp.FixedTimeData); }
					else {
						rv.FixedTimeData.Update(ftResp.FixedTimeData);
					}
				}
			}
		} catch (Exception e) {
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			rv.ErrorMsg = "ERROR in Communication::GetTimingPlans() -- " + s;
		}
		
		return rv;
	}
	
	public static PSAServerMapResponse GetServerMapping(PSAUserCredentials credentials) { return GetServerMapping(credentials, ActiveHostServer, DefaultServerMapLimitToUser, DefaultTimeout); }
	public static PSAServerMapResponse GetServerMapping(PSAUserCredentials credentials, Boolean limitToUser) { return GetServerMapping(credentials, ActiveHostServer, limitToUser, DefaultTimeout); }
	public static PSAServerMapResponse GetServerMapping(PSAUserCredentials credentials, TimeSpan timeout) { return GetServerMapping(credentials, ActiveHostServer, DefaultServerMapLimitToUser, timeout); }
	public static PSAServerMapResponse GetServerMapping(PSAUserCredentials credentials, Boolean limitToUser, TimeSpan timeout) { return GetServerMapping(credentials, ActiveHostServer, limitToUser, timeout); }
	public static PSAServerMapResponse GetServerMapping(PSAUserCredentials credentials, String hubAddress) { return GetServerMapping(credentials, hubAddress, DefaultServerMapLimitToUser, DefaultTimeout); }
	public static PSAServerMapResponse GetServerMapping(PSAUserCredentials credentials, String hubAddress, Boolean limitToUser) { return GetServerMapping(credentials, hubAddress, limitToUser, DefaultTimeout); }
	public static PSAServerMapResponse GetServerMapping(PSAUserCredentials credentials, String hubAddress, TimeSpan timeout) { return GetServerMapping(credentials, hubAddress, DefaultServerMapLimitToUser, timeout); }
	/**
	 * Fetches the server map from a hub. The request counts as mirrored only when hubAddress is
	 * not ActiveHostServer and equals MirroredHostServer. A null hubAddress throws and is reported
	 * in ErrorMsg. The parsed reply is copied over rv, which already holds the request.
	 */
	public static PSAServerMapResponse GetServerMapping(PSAUserCredentials credentials, String hubAddress, Boolean limitToUser, TimeSpan timeout) {
		PSAServerMapResponse rv = new PSAServerMapResponse();
		
		try {
			// Example: with active hub A and mirror hub M, hub M gives true; hub A or any third
			// address gives false, and so does M once M equals A.
			Boolean mirroredRequest = (hubAddress.equals(ActiveHostServer) || (!hubAddress.equals(MirroredHostServer)))?false:true;
			if (mirroredRequest) { 
				// A mirrored request always logs in again, without an age check. That login stores
				// the code it receives in MirroredSessionCode.
				if (!RenewSession(credentials, mirroredRequest)) { throw new Exception("failed to renew session for mirror"); }
			}
			else {
				if (NeedsToRenewSession(credentials)) { 
					if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
				}
			}
			
			PSAServerMapRequest req = new PSAServerMapRequest();
			// A mirrored request sends the mirror session code.
			req.SessionCode = mirroredRequest?MirroredSessionCode:ActiveSessionCode;
			req.LimitToUser = limitToUser;
			rv.Request.CopyFrom(req);
			
			HTTPConnectionObject connObj = GetHostConnection(PSAServerMapRequest.DefaultServiceName, hubAddress);
			if (connObj == null) { throw new Exception("failed to obtain host connection"); }
			
			String cResp = HTTPSender.GetWebContent(connObj.toString(true,true,true)+req.ToParameterString());
			rv.CopyFrom(PSAServerMapResponse.ParseXMLString(cResp));
		} catch (Exception e) {
			rv.ErrorMsg = "ERROR in Communication::GetServerMapping() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		return rv;
	}
	public static PSAIntersectionMapResponse GetIntersectionMapping(PSAUserCredentials credentials, Boolean useMirror, PSARegionTargets targets) {
		return GetIntersectionMapping(credentials, useMirror, targets, null);
	}
	/**
	 * Fetches the intersection map through the active hub, with UseMirror telling the hub which
	 * side to use. The renewal check reads only the active session. When a renewal is needed, it
	 * retries the login on the chosen side until it succeeds or is interrupted, which can block.
	 * ReturnJSON is false because the reply is parsed as XML.
	 */
	public static PSAIntersectionMapResponse GetIntersectionMapping(PSAUserCredentials credentials, Boolean useMirror, PSARegionTargets targets, Logger log){
		PSAIntersectionMapResponse rv = new PSAIntersectionMapResponse();
		
		try{
			if (NeedsToRenewSession(credentials)) { 
				if (!RenewSessionWithPersistance(credentials, useMirror, log)) { throw new Exception("failed to renew session"); }
			}
			
			PSAIntersectionMapRequest req = new PSAIntersectionMapRequest();
			req.SessionCode = useMirror?MirroredSessionCode:ActiveSessionCode;
			req.Targets.CopyFrom(targets);
			req.UseMirror = useMirror;
			req.ReturnJSON = false;
			rv.Request.CopyFrom(req);
			
			HTTPConnectionObject connObj = GetHostConnection(PSAIntersectionMapRequest.DefaultServiceNameGet, ActiveHostServer);
			if (connObj == null) { throw new Exception("failed to obtain host connection"); }
			
			String cResp = HTTPSender.GetWebContent(connObj.toString(true,true,true)+req.ToParameterString());
			rv.CopyFrom(PSAIntersectionMapResponse.ParseXMLString(cResp));
		}catch (Exception e){
			rv.SetError("ERROR in Communication::GetIntersectionMapping() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null"));
		}
		
		return rv;
	}
	public static PSASupplierMapResponse GetSupplierMapping(PSAUserCredentials credentials) { return GetSupplierMapping(credentials, DefaultTimeout); }
	/**
	 * Fetches the supplier map for the user's coverage from the active hub, passing the timeout to
	 * GetWebContent.
	 */
	public static PSASupplierMapResponse GetSupplierMapping(PSAUserCredentials credentials, TimeSpan timeout) {
		PSASupplierMapResponse rv = new PSASupplierMapResponse();
		
		try {
			if (NeedsToRenewSession(credentials)) { 
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			PSASupplierMapRequest req = new PSASupplierMapRequest();
			req.SessionCode = ActiveSessionCode;
			req.Targets.CopyFrom(UserCoverage.Regions);
			rv.Request.CopyFrom(req);
			
			HTTPConnectionObject connObj = GetHostConnection(PSASupplierMapRequest.DefaultServiceName);
			if (connObj == null) { throw new Exception("failed to obtain host connection"); }
			
			String cResp = HTTPSender.GetWebContent(connObj.toString(true,true,true)+req.ToParameterString(), (int)timeout.TotalMilliseconds());
			rv.CopyFrom(PSASupplierMapResponse.ParseXMLString(cResp));
		} catch (Exception e) {
			rv.ErrorMsg = "ERROR in Communication::GetSupplierMapping() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		
		return rv;
	}
	public static PSAReadPhasingLogResponse GetPhasingLogs(PSAUserCredentials credentials) { return GetPhasingLogs(credentials, DefaultTimeout); }
	/**
	 * Reads the phasing logs for every SC in the topology map. It first renews the session and,
	 * when stale, the topology, so the SC list matches the current TopoMap. One request listing
	 * all regions goes to the active hub.
	 */
	public static PSAReadPhasingLogResponse GetPhasingLogs(PSAUserCredentials credentials, TimeSpan timeout) {
		PSAReadPhasingLogResponse rv = new PSAReadPhasingLogResponse();
		
		try {
			if (NeedsToRenewSession(credentials)) { 
				if (!RenewSession(credentials)) { throw new Exception("failed to renew session"); }
			}
			
			if (NeedsToRenewTopoMap(credentials)) {
				if (!RenewTopoMap(credentials)) { throw new Exception("failed to renew topology"); }
			}
			
			PSAReadPhasingLogRequest req = new PSAReadPhasingLogRequest();
			req.SessionCode = ActiveSessionCode;
			
			String regionName;
			PSATopoGroupedRegion topoGroupedRegion;
			PSARegionTargets regionTargets;
			
			// Each region's SC numbers are gathered from all of its groups into one target list.
			for (String cKey : TopoMap.Items.keySet()) {
				topoGroupedRegion = TopoMap.Items.get(cKey);
				regionName = cKey;
				regionTargets = new PSARegionTargets(regionName);
				for (PSATopoGroup cGroup : topoGroupedRegion.Groups.Items.values()){
					for (int cSC : cGroup.Intersections.Items.keySet()){
						regionTargets.Targets.add(cSC); 
					}
				}
				req.Regions.Items.put(regionName, regionTargets);
			}
			
			HTTPConnectionObject connObj = GetHostConnection(PSAReadPhasingLogRequest.DefaultServiceName);
			if (connObj == null) { throw new Exception("failed to obtain host connection"); }
			
			String cResp = HTTPSender.GetWebContent(connObj.toString(true,true,true)+req.ToParameterString());
			rv.CopyFrom(PSAReadPhasingLogResponse.ParseXMLString(cResp));
			
			// The request is copied after the reply, so rv.Request holds req whatever the reply's
			// CopyFrom put there.
			rv.Request.CopyFrom(req);
		} catch (Exception e) {
			rv.ErrorMsg = "ERROR in Communication::GetPhasingLogs() -- " + ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
		}
		
		return rv;
	}
	
}

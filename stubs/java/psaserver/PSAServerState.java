/*
 * Part of the stand-in for the PSA hub and regional servers (see PSAServer): the in-memory state they
 * answer from, loaded from the seed files in stubs/psa-server/ and changed by the requests that change
 * things, and the sessions opened by logins.
 */
package psaserver;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.actuatedImport.ImportTimingPlanObject;
import com.melritix.apha.fixedTimeImport.FixedTimeImportStatusObject;
import com.melritix.apha.fixedTimeImport.FixedTimeImportTimingPlanObject;
import com.melritix.apha.psa.PSACoverageInfoExpandedInfoResponse;
import com.melritix.apha.psa.PSAIntersectionInfo;
import com.melritix.apha.psa.PSARegionIntersectionCollection;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.apha.psa.PSATopologyDateRegionCollection;
import com.melritix.apha.psa.PSATopologyDateResponse;
import com.melritix.apha.psa.phasingLog.PSAPhasingLogRegionCollection;
import com.melritix.apha.psa.psaTopology.PSATopoRegion;
import com.melritix.apha.serverMap.PSAServerMap;
import com.melritix.apha.serverMap.PSAServerMapCollection;
import com.melritix.apha.serverMap.PSAServerMapResponse;
import com.melritix.apha.supplierMap.PSASupplierMapCollection;
import com.melritix.apha.supplierMap.PSASupplierMapResponse;
import com.melritix.apha.uac.PSAExtendedUser;
import com.melritix.apha.uac.PSASessionInfo;
import com.melritix.apha.uac.PSAUserAccount;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class PSAServerState {

	public static String UnknownSession = "unknown or ended session code";

	/** Accounts by user name. */
	public HashMap<String, PSAUserAccount> Users = new HashMap<String, PSAUserAccount>();
	/** Hub: the regional hosts and the regions and groups each covers. */
	public PSAServerMapCollection ServerMap = new PSAServerMapCollection();
	/** Hub: deployments and the PSA regions they are made of. */
	public PSASupplierMapCollection SupplierMap = new PSASupplierMapCollection();
	/** Regional host: regions with their intersections and outlines, by region name. */
	public PSARegionIntersectionCollection Regions = new PSARegionIntersectionCollection();
	/** Regional host: topology by region name. */
	public HashMap<String, PSATopoRegion> Topology = new HashMap<String, PSATopoRegion>();
	/** Regional host: the dates of each region's topology files. */
	public PSATopologyDateRegionCollection TopologyDates = new PSATopologyDateRegionCollection();
	/** Regional host: each region's topology file as read, its intersections element, by region name. */
	public HashMap<String, Element> TopologyFiles = new HashMap<String, Element>();
	/** Regional host: the fixed cycle of each intersection, by region name and SC number. */
	public HashMap<String, HashMap<Integer, FixedCycle>> Cycles = new HashMap<String, HashMap<Integer, FixedCycle>>();
	/** Regional host: the status and timing plans the importers stored last, per intersection. */
	public ImportStatusObject ActuatedStatus = new ImportStatusObject();
	public FixedTimeImportStatusObject FixedTimeStatus = new FixedTimeImportStatusObject();
	public ImportTimingPlanObject ActuatedPlans = new ImportTimingPlanObject();
	public FixedTimeImportTimingPlanObject FixedTimePlans = new FixedTimeImportTimingPlanObject();
	/** Regional host: per intersection, the approaches each stored actuated status showed green. */
	public PSAPhasingLogRegionCollection PhasingLogs = new PSAPhasingLogRegionCollection();

	/** Open sessions: session code to user name and the time (ms) the session ends. */
	private HashMap<String, Pair<String, Long>> Sessions = new HashMap<String, Pair<String, Long>>();

	/**
	 * Reads the seed files of dataDir. The regional host's address in the server map is set to address,
	 * and each region's outline is built from its intersections.
	 */
	public static PSAServerState Load(File dataDir, String address) throws Exception {
		PSAServerState rv = new PSAServerState();

		for (Element cUser : StringOperations.SelectNodes(Read(dataDir, "users.xml"), "User")) {
			PSAUserAccount account = new PSAUserAccount();
			account.Credentials.CopyFrom(PSAUserCredentials.ParseXML(cUser));
			PSAExtendedUser user = PSAExtendedUser.ParseXML(cUser);
			account.AccessType = user.AccessType;
			account.Coverage.CopyFrom(user.Coverage);
			account.Verified = true;
			rv.Users.put(account.Credentials.Username, account);
		}

		rv.ServerMap.CopyFrom(PSAServerMapResponse.ParseXML(Read(dataDir, "servermap.xml")).ServerMap);
		for (PSAServerMap cHost : rv.ServerMap.Items.values()) { cHost.Connection.IPAddress.Address = address; }

		rv.SupplierMap.CopyFrom(PSASupplierMapResponse.ParseXML(Read(dataDir, "suppliermap.xml")).SupplierMap);

		rv.Regions.CopyFrom(((PSACoverageInfoExpandedInfoResponse)PSACoverageInfoExpandedInfoResponse.ParseXML(Read(dataDir, "coverage.xml"))).Regions);
		for (PSARegionIntersectionObject cRegion : rv.Regions.Items.values()) { cRegion.ReconstructRegionOutline(); }

		for (Element cContent : StringOperations.SelectNodes(Read(dataDir, "topology.xml"), "Content")) {
			PSATopoRegion region = PSATopoRegion.ParseXML(cContent);
			rv.Topology.put(region.Region, region);
			rv.TopologyFiles.put(region.Region, StringOperations.SelectNodes(cContent, "intersections")[0]);
		}

		rv.TopologyDates.CopyFrom(((PSATopologyDateResponse)PSATopologyDateResponse.ParseXML(Read(dataDir, "topologydates.xml"))).Regions);

		for (Element cIntersection : StringOperations.SelectNodes(Read(dataDir, "cycles.xml"), "Intersection")) {
			String region = cIntersection.getAttribute("Region");
			if (!rv.Cycles.containsKey(region)) { rv.Cycles.put(region, new HashMap<Integer, FixedCycle>()); }
			rv.Cycles.get(region).put(Integer.parseInt(cIntersection.getAttribute("SCNr")), FixedCycle.ParseXML(cIntersection));
		}

		return rv;
	}

	private static Element Read(File dataDir, String name) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new File(dataDir, name)).getDocumentElement();
	}

	/** Opens a session for a user; it lasts PSAUserAccount.DefaultSessionLength. */
	public synchronized PSASessionInfo OpenSession(String username) {
		PSASessionInfo rv = new PSASessionInfo();
		rv.SessionCode = UUID.randomUUID().toString().replace("-", "");
		rv.SessionTime = System.currentTimeMillis();
		long ends = rv.SessionTime + (long)PSAUserAccount.DefaultSessionLength.TotalMilliseconds();
		Sessions.put(rv.SessionCode, new Pair<String, Long>(username, ends));
		return rv;
	}

	/** The account of an open session, or null for an unknown or ended one. */
	public synchronized PSAUserAccount FindSession(String sessionCode) {
		Pair<String, Long> session = Sessions.get(sessionCode);
		if (session == null) { return null; }
		if (session.Obj2 < System.currentTimeMillis()) {
			Sessions.remove(sessionCode);
			return null;
		}
		return Users.get(session.Obj1);
	}

	/** Replaces an open session by a new one for the same user; null for an unknown or ended one. */
	public synchronized PSASessionInfo RenewSession(String sessionCode) {
		PSAUserAccount user = FindSession(sessionCode);
		if (user == null) { return null; }
		Sessions.remove(sessionCode);
		return OpenSession(user.Credentials.Username);
	}

	/**
	 * "" when there is a user and it covers every SC number of targets (each a known intersection of
	 * a group the user covers), else what is wrong.
	 */
	public String CheckTargets(PSAUserAccount user, PSARegionTargetsCollection targets) {
		if (user == null) { return UnknownSession; }
		for (PSARegionTargets cRegion : targets.Items.values()) {
			PSARegionIntersectionObject region = Regions.Items.get(cRegion.Region);
			if (region == null) { return "unknown region '" + cRegion.Region + "'"; }
			for (int scNr : cRegion.Targets) {
				PSAIntersectionInfo info = region.Intersections.Items.get(scNr);
				if (info == null) { return "unknown intersection " + scNr + " in region '" + cRegion.Region + "'"; }
				if (!user.Coverage.ContainsTarget(cRegion.Region, info.Group)) { return "intersection " + scNr + " of region '" + cRegion.Region + "' is not covered by this user"; }
			}
		}
		return "";
	}

	public String CheckTargets(PSAUserAccount user, PSARegionTargets targets) {
		PSARegionTargetsCollection rv = new PSARegionTargetsCollection();
		rv.Items.put(targets.Region, targets);
		return CheckTargets(user, rv);
	}

	/** Ends every open session of a user. */
	public synchronized void EndSessions(String username) {
		Sessions.values().removeIf(session -> session.Obj1.equals(username));
	}
}

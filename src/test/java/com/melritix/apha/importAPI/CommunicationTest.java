/*
 * Runs Communication's static client calls against a local PSA server that is started before any
 * test in the class, and checks the results against that server's seed data. Communication keeps
 * its hub address, session code, renewal and check times and cached maps in static fields. A
 * @Before method resets all of them, so each test logs in and builds its maps anew. Helpers build
 * credentials and create-user requests, and check prediction changes against fixed green, amber
 * and red durations. Tests that create accounts each use their own user names, because CreateUser
 * fails the test if creation is refused.
 */
package com.melritix.apha.importAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melritix.apha.prediction.psa.PSAPredictionChange;
import com.melritix.apha.prediction.psa.PSAPredictionIntersection;
import com.melritix.apha.prediction.psa.PSAPredictionPhase;
import com.melritix.apha.psa.PSACoverageInfoExpandedInfoResponse;
import com.melritix.apha.psa.PSACoverageInfoRequest.IntersectionTypes;
import com.melritix.apha.psa.PSAGeoReferencedSample;
import com.melritix.apha.psa.PSAIntersectionInfo;
import com.melritix.apha.psa.PSAIntersectionInfo.PSAVerificationStatus;
import com.melritix.apha.psa.PSAIntersectionTopologyResponse;
import com.melritix.apha.psa.PSANextIntersection;
import com.melritix.apha.psa.PSANextIntersectionResponse;
import com.melritix.apha.psa.PSAPredictionsResponse;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.apha.psa.PSAReadIntersectionTypeResponse;
import com.melritix.apha.psa.PSATopologyDateHost;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.psa.phasingLog.PSAReadPhasingLogResponse;
import com.melritix.apha.psa.psaTopology.PSATopoApproach;
import com.melritix.apha.psa.psaTopology.PSATopoGroupedRegion;
import com.melritix.apha.psa.psaTopology.PSATopoLane.PSAManeuverImage;
import com.melritix.apha.serverMap.PSAIntersectionHostMap;
import com.melritix.apha.serverMap.PSAIntersectionMapResponse;
import com.melritix.apha.supplierMap.PSASupplierMap;
import com.melritix.apha.uac.PSAChangePasswordRequest;
import com.melritix.apha.uac.PSACreateUserRequest;
import com.melritix.apha.uac.PSADeleteAccountRequest;
import com.melritix.apha.uac.PSAExtendedUser;
import com.melritix.apha.uac.PSAGetUsersResponse;
import com.melritix.apha.uac.PSARenewSessionRequest;
import com.melritix.apha.uac.PSAResetPasswordRequest;
import com.melritix.apha.uac.PSAResetPasswordResponse;
import com.melritix.apha.uac.PSASimpleUser;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.graphics.Point3d;
import com.melritix.util.gui.WSGenericResponse.WSStatusTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import psaserver.PSAServer;

/** The library's jobs through Communication, against the PSA stand-in server and its seed data. */
public class CommunicationTest {

	/**
	 * A seed account that covers both regions, as the coverage and topology asserts below expect.
	 */
	private static final PSAUserCredentials DRIVER = User("pdxdriver", "Drive2024");
	private static final String WEST = "Portland West";
	private static final String CENTRAL = "Portland Central";

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once before any test in the class, so every test talks to a server that is already
		// running.
		PSAServer.EnsureStarted();
	}

	/** Each test starts from a client that has not logged in, talking to the stand-in as its hub. */
	@Before
	public void freshClient() {
		// The hub is the local server. With the session code empty and the times zero, the next
		// call has to log in again; a later test sets LastSessionRenewal to 0 for the same reason.
		Communication.ActiveHostServer = PSAServer.Address();
		Communication.ActiveSessionCode = "";
		Communication.ActiveSessionUsername = "";
		Communication.LastSessionRenewal = 0;
		Communication.LastServerCheck = 0;
		Communication.LastTopoCheck = 0;
		// The cached coverage and maps are cleared too, so no test reads regions or hosts another
		// test loaded.
		Communication.UserCoverage.Clear();
		Communication.ServerMap.Clear();
		Communication.IntersectionMap.Clear();
		Communication.HostRegionOutlines.Clear();
		Communication.TopoMap.Clear();
	}

	@Test
	public void logsInRenewsTheSessionAndRefusesAWrongPassword() {
		// A wrong password returns false and leaves no session code behind.
		assertFalse(Communication.RenewSession(User("pdxdriver", "Drive2025")));
		assertEquals("", Communication.ActiveSessionCode);

		// Logging in also fills UserCoverage, where this user covers groups 1 and 2 of the west
		// region.
		assertTrue(Communication.RenewSessionWithPersistance(DRIVER));
		String first = Communication.ActiveSessionCode;
		assertEquals(Arrays.asList(1, 2), Communication.UserCoverage.Regions.Items.get(WEST).Targets);

		PSARenewSessionRequest renew = new PSARenewSessionRequest();
		renew.SessionCode = first;
		// Renewing with the current code succeeds and replaces ActiveSessionCode with a new one.
		assertEquals(WSStatusTypes.OK, Communication.SendPSARenewSessionRequest(renew).Status);
		assertNotEquals(first, Communication.ActiveSessionCode);
		// the replaced code is no longer known
		assertEquals(WSStatusTypes.Fail, Communication.SendPSARenewSessionRequest(renew).Status);
	}

	@Test
	public void serverMapCoverageAndHostRouting() {
		// RenewServerMap fills ServerMap, whose host 1 is the local server, and IntersectionMap,
		// which holds both regions and lists 102 as fixed-time.
		assertTrue(Communication.RenewServerMap(DRIVER));
		assertEquals(PSAServer.Address(), Communication.ServerMap.Items.get(1).Connection.IPAddress.Address);
		assertEquals(new HashSet<String>(Arrays.asList(CENTRAL, WEST)), Communication.IntersectionMap.Items.keySet());
		assertEquals(IntersectionTypes.FixedTime, Communication.IntersectionMap.FindIntersection(WEST, 102).IntersectionType);

		// the outlines put the app's test point in Portland West only
		assertEquals(new HashSet<String>(Arrays.asList(WEST)), Communication.GetTargetHosts(DRIVER, new GPSLocation(45.534555, -122.862085)).Items.get(1).Regions.Items.keySet());
		assertEquals("http://" + PSAServer.Address(), Communication.GetTargetHost(DRIVER, WEST, 103).Obj1);

		PSARegionTargetsCollection fixedTime = new PSARegionTargetsCollection(WEST, new ArrayList<Integer>(Arrays.asList(102)));
		// For the fixed-time predictions service name, the single target 102 resolves to one
		// connection on port 6240.
		PSAConnectionTargetsCollection conns = Communication.GetPSAConnections(DRIVER, "Predictions_FT", fixedTime);
		assertEquals(1, conns.Items.size());
		assertEquals(6240, conns.Items.values().iterator().next().Connection.Port);
	}

	@Test
	public void aRefusedLoginKeepsTheServerMap() {
		// Once a map is loaded, zeroing LastSessionRenewal forces the next RenewServerMap to log
		// in again. That login is refused with the wrong password, and the test expects the
		// earlier ServerMap to stay in place.
		assertTrue(Communication.RenewServerMap(DRIVER));
		// the session has aged out, and logging in again is refused
		Communication.LastSessionRenewal = 0;
		assertFalse(Communication.RenewServerMap(User("pdxdriver", "Drive2025")));
		assertEquals(PSAServer.Address(), Communication.ServerMap.Items.get(1).Connection.IPAddress.Address);
	}

	@Test
	public void regionsTheUserDoesNotCoverAreLeftOut() {
		PSAUserCredentials westOnly = User("westdriver", "West2024");
		// This account covers only the west region, so its expanded coverage returns that region
		// alone.
		assertEquals(new HashSet<String>(Arrays.asList(WEST)), Communication.SendPSAExpandedCoverageInfoRequest(westOnly, PSAServer.Address()).Regions.Items.keySet());
		// the host covers Portland Central group 1, so the request goes out, and the server refuses it
		PSATopologyResponse topo = Communication.SendPSATopologyRequest(westOnly, new PSARegionTargets(CENTRAL, new ArrayList<Integer>(Arrays.asList(1))), true);
		// The refused request still gives a response object, with no intersections in its region.
		assertTrue(topo.Region.Intersections.Items.isEmpty());

		// after a session and maps of a user covering both regions, a new user's maps are rebuilt
		assertTrue(Communication.RenewTopoMap(DRIVER));
		// DRIVER's maps are cached first. The phasing-log request must still be built from
		// westOnly's own coverage, so it names only the west region and comes back without an
		// error.
		PSAReadPhasingLogResponse logs = Communication.GetPhasingLogs(westOnly);
		assertEquals("", logs.ErrorMsg);
		assertEquals(new HashSet<String>(Arrays.asList(WEST)), logs.Request.Regions.Items.keySet());
	}

	@Test
	public void regionTopologyAndGroupedTopoMap() {
		// Asking for 101 alone returns the whole region, intersections 101 to 104, with approach 1
		// of 101 named Eastbound and its lanes' maneuver images.
		PSATopologyResponse topo = Communication.SendPSATopologyRequest(DRIVER, new PSARegionTargets(WEST, new ArrayList<Integer>(Arrays.asList(101))));
		assertEquals("", topo.ErrorMsg);
		assertEquals(WEST, topo.Region.Region);
		assertEquals(new HashSet<Integer>(Arrays.asList(101, 102, 103, 104)), topo.Region.Intersections.Items.keySet());
		PSATopoApproach eastbound = topo.Region.Intersections.Items.get(101).Approaches.Items.get(1).Approach;
		assertEquals("Eastbound", eastbound.Name);
		assertEquals(PSAManeuverImage.Left, eastbound.SignalGroups.Items.get(5).Lanes.Items.get(1).ManeuverImage);
		assertEquals(PSAManeuverImage.Right_Straight, eastbound.SignalGroups.Items.get(2).Lanes.Items.get(3).ManeuverImage);

		// RenewTopoMap groups the west region by group number: 101 and 102 in group 1, 103 and 104
		// in group 2.
		assertTrue(Communication.RenewTopoMap(DRIVER));
		PSATopoGroupedRegion west = Communication.TopoMap.Items.get(WEST);
		assertEquals(new HashSet<Integer>(Arrays.asList(101, 102)), west.Groups.Items.get(1).Intersections.Items.keySet());
		assertEquals(new HashSet<Integer>(Arrays.asList(103, 104)), west.Groups.Items.get(2).Intersections.Items.keySet());
	}

	@Test
	public void topologyDatesForEveryRegion() {
		// The first host's date info covers both regions. The Central input file's TSModified must
		// equal the seed's value to the millisecond.
		PSATopologyDateHost host = Communication.GetTopologyDateInfo(DRIVER).Items.values().iterator().next();
		assertEquals(new HashSet<String>(Arrays.asList(CENTRAL, WEST)), host.Regions.Items.keySet());
		assertEquals(1717200000000L, host.Regions.Items.get(CENTRAL).Input.Items.get("Portland Central.xml").TSModified);
	}

	@Test
	public void predictionsFollowTheCycleAtTheTimeOfTheRequest() throws Exception {
		PSARegionTargets targets = new PSARegionTargets(WEST, new ArrayList<Integer>(Arrays.asList(101, 102)));
		// Intersection 101 answers with six phases. Phase 2 must follow a 40 s green, 4 s amber
		// and 46 s red cycle, and phase 4 of 102 a 25, 3 and 32 cycle.
		PSAPredictionsResponse first = Communication.GetPredictions(targets, DRIVER, true, true, false);
		PSAPredictionIntersection actuated = first.Data.Data.Items.get(WEST).Intersections.Items.get(101);
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 4, 5, 6, 8)), actuated.Phases.Items.keySet());
		assertFollowsCycle(actuated.Phases.Items.get(2), 40, 4, 46);
		// from the fixed-time port
		assertFollowsCycle(first.Data.Data.Items.get(WEST).Intersections.Items.get(102).Phases.Items.get(4), 25, 3, 32);

		// an SC number the client still has in its map but the server does not know gets nothing
		PSAIntersectionInfo stale = new PSAIntersectionInfo(Communication.IntersectionMap.FindIntersection(WEST, 101));
		// The client map gains a copy of 101 under SC number 199 and the targets list gains 199.
		// The server knows no 199, so only 101 and 102 come back.
		stale.SCNr = 199;
		Communication.IntersectionMap.Items.get(WEST).Intersections.Items.put(199, stale);
		targets.Targets.add(199);
		// A wait of just over a second moves the cycle on, so the first TimeToChange of phase 2 is
		// expected to differ from the earlier answer.
		Thread.sleep(1100);
		PSAPredictionsResponse later = Communication.GetPredictions(targets, DRIVER, true, true, false);
		assertEquals(new HashSet<Integer>(Arrays.asList(101, 102)), later.Data.Data.Items.get(WEST).Intersections.Items.keySet());
		assertNotEquals(FirstChange(actuated.Phases.Items.get(2)).TimeToChange,
			FirstChange(later.Data.Data.Items.get(WEST).Intersections.Items.get(101).Phases.Items.get(2)).TimeToChange);
	}

	@Test
	public void nextIntersectionAndGeoReferencedPredictions() {
		PSAGeoReferencedSample sample = new PSAGeoReferencedSample();
		sample.Location = new GPSLocation(45.534555, -122.862085);
		sample.Heading = 0.0;	// east, as MainActivity turns a compass bearing into a math angle

		// From this point, heading east, the next intersection is west 101 on approach 1.
		PSANextIntersectionResponse next = Communication.GetNextIntersection(sample, DRIVER);
		assertEquals(WSStatusTypes.OK, next.Status);
		PSANextIntersection found = next.NextIntersections.Items.values().iterator().next();
		assertEquals(WEST, found.Region);
		assertEquals(101, found.SCNr);
		assertEquals(1, found.ApproachNr);

		// The geo-referenced answer holds only approach 1 and its phases 2 and 5, not all six
		// phases of 101.
		PSAPredictionsResponse geo = Communication.GetGeoReferencedPredictions(sample, DRIVER, true, true, true);
		PSAPredictionIntersection predicted = geo.Data.Data.Items.get(WEST).Intersections.Items.get(101);
		assertEquals(new HashSet<Integer>(Arrays.asList(2, 5)), predicted.Phases.Items.keySet());
		assertEquals(new HashSet<Integer>(Arrays.asList(1)), predicted.Approaches.Items.keySet());

		// 50 m east of Portland Central 204, heading west: a Gevas intersection, asked for like an actuated one
		sample.Location = new GPSLocation(45.5217, -122.67436);
		// 180 is west in the same math-angle convention. The answer must hold only phase 6 of
		// Central 204, with no error.
		sample.Heading = 180.0;
		PSAPredictionsResponse gevas = Communication.GetGeoReferencedPredictions(sample, DRIVER, true, true, true);
		assertEquals("", gevas.ErrorMsg);
		assertEquals(new HashSet<Integer>(Arrays.asList(6)), gevas.Data.Data.Items.get(CENTRAL).Intersections.Items.get(204).Phases.Items.keySet());
	}

	@Test
	public void supplierMapNamesTheDeploymentsRegions() {
		HashSet<String> regions = new HashSet<String>();
		// Each supplier map entry names the same deployment region. Together, their target regions
		// must be exactly the two seed regions.
		for (PSASupplierMap cMap : Communication.GetSupplierMapping(DRIVER).SupplierMap.Items.values()) {
			assertEquals("Portland, OR", cMap.DeploymentRegion.Name);
			regions.add(cMap.PSATargets.Region);
		}
		assertEquals(new HashSet<String>(Arrays.asList(CENTRAL, WEST)), regions);
	}

	@Test
	public void createdUserLogsInAndTheUserListShowsIt() {
		// CreateUser has already checked that creation succeeds. Creating the same name again with
		// another password is refused, and the new account can log in.
		PSAUserCredentials created = CreateUser("newdriver", "NewPass1");
		assertEquals(WSStatusTypes.Fail, Communication.SendPSACreateUserRequest(CreateRequest("newdriver", "Other123")).Status);
		assertTrue(Communication.RenewSession(created));

		// getClass equality demands exactly PSASimpleUser, not a subclass, when the last flag is
		// false. With it true, the entries are PSAExtendedUser with coverage, and the cast below
		// would throw otherwise.
		PSAGetUsersResponse plain = Communication.SendPSAGetUsersRequest(DRIVER, false, false);
		assertEquals(WSStatusTypes.OK, plain.Status);
		assertEquals(PSASimpleUser.class, plain.Users.Items.get("newdriver").getClass());
		assertEquals("newdriver@example.com", plain.Users.Items.get("newdriver").EmailAddress);
		PSAGetUsersResponse withCoverage = Communication.SendPSAGetUsersRequest(DRIVER, false, true);
		assertEquals(Arrays.asList(1, 2), ((PSAExtendedUser)withCoverage.Users.Items.get("westdriver")).Coverage.Items.get(WEST).Targets);
	}

	@Test
	public void resetPasswordAnswersWithTheUsersMailAddress() {
		// A known user gets OK and the mail address CreateRequest or the seed gave it; an unknown
		// name gets Fail.
		PSAResetPasswordRequest reset = new PSAResetPasswordRequest();
		reset.Username = "westdriver";
		PSAResetPasswordResponse answer = Communication.SendPSAResetPasswordRequest(reset);
		assertEquals(WSStatusTypes.OK, answer.Status);
		assertEquals("westdriver@example.com", answer.EmailAddress);
		reset.Username = "nosuchuser";
		assertEquals(WSStatusTypes.Fail, Communication.SendPSAResetPasswordRequest(reset).Status);
	}

	@Test
	public void aNameAndMailAddressWithAnAmpersandLogInAndReset() {
		// The ampersand must reach the server intact both for account creation and for login, as
		// the returned UserName shows.
		PSAUserCredentials user = CreateUser("smith&jones", "Smith123");
		assertTrue(Communication.RenewSession(user));
		assertEquals("smith&jones", Communication.UserCoverage.UserName);
		// a plus, a hash and a question mark are sent encoded too
		assertTrue(Communication.RenewSession(CreateUser("smith+jones#2", "Pass+1#?")));
		assertEquals("smith+jones#2", Communication.UserCoverage.UserName);

		PSAResetPasswordRequest reset = new PSAResetPasswordRequest();
		reset.Username = "smith&jones";
		PSAResetPasswordResponse answer = Communication.SendPSAResetPasswordRequest(reset);
		assertEquals(WSStatusTypes.OK, answer.Status);
		// The mail address comes back as CreateRequest built it, name plus "@example.com", with
		// the ampersand intact.
		assertEquals("smith&jones@example.com", answer.EmailAddress);
	}

	@Test
	public void changedPasswordOnlyTheNewOneLogsIn() {
		// A wrong old password is refused and the right one accepted. After that, only the new
		// password logs in.
		PSAUserCredentials user = CreateUser("pwchanger", "OldPass1");
		assertTrue(Communication.RenewSession(user));
		PSAChangePasswordRequest change = new PSAChangePasswordRequest();
		change.SessionCode = Communication.ActiveSessionCode;
		change.OldPassword = "WrongPass";
		change.NewPassword = "NewPass2";
		assertEquals(WSStatusTypes.Fail, Communication.SendPSAChangePasswordRequest(change).Status);
		change.OldPassword = "OldPass1";
		assertEquals(WSStatusTypes.OK, Communication.SendPSAChangePasswordRequest(change).Status);

		assertFalse(Communication.RenewSession(user));
		assertTrue(Communication.RenewSession(User("pwchanger", "NewPass2")));
	}

	@Test
	public void deletedAccountCannotLogIn() {
		// As with the password change, a wrong password is refused and the right one deletes the
		// account, which then cannot log in.
		PSAUserCredentials user = CreateUser("leaving1", "Leave123");
		assertTrue(Communication.RenewSession(user));
		PSADeleteAccountRequest delete = new PSADeleteAccountRequest();
		delete.SessionCode = Communication.ActiveSessionCode;
		delete.Password = "WrongPass";
		assertEquals(WSStatusTypes.Fail, Communication.SendPSADeleteAccountRequest(delete).Status);
		delete.Password = "Leave123";
		assertEquals(WSStatusTypes.OK, Communication.SendPSADeleteAccountRequest(delete).Status);

		assertFalse(Communication.RenewSession(user));
	}

	@Test
	public void intersectionMapNamesEachIntersectionsGroupAndHost() {
		// Only the asked SC numbers come back. 103 lies in group 2 and is served by the local
		// server.
		PSAIntersectionMapResponse map = Communication.GetIntersectionMapping(DRIVER, false, new PSARegionTargets(WEST, new ArrayList<Integer>(Arrays.asList(101, 103))));
		assertEquals(WSStatusTypes.OK, map.Status);
		PSAIntersectionHostMap entry = map.Data.Items.get(WEST).IntersectionMap.Items.get(103);
		assertEquals(2, entry.GroupNr);
		assertEquals(PSAServer.Address(), entry.Host);
		assertEquals(new HashSet<Integer>(Arrays.asList(101, 103)), map.Data.Items.get(WEST).IntersectionMap.Items.keySet());

		// a region the user does not cover
		PSAIntersectionMapResponse refused = Communication.GetIntersectionMapping(User("westdriver", "West2024"), false, new PSARegionTargets(CENTRAL, new ArrayList<Integer>(Arrays.asList(201))));
		// westOnly does not cover the central region, so the mapping request fails.
		assertEquals(WSStatusTypes.Fail, refused.Status);
	}

	@Test
	public void intersectionTopologyFileHoldsTheAskedIntersections() {
		// The file holds only 102, and its element has an approaches child.
		PSAIntersectionTopologyResponse one = Communication.GetIntersectionTopology(DRIVER, new PSARegionTargets(WEST, new ArrayList<Integer>(Arrays.asList(102))));
		assertEquals("", one.ErrorMsg);
		assertEquals(new HashSet<Integer>(Arrays.asList(102)), one.File.GetNodeMap().keySet());
		assertEquals("approaches", one.File.GetIntersection(102).getElementsByTagName("approaches").item(0).getNodeName());

		// no SC numbers: the whole region
		PSAIntersectionTopologyResponse all = Communication.GetIntersectionTopology(DRIVER, new PSARegionTargets(WEST));
		// A target with no SC numbers returns all four intersections of the region.
		assertEquals(new HashSet<Integer>(Arrays.asList(101, 102, 103, 104)), all.File.GetNodeMap().keySet());
	}

	@Test
	public void readsIntersectionTypesAndSetsAVerificationStatusTheCoverageShows() {
		PSARegionTargetsCollection west = new PSARegionTargetsCollection(WEST, new ArrayList<Integer>(Arrays.asList(101, 102, 103, 104)));
		PSAReadIntersectionTypeResponse types = Communication.SendPSAReadIntersectionTypeRequest(DRIVER, west, PSAServer.Address());
		assertEquals("", types.ErrorMsg);
		// Sorted copies the lists, so the asserts hold whatever order the reply uses.
		assertEquals(Arrays.asList(101, 103), Sorted(types.Actuated.Items.get(WEST).Targets));
		assertEquals(Arrays.asList(102, 104), Sorted(types.FixedTime.Items.get(WEST).Targets));
		// Portland Central is in several collections; each is searched
		PSARegionTargetsCollection central = new PSARegionTargetsCollection(CENTRAL, new ArrayList<Integer>(Arrays.asList(201, 202, 204)));
		// Central is in more than one collection, and 204 has to be found as the Gevas type in
		// whichever one holds it.
		assertEquals(IntersectionTypes.Gevas, Communication.SendPSAReadIntersectionTypeRequest(DRIVER, central, PSAServer.Address()).GetIntersectionType(CENTRAL, 204));

		// Setting 203 to Pending must show up in the expanded coverage, and the second call sets
		// it to Verified; both calls must return no error text.
		assertEquals("", Communication.UpdateIntersectionVerificationStatus(203, CENTRAL, PSAVerificationStatus.Pending, DRIVER).ErrorMsg);
		PSAIntersectionInfo shown = Communication.SendPSAExpandedCoverageInfoRequest(DRIVER, PSAServer.Address()).Regions.Items.get(CENTRAL).Intersections.Items.get(203);
		assertEquals(PSAVerificationStatus.Pending, shown.VerificationStatus);
		assertEquals("", Communication.UpdateIntersectionVerificationStatus(203, CENTRAL, PSAVerificationStatus.Verified, DRIVER).ErrorMsg);

		// an intersection the user does not cover
		assertNotEquals("", Communication.UpdateIntersectionVerificationStatus(203, CENTRAL, PSAVerificationStatus.Pending, User("westdriver", "West2024")).ErrorMsg);
	}

	/** The rule GetTargetHosts rests on: a region's outline holds each of its intersections, whatever its bearing. */
	@Test
	public void regionOutlineHoldsAnIntersectionJustSouthOfEastOfItsCentre() {
		// Averaging the four points gives a centre at 45.52975, -122.86. The last point, 45.529,
		// -122.85, lies east of it and slightly south, and every point must fall inside the
		// rebuilt outline.
		PSARegionIntersectionObject region = new PSARegionIntersectionObject();
		double[][] places = { { 45.53, -122.87 }, { 45.54, -122.86 }, { 45.52, -122.86 }, { 45.529, -122.85 } };
		for (int i = 0; i < places.length; i++) {
			PSAIntersectionInfo cIntersection = new PSAIntersectionInfo();
			cIntersection.SCNr = 301 + i;
			cIntersection.Location = new GPSLocation(places[i][0], places[i][1]);
			region.Intersections.Items.put(cIntersection.SCNr, cIntersection);
		}
		region.ReconstructRegionOutline();
		for (double[] place : places) {
			// Point3d takes longitude as x and latitude as y, the reverse of GPSLocation's order.
			assertTrue(region.Outline.Contains(new Point3d(place[1], place[0], 0)));
		}
	}

	/** The coverage reply as the server writes it and Communication reads it, with names holding an ampersand. */
	@Test
	public void coverageReplyKeepsNamesWithAnAmpersand() {
		PSACoverageInfoExpandedInfoResponse sent = new PSACoverageInfoExpandedInfoResponse();
		PSARegionIntersectionObject region = new PSARegionIntersectionObject();
		region.Region.Name = "Tigard & Tualatin";
		PSAIntersectionInfo cIntersection = new PSAIntersectionInfo();
		cIntersection.Region = region.Region.Name;
		cIntersection.SCNr = 301;
		cIntersection.OnStreet = "Lewis & Clark Way";
		region.Intersections.Items.put(301, cIntersection);
		sent.Regions.Items.put(region.Region.Name, region);

		// ParseXMLString returns a wider type, hence the cast. The region key, Region field and
		// OnStreet must all keep their ampersands.
		PSACoverageInfoExpandedInfoResponse read = (PSACoverageInfoExpandedInfoResponse)PSACoverageInfoExpandedInfoResponse.ParseXMLString(sent.ToXMLString());
		assertEquals("", read.ErrorMsg);
		PSAIntersectionInfo shown = read.Regions.Items.get("Tigard & Tualatin").Intersections.Items.get(301);
		assertEquals("Tigard & Tualatin", shown.Region);
		assertEquals("Lewis & Clark Way", shown.OnStreet);
	}

	private static PSAUserCredentials CreateUser(String name, String password) {
		// The OK assert fails the test at creation, not at a later login.
		assertEquals(WSStatusTypes.OK, Communication.SendPSACreateUserRequest(CreateRequest(name, password)).Status);
		return User(name, password);
	}

	private static PSACreateUserRequest CreateRequest(String name, String password) {
		PSACreateUserRequest rv = new PSACreateUserRequest();
		rv.Username = name;
		rv.Password = password;
		// The address is derived from the name, which the reset tests then compare against.
		rv.EmailAddress = name + "@example.com";
		return rv;
	}

	private static List<Integer> Sorted(List<Integer> src) {
		List<Integer> rv = new ArrayList<Integer>(src);
		// A null comparator sorts in natural order, ascending for Integer.
		rv.sort(null);
		return rv;
	}

	private static PSAUserCredentials User(String name, String password) {
		PSAUserCredentials rv = new PSAUserCredentials();
		rv.Username = name;
		rv.Password = password;
		return rv;
	}

	private static PSAPredictionChange FirstChange(PSAPredictionPhase phase) {
		// The TreeMap copy orders the changes by integer key, so the first entry is the one with
		// the lowest key.
		return new TreeMap<Integer, PSAPredictionChange>(phase.PredictiveChanges.Items).firstEntry().getValue();
	}

	/** The colour now is the one before the first change, and each change lasts its seed duration. */
	private static void assertFollowsCycle(PSAPredictionPhase phase, int green, int amber, int red) {
		// The changes are sorted by key. The order list treats the colours as a cycle: Green, then
		// Amber, then Red, then Green again.
		List<PSAPredictionChange> changes = new ArrayList<PSAPredictionChange>(new TreeMap<Integer, PSAPredictionChange>(phase.PredictiveChanges.Items).values());
		List<String> order = Arrays.asList("Green", "Amber", "Red");
		int[] seconds = { green, amber, red };
		// Adding 2 mod 3 steps back one colour. If the first change is to Red (index 2), (2+2)%3 =
		// 1, so the bulb must be Amber now.
		assertEquals(order.get((order.indexOf(changes.get(0).BulbColor.name()) + 2) % 3), phase.BulbColor.name());
		// The first change can come no later than one full duration of the current colour; with
		// green 40, it must be at most 40.
		assertTrue(changes.get(0).TimeToChange <= seconds[(order.indexOf(phase.BulbColor.name()))]);
		for (int i = 0; i + 1 < changes.size(); i++) {
			// The gap between consecutive changes is the duration of the colour entered at the
			// earlier one. A change to Green at 10 means the next comes at 50 when green lasts 40.
			assertEquals(seconds[order.indexOf(changes.get(i).BulbColor.name())], changes.get(i + 1).TimeToChange - changes.get(i).TimeToChange);
		}
		// At least two changes are required, or the loop above would check nothing.
		assertTrue(changes.size() > 1);
	}
}

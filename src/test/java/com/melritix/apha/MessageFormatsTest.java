/*
 * Round-trips the library's request and response objects through their XML, JSON and byte forms
 * and checks that each value comes back unchanged. Text fields are filled with markup, quotes and
 * backslashes to test escaping, and byte records use values above 127 and an event with time zero.
 * File round trips go through a TemporaryFolder, and ParseXML methods that take a DOM element get
 * one from the element helper. Tests share no state. One test changes the JVM's default time zone
 * and restores it in a finally block.
 */
package com.melritix.apha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melritix.apha.actuatedImport.PhaseSwitchEvent;
import com.melritix.apha.actuatedImport.PhaseSwitchPhaseEvent;
import com.melritix.apha.actuatedImport.TimingPlanObject;
import com.melritix.apha.fixedTimeImport.FTStageBasedStatusCollection;
import com.melritix.apha.fixedTimeImport.FTStageStatusData;
import com.melritix.apha.maintenance.GetLogicDBDataRequest;
import com.melritix.apha.psa.PSACUIntersectionsResponse;
import com.melritix.apha.psa.PSACoverageInfoRequest;
import com.melritix.apha.psa.PSACoverageInfoResponse;
import com.melritix.apha.psa.PSADeleteRegionsRequest;
import com.melritix.apha.psa.PSALatencyCorrectionRequest;
import com.melritix.apha.psa.PSALatestTimingPlanInfoResponse;
import com.melritix.apha.psa.PSALatestTimingPlanResponse;
import com.melritix.apha.psa.PSAPostIntersectionsRequest;
import com.melritix.apha.psa.PSAPredictionsResponse;
import com.melritix.apha.psa.PSARegionInfo;
import com.melritix.apha.psa.PSAServerMapTopologyResponse;
import com.melritix.apha.psa.PSASetStatusRequest;
import com.melritix.apha.psa.PSASetStatusResponse;
import com.melritix.apha.psa.PSATopologyResponse;
import com.melritix.apha.psa.PSAUpdateIntersectionTopologyResponse;
import com.melritix.apha.psa.PSAUpdateRegionsResponse;
import com.melritix.apha.psa.psaTopology.PSATopoConnectionInfo;
import com.melritix.apha.psa.psaTopology.PSATopoRegion;
import com.melritix.apha.psa.psaTopology.PSATopologyCorrectionObject;
import com.melritix.apha.serverMap.PSACUHostsRequest;
import com.melritix.apha.serverMap.PSACUServerCoverageResponse;
import com.melritix.apha.serverMap.PSADeleteHostsRequest;
import com.melritix.apha.serverMap.PSADeleteHostsResponse;
import com.melritix.apha.serverMap.PSADeleteServerConnectionsResponse;
import com.melritix.apha.serverMap.PSAServerHost;
import com.melritix.apha.serverMap.PSAServerMapRequest;
import com.melritix.apha.stageBased.StageRecord;
import com.melritix.apha.stageBased.StageRecordCollection;
import com.melritix.apha.status.APIConstants.SignalState;
import com.melritix.apha.uac.PSAChangePasswordRequest;
import com.melritix.apha.uac.PSADeleteAccountRequest;
import com.melritix.apha.uac.PSALoginRequest;
import com.melritix.util.data.GroupedList;
import com.melritix.util.data.Pair;
import com.melritix.util.data.ParseNumeric;
import com.melritix.util.gui.Versioning;
import com.melritix.util.gui.WSGenericResponse;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeSpan;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The library's requests and responses written out as XML, JSON or bytes and read back. */
public class MessageFormatsTest {

	/**
	 * Holds an ampersand and angle brackets, the characters XML text must escape, so every field
	 * set to it tests that escaping in both writing and reading.
	 */
	private static final String NAME = "Smith & Jones <West>";
	/** An error text as a failed parse leaves it, with quotes and markup. */
	private static final String PARSE_ERROR = "ERROR in ParseXMLString() -- The element type \"a\" must be terminated by the matching end-tag \"</a>\".";

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so files with the same
	 * name in different tests never meet.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Gives a path string because WriteToFile and ReadFromFile take paths, not File objects.
	 */
	private String file(String name) { return new File(folder.getRoot(), name).getPath(); }

	/**
	 * Parses with the JDK DOM parser and returns the root element, the input the ParseXML(Element)
	 * methods expect. Malformed XML from a ToXMLString throws here, so bad escaping fails the test
	 * even before any field is compared.
	 */
	private static org.w3c.dom.Element element(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	@Test
	public void requestsWithMarkupInTheirTextAreSavedAndReadBack() throws Exception {
		// Each object below gets NAME or similar text in its string fields and is read back by the
		// route its class offers: ParseXMLString on the string, ReadFromFile on a written file, or
		// ParseXML on a DOM element.
		PSACoverageInfoRequest coverage = new PSACoverageInfoRequest();
		coverage.Method = PSACoverageInfoRequest.CoverageInfoTypes.GetIntersections;
		coverage.Region = NAME;
		coverage.SessionCode = NAME;
		coverage.ClientAddress = NAME;
		PSACoverageInfoRequest coverageBack = PSACoverageInfoRequest.ParseXMLString(coverage.ToXMLString());
		assertEquals(NAME, coverageBack.Region);
		assertEquals(NAME, coverageBack.ClientAddress);

		PSALatencyCorrectionRequest latency = new PSALatencyCorrectionRequest();
		latency.SessionCode = NAME;
		// Region holds text shaped like the LatencyCorrection element itself. The assert on 2
		// below means the writer must escape it, so it never becomes a second element with the
		// value 9.
		latency.Region = "<LatencyCorrection>9</LatencyCorrection>";
		latency.LatencyCorrection = 2;
		PSALatencyCorrectionRequest.WriteToFile(file("latency.xml"), latency);
		PSALatencyCorrectionRequest latencyBack = PSALatencyCorrectionRequest.ReadFromFile(file("latency.xml"));
		assertEquals(latency.Region, latencyBack.Region);
		// The three-argument assertEquals compares as doubles with zero tolerance, so the value
		// read back must be exactly 2.
		assertEquals(2, latencyBack.LatencyCorrection, 0);

		PSADeleteHostsRequest hosts = new PSADeleteHostsRequest();
		hosts.SessionCode = NAME;
		PSADeleteHostsRequest.WriteToFile(file("hosts.xml"), hosts);
		assertEquals(NAME, PSADeleteHostsRequest.ReadFromFile(file("hosts.xml")).SessionCode);

		PSADeleteRegionsRequest regions = new PSADeleteRegionsRequest();
		regions.RegionNames.add(NAME);
		assertEquals(NAME, PSADeleteRegionsRequest.ParseXMLString(regions.ToXMLString()).RegionNames.get(0));

		PSAPostIntersectionsRequest post = new PSAPostIntersectionsRequest();
		post.Path = "maps/" + NAME;
		PSAPostIntersectionsRequest.WriteToFile(file("post.xml"), post);
		assertEquals(post.Path, PSAPostIntersectionsRequest.ReadFromFile(file("post.xml")).Path);

		PSASetStatusRequest status = new PSASetStatusRequest();
		status.Region = NAME;
		PSASetStatusRequest.WriteToFile(file("status.xml"), status);
		assertEquals(NAME, PSASetStatusRequest.ReadFromFile(file("status.xml")).Region);

		PSATopoRegion topo = new PSATopoRegion();
		topo.Region = NAME;
		// The embedded double quote would end an XML attribute value early unless it is escaped.
		topo.Code = "W\"1";
		topo.Location.Latitude = 45.52;
		topo.Location.Longitude = -122.68;
		PSATopologyResponse reply = new PSATopologyResponse();
		reply.Region = topo;
		PSATopoRegion topoBack = PSATopologyResponse.ParseXMLString(reply.ToXMLString()).Region;
		assertEquals(NAME, topoBack.Region);
		assertEquals(topo.Code, topoBack.Code);
		// Zero tolerance: the text form must carry 45.52 without any rounding.
		assertEquals(45.52, topoBack.Location.Latitude, 0);

		PSAServerMapRequest map = new PSAServerMapRequest();
		map.SessionCode = NAME;
		map.ClientAddress = NAME;
		PSAServerMapRequest.WriteToFile(file("map.xml"), map);
		assertEquals(NAME, PSAServerMapRequest.ReadFromFile(file("map.xml")).ClientAddress);

		PSAChangePasswordRequest change = new PSAChangePasswordRequest();
		change.OldPassword = "a<b&c";
		change.NewPassword = NAME;
		// This route goes through element(), which also checks that the password XML is
		// well-formed.
		PSAChangePasswordRequest changeBack = PSAChangePasswordRequest.ParseXML(element(change.ToXMLString()));
		assertEquals(change.OldPassword, changeBack.OldPassword);
		assertEquals(NAME, changeBack.NewPassword);
		PSADeleteAccountRequest delete = new PSADeleteAccountRequest();
		delete.Password = NAME;
		assertEquals(NAME, PSADeleteAccountRequest.ParseXML(element(delete.ToXMLString())).Password);
		PSALoginRequest login = new PSALoginRequest();
		login.Username = NAME;
		login.Password = NAME;
		PSALoginRequest loginBack = PSALoginRequest.ParseXML(element(login.ToXMLString()));
		assertEquals(NAME, loginBack.Username);
		assertEquals(NAME, loginBack.Password);
		PSATopologyCorrectionObject correction = new PSATopologyCorrectionObject();
		correction.Username = NAME;
		correction.Content = NAME;
		assertEquals(NAME, PSATopologyCorrectionObject.ParseXMLString(correction.ToXMLString()).Content);
		PSARegionInfo regionInfo = new PSARegionInfo();
		regionInfo.Code = NAME;
		assertEquals(NAME, PSARegionInfo.ParseXML(element(regionInfo.ToXMLString())).Code);

		PSACUHostsRequest hostList = new PSACUHostsRequest();
		PSAServerHost host = new PSAServerHost();
		host.ID = 3;
		host.Company = NAME;
		host.StreetAddress = "1 A & B St";
		hostList.Hosts.Items.put(3, host);
		// The host is stored under its ID 3 and looked up under 3 again after parsing, so the map
		// key must survive along with the escaped company and street text.
		PSAServerHost hostBack = PSACUHostsRequest.ParseXML(element(hostList.ToXMLString(true, false, ""))).Hosts.Items.get(3);
		assertEquals(NAME, hostBack.Company);
		assertEquals(host.StreetAddress, hostBack.StreetAddress);

		WSGenericResponse generic = new WSGenericResponse();
		// SetError stores its text as Message, which is the field the assert reads.
		generic.SetError(NAME);
		assertEquals(NAME, WSGenericResponse.ParseXMLString(generic.ToXMLString()).Message);

		PSATopoConnectionInfo connection = new PSATopoConnectionInfo();
		// A connection built with defaults must parse back with OrGroup false.
		assertFalse(PSATopoConnectionInfo.ParseXML(element(connection.ToXMLString(""))).OrGroup);
	}

	@Test
	public void textWithQuotesAndBackslashesGivesValidJson() throws Exception {
		// As a Java literal this is C:\maps\"west", with both backslashes and double quotes, the
		// characters a JSON string must escape. org.json has to parse each output and return
		// exactly this text.
		String path = "C:\\maps\\\"west\"";
		PSACoverageInfoRequest coverage = new PSACoverageInfoRequest();
		coverage.Method = PSACoverageInfoRequest.CoverageInfoTypes.GetIntersections;
		coverage.Region = path;
		assertEquals(path, new JSONObject(coverage.ToJSONString()).getString("Region"));
		PSAPostIntersectionsRequest post = new PSAPostIntersectionsRequest();
		post.Path = path;
		assertEquals(path, new JSONObject(post.ToJSONString()).getString("Path"));
		PSAChangePasswordRequest change = new PSAChangePasswordRequest();
		change.NewPassword = path;
		assertEquals(path, new JSONObject(change.ToJSONString()).getString("NewPassword"));
		PSALoginRequest login = new PSALoginRequest();
		login.Username = path;
		assertEquals(path, new JSONObject(login.ToJSONString()).getString("Username"));
		PSATopologyCorrectionObject correction = new PSATopologyCorrectionObject();
		correction.Content = path;
		assertEquals(path, new JSONObject(correction.ToJSONString()).getString("Content"));
		WSGenericResponse generic = new WSGenericResponse();
		generic.SetError(path);
		assertEquals(path, new JSONObject(generic.ToJSONString()).getString("Message"));

		// Two keys give two entries in Items. GetAllItems puts the second key's item at index 1,
		// which the unboxing cast compares as an int.
		GroupedList<Integer, Integer> grouped = new GroupedList<Integer, Integer>();
		grouped.Add(1, 10);
		grouped.Add(2, 20);
		assertEquals(2, new JSONObject(grouped.ToJSONString()).getJSONArray("Items").length());
		Integer[] all = grouped.GetAllItems();
		assertEquals(20, (int)all[1]);
		GroupedList<String, String> named = new GroupedList<String, String>();
		named.Add(path, path);
		// The first entry's Key and List fields must both read back as strings equal to the
		// quoted, backslashed text.
		JSONObject namedItem = new JSONObject(named.ToJSONString()).getJSONArray("Items").getJSONObject(0);
		assertEquals(path, namedItem.getString("Key"));
		assertEquals(path, namedItem.getString("List"));

		StageRecordCollection records = new StageRecordCollection();
		StageRecord record = new StageRecord();
		record.SCNr = 7;
		record.IntervalID = 4;
		records.Add(record);
		JSONArray items = new JSONObject(records.ToJSONString()).getJSONArray("Items");
		// getString shows that Items holds each record as a JSON string, not as an object, so the
		// check searches for the IntervalID pair inside that string.
		assertTrue(items.getString(0).contains("\"IntervalID\":4"));
	}

	@Test
	public void parseErrorsAreCarriedInWellFormedReplies() throws Exception {
		PSACUIntersectionsResponse intersections = new PSACUIntersectionsResponse();
		PSALatestTimingPlanInfoResponse planInfo = new PSALatestTimingPlanInfoResponse();
		PSALatestTimingPlanResponse plans = new PSALatestTimingPlanResponse();
		PSAPredictionsResponse predictions = new PSAPredictionsResponse();
		PSASetStatusResponse status = new PSASetStatusResponse();
		PSATopologyResponse topology = new PSATopologyResponse();
		PSACUServerCoverageResponse serverCoverage = new PSACUServerCoverageResponse();
		// The chained assignment gives every response the same error text, quotes and markup
		// included. The loop then parses each JSON output and compares the text.
		intersections.ErrorMsg = planInfo.ErrorMsg = plans.ErrorMsg = predictions.ErrorMsg = PARSE_ERROR;
		status.ErrorMsg = topology.ErrorMsg = serverCoverage.ErrorMsg = PARSE_ERROR;
		for (String json : new String[] { intersections.ToJSONString(), planInfo.ToJSONString(), plans.ToJSONString(),
				predictions.ToJSONString(), status.ToJSONString(), topology.ToJSONString(false), serverCoverage.ToJSONString() })
			assertEquals(PARSE_ERROR, new JSONObject(json).getString("ErrorMsg"));

		PSACoverageInfoResponse coverage = new PSACoverageInfoResponse();
		coverage.ErrorMsg = PARSE_ERROR;
		// Two more responses take the XML route, where the same text must survive escaping in both
		// directions.
		assertEquals(PARSE_ERROR, PSACoverageInfoResponse.ParseXMLString(coverage.ToXMLString()).ErrorMsg);
		PSADeleteServerConnectionsResponse connections = new PSADeleteServerConnectionsResponse();
		connections.ErrorMsg = PARSE_ERROR;
		assertEquals(PARSE_ERROR, PSADeleteServerConnectionsResponse.ParseXMLString(connections.ToXMLString()).ErrorMsg);
	}

	@Test
	public void repliesSavedAsXmlKeepTheirRequest() {
		// Each of these responses carries the request it answers, and the request's fields must
		// come back intact after an XML round trip.
		PSAUpdateRegionsResponse regions = new PSAUpdateRegionsResponse();
		regions.Request.SessionCode = "S1";
		assertEquals("S1", PSAUpdateRegionsResponse.ParseXMLString(regions.ToXMLString()).Request.SessionCode);

		PSADeleteHostsResponse hosts = new PSADeleteHostsResponse();
		hosts.Request.SessionCode = "S2";
		hosts.Request.IDs.add(4);
		PSADeleteHostsResponse hostsBack = PSADeleteHostsResponse.ParseXMLString(hosts.ToXMLString());
		assertEquals("S2", hostsBack.Request.SessionCode);
		// IDs holds Integer objects, so the cast unboxes for the int overload of assertEquals.
		assertEquals(4, (int) hostsBack.Request.IDs.get(0));

		PSAUpdateIntersectionTopologyResponse topology = new PSAUpdateIntersectionTopologyResponse();
		topology.Request.SessionCode = "S3";
		topology.Request.RegionName = "Portland West";
		PSAUpdateIntersectionTopologyResponse topologyBack = PSAUpdateIntersectionTopologyResponse.ParseXMLString(topology.ToXMLString());
		assertEquals("S3", topologyBack.Request.SessionCode);
		assertEquals("Portland West", topologyBack.Request.RegionName);
	}

	@Test
	public void logicTableRequestKeepsItsTableType() {
		GetLogicDBDataRequest request = new GetLogicDBDataRequest();
		// TableType is a plain string set from the enum constant's name, so the file holds and
		// returns "longterm".
		request.TableType = GetLogicDBDataRequest.tableTypes.longterm.name();
		GetLogicDBDataRequest.WriteToFile(file("logic.xml"), request);
		assertEquals("longterm", GetLogicDBDataRequest.ReadFromFile(file("logic.xml")).TableType);
	}

	@Test
	public void phaseEventsReadOnPastAnEventWithoutAValidTime() {
		PhaseSwitchPhaseEvent phase = new PhaseSwitchPhaseEvent();
		phase.PhaseNr = 2;
		// One event has time 0 and only a state after it. The other has a real time and both the
		// before and after states. Events are keyed by GetKey, so the two keys must differ for
		// both to be stored.
		PhaseSwitchEvent unset = new PhaseSwitchEvent(0L, SignalState.Red);
		PhaseSwitchEvent green = new PhaseSwitchEvent(1700000000000L, SignalState.Red, SignalState.Green);
		phase.Events.Items.put(unset.GetKey(), unset);
		phase.Events.Items.put(green.GetKey(), green);
		Byte[] bytes = phase.ToByteArray();

		Pair<Integer, PhaseSwitchPhaseEvent> back = PhaseSwitchPhaseEvent.ParseByteArray(bytes, new Versioning("1.0.0"), 0);
		// Obj1 must equal the array length: parsing from offset 0 has to consume every byte,
		// including those of the event that gets dropped.
		assertEquals(bytes.length, (int) back.Obj1);
		// Only the timed event is kept, and its StateAfter is the Green passed as the
		// constructor's last state.
		assertEquals(1, back.Obj2.Events.Items.size());
		assertEquals(SignalState.Green, back.Obj2.Events.Items.values().iterator().next().StateAfter);
	}

	@Test
	public void byteRecordsAreReadWholeAndUnsigned() {
		PSALoginRequest login = new PSALoginRequest();
		login.Username = "pdxdriver";
		Byte[] loginBytes = login.ToByteArray();
		// Parsing the login bytes from offset 0 must consume the whole array.
		assertEquals(loginBytes.length, (int) PSALoginRequest.ParseByteArray(loginBytes, 0).Obj1);

		Versioning version = new Versioning("1.0.4");
		FTStageStatusData stage = new FTStageStatusData(5);
		// 200, 130 and 255 are all above 127, the largest signed Java byte. If they are stored in
		// one byte each, they read back unchanged only when the reader treats the bytes as
		// unsigned; read signed, 200 would become -56.
		stage.PlanNr = 200;
		stage.IntervalNr = 130;
		stage.TimeInInterval = 255;
		stage.TSReceipt = 1700000000000L;
		FTStageBasedStatusCollection stages = new FTStageBasedStatusCollection();
		stages.Items.put(5, stage);
		// The stage is keyed 5, both in the constructor and in Items, and is looked up again under
		// 5 after the byte stream is parsed with the same version.
		FTStageStatusData stageBack = FTStageBasedStatusCollection.ParseByteStream(stages.ToByteStream(version), version).Items.get(5);
		assertEquals(200, stageBack.PlanNr);
		assertEquals(130, stageBack.IntervalNr);
		assertEquals(255, stageBack.TimeInInterval);
		// TSReceipt was set before writing, so the parsed stage is expected to report itself
		// valid.
		assertTrue(stageBack.IsValid());
	}

	@Test
	public void booleanTextThatIsNoBooleanWordGivesTheFallback() {
		// Unrecognised text gives the fallback. A recognised word overrides it, even uppercase
		// "YES" against a false fallback.
		assertTrue(ParseNumeric.TryParseBool("maybe", true));
		assertFalse(ParseNumeric.TryParseBool("no", true));
		assertTrue(ParseNumeric.TryParseBool("YES", false));
	}

	@Test
	public void retainedLogsPruneOnlyTheLoggersOwnFiles() throws Exception {
		// Both files start with the logger's name, but only the first has the dotted
		// digits-and-.txt shape of the logger's own file names.
		File own = folder.newFile("Trips.20200101.txt");
		File other = folder.newFile("Trips backup notes.txt");
		// The pause lets both files' modification times fall behind the current time before
		// InitLog runs.
		Thread.sleep(50);
		// InitLog gets the folder, a flag and a retention span. It is expected to delete the file
		// named like its own log and leave the other, despite the shared prefix.
		new Logger("Trips").InitLog(folder.getRoot().getPath(), true, new TimeSpan(0, 0, 0, 0, 1));
		assertFalse(own.exists());
		assertTrue(other.exists());
	}

	@Test
	public void timesKeepTheirValueThroughTheByteFormOutsideUtc() {
		// The current default zone is saved so the finally block can restore it for later tests in
		// the same JVM. Setting a zone with a non-zero UTC offset makes any conversion through
		// local time shift the millisecond value and fail the asserts.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		try {
			Versioning version = new Versioning("1.0.0");
			TimingPlanObject plan = new TimingPlanObject();
			plan.TimeStamp = 1700000000000L;
			assertEquals(plan.TimeStamp, TimingPlanObject.ParseByteArray(plan.ToByteArray(version), version, 0).Obj2.TimeStamp);

			PhaseSwitchEvent event = new PhaseSwitchEvent(1700000000000L, SignalState.Green);
			// ToByteArray takes no version, while ParseByteArray does. The switch time must come
			// back equal to the millisecond value given.
			assertEquals(event.SwitchTime, PhaseSwitchEvent.ParseByteArray(event.ToByteArray(), version, 0).Obj2.SwitchTime);

			PSAServerMapTopologyResponse topology = new PSAServerMapTopologyResponse();
			topology.Status = WSGenericResponse.WSStatusTypes.OK;
			topology.TimeStamp = 1700000000000L;
			// ParseXMLString returns a wider type here, so the cast is needed to reach TimeStamp.
			assertEquals(topology.TimeStamp, ((PSAServerMapTopologyResponse)PSAServerMapTopologyResponse.ParseXMLString(topology.ToXMLString())).TimeStamp);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}

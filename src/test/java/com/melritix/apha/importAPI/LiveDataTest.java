/*
 * Exercises Communication's import calls against an in-process PSAServer, checking each push by
 * reading it back: signal types classified from timing plans, actuated, fixed-time and stage-based
 * plans, plans reported as unsupported, status together with a Gevas controller's, and the phasing
 * log built from stored status. The class hook fills the shared credentials and starts the server
 * before any test. The per-test hook resets Communication's static session, coverage, map and
 * signal-type state, so no test depends on what an earlier one left behind. Controller, Plans,
 * ActuatedStatus and Types build request objects, while CentralTypes and Group6Of204 produce the
 * expected values.
 */
package com.melritix.apha.importAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melritix.apha.actuatedImport.ImportStatusIntersection;
import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.actuatedImport.ImportStatusPhase;
import com.melritix.apha.actuatedImport.ImportStatusRegion;
import com.melritix.apha.actuatedImport.ImportTimingPlanObject;
import com.melritix.apha.actuatedImport.TimingPlanObject;
import com.melritix.apha.actuatedImport.TimingPlanRegion;
import com.melritix.apha.fixedTimeImport.FTPhaseStatusData;
import com.melritix.apha.fixedTimeImport.FTStagePhaseInfo;
import com.melritix.apha.fixedTimeImport.FTStatusRegion;
import com.melritix.apha.fixedTimeImport.FTTimingPlanObject;
import com.melritix.apha.fixedTimeImport.FTTimingPlanRegion;
import com.melritix.apha.fixedTimeImport.FixedTimeImportStatusObject;
import com.melritix.apha.fixedTimeImport.FixedTimeImportTimingPlanObject;
import com.melritix.apha.gevasImport.GevasIntersectionStatus;
import com.melritix.apha.psa.PSACoverageInfoRequest.IntersectionTypes;
import com.melritix.apha.psa.PSALatestStatusResponse;
import com.melritix.apha.psa.PSALatestTimingPlanResponse;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.phasingLog.PSAPhasingLogEntry;
import com.melritix.apha.psa.phasingLog.PSAPhasingLogEvent;
import com.melritix.apha.psa.phasingLog.PSAReadPhasingLogResponse;
import com.melritix.apha.psa.psaTopology.PSATopoLane.PSAManeuverImage;
import com.melritix.apha.staticSequencing.SSSequence;
import com.melritix.apha.status.APIConstants.SignalState;
import com.melritix.apha.uac.PSAUserCredentials;
import com.melritix.controllerLib.phase.TTSDynamicPhaseProperties;
import com.melritix.controllerLib.phase.TTSStaticPhaseProperties;
import com.melritix.controllerLib.schedule.TTSPlanObject;
import com.melritix.controllerLib.sequence.TTSRingBarrier;
import com.melritix.controllerLib.sequence.TTSRingGroupObject;
import com.melritix.controllerLib.sequence.TTSRingObject;
import com.melritix.util.time.TimeOperations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import psaserver.PSAServer;

/**
 * The import side of the library through Communication, against the PSA stand-in server: signal types,
 * timing plans and status pushed and read back, and the phasing logs the stored status makes.
 */
public class LiveDataTest {

	/**
	 * One credentials object shared by every test; its fields stay unset until startServer runs,
	 * which JUnit does before any test.
	 */
	private static final PSAUserCredentials DRIVER = new PSAUserCredentials();
	private static final String WEST = "Portland West";
	private static final String CENTRAL = "Portland Central";

	@BeforeClass
	public static void startServer() throws Exception {
		DRIVER.Username = "pdxdriver";
		DRIVER.Password = "Drive2024";
		PSAServer.EnsureStarted();
	}

	/** Each test starts from a client that has not logged in and has sent no signal types yet. */
	@Before
	public void freshClient() {
		// Communication keeps its session and caches in static fields, so each test restores them
		// here; without this, a login or a signal-type analysis left by an earlier test would
		// change what later calls send.
		Communication.ActiveHostServer = PSAServer.Address();
		Communication.ActiveSessionCode = "";
		Communication.ActiveSessionUsername = "";
		Communication.LastSessionRenewal = 0;
		Communication.LastServerCheck = 0;
		Communication.UserCoverage.Clear();
		Communication.ServerMap.Clear();
		Communication.IntersectionMap.Clear();
		// Clearing the remembered signals by type makes the first SendTimingPlanInfo in a test
		// report every controller's type as new.
		Communication.SignalsByType.Clear();
	}

	@Test
	public void signalTypesAreClassifiedAndOnlyTheirChangesReported() {
		// Portland Central's seed types: 201 and 203 fixed time, 202 actuated
		ImportTimingPlanObject plans = Plans(CENTRAL, Controller(201, false, 90), Controller(202, true, 90), Controller(203, true, 0));
		// Classification comes from each controller's single plan: 201 has no max recall and so is
		// actuated; 202 has max recall with a 90 s cycle and so is fixed time; 203 has max recall
		// but a 0 s cycle and so runs free.
		PSASignalTypeCollection types = Communication.AnalyzeSignalType(plans);
		assertEquals(Arrays.asList(201), types.ActuatedSignals.Items.get(CENTRAL).Targets);
		assertEquals(Arrays.asList(202), types.FixedTimeSignals.Items.get(CENTRAL).Targets);
		assertEquals(Arrays.asList(203), types.FreeRunningSignals.Items.get(CENTRAL).Targets);

		Communication.SendTimingPlanInfo(plans, DRIVER);
		// The expected list follows CentralTypes' fixed order 201, 202, 203, so it matches the
		// classification just made rather than the server's seed types.
		assertEquals(Arrays.asList(IntersectionTypes.Actuated, IntersectionTypes.FixedTime, IntersectionTypes.FreeRunning), CentralTypes());

		// the same data again reports no change: a type set meanwhile stays
		Communication.SendPSAUpdateIntersectionTypeRequest(Types(new int[] { 201, 203 }, new int[] { 202 }), DRIVER);
		// Sending unchanged plans must leave the types set directly through the update request in
		// place, so 201 and 203 read back as fixed time even though the analysis would call them
		// actuated and free running.
		Communication.SendTimingPlanInfo(plans, DRIVER);
		assertEquals(Arrays.asList(IntersectionTypes.FixedTime, IntersectionTypes.Actuated, IntersectionTypes.FixedTime), CentralTypes());
	}

	@Test
	public void timingPlansPushedAreReadBack() {
		// Portland West: 101 actuated, 102 fixed time
		ImportTimingPlanObject actuated = Plans(WEST, Controller(101, false, 90));
		// The fixed-time push is derived from an actuated-style object, so both plans begin from
		// the same Controller builder.
		FixedTimeImportTimingPlanObject fixedTime = FixedTimeImportTimingPlanObject.ConvertFromActuatedData(Plans(WEST, Controller(102, true, 60)));
		assertTrue(Communication.SendTimingPlanInfoForActuatedControllers(actuated, DRIVER).contains("<Status>OK</Status>"));
		assertTrue(Communication.SendTimingPlanInfoForFixedTimeControllers(fixedTime, DRIVER).contains("<Status>OK</Status>"));

		PSALatestTimingPlanResponse read = Communication.GetTimingPlans(new PSARegionTargets(WEST, new ArrayList<Integer>(Arrays.asList(101, 102))), DRIVER);
		assertEquals("", read.ErrorMsg);
		// Comparing the XML strings checks every field of the round trip at once, not just the
		// controller numbers.
		assertEquals(actuated.ToXMLString(false), read.ActuatedData.ToXMLString(false));
		assertEquals(fixedTime.ToXMLString(false), read.FixedTimeData.ToXMLString(false));
	}

	@Test
	public void stageBasedTimingPlansPushedAreReadBack() {
		// Portland West: 104 fixed time, run in stages
		FTTimingPlanObject staged = new FTTimingPlanObject(104);
		// Setting interval-based sequencing makes the plan travel through IntervalBasedData rather
		// than the phase-based data the other tests use.
		staged.SequenceType = FTTimingPlanObject.FixedTimeSequenceTypes.IntervalBased;
		staged.IntervalBasedData.SCNr = 104;
		for (int phaseNr : new int[] { 2, 6 }) {
			FTStagePhaseInfo phase = new FTStagePhaseInfo(phaseNr);
			phase.Amber = 4;
			phase.RedClr = 1;
			staged.IntervalBasedData.PhaseInfo.Items.put(phaseNr, phase);
		}
		FixedTimeImportTimingPlanObject fixedTime = new FixedTimeImportTimingPlanObject();
		// The package is assembled by hand rather than converted, so the timestamp and region
		// entry are set here, as Plans does for actuated data.
		fixedTime.TSPackage = TimeOperations.GetCurrentTime();
		fixedTime.Data.Items.put(WEST, new FTTimingPlanRegion(WEST));
		fixedTime.Data.Items.get(WEST).Intersections.Items.put(104, staged);
		assertTrue(Communication.SendTimingPlanInfoForFixedTimeControllers(fixedTime, DRIVER).contains("<Status>OK</Status>"));

		PSALatestTimingPlanResponse read = Communication.GetTimingPlans(new PSARegionTargets(WEST, new ArrayList<Integer>(Arrays.asList(104))), DRIVER);
		assertEquals(fixedTime.ToXMLString(false), read.FixedTimeData.ToXMLString(false));
	}

	@Test
	public void unsupportedPlansPushedAreReadBackOnce() {
		// Portland West: 102 runs fixed-time plan 1, and its free plan 200 also serves phase 6, which is not on max recall
		TimingPlanObject controller = Controller(102, true, 60);
		controller.Data.Phases.Items.put(6, new TTSStaticPhaseProperties());
		// Plan 200 starts from plan 1 and then changes three things: its id, a 0 s cycle that
		// makes it free, and phase 6 added to the first barrier of ring 1 in ring group 1.
		TTSPlanObject plan200 = new TTSPlanObject(controller.Data.Plans.Items.get(1));
		plan200.PlanId = 200;
		plan200.CycleLength = 0;
		plan200.Sequence.RingGroups.get(1).Rings.get(1).Barriers.get(0).Phases.add(6);
		controller.Data.Plans.Items.put(200, plan200);
		FixedTimeImportTimingPlanObject fixedTime = FixedTimeImportTimingPlanObject.ConvertFromActuatedData(Plans(WEST, controller));
		assertTrue(Communication.SendTimingPlanInfoForFixedTimeControllers(fixedTime, DRIVER).contains("<Status>OK</Status>"));

		PSALatestTimingPlanResponse read = Communication.GetTimingPlans(new PSARegionTargets(WEST, new ArrayList<Integer>(Arrays.asList(102))), DRIVER);
		assertEquals(fixedTime.ToXMLString(false), read.FixedTimeData.ToXMLString(false));
		// Of the controller's plans 1 and 200, only 200, the free plan serving a phase without max
		// recall, is expected in the unsupported list.
		assertEquals(Arrays.asList(200), read.FixedTimeData.Data.Items.get(WEST).Intersections.Items.get(102).UnsupportedPlans);
	}

	@Test
	public void fixedTimePlanPushedKeepsEveryRingAsLongAsTheCycle() {
		// ring 1 runs 2 then 4, ring 2 runs 6 then 8, across two barriers of 40 s; 8's split is 30 s
		TimingPlanObject controller = Controller(102, true, 80);
		TTSPlanObject plan = controller.Data.Plans.Items.get(1);
		// This new group later replaces ring group 1 of plan 1, dropping the builder's single ring
		// of phases 2 and 4.
		TTSRingGroupObject group = new TTSRingGroupObject(plan.Phases);
		int[][] rings = { { 2, 4 }, { 6, 8 } };
		for (int r = 0; r < 2; r++) {
			TTSRingObject ring = new TTSRingObject();
			ring.RingNr = r + 1;
			for (int b = 0; b < 2; b++) {
				int phaseNr = rings[r][b];
				TTSRingBarrier barrier = new TTSRingBarrier();
				barrier.BarrierNr = b + 1;
				barrier.Phases.add(phaseNr);
				ring.Barriers.add(barrier);
				// Each new phase copies phase 2's static properties, including max recall, so the
				// controller stays fixed time once 6 and 8 are added.
				controller.Data.Phases.Items.put(phaseNr, new TTSStaticPhaseProperties(controller.Data.Phases.Items.get(2)));
				// Splits are 40 s except phase 8 at 30 s, giving ring 1 40 + 40 = 80 s and ring 2
				// 40 + 30 = 70 s.
				plan.Phases.Items.put(phaseNr, new TTSDynamicPhaseProperties(phaseNr == 8 ? 30 : 40));
			}
			group.Rings.put(ring.RingNr, ring);
		}
		plan.Sequence.RingGroups.put(1, group);
		Communication.SendTimingPlanInfoForFixedTimeControllers(FixedTimeImportTimingPlanObject.ConvertFromActuatedData(Plans(WEST, controller)), DRIVER);

		PSALatestTimingPlanResponse read = Communication.GetTimingPlans(new PSARegionTargets(WEST, new ArrayList<Integer>(Arrays.asList(102))), DRIVER);
		SSSequence sequence = read.FixedTimeData.Data.Items.get(WEST).Intersections.Items.get(102).PhaseBasedData.Plans.Items.get(1).Sequence;
		// Ring 2's splits total only 70 s, so the read-back sequence must stretch it to the 80 s
		// cycle, matching ring 1.
		assertEquals(80, sequence.Rings.get(1).Duration());
		assertEquals(80, sequence.Rings.get(2).Duration());
	}

	@Test
	public void statusPushedIsReadBackWithTheGevasControllersStatus() {
		// Portland Central: 202 actuated, 203 fixed time, 204 a Gevas controller
		ImportStatusObject actuated = ActuatedStatus(CENTRAL, 202, 2);
		FixedTimeImportStatusObject fixedTime = new FixedTimeImportStatusObject();
		fixedTime.TSPackage = TimeOperations.GetCurrentTime();
		FTStatusRegion ftRegion = new FTStatusRegion();
		ftRegion.Name = CENTRAL;
		FTPhaseStatusData ftStatus = new FTPhaseStatusData(203);
		ftStatus.PlanNr = 3;
		ftStatus.CycleSecond = 17;
		// The receipt time equals the package time, as ActuatedStatus does for the actuated side,
		// so the two sides compare alike in the XML check.
		ftStatus.TSReceipt = fixedTime.TSPackage;
		ftRegion.PhaseBasedData.Items.put(203, ftStatus);
		fixedTime.Data.Items.put(CENTRAL, ftRegion);
		assertTrue(Communication.SendStatusInfoForActuatedControllers(actuated, DRIVER).contains("<Status>OK</Status>"));
		assertTrue(Communication.SendStatusInfoForFixedTimeControllers(fixedTime, DRIVER).contains("<Status>OK</Status>"));

		// The expected colour is sampled both before and after the request because the server
		// computes the Gevas state at some moment in between.
		SignalState before = Group6Of204(System.currentTimeMillis());
		PSALatestStatusResponse read = Communication.GetLatestStatus(new PSARegionTargets(CENTRAL, new ArrayList<Integer>(Arrays.asList(202, 203, 204))), DRIVER);
		SignalState after = Group6Of204(System.currentTimeMillis());
		assertEquals("", read.ErrorMsg);
		assertEquals(actuated.ToXMLString(false), read.ActuatedData.ToXMLString(false));
		assertEquals(fixedTime.ToXMLString(false), read.FixedTimeData.ToXMLString(false));

		GevasIntersectionStatus gevas = read.GevasData.Data.Items.get(CENTRAL).Intersections.Items.get(204);
		// The server reports only signal groups 4 and 6 for controller 204, although no Gevas data
		// was pushed.
		assertEquals(new HashSet<Integer>(Arrays.asList(4, 6)), gevas.SignalGroups.Items.keySet());
		// The colour is checked only when both samples agree; if a change from green to amber or
		// red fell within the request, the server's colour could match either sample.
		if (before == after) { assertEquals(before, gevas.SignalGroups.Items.get(6).BulbColor); }
	}

	@Test
	public void phasingLogHoldsTheApproachesAStoredStatusShowedGreen() {
		// Phases 2 and 6 show green and phases 1 to 8 otherwise show red, which gives the log one
		// event with two approaches.
		ImportStatusObject status = ActuatedStatus(WEST, 101, 2, 6);
		Communication.SendStatusInfoForActuatedControllers(status, DRIVER);

		PSAReadPhasingLogResponse logs = Communication.GetPhasingLogs(DRIVER);
		assertEquals("", logs.ErrorMsg);
		PSAPhasingLogEntry entry = logs.Regions.Items.get(WEST).Intersections.Items.get(101);
		assertEquals(status.TSPackage, entry.Timestamp);
		// Events are keyed by the package timestamp in TimeOperations' string form, so the lookup
		// uses the same conversion.
		PSAPhasingLogEvent event = entry.Events.Items.get(TimeOperations.GetTimeString(status.TSPackage));
		// signal group 2 leads the eastbound approach (1) straight on, group 6 the westbound (2) right and straight
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2)), event.Approaches.Items.keySet());
		assertEquals(PSAManeuverImage.Straight, event.Approaches.Items.get(1).Maneuver);
		assertEquals(PSAManeuverImage.Right_Straight, event.Approaches.Items.get(2).Maneuver);
	}

	/**
	 * A controller with one plan serving phases 2 and 4 in one ring: fixed time when both are on max
	 * recall, actuated otherwise, free running when the cycle length is 0.
	 */
	private static TimingPlanObject Controller(int scNr, boolean maxRecall, double cycleLength) {
		TimingPlanObject rv = new TimingPlanObject();
		rv.CurrentPlan = 1;
		rv.Data.SCNr = scNr;
		TTSRingBarrier barrier = new TTSRingBarrier();
		barrier.Phases.addAll(Arrays.asList(2, 4));
		for (int phaseNr : barrier.Phases) {
			TTSStaticPhaseProperties phase = new TTSStaticPhaseProperties();
			phase.Vehicle.MinGreen = 10;
			phase.Vehicle.Amber = 4;
			phase.Vehicle.RedClr = 1;
			phase.Vehicle.MaxRecall = maxRecall;
			rv.Data.Phases.Items.put(phaseNr, phase);
		}
		TTSRingObject ring = new TTSRingObject();
		ring.RingNr = 1;
		ring.Barriers.add(barrier);
		TTSRingGroupObject group = new TTSRingGroupObject();
		group.Rings.put(1, ring);
		TTSPlanObject plan = new TTSPlanObject();
		plan.PlanId = 1;
		plan.CycleLength = cycleLength;
		plan.Sequence.RingGroups.put(1, group);
		rv.Data.Plans.Items.put(1, plan);
		return rv;
	}

	/** 204's signal group 6 in stubs/psa-server/cycles.xml: 30 s green from second 0 of its 70 s cycle, 4 amber, 36 red. */
	private static SignalState Group6Of204(long ms) {
		// The position in the 70 s cycle is taken from whole seconds since the epoch; for example,
		// ms = 100000 gives 100 % 70 = 30, which is Amber because 30 is at least 30 and below 34.
		long second = (ms / 1000) % 70;
		return (second < 30) ? SignalState.Green : ((second < 34) ? SignalState.Amber : SignalState.Red);
	}

	private static ImportTimingPlanObject Plans(String region, TimingPlanObject... controllers) {
		ImportTimingPlanObject rv = new ImportTimingPlanObject();
		rv.TSPackage = TimeOperations.GetCurrentTime();
		TimingPlanRegion tpRegion = new TimingPlanRegion(region);
		// Controllers are keyed by their SCNr, so a second controller with the same number
		// replaces the first.
		for (TimingPlanObject cController : controllers) { tpRegion.Intersections.Items.put(cController.Data.SCNr, cController); }
		rv.Data.Items.put(region, tpRegion);
		return rv;
	}

	/** An actuated controller's status showing the given phases green and phases 1 to 8 red otherwise. */
	private static ImportStatusObject ActuatedStatus(String region, int scNr, Integer... greenPhases) {
		ImportStatusObject rv = new ImportStatusObject();
		rv.TSPackage = TimeOperations.GetCurrentTime();
		ImportStatusIntersection intersection = new ImportStatusIntersection(scNr);
		intersection.TSReceipt = rv.TSPackage;
		for (int phaseNr = 1; phaseNr <= 8; phaseNr++) {
			ImportStatusPhase phase = new ImportStatusPhase(phaseNr);
			// The varargs are Integer rather than int because Arrays.asList on an int[] would
			// yield a one-element list holding the array, and contains would never match a boxed
			// phase number.
			phase.VehPhase.BulbColor = Arrays.asList(greenPhases).contains(phaseNr) ? SignalState.Green : SignalState.Red;
			intersection.Phases.Items.put(phaseNr, phase);
		}
		ImportStatusRegion statusRegion = new ImportStatusRegion(region);
		statusRegion.Intersections.Items.put(scNr, intersection);
		rv.Data.Items.put(region, statusRegion);
		return rv;
	}

	/**
	 * Only Portland Central gets lists, and there is no free-running list, so the update request
	 * sets just fixed time and actuated for the given controllers.
	 */
	private static PSASignalTypeCollection Types(int[] fixedTime, int[] actuated) {
		PSASignalTypeCollection rv = new PSASignalTypeCollection();
		rv.FixedTimeSignals.Items.put(CENTRAL, new PSARegionTargets(CENTRAL, new ArrayList<Integer>()));
		for (int scNr : fixedTime) { rv.FixedTimeSignals.Items.get(CENTRAL).Targets.add(scNr); }
		rv.ActuatedSignals.Items.put(CENTRAL, new PSARegionTargets(CENTRAL, new ArrayList<Integer>()));
		for (int scNr : actuated) { rv.ActuatedSignals.Items.get(CENTRAL).Targets.add(scNr); }
		return rv;
	}

	/** The types of Portland Central's 201, 202 and 203 as the coverage shows them. */
	private static ArrayList<IntersectionTypes> CentralTypes() {
		// The expanded coverage request is sent to the server's address directly, so it reads the
		// types the server holds rather than anything cached by the client.
		PSARegionIntersectionObject central = Communication.SendPSAExpandedCoverageInfoRequest(DRIVER, PSAServer.Address()).Regions.Items.get(CENTRAL);
		ArrayList<IntersectionTypes> rv = new ArrayList<IntersectionTypes>();
		for (int scNr : new int[] { 201, 202, 203 }) { rv.add(central.Intersections.Items.get(scNr).IntersectionType); }
		return rv;
	}
}

/*
 * Part of the stand-in for the PSA hub and regional servers (see PSAServer): the fixed cycle of one
 * intersection, read from stubs/psa-server/cycles.xml, from which its predictions, and a Gevas
 * controller's status, are computed at the time of each request.
 */
package psaserver;

import com.melritix.apha.gevasImport.GevasIntersectionStatus;
import com.melritix.apha.gevasImport.GevasSGStatus;
import com.melritix.apha.prediction.psa.PSAPredictionChange;
import com.melritix.apha.prediction.psa.PSAPredictionIntersection;
import com.melritix.apha.prediction.psa.PSAPredictionPhase;
import com.melritix.apha.status.APIConstants.SignalState;
import com.melritix.util.data.StringOperations;

import java.util.HashMap;

import org.w3c.dom.Element;

public class FixedCycle {

	/** The confidence the library's PSAPredictionPhase.GetPredictions gives changes of a fixed plan. */
	public static int Confidence = 15;

	/** One signal group: its green, amber and red seconds, and the second its green starts at. */
	public static class Group {
		public int Green, Amber, Red, Offset;
	}

	/** Signal groups by id, the phase number in predictions. */
	public HashMap<Integer, Group> Groups = new HashMap<Integer, Group>();

	/**
	 * Each group's colour at nowMs and its next changes up to horizonSec seconds ahead (none unless
	 * includePredictions). A group's cycle starts with green at Offset seconds after the epoch, modulo
	 * Green + Amber + Red.
	 */
	public PSAPredictionIntersection Predict(int scNr, long nowMs, int horizonSec, boolean includePredictions) {
		PSAPredictionIntersection rv = new PSAPredictionIntersection(scNr);
		rv.TSPrediction = nowMs;
		SignalState[] colours = { SignalState.Green, SignalState.Amber, SignalState.Red };

		for (int id : Groups.keySet()) {
			Group g = Groups.get(id);
			int[] durations = { g.Green, g.Amber, g.Red };
			int cycle = g.Green + g.Amber + g.Red;
			int second = (int)Math.floorMod(nowMs / 1000 - g.Offset, (long)cycle);
			int state = (second < g.Green) ? 0 : ((second < g.Green + g.Amber) ? 1 : 2);

			PSAPredictionPhase phase = new PSAPredictionPhase(id);
			phase.BulbColor = colours[state];
			int timeToChange = (state == 0) ? (g.Green - second) : ((state == 1) ? (g.Green + g.Amber - second) : (cycle - second));
			while (includePredictions && (timeToChange <= horizonSec)) {
				state = (state + 1) % 3;
				phase.PredictiveChanges.Items.put(timeToChange, new PSAPredictionChange(colours[state], timeToChange, Confidence));
				timeToChange += durations[state];
			}
			rv.Phases.Items.put(id, phase);
		}
		return rv;
	}

	/** A Gevas controller's status at nowMs: each group's colour and the seconds since it last turned green and red. */
	public GevasIntersectionStatus GevasStatus(int scNr, long nowMs) {
		GevasIntersectionStatus rv = new GevasIntersectionStatus();
		rv.SCNr = scNr;
		rv.ReceiptTS = nowMs;
		rv.RecordTS = nowMs;

		for (int id : Groups.keySet()) {
			Group g = Groups.get(id);
			int second = (int)Math.floorMod(nowMs / 1000 - g.Offset, (long)(g.Green + g.Amber + g.Red));
			GevasSGStatus sg = new GevasSGStatus(id, (second < g.Green) ? SignalState.Green : ((second < g.Green + g.Amber) ? SignalState.Amber : SignalState.Red));
			sg.TimeSinceChangeToGreen = second;
			sg.TimeSinceChangeToRed = (second >= g.Green + g.Amber) ? (second - g.Green - g.Amber) : (second + g.Red);
			rv.SignalGroups.Items.put(id, sg);
		}
		return rv;
	}

	/** Reads an Intersection element of cycles.xml: one SignalGroup element per group. */
	public static FixedCycle ParseXML(Element src) {
		FixedCycle rv = new FixedCycle();
		for (Element cGroup : StringOperations.SelectNodes(src, "SignalGroup")) {
			Group g = new Group();
			g.Green = Integer.parseInt(cGroup.getAttribute("Green"));
			g.Amber = Integer.parseInt(cGroup.getAttribute("Amber"));
			g.Red = Integer.parseInt(cGroup.getAttribute("Red"));
			g.Offset = Integer.parseInt(cGroup.getAttribute("Offset"));
			rv.Groups.put(Integer.parseInt(cGroup.getAttribute("ID")), g);
		}
		return rv;
	}
}

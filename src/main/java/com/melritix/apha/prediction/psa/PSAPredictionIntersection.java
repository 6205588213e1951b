package com.melritix.apha.prediction.psa;

import com.melritix.apha.controllerStatus.PSACtlStatusIntersection;
import com.melritix.apha.fixedTimeImport.FTTimingPlanObject;
import com.melritix.apha.psa.PSAPredictionsRequest;
import com.melritix.apha.status.APIConstants;
import com.melritix.controllerLib.TTSControllerInfo;
import com.melritix.controllerLib.schedule.TTSPlanObject;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * Transport object for PSA prediction message format for intersections
 */
public class PSAPredictionIntersection
{
    /** Default XML tag for writing this object to an XML Document */
    public static String DefaultXMLTag = "Intersection";



	/** Intersection controller number */
	public int SCNr;
	/** The active plan being run by the intersection */
	public int ActivePlan;
	/** Preemption code of the intersection */
	public long Preemption;


	/** The timestamp when the prediction was produced in UTC millis */
	public long TSPrediction;
    /** An estimate of when the intersection will be done transitioning to the next interval */
    public long TSTransitionEnd;
    /** The collection of phases that have predictions associated with them */
	public PSAPredictionPhaseCollection Phases = new PSAPredictionPhaseCollection();
	/** The collection of approaches associated with phases that have predictions associated with them */
	public PSAApproachCollection Approaches = new PSAApproachCollection();


	/**
	 * Populates fields with their default values
	 */
	public PSAPredictionIntersection()
	{
		SCNr = 0;
		ActivePlan = 0;
		Preemption = 0;

        TSPrediction = 0;
        TSTransitionEnd = 0;
	}
    /**
     * Instantiates a prediction object with the give controller number
     * @param _scNr Controller number for the intersection
     */
	public PSAPredictionIntersection(int _scNr)
	{
		SCNr = _scNr;
	}
    /**
     * Deep copy constructor for PSAPredictionIntersection
     */
	public PSAPredictionIntersection(PSAPredictionIntersection src) { CopyFrom(src); }
    /**
     * Copy all fields from the specified source object to the current instance
     * @param src Object to deep copy data from
     */
	public void CopyFrom(PSAPredictionIntersection src) { CopyFrom(src, true); }
	/**
	 * Copy all fields from the specified source object to the current instance
	 * @param src Object to deep copy data from
	 * @param updateTopology Indicates if topology information should also be copied
	 */
	public void CopyFrom(PSAPredictionIntersection src, Boolean updateTopology)
	{
		// The clear is complete only when updateTopology is true; otherwise the Approaches keep
		// their old contents. A null src leaves the object reset to that extent.
		Clear(updateTopology);
		if(src != null)
		{
			SCNr = src.SCNr;
			ActivePlan = src.ActivePlan;
			Preemption = src.Preemption;

			TSPrediction = src.TSPrediction;
			TSTransitionEnd = src.TSTransitionEnd;
			Phases.CopyFrom(src.Phases);

			// When this is false, the Approaches keep their existing contents.
			if(updateTopology)
			{
				Approaches.CopyFrom(src.Approaches);
			}
		}
	}



	/**
	 * Clears data from the object.
	 */
	public void Clear() { Clear(true); }
	/**
	 * Clears data from the object.
	 * @param complete Completely resets data and all collections.
	 */
	public void Clear(Boolean complete)
	{
		TSPrediction = 0;
        TSTransitionEnd = 0;
		if(complete)
		{
			SCNr = 0;
			Approaches.Clear(complete);
		}
		ActivePlan = 0;
		Preemption = 0;
        Phases.Clear(complete);
	}



	@Override
	public String toString() { return ToString(false); }
	/**
	 * Generates a reasonable string representation of the current instance
	 * @return String representation of the current instance
	 */
	public String ToString(Boolean showPredictiveStates)
	{
	    StringBuilder sb = new StringBuilder();
	    sb.append("SC-" + SCNr);
		ArrayList<Integer> pList = new ArrayList<Integer>(Phases.Items.keySet());
		Collections.sort(pList);
	    for (int pNr : pList)
	    {
	    	PSAPredictionPhase cPhase = Phases.Items.get(pNr);
	        sb.append(", p" + pNr + ":" + cPhase.BulbColor.name().substring(0, 1) + " (");
	        ArrayList<Integer> cList = new ArrayList<Integer>(cPhase.PredictiveChanges.Items.keySet());
			Collections.sort(cList);
	        for(int i = 0; i < cList.size(); i++)
	        {
	        	if (i > 0) { sb.append(","); }
	            if (showPredictiveStates)
	            {
	            	sb.append(APIConstants.Abbreviation(cPhase.PredictiveChanges.Items.get(cList.get(i)).BulbColor) + "-");
	            }
	            sb.append(cPhase.PredictiveChanges.Items.get(cList.get(i)).TimeToChange);
	        }
	        sb.append(")");
	    }
	    return sb.toString();
	}



	/**
	 * Generates a JSON string representation of the current instance
	 * @return JSON string representation of the current instance
	 */
	public String ToJSONString() { return ToJSONString(false, PSAPredictionsRequest.PredictionResponseTypes.Full); }
	/**
	 * Generates a JSON string representation of the current instance
	 * @param includeTopology Indicates if topology information should also be included
	 * @return JSON string representation of the current instance
	 */
	public String ToJSONString(Boolean includeTopology) { return ToJSONString(includeTopology, PSAPredictionsRequest.PredictionResponseTypes.Full); }
	/**
	 * Generates a JSON string representation of the current instance
	 * @param includeTopology Indicates if topology information should also be included
	 * @param format Indicates the format required for the response prediction
	 * @return JSON string representation of the current instance
	 */
	public String ToJSONString(Boolean includeTopology, PSAPredictionsRequest.PredictionResponseTypes format)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// The Simplified format writes only the controller number as "id" and the phases as the
		// "mv" array. Timestamps and topology are left out regardless of includeTopology.
		if(format == PSAPredictionsRequest.PredictionResponseTypes.Simplified)
		{
			sb.append("\"id\":" + SCNr);
			sb.append(",\"mv\":[");
			ArrayList<Integer> pList = new ArrayList<Integer>(Phases.Items.keySet());
			Collections.sort(pList);
			for(int i = 0; i < pList.size(); i++)
			{
				if(i > 0) { sb.append(","); } ;
				sb.append(Phases.Items.get(pList.get(i)).ToJSONString(format));
			}
			sb.append("]");
		}
		else
		{
			sb.append("\"SCNr\":" + SCNr);
			sb.append(",\"TSPrediction\":\"" + TimeOperations.GetTimeString(TSPrediction) + "\"");
			// The transition end is emitted only when it holds a valid time; the XML writer
			// applies the same rule.
			if (TimeOperations.IsValid(TSTransitionEnd))
			{
				sb.append(",\"TSTransitionEnd\":\"" + TimeOperations.GetTimeString(TSTransitionEnd) + "\"");
			}
			sb.append(",\"Phases\":" + Phases.ToJSONString());
			if(includeTopology)
			{
				sb.append(",\"Approaches\":" + Approaches.ToJSONString());
			}
		}
		sb.append("}");
		return sb.toString();
	}



	/**
	 * Generates an XML string representation of the current instance
	 * @return XML string representation of the current instance
	 */
	public String ToXMLString() { return ToXMLString(true, false, true, ""); }
    /**
     * Generates an XML string representation of the current instance
     * @param prettyPrint Indicates if the output should be formatted to increase readability
	 * @param includeTopology Indicates if topology information should also be included
     * @return XML string representation of the current instance
     */
	public String ToXMLString(Boolean prettyPrint, Boolean includeTopology)
    {
        return ToXMLString(prettyPrint, includeTopology, true, "");
    }
    /**
     * Generates an XML string representation of the current instance
     * @param prettyPrint Indicates if the output should be formatted to increase readability
	 * @param includeTopology Indicates if topology information should also be included
     * @param includeHeader Indicates if the object header should be included
     * @return XML string representation of the current instance
     */
    public String ToXMLString(Boolean prettyPrint, Boolean includeTopology, Boolean includeHeader)
    {
        return ToXMLString(prettyPrint, includeTopology, includeHeader, "");
    }
    /**
     * Generates an XML string representation of the current instance
     * @param prettyPrint Indicates if the output should be formatted to increase readability
	 * @param includeTopology Indicates if topology information should also be included
     * @param prefix Indentation preceding the header
     * @return XML string representation of the current instance
     */
    public String ToXMLString(Boolean prettyPrint, Boolean includeTopology, String prefix)
    {
        return ToXMLString(prettyPrint, includeTopology, true, prefix);
    }
    /**
     * Generates an XML string representation of the current instance
     * @param prettyPrint Indicates if the output should be formatted to increase readability
	 * @param includeTopology Indicates if topology information should also be included
     * @param includeHeader Indicates if the object header should be included
     * @param prefix Indentation preceding the header
     * @return XML string representation of the current instance
     */
    public String ToXMLString(Boolean prettyPrint, Boolean includeTopology, Boolean includeHeader, String prefix)
    {
        // When prettyPrint is false, the prefix is ignored and no indentation or line breaks are
        // produced.
        String outerIndent = (prettyPrint ? prefix : "");
        String innerIndent = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
        String lineBreak = (prettyPrint ? "\n" : "");

        StringBuilder sb = new StringBuilder();
        if (includeHeader)
        {
            // With includeHeader false, the child elements are written without an enclosing
            // element, so the caller must supply one.
            sb.append(outerIndent + "<" + DefaultXMLTag + ">");
        }
        sb.append(lineBreak + innerIndent + "<SCNr>" + SCNr + "</SCNr>");
        sb.append(lineBreak + innerIndent + "<TSPrediction>" + TimeOperations.GetTimeString(TSPrediction) + "</TSPrediction>");
        if (TimeOperations.IsValid(TSTransitionEnd))
        {
            sb.append(lineBreak + innerIndent + "<TSTransitionEnd>" + TimeOperations.GetTimeString(TSTransitionEnd) + "</TSTransitionEnd>");
        }
        // Phases, and approaches below, are written in ascending key order, so the output is the
        // same whatever order the map returns.
        ArrayList<Integer> sList = new ArrayList<Integer>(Phases.Items.keySet());
        Collections.sort(sList);
        for (int key : sList)
        {
            sb.append(lineBreak + Phases.Items.get(key).ToXMLString(prettyPrint, true, innerIndent));
        }
        if(includeTopology)
		{
        	ArrayList<Integer> tList = new ArrayList<Integer>(Approaches.Items.keySet());
			Collections.sort(tList);
			for (int key : tList)
			{
        		sb.append(lineBreak + Approaches.Items.get(key).ToXMLString(prettyPrint, true, innerIndent));
			}
		}
        if (includeHeader)
        {
            sb.append(lineBreak + outerIndent + "</" + DefaultXMLTag + ">");
        }
        return sb.toString();
    }



	/**
	 * Generates a byte array representation of the current instance
	 * @return Byte Array representation of the current instance
	 */
	public Byte[] ToByteArray(Versioning v) { return ToByteArray(false, v); }
	/**
	 * Generates a byte array representation of the current instance
	 * @param includeTopology Indicates if topology information should also be included
	 * @return Byte Array representation of the current instance
	 */
	public Byte[] ToByteArray(Boolean includeTopology, Versioning v)
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		// Binary layout, in PSAPredictionObject.DefaultByteOrder: SCNr, ActivePlan and Preemption
		// as 2 bytes each, TSPrediction as 8 bytes, then the phase collection, then an 8-byte
		// TSTransitionEnd only when no phase holds predictions, then the approaches only when
		// includeTopology is set. ParseByteArray must read the fields back in this same order.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short)SCNr).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short)ActivePlan).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short)Preemption).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(PSAPredictionObject.DefaultByteOrder).putLong(TSPrediction).array())));
		rv.addAll(Arrays.asList(Phases.ToByteArray(v)));
        // Whether TSTransitionEnd is written depends on the phases already written, so the reader
        // can only tell that these 8 bytes follow after it has parsed the phase collection.
        if (!ContainsPredictions())
        {
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(PSAPredictionObject.DefaultByteOrder).putLong(TSTransitionEnd).array())));
        }
		if(includeTopology)
		{
			rv.addAll(Arrays.asList(Approaches.ToByteArray(v)));
		}
		return rv.toArray(new Byte[rv.size()]);
	}



    /**
     * Returns true if there are predictions contained in the phase collection
     * @return True if there are predictions contained in the phase collection
     */
    public Boolean ContainsPredictions()
    {
        Boolean rv = false;
        for (int pNr : Phases.Items.keySet())
        {
            if (Phases.Items.get(pNr).PredictiveChanges.Items.size() > 0)
            {
                rv = true;
                break;
            }
        }
        return rv;
    }



    /**
     * Removes predictions with zero confidence from this object
     */
    public void RemoveZeroConfidencePredictions() { RemoveZeroConfidencePredictions(null); }
    /**
     * Removes predictions with zero confidence from this object
     * @param log Handle to logger object
     */
    public void RemoveZeroConfidencePredictions(Logger log)
    {
        // An exception stops the loop, so phases after the failing one keep their zero-confidence
        // predictions. The error is only logged, and only when a logger is given.
        try
        {
            for (int pNr : Phases.Items.keySet())
            {
                Phases.Items.get(pNr).RemoveZeroConfidencePredictions(log);
            }
        }
        catch(Exception e)
        {
            String s = ( e != null && e.getMessage() != null ? e.getMessage() : "null");
            if(log != null) { log.Print("ERROR in " + this.getClass().getSimpleName() + "::RemoveZeroConfidencePredictions() -- " + s); }
        }
    }



	/**
	 * Looks at all predictions and returns the average confidence
	 * @return Average confidence
	 */
	public int GetAverageConfidence()
	{
		// Every predictive change across all phases carries equal weight, so a phase with many
		// changes pulls the average more than a phase with one.
		Double sum = 0.0;
		Double count = 0.0;
		for(PSAPredictionPhase phase : Phases.Items.values())
		{
			for(PSAPredictionChange change : phase.PredictiveChanges.Items.values())
			{
				count++;
				sum += change.Confidence;
			}
		}
		// Rounds the mean to the nearest integer, with halves going up. For example, confidences
		// 50 and 51 give 50.5, which becomes 51. With no predictive changes at all the result is 0
		// instead of a division by zero.
		return ((count > 0.0) ? (int)Math.round(sum/count) : 0);
	}



	/**
	 * Instantiate and populate the fields of the PSAPredictionIntersection object from the byte array source.
	 * @param src Byte array containing data for this object.
	 * @param includeTopology Indicates if topology information should also be included
	 * @param cOffset Starting position for representation of the object within the source byte array
	 * @return Position in the source byte array following this object and the populated PSAPredictionIntersection object
	 */
	public static Pair<Integer, PSAPredictionIntersection> ParseByteArray(Byte[] src, Boolean includeTopology, Versioning v, int cOffset) { return ParseByteArray(src, includeTopology, v, null, cOffset); }
	/**
	 * Instantiate and populate the fields of the PSAPredictionIntersection object from the byte array source.
	 * @param src Byte array containing data for this object.
	 * @param log The handle to the logger object.
	 * @param includeTopology Indicates if topology information should also be included
	 * @param cOffset Starting position for representation of the object within the source byte array
	 * @return Position in the source byte array following this object and the populated PSAPredictionIntersection object
	 */
	public static Pair<Integer, PSAPredictionIntersection> ParseByteArray(Byte[] src, Boolean includeTopology, Versioning v, Logger log, int cOffset)
	{
		Pair<Integer, PSAPredictionIntersection> rv = new Pair<Integer, PSAPredictionIntersection>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSAPredictionIntersection();

		// The copy is taken before v is handed to the phase and approach parsers. The
		// transition-end check below reads this copy rather than v.
		Versioning versionCopy = new Versioning(v);
		try
		{
			// Every fixed-size field is length-checked before it is read. A short buffer throws
			// here and is turned into a null result below.
			if (src.length < rv.Obj1 + 2) { throw new Exception("not long enough to parse the sc number"); }
			// The two bytes are read as a signed short, so values above 32767 come back negative.
			rv.Obj2.SCNr = (int)ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1 += 2;

            // ActivePlan and Preemption are read only for versions newer than 1.0.4; for older
            // versions both keep their default of 0 and the offset does not move.
            if (v.NewerThan("1.0.4"))
            {
                if (src.length < rv.Obj1 + 2) { throw new Exception("not long anough to parse the active plan"); }
                rv.Obj2.ActivePlan = (int)ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
                rv.Obj1 += 2;

                if (src.length < rv.Obj1 + 2) { throw new Exception("not long enough to parse the preemption code"); }
                rv.Obj2.Preemption = (long)ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
                // only the low byte holds the preemption code
                rv.Obj2.Preemption &= 0xFF;
                rv.Obj1 += 2;
            }

			if (src.length < rv.Obj1 + 8) { throw new Exception("not long enough to parse the prediction time"); }
			// The raw 8-byte value goes through TimeOperations.GetUTCMillis before it is stored;
			// ToByteArray writes TSPrediction without that step.
			rv.Obj2.TSPrediction = TimeOperations.GetUTCMillis(ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 8))).order(PSAPredictionObject.DefaultByteOrder).asLongBuffer().get());
			rv.Obj1 += 8;

			Pair<Integer, PSAPredictionPhaseCollection> phasePredictions = PSAPredictionPhaseCollection.ParseByteArray(src, v, log, rv.Obj1);
			if(phasePredictions.Obj2 != null)
			{
				rv.Obj1 = phasePredictions.Obj1;
				rv.Obj2.Phases.CopyFrom(phasePredictions.Obj2);
			}
			else { throw new Exception("unable to parse phase collection"); }

            // The 8-byte transition end is read only when the phase collection just parsed holds
            // no predictions. This mirrors ToByteArray, so the phases must be parsed before this
            // check.
            if (versionCopy.NewerThan("1.0.3") && !rv.Obj2.ContainsPredictions())
            {
                if (src.length < rv.Obj1 + 8) { throw new Exception("not long enough to parse the expected transition end time"); }
                rv.Obj2.TSTransitionEnd = TimeOperations.GetUTCMillis(ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 8))).order(PSAPredictionObject.DefaultByteOrder).asLongBuffer().get());
			    rv.Obj1 += 8;
            }

            if (includeTopology)
            {
                Pair<Integer, PSAApproachCollection> approaches = PSAApproachCollection.ParseByteArray(src, v, log, rv.Obj1);
                // The offset is advanced before the null check, but that makes no difference
                // because a null collection throws and the whole result becomes null.
                rv.Obj1 = approaches.Obj1;
                if (approaches.Obj2 != null)
                {
                    rv.Obj2.Approaches.CopyFrom(approaches.Obj2);
                }
                else { throw new Exception("unable to parse approaches"); }
            }
		}
		catch(Exception e)
		{
			String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");
			if(log != null) { log.Print("ERROR in PSAPredictionIntersection::ParseByteArray() -- " + s); }
			rv = null;
		}
		return rv;
	}



    /**
     * Parses the src XML Element and returns a reference to the populated PSAPredictionIntersection instance
     * @param src XML Element to parse
     * @return Populated PSAPredictionIntersection instance
     */
	public static PSAPredictionIntersection ParseXML(Element src) { return ParseXML(src, null); }
	/**
	 * Parses the src XML Element and returns a reference to the populated PSAPredictionIntersection instance
	 * @param src XML Element to parse
	 * @param log Handle to logger object
	 * @return Populated PSAPredictionIntersection instance
	 */
	public static PSAPredictionIntersection ParseXML(Element src, Logger log)
	{
		PSAPredictionIntersection rv;
        // A null element yields null, not an empty instance.
        if (src == null)
        {
            rv = null;
        }
        else
        {
            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
            Pair<Boolean, Long> dt = new Pair<Boolean, Long>();

            rv = new PSAPredictionIntersection();
            Element[] nl;

            Element scNrNode = null;
            nl = StringOperations.SelectNodes(src, "SCNr");
            // Only the first SCNr element is used. Missing or non-integer text leaves SCNr at 0,
            // and the timestamp fields below follow the same rule.
            if (nl != null && nl.length != 0) { scNrNode = nl[0]; }
            if (scNrNode != null)
            {
                iVal = Validation.ValidateIntegerString(scNrNode.getTextContent().trim());
                if (iVal.Obj1) { rv.SCNr = iVal.Obj2; }
            }

            Element tsPredictionNode = null;
            nl = StringOperations.SelectNodes(src, "TSPrediction");
            if (nl != null && nl.length != 0) { tsPredictionNode = nl[0]; }
            if (tsPredictionNode != null)
            {
                dt = Validation.ValidateLongString(tsPredictionNode.getTextContent().trim());
                if (dt.Obj1) { rv.TSPrediction = dt.Obj2; }
            }

            Element tsTransitionEndNode = null;
            nl = StringOperations.SelectNodes(src, "TSTransitionEnd");
            if (nl != null && nl.length != 0) { tsTransitionEndNode = nl[0]; }
            if (tsTransitionEndNode != null)
            {
                dt = Validation.ValidateLongString(tsTransitionEndNode.getTextContent().trim());
                if (dt.Obj1) { rv.TSTransitionEnd = dt.Obj2; }
            }

            PSAPredictionPhase nPhase;
            nl = StringOperations.SelectNodes(src, PSAPredictionPhase.DefaultXMLTag);
            if (nl != null)
            {
                for (int i = 0; i < nl.length; i++)
                {
                    nPhase = com.melritix.apha.prediction.psa.PSAPredictionPhase.ParseXML(nl[i], log);
                    // When several phase elements share a PhaseNr, the first one wins and later
                    // ones are ignored. Approaches with a duplicate ApproachID are handled the
                    // same way below.
                    if (nPhase != null && !rv.Phases.Items.containsKey(nPhase.PhaseNr))
                    {
                        rv.Phases.Items.put(nPhase.PhaseNr, nPhase);
                    }
                }
            }

            PSAApproach nApproach;
            nl = StringOperations.SelectNodes(src, PSAApproach.DefaultXMLTag);
            if (nl != null)
            {
                for (int i = 0; i < nl.length; i++)
                {
                    nApproach = PSAApproach.ParseXML(nl[i], log);
                    if (nApproach != null && !rv.Approaches.Items.containsKey(nApproach.ApproachID))
                    {
                        rv.Approaches.Items.put(nApproach.ApproachID, nApproach);
                    }
                }
            }
        }
        return rv;
	}



	/**
	 * Reads through the prediction object and interprets it as a status object
     * @param src Prediction data source
     * @param timingPlan controller data instance
	 * @return Status response based on the contents of the prediction object
	 */
	public static PSACtlStatusIntersection GetStatus(PSAPredictionIntersection src, TTSControllerInfo timingPlan)
	{
		PSACtlStatusIntersection rv = null;
		// Returns null when either argument is null.
		if (src != null && timingPlan != null)
		{
            rv = new PSACtlStatusIntersection(src.SCNr);
            rv.Confidence = src.GetAverageConfidence();
            // An ActivePlan that is not among the controller's plans is reported as free running.
            if(timingPlan.Plans.Items.containsKey(src.ActivePlan))
            {
                rv.IsFreeRunning = ((TTSPlanObject) timingPlan.Plans.Items.get(src.ActivePlan)).IsFreeRunning();
            }
            else
            {
                rv.IsFreeRunning = true;
            }
		}
		return rv;
	}
	/**
	 * Reads through the prediction object and interprets it as a status object
     * @param src Prediction data source
     * @param timingPlan phase-base controller data instance
	 * @return Status response based on the contents of the prediction object
	 */
	public static PSACtlStatusIntersection GetStatus(PSAPredictionIntersection src, FTTimingPlanObject timingPlan)
	{
		PSACtlStatusIntersection rv = null;
		if (src != null && timingPlan != null)
		{
			rv = new PSACtlStatusIntersection(src.SCNr);
			rv.Confidence = src.GetAverageConfidence();
			// Same rule as the TTSControllerInfo overload: an unknown ActivePlan counts as free
			// running.
			if(timingPlan.PhaseBasedData.Plans.Items.containsKey(src.ActivePlan))
			{
				rv.IsFreeRunning = timingPlan.PhaseBasedData.Plans.Items.get(src.ActivePlan).FreeRunning;
			}
			else
			{
				rv.IsFreeRunning = true;
			}
		}
		return rv;
	}



}

/*
 * Holds one fixed-time timing-plan import: a session code, a package timestamp, a data version and
 * regions keyed by region name, each with intersection plans keyed by an integer number. Instances
 * are copied, merged, filtered, summarized and written as JSON or XML, and XML is read back,
 * including an older layout that holds a single region. ParseXMLString builds a DOM and passes the
 * matching element to ParseXML, which reads Version before anything else because that version
 * decides how the rest is read. ConvertFromActuatedData builds an instance from actuated import
 * data, region by region.
 */
package com.melritix.apha.fixedTimeImport;

import com.melritix.apha.actuatedImport.ImportTimingPlanInfoObject;
import com.melritix.apha.actuatedImport.ImportTimingPlanObject;
import com.melritix.apha.actuatedImport.TimingPlanInfoRegion;
import com.melritix.apha.actuatedImport.TimingPlanRegion;
import com.melritix.apha.psa.PSARegionIntersectionCollection;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FixedTimeImportTimingPlanObject {

    public static String DefaultServiceName = "FixedTimePlanImporter";
    public static String DefaultBaseHost = "http://localhost";
    public static String DefaultBaseSuffix = "/APhA/Services";
    public static int DefaultBasePort = 8000;

    /**
     * Version written by ToJSONString and ToXMLString whatever DataVersion holds, and the value
     * Clear resets DataVersion to.
     */
    public static Versioning CurrentVersion = new Versioning("1.0.8");
    public static Logger LOG = new Logger(FixedTimeImportTimingPlanObject.class);

    /**
     * Written out only when includePassword is true, reset to empty by Clear, and never taken over
     * by CopyFrom.
     */
    public String SessionCode = "";
    /**
     * JSON writes this through TimeOperations.GetTimeString, while XML writes the raw number;
     * ParseXML expects the raw number back.
     */
    public long TSPackage = 0;
    public FTTimingPlanRegionCollection Data = new FTTimingPlanRegionCollection();
    /**
     * Starts as a copy of CurrentVersion; ParseXML replaces it with the stored Version so that
     * older layouts are recognized and passed on to the region and plan parsers.
     */
    public Versioning DataVersion = new Versioning(FixedTimeImportTimingPlanObject.CurrentVersion);

    public FixedTimeImportTimingPlanObject(){
    }

    /**
     * With null targets this is a full copy of src; otherwise only the targeted region and its
     * listed intersections reach the new, empty object.
     */
    public FixedTimeImportTimingPlanObject(FixedTimeImportTimingPlanObject src, PSARegionTargets targets){
        CopyFrom(src, targets);
    }

    public FixedTimeImportTimingPlanObject(FixedTimeImportTimingPlanObject src){
        this(src, null);
    }

    public void CopyFrom(FixedTimeImportTimingPlanObject src) {
        CopyFrom(src, null);
    }

    /**
     * Without targets, this object is cleared and its data replaced by a copy of src's. With
     * targets, nothing is cleared and only the one named region is merged: each listed number that
     * also exists in src is copy-constructed if new, or copied in place if already present.
     * Example: targets region "A" with {3, 5}, src region A holding 3 and 7: only 3 is copied, and
     * 5 is skipped without error. SessionCode is not copied in either case.
     */
    public void CopyFrom(FixedTimeImportTimingPlanObject src, PSARegionTargets targets) {
        if (targets == null) {
            Clear();
        }
        if (src != null){
            TSPackage = src.TSPackage;
            if (targets == null) {
                Data.CopyFrom(src.Data);
            } else {
                // If src lacks the region, no region is created, yet TSPackage and DataVersion are
                // still taken from src.
                if (src.Data.Items.containsKey(targets.Region)) {
                    if (!Data.Items.containsKey(targets.Region)) {
                        Data.Items.put(targets.Region, new FTTimingPlanRegion(targets.Region));
                    }
                    FTTimingPlanRegion cRegion = src.Data.Items.get(targets.Region);
                    FTTimingPlanRegion tRegion = Data.Items.get(targets.Region);
                    for (int scNr : targets.Targets){
                        if (cRegion.Intersections.Items.containsKey(scNr)){
                            if (!tRegion.Intersections.Items.containsKey(scNr)){
                                tRegion.Intersections.Items.put(scNr, new FTTimingPlanObject(cRegion.Intersections.Items.get(scNr)));
                            } else {
                                tRegion.Intersections.Items.get(scNr).CopyFrom(cRegion.Intersections.Items.get(scNr));
                            }
                        }
                    }
                }
            }
            DataVersion.CopyFrom(src.DataVersion);
        }
    }

    public void Clear(){
        Clear(true);
    }

    /**
     * What complete changes is decided by Data.Clear. The other fields are always reset, with
     * DataVersion returning to CurrentVersion.
     */
    public void Clear(Boolean complete){
        SessionCode = "";
        TSPackage = 0;
        Data.Clear(complete);
        DataVersion.CopyFrom(FixedTimeImportTimingPlanObject.CurrentVersion);
    }

    public String ToJSONString(){
        return ToJSONString(true);
    }
    /**
     * Emits CurrentVersion rather than DataVersion. TSPackage is written as a quoted time string,
     * and Data supplies its own JSON.
     */
    public String ToJSONString(Boolean includePassword) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"DataVersion\":\"" + FixedTimeImportTimingPlanObject.CurrentVersion.toString() + "\"");
        if (includePassword) {
            sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
        }
        sb.append(",\"TSPackage\":\"" + TimeOperations.GetTimeString(TSPackage) + "\"");
        sb.append(",\"Data\":" + Data.ToJSONString());
        sb.append("}");
        return sb.toString();
    }

    public String ToXMLString(Boolean prettyPrint){
        return ToXMLString(prettyPrint, true, true, "");
    }
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, Boolean includePassword){
        return ToXMLString(prettyPrint, includeHeader, includePassword, "");
    }
    public String ToXMLString(Boolean prettyPrint, String prefix){
        return ToXMLString(prettyPrint, true, true, prefix);
    }
    /**
     * When prettyPrint is false, indent, childIndent and newline are all empty, so everything
     * lands on one line. Passing includeHeader false drops the wrapping element and leaves only
     * the child elements. Example: with prettyPrint true and prefix "", children get one
     * SkinnyIndentation step.
     */
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, Boolean includePassword, String prefix){
        String indent = ((prettyPrint)?prefix:"");
        String childIndent = ((prettyPrint)?prefix + StringOperations.SkinnyIndentation:"");
        String newline = ((prettyPrint)?"\n":"");

        StringBuilder sb = new StringBuilder();
        if (includeHeader) {
            sb.append(indent + "<" + this.getClass().getSimpleName() + ">");
        }
        sb.append(newline + childIndent + "<Version>" + FixedTimeImportTimingPlanObject.CurrentVersion.toString() + "</Version>");
        if (includePassword) {
            sb.append(newline + childIndent + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
        }
        sb.append(newline + childIndent + "<TSPackage>" + TSPackage + "</TSPackage>");

        // Region names are sorted so the output order does not depend on map iteration order.
        ArrayList<String> sList = new ArrayList<>(Data.Items.keySet());
        Collections.sort(sList);
        for (String cRegion : sList){
            sb.append(newline + Data.Items.get(cRegion).ToXMLString(FixedTimeImportTimingPlanObject.CurrentVersion, prettyPrint, true, childIndent));
        }
        if (includeHeader) {
            sb.append(newline + indent + "</" + this.getClass().getSimpleName() + ">");
        }
        return sb.toString();
    }

    public Boolean Update(FixedTimeImportTimingPlanObject src) {
        return Update(src, null);
    }
    /**
     * Merges src into this object. New regions are added as copies and existing ones are updated
     * through FTTimingPlanRegion.Update. Regions found only here are kept, and SessionCode,
     * TSPackage and DataVersion are left untouched. A null src or any exception is logged when log
     * is given and yields false. Changes made before the exception are not undone.
     */
    public Boolean Update(FixedTimeImportTimingPlanObject src, Logger log) {
        Boolean result;
        try {
            if (src == null) { throw new Exception("source is null"); }
            for (String cRegion : src.Data.Items.keySet()) {
                if (!Data.Items.containsKey(cRegion)) {
                    Data.Items.put(cRegion, new FTTimingPlanRegion(src.Data.Items.get(cRegion)));
                } else {
                    Data.Items.get(cRegion).Update(src.Data.Items.get(cRegion));
                }
            }

            result = true;
        } catch (Exception e) {
            // getMessage can return null, so the text "null" is logged in that case.
            String message = (((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null");
            if (log != null) { log.Print("ERROR in " + this.getClass().getSimpleName() + "::Update() -- " + message); }
            result = false;
        }
        return result;
    }

    public ImportTimingPlanInfoObject GetInfoObject(){
        return GetInfoObject(TSPackage);
    }
    /**
     * Each region builds its own info with the given time, and regions that return null are
     * skipped. If two regions produce the same info name, the first one met in map iteration order
     * wins.
     */
    public ImportTimingPlanInfoObject GetInfoObject(long updateTime){
        ImportTimingPlanInfoObject result = new ImportTimingPlanInfoObject();
        for (FTTimingPlanRegion cRegion : Data.Items.values()){
            TimingPlanInfoRegion iRegion = cRegion.GetInfoRegion(updateTime);
            if ((iRegion != null) && !result.Data.Items.containsKey(iRegion.Name)){
                result.Data.Items.put(iRegion.Name, iRegion);
            }
        }
        return result;
    }

    /**
     * One entry per region, listing every intersection number it holds.
     */
    public PSARegionTargetsCollection GetTargets(){
        PSARegionTargetsCollection result = new PSARegionTargetsCollection();
        for (String reg : Data.Items.keySet()){
            PSARegionTargets cReg = new PSARegionTargets(reg);
            cReg.Targets.addAll(Data.Items.get(reg).Intersections.Items.keySet());
            result.Items.put(reg, cReg);
        }
        return result;
    }

    /**
     * Sums the intersections of all regions; for example, regions with 4 and 3 intersections give
     * 7.
     */
    public int TotalIntersections(){
        int result = 0;
        for (FTTimingPlanRegion tRegion : Data.Items.values()){
            result += tRegion.Intersections.Items.size();
        }
        return result;
    }

    /**
     * Works on a full copy and walks this object's maps while removing from the copy's, so no map
     * is modified during its own iteration. Regions missing from targets are dropped. Because the
     * copy goes through CopyFrom, the result's SessionCode is empty. targets must not be null.
     */
    public FixedTimeImportTimingPlanObject FilterTargets(PSARegionTargetsCollection targets, Boolean asGroups, PSARegionIntersectionCollection iMap) {
        FixedTimeImportTimingPlanObject result = new FixedTimeImportTimingPlanObject(this);

        for (FTTimingPlanRegion cReg : Data.Items.values()) {
            if (!targets.Items.containsKey(cReg.Name)) {
                result.Data.Items.remove(cReg.Name);
            } else {
                FTTimingPlanRegion rRegion = result.Data.Items.get(cReg.Name);
                PSARegionTargets cTarget = targets.Items.get(cReg.Name);
                PSARegionIntersectionObject iRegion;
                if ((iMap == null) || !iMap.Items.containsKey(cReg.Name)) {
                    iRegion = null;
                } else {
                    iRegion = iMap.Items.get(cReg.Name);
                }
                for (FTTimingPlanObject cIntersection : cReg.Intersections.Items.values()) {
                    // Without groups, a target lists intersection numbers. With groups, it lists
                    // group values looked up in iMap by region and intersection number. An
                    // intersection absent from iMap is removed, and when iMap is null or lacks the
                    // region, every intersection in that region is removed. Example: iMap maps 12
                    // to group 2, and targets {2} keep 12.
                    if (asGroups ?
                            (iRegion != null) && iRegion.Intersections.Items.containsKey(cIntersection.SCNr) && cTarget.Targets.contains(iRegion.Intersections.Items.get(cIntersection.SCNr).Group) :
                            cTarget.Targets.contains(cIntersection.SCNr)) {
                        // intersection is targeted, keep it
                    } else {
                        rRegion.Intersections.Items.remove(cIntersection.SCNr);
                    }
                }
            }
        }

        return result;
    }

    public static FixedTimeImportTimingPlanObject ParseXMLString(String src) {
        return ParseXMLString(src, null);
    }
    /**
     * Returns null, logging if a log is given, on any failure, including a null src, which throws
     * at getBytes, or XML that cannot be parsed.
     */
    public static FixedTimeImportTimingPlanObject ParseXMLString(String src, Logger log) {
        FixedTimeImportTimingPlanObject result;
        try{
            // The text is encoded as UTF-8 for the parser.
            ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations to prevent external entity resolution
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xDoc = builder.parse(stream);
            // Looks for the first element with this class's simple name anywhere in the document,
            // not only at the root.
            NodeList rootNodeList = xDoc.getElementsByTagName(FixedTimeImportTimingPlanObject.class.getSimpleName());
            Element rootNode = (((rootNodeList == null) || (rootNodeList.getLength() == 0)) ? null : ((Element)rootNodeList.item(0)));
            if (rootNode == null) { throw new Exception("rootnode '" + FixedTimeImportTimingPlanObject.class.getSimpleName() + "' could not be found"); }
            result = ParseXML(rootNode, log);
        } catch (Exception e) {
            String message = (((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null");
            if (log != null) { log.Print("ERROR in " + FixedTimeImportTimingPlanObject.class.getSimpleName() + "::ParseXMLString() -- " + message); }
            result = null;
        }
        return result;
    }
    public static FixedTimeImportTimingPlanObject ParseXML(Element src) { return ParseXML(src, null); }
    /**
     * Returns null only for a null element. Missing or invalid child values leave the defaults of
     * a new object in place.
     */
    public static FixedTimeImportTimingPlanObject ParseXML(Element src, Logger log) {
        FixedTimeImportTimingPlanObject result;
        if (src == null){
            result = null;
        } else {
            Pair<Boolean, Long> lVal = new Pair<>();
            Pair<Boolean, Versioning> tVer = new Pair<>();

            result = new FixedTimeImportTimingPlanObject();
            Element[] versionNodeList = StringOperations.SelectNodes(src, "Version");
            // If Version is missing or invalid, DataVersion stays CurrentVersion and the element
            // is read as the current layout.
            Element versionNode = (((versionNodeList == null) || (versionNodeList.length == 0)) ? null : versionNodeList[0]);
            if (versionNode != null){
                tVer = Validation.ValidateVersionString(versionNode.getTextContent().trim());
                if (tVer.Obj1){ result.DataVersion.CopyFrom(tVer.Obj2);}
            }

            // Versions older than 1.0.2 hold a single region given by RegionID, with plans placed
            // directly under the root. Only the first RegionID is used, and the region is created
            // here so those plans can be attached further down.
            if (result.DataVersion.OlderThan("1.0.2")){
                Element[] regionIDNodeList = StringOperations.SelectNodes(src, "RegionID");
                Element element = (((regionIDNodeList == null) || (regionIDNodeList.length == 0)) ? null : regionIDNodeList[0]);
                if (element != null) {
                    FTTimingPlanRegion tpReg = new FTTimingPlanRegion(element.getTextContent().trim());
                    result.Data.Items.put(tpReg.Name, tpReg);
                }
            }

            Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
            Element sessionCodeNode = (((sessionCodeNodeList == null) || (sessionCodeNodeList.length == 0)) ? null : sessionCodeNodeList[0]);
            if (sessionCodeNode != null){ result.SessionCode = sessionCodeNode.getTextContent().trim(); }

            Element[] tsPackageNodeList = StringOperations.SelectNodes(src, "TSPackage");
            Element tsPackageNode = (((tsPackageNodeList == null) || (tsPackageNodeList.length == 0)) ? null : tsPackageNodeList[0]);
            if (tsPackageNode != null){
                // TSPackage is set only when the text parses as a long; otherwise it stays 0.
                lVal = Validation.ValidateLongString(tsPackageNode.getTextContent().trim());
                if (lVal.Obj1){ result.TSPackage = lVal.Obj2; }
            }

            // Old layout: without a RegionID there is no region, and the plans are ignored. When
            // plan numbers repeat, the first one parsed is kept.
            if (result.DataVersion.OlderThan("1.0.2")){
                ArrayList<String> rList = new ArrayList<>(result.Data.Items.keySet());
                if (rList.size() > 0) {
                    FTTimingPlanRegion tRegion = result.Data.Items.get(rList.get(0));
                    Element[] timingPlanNodeList = StringOperations.SelectNodes(src, FTTimingPlanObject.DefaultXMLTag);
                    if (timingPlanNodeList != null) {
                        for (int i = 0; i < timingPlanNodeList.length; i++) {
                            FTTimingPlanObject tpObj = FTTimingPlanObject.ParseXML(timingPlanNodeList[i], result.DataVersion, log);
                            if ((tpObj != null) && !tRegion.Intersections.Items.containsKey(tpObj.SCNr)) {
                                tRegion.Intersections.Items.put(tpObj.SCNr, tpObj);
                            }
                        }
                    }
                }
            } else {
                // Current layout: each region element is parsed with the stored version. Null
                // results and repeated region names are skipped, so the first one wins.
                Element[] regionObjectNodeList = StringOperations.SelectNodes(src, FTTimingPlanRegion.DefaultXMLTag);
                if (regionObjectNodeList != null){
                    for (int i=0; i<regionObjectNodeList.length; i++){
                        FTTimingPlanRegion cRegion = FTTimingPlanRegion.ParseXML(regionObjectNodeList[i], result.DataVersion, log);
                        if ((cRegion != null) && !result.Data.Items.containsKey(cRegion.Name)) {
                            result.Data.Items.put(cRegion.Name, cRegion);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Takes over the session code and timestamp, then converts each actuated region. A later
     * region whose converted name repeats an earlier one replaces it, since put overwrites. A null
     * actuatedData throws NullPointerException.
     */
    public static FixedTimeImportTimingPlanObject ConvertFromActuatedData(ImportTimingPlanObject actuatedData) {
        FixedTimeImportTimingPlanObject result = new FixedTimeImportTimingPlanObject();

        result.DataVersion = new Versioning(CurrentVersion);
        result.SessionCode = actuatedData.SessionCode;
        result.TSPackage = actuatedData.TSPackage;

        for (TimingPlanRegion cRegion : actuatedData.Data.Items.values()) {
            FTTimingPlanRegion nRegion = FTTimingPlanRegion.ConvertFromActuatedData(cRegion);
            result.Data.Items.put(nRegion.Name, nRegion);
        }

        return result;
    }
}

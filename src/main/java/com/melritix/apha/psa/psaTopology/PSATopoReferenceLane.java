/*
 * Models a vehicle reference lane by extending PSATopoLane with signal group and signal head
 * numbers, a stop line bearing, a collection of path points and a stop line position. ParseXML
 * reads the lane and signal attributes and the first nodeList, connection and stop line child
 * elements. It then derives the stop line bearing from the second path point and calls
 * DetermineManeuverImage. The JSON and XML writers merge this class's fields with what PSATopoLane
 * produces. GeneratePathGPS fills in either GPS locations or metric offsets by walking the path
 * points one after another from a start location.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.graphics.Point2d;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class PSATopoReferenceLane extends PSATopoLane {
    public static String DefaultXMLHeader = "vehicleReferenceLane";

    public int SignalGroup;
    public int SignalHead;
    public int OrSignalGroup;
    public int OrSignalHead;
    public int PermSignalGroup;
    public int BlockingSignalGroup;
    /**
     * Measured in degrees clockwise from the +Y axis; when UpdateStopLineBearing computes it, the
     * value lies in [0, 360).
     */
    public Double StopLineBearing;
    /**
     * Path points keyed from 1; the entry at key 2 drives UpdateStopLineBearing. ParseXML may
     * replace this object with a newly parsed collection.
     */
    public PSATopoOffsetCollection Offsets;
    public PSATopoStopLinePosition StopLinePosition;

    public PSATopoReferenceLane() {
        super();

        SignalGroup = 0;
        SignalHead = 0;
        OrSignalGroup = 0;
        OrSignalHead = 0;
        PermSignalGroup = 0;
        BlockingSignalGroup = 0;
        StopLineBearing = 0.0;
        Offsets = new PSATopoOffsetCollection();
        StopLinePosition = new PSATopoStopLinePosition();
    }

    public PSATopoReferenceLane(PSATopoLane src) {
        this();

        CopyFrom(src);
    }

    @Override
    public void CopyFrom(PSATopoLane src)
    {
        super.CopyFrom(src);

        if ((src != null) && (PSATopoReferenceLane.class.isAssignableFrom((src.getClass())))) {
            PSATopoReferenceLane _src = (PSATopoReferenceLane)src;

            this.SignalGroup = _src.SignalGroup;
            this.SignalHead = _src.SignalHead;
            this.OrSignalGroup = _src.OrSignalGroup;
            this.OrSignalHead = _src.OrSignalHead;
            this.PermSignalGroup = _src.PermSignalGroup;
            this.BlockingSignalGroup = _src.BlockingSignalGroup;
            this.StopLineBearing = _src.StopLineBearing;

            this.Offsets.CopyFrom(_src.Offsets);
            this.StopLinePosition.CopyFrom(_src.StopLinePosition);
        }
    }

    @Override
    public void Clear(Boolean complete) {
        super.Clear(complete);
        SignalGroup = 0;
        SignalHead = 0;
        OrSignalGroup = 0;
        OrSignalHead = 0;
        PermSignalGroup = 0;
        BlockingSignalGroup = 0;
        StopLineBearing = 0.0;
        Offsets.Clear();
        StopLinePosition.Clear();
    }

    @Override
    public String ToJSONString() {
        StringBuilder sb = new StringBuilder();
        String superStr = super.ToJSONString().trim();
        if(superStr.startsWith("{")) superStr = superStr.substring(1).trim();
        if(superStr.endsWith("}")) superStr = superStr.substring(0, superStr.length() - 1).trim();

        sb.append("{");

        if(superStr.length() > 0) {
            sb.append(superStr);
            sb.append(",");
        }

        sb.append("\"SignalGroup\":" + SignalGroup);
        sb.append(",\"SignalHead\":" + SignalHead);
        sb.append(",\"OrSignalGroup\":" + OrSignalGroup);
        sb.append(",\"OrSignalHead\":" + OrSignalHead);
        sb.append(",\"PermSignalGroup\":" + PermSignalGroup);
        sb.append(",\"BlockingSignalGroup\":" + BlockingSignalGroup);

        sb.append(",\"NodeList\":" + Offsets.ToJSONString());
        sb.append(",\"StopLinePosition\":" + StopLinePosition.ToJSONString());
        sb.append(",\"StopLineBearing\":" + StopLineBearing);

        sb.append("}");

        return sb.toString();
    }

    @Override
    public String ToXMLString() {
        return ToXMLString(true, "");
    }

    @Override
    public String ToXMLString(Boolean includeHeader) {
        return ToXMLString(includeHeader, "");
    }

    @Override
    public String ToXMLString(String prefix) {
        return ToXMLString(true, prefix);
    }

    @Override
    public String ToXMLString(Boolean includeHeader, String prefix)  {
        String p2 = prefix + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();
        String attStr = GetAttributeString();

        if(attStr.length() > 0)
            attStr = " " + attStr;

        if(includeHeader)
            sb.append(prefix + "<" + DefaultXMLHeader + attStr  + ">");

        sb.append("\n" + Offsets.ToXMLString(true, p2));
        sb.append("\n" + StopLinePosition.ToXMLString(true, p2));

        sb.append(super.ToXMLString(false, prefix));

        if(includeHeader)
            sb.append("\n" + prefix + "</" + DefaultXMLHeader + ">");

        return sb.toString();
    }

    @Override
    public String GetAttributeString() {
        String s = super.GetAttributeString();

        s += " signalGroup=\"" + SignalGroup + "\"";
        s += " signalHead=\"" + SignalHead + "\"";
        s += " orSG=\"" + OrSignalGroup + "\"";
        s += " orSignalHead=\"" + OrSignalHead + "\"";
        s += " permSG=\"" + PermSignalGroup + "\"";
        s += " blockingSG=\"" + BlockingSignalGroup + "\"";
        s += " stopLineBearing=\"" + StopLineBearing + "\"";

        return s;
    }

    /**
     * Besides storing permSG, reduces SignalGroup and OrSignalGroup modulo 300, so 305 becomes 5
     * and 12 stays 12. Java's % keeps the sign, so -305 becomes -5.
     */
    public void SetPermissiveSG(int permSG)
    {
        PermSignalGroup = permSG;
        SignalGroup = SignalGroup % 300;
        OrSignalGroup = OrSignalGroup % 300;
    }

    public static PSATopoReferenceLane ParseXML(Element src)
    {
        PSATopoReferenceLane rv;
        String Attr;
        Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
        Pair<Boolean, Double> dVal = new Pair<Boolean, Double>();
        dVal.Obj2 = 0.0;
        iVal.Obj2 = 0;
        ArrayList<Integer> iList = new ArrayList<Integer>();

        if(src == null)
            rv = null;
        else {
            rv = new PSATopoReferenceLane();

            // These lane-level attributes go into fields inherited from PSATopoLane. Each value is
            // trimmed and validated, and a value that fails validation leaves the default in
            // place.
            Attr = src.getAttribute("laneNumber");
            if(Attr != null){
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if(iVal.Obj1) rv.LaneNumber = iVal.Obj2;
            }
            Attr = src.getAttribute("laneWidth");
            if(Attr != null){
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1) rv.LaneWidth = dVal.Obj2;
            }
            Attr = src.getAttribute("speedLimit");
            if(Attr != null){
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if(iVal.Obj1) rv.SpeedLimit = iVal.Obj2;
            }
            Attr = src.getAttribute("vehicleLaneAttributes");
            if(Attr != null){
                // The list is added only when every entry parses, so "1,2,x" adds nothing.
                if(GenerateArray( Attr, iList)) rv.VehicleLaneAttributes.addAll(iList);
            }

            Attr = src.getAttribute("signalGroup");
            if(Attr != null){
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if(iVal.Obj1) rv.SignalGroup = iVal.Obj2;
            }
            Attr = src.getAttribute("orSignalHead");
            if(Attr != null){
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if(iVal.Obj1) rv.OrSignalHead = iVal.Obj2;
            }
            Attr = src.getAttribute("signalHead");
            if(Attr != null){
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if(iVal.Obj1) rv.SignalHead = iVal.Obj2;
            }
            Attr = src.getAttribute("orSG");
            if(Attr != null){
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if(iVal.Obj1) rv.OrSignalGroup = iVal.Obj2;
            }
            Attr = src.getAttribute("permSG");
            if(Attr != null){
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if(iVal.Obj1) rv.PermSignalGroup = iVal.Obj2;
            }
            Attr = src.getAttribute("blockingSG");
            if(Attr != null){
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if(iVal.Obj1) rv.BlockingSignalGroup = iVal.Obj2;
            }

            // Only the first matching element is used; when there is none, Offsets stays the empty
            // collection from the constructor.
            Element[] ListNodeList = StringOperations.SelectNodes(src, PSATopoOffsetCollection.DefaultXMLHeader);
            Element ListNode;
            if(ListNodeList == null || ListNodeList.length == 0)
                ListNode = null;
            else
                ListNode = ListNodeList[0];

            if(ListNode != null)
            {
                rv.Offsets = PSATopoOffsetCollection.ParseXML(ListNode);
            }

            Element[] ConnectsNodeList = StringOperations.SelectNodes(src, PSATopoConnectionInfoCollection.DefaultXMLHeader);
            Element ConnectsNode;
            if(ConnectsNodeList == null || ConnectsNodeList.length == 0)
                ConnectsNode = null;
            else
                ConnectsNode = ConnectsNodeList[0];

            if(ConnectsNode != null)
            {
                rv.Connections = PSATopoConnectionInfoCollection.ParseXML(ConnectsNode);

            }

            Element[] StopLinePositionNodeList = StringOperations.SelectNodes(src, PSATopoStopLinePosition.DefaultXMLHeader);
            Element StopLinePositionNode;
            if(StopLinePositionNodeList == null || StopLinePositionNodeList.length == 0)
                StopLinePositionNode = null;
            else
                StopLinePositionNode = StopLinePositionNodeList[0];

            if(StopLinePositionNode != null)
            {
                rv.StopLinePosition = PSATopoStopLinePosition.ParseXML(StopLinePositionNode);
            }
            // If no point has key 2, the bearing stays 0.
            rv.UpdateStopLineBearing();
            rv.DetermineManeuverImage();
        }

        return rv;
    }

    /**
     * Clears src, then parses each comma-separated piece in turn. Parsing stops at the first
     * invalid piece and returns false, keeping the values read before it: "1,2,x" leaves [1,2].
     * String.split drops trailing empty pieces, so "1,2," is treated like "1,2". A null src
     * returns false without parsing.
     */
    public static Boolean GenerateArray(String sList, ArrayList<Integer> src) {
        Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
        iVal.Obj2 = 0;
        Boolean b;
        String[] numbers;

        numbers = sList.split(",");
        b = true;

        if(src != null) {
            src.clear();

            for (int i = 0; i < numbers.length; i++) {
                iVal = Validation.ValidateIntegerString(numbers[i]);
                if (!iVal.Obj1) {
                    b = false;
                    break;
                } else {
                    src.add(iVal.Obj2);
                }
            }
        }
        else
            b = false;

        return b;
    }

    /**
     * Walks the points in Items.values() iteration order, starting from location. A point with a
     * valid GPS location gets its X/Y recomputed as the offset from the previous point. Otherwise
     * its location is made by offsetting the previous location by its stored X/Y. Each offset is
     * therefore a delta from the point before it, not from the start.
     */
    public void GeneratePathGPS(GPSLocation location)
    {
        PSATopoOffset offset;
        GPSLocation cLocation;

        cLocation = location;

        for(Iterator iter = Offsets.Items.values().iterator(); iter.hasNext();) {
            offset = (PSATopoOffset) iter.next();

            if (offset.Location.IsValid()) {
                Point2d tPt = GPSLocation.GetOffset(cLocation, offset.Location);

                offset.XOffset = tPt.X;
                offset.YOffset = tPt.Y;
            }
            else
                offset.Location.CopyFrom(cLocation.Offset(offset.XOffset, offset.YOffset));
            // This is the point's own Location object, so the next point is measured from the
            // value just set.
            cLocation = offset.Location;
        }
    }

    /**
     * Uses only the point with key 2. Its X/Y offset is negated, which reverses its direction, and
     * the math angle (counter-clockwise from +X) is turned into a bearing clockwise from +Y.
     * Example: X=10, Y=10 gives x=-10, y=-10 and atan2 = -135 degrees, then 360 + 90 + 135 = 585,
     * and 585 % 360 = 225. X=0, Y=-10 gives 0. Without key 2 the bearing is left unchanged.
     */
    public void UpdateStopLineBearing() {
        Double yOffset;
        Double xOffset;

        if(Offsets != null) {
            int index = 2;

            if (Offsets.Items.containsKey(index)) {

                yOffset = -Offsets.Items.get(index).YOffset;
                xOffset = -Offsets.Items.get(index).XOffset;

                StopLineBearing = (360 + (90 - Math.atan2(yOffset, xOffset) * 180 / Math.PI)) % 360;
            }
        }
    }
}

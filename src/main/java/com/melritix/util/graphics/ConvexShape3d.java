package com.melritix.util.graphics;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * a class for representing a 3d convex polygon
 */
public class ConvexShape3d {
    /** the default header for labeling the XML data */
    public static String DefaultXMLHeader = "ConvexShape";
    
    /** the vertices */
    public VertexList3d Vertices = new VertexList3d();
    
    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTION
    
    /**
     * default constructor
     */
    public ConvexShape3d(){
    }

    /**
     * copy constructor
     * @param src the source
     */
    public ConvexShape3d(ConvexShape3d src){
        CopyFrom(src);
    }
    
    /**
     * copies data from a source
     * @param src the source
     */
    public void CopyFrom(ConvexShape3d src){
        // Clearing first means a null src leaves this shape empty rather than unchanged.
        Clear();
        if(src != null){
            Vertices.CopyFrom(src.Vertices);
        }
        return;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // GENERAL
    
    /**
     * clears the current shape
     */
    public void Clear(){
        Clear(true);
    }
    
    /**
     * clears the current shape
     * @param complete input parameter for clear the list completely
     */
    public void Clear(boolean complete){
        Vertices.Clear(complete);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // SERIALIZATION
    
    /**
     * translates the current shape into a byte array
     * @return Byte[]
     */
    public Byte[] ToByteArray(){
        // Only the vertices are written, in VertexList3d's format. ParseByteArray reads exactly
        // this layout back.
        ArrayList<Byte> rv = new ArrayList<Byte>();
        rv.addAll(Arrays.asList(Vertices.ToByteArray()));
        return rv.toArray(new Byte[rv.size()]);
    }
    
    /**
     * computes the bounding box of the shape
     * @return BoundingBox3D of Double values
     */
    public BoundingBox3D<Double> GetBoundingBox(){
        BoundingBox3D<Double> rv = new BoundingBox3D<Double>();
        BoundingBoxUtils.AddPoints(rv, this.Vertices, true);
        return rv;
    }
    
    /**
     * computes the center of the shape's bounding box
     * @return Point3d, or null when the shape has no vertices
     */
    public Point3d GetCenter(){
        if(Vertices.Items.isEmpty()) return null;
        BoundingBox3D<Double> bb = GetBoundingBox();
        // This is the midpoint of the bounding box, not the vertex mean. For vertices (0,0), (4,0)
        // and (0,2) it gives (2,1), while GetWeightedCenter gives (4/3,2/3).
        Point3d rv = (BoundingBoxUtils.GetMin(bb).Add(BoundingBoxUtils.GetMax(bb))).Divide(2.0);
        return rv;
    }
    
    /**
     * computes the weighted center of the current shape
     * @return Point3d, or null when the shape has no vertices
     */
    public Point3d GetWeightedCenter(){
        if(Vertices.Items.isEmpty()) return null;
        // This is the plain mean of the vertices, so a repeated vertex counts once per occurrence
        // and pulls the result toward itself.
        Point3d rv = new Point3d();
        for(Point3d tPoint : Vertices.Items){
            rv = rv.Add(tPoint);
        }
        return rv.Divide(Vertices.Items.size());
    }

    /**
     * translates the current object into a latitude/longitude string for use in
     * a global view
     * @return String
     */
    public String ToLatLonString(){
        StringBuilder sb = new StringBuilder();
        sb.append("id,longitude,latitude,elevation");
        
        // write out the polygon, closing it with the first vertex
        if(!Vertices.Items.isEmpty()){
            // The loop runs to size() inclusive, so the last record wraps to vertex 0 and closes
            // the ring. With 3 vertices it writes ids 1 to 4, and id 4 repeats the first vertex.
            for(int i = 0; i <= Vertices.Items.size(); i++){
                sb.append("; " + (i + 1) + "," + Vertices.Items.get(i % Vertices.Items.size()).ToLatLonString());
            }
        }
        
        return sb.toString();
    }

    /**
     * translates the current object into a JSON string.
     * @return String
     */
    public String ToJSONString(){
        String s;
        // vertex info
        s = "\"Vertices\":" + Vertices.ToJSONString();
        return "{" + s + "}";
    }
    
    /**
     * translates the current object into an XML string.
     * @return String string of the XML representation of the current object.
     */
    public String ToXMLString(){
        return ToXMLString(true, "");
    }
    
    /**
     * translates the current object into an XML string.
     * @param includeHeader boolean indicates that the default XML header
     * should enclose the vertices
     * @return String string of the XML representation of the current object.
     */
    public String ToXMLString(Boolean includeHeader){
        return ToXMLString(includeHeader, "");
    }
    
    /**
     * translates the current object into an XML string.
     * @param prefix the prefix value
     * @return String string of the XML representation of the current object.
     */
    public String ToXMLString(String prefix){
        return ToXMLString(true, prefix);
    }
    
    /**
     * translates the current object into an XML string.
     * @param includeHeader boolean indicates that the default XML header
     * should enclose the vertices
     * @param prefix the prefix value
     * @return String string of the XML representation of the current object.
     */
    public String ToXMLString(Boolean includeHeader, String prefix){
        // Vertex lines are indented one level past prefix even when includeHeader is false and no
        // enclosing tag is written. Every line starts with a newline.
        String p2 = prefix + StringOperations.SkinnyIndentation;
        
        // output the xml data
        StringBuilder sb = new StringBuilder();
        if(includeHeader){
            sb.append("\n" + prefix + "<" + DefaultXMLHeader + ">");
        }
        for(Point3d cVert : Vertices.Items){
            sb.append("\n" + p2 + cVert.ToXMLString("Vertex"));
        }
        if(includeHeader){
            sb.append("\n" + prefix + "</" + DefaultXMLHeader + ">");
        }
        
        // ship it
        return sb.toString();
    }
    
    /**
     * tries to parse an XML element into a new object
     * @param src Element of XML to parse
     * @return ConvexShape3d
     */
    public static ConvexShape3d ParseXML(Element src){
        ConvexShape3d rv;
        if(src == null){
            rv = null;
        } else{
            rv = new ConvexShape3d();
            Point3d uninitializedPoint = new Point3d();
                    
            // get the vertices
            Element[] vertexNodeList = StringOperations.SelectNodes(src, "Vertex");
            if(vertexNodeList != null){
                Point3d nPoint;
                for(int i = 0; i < vertexNodeList.length; i++){
                    nPoint = Point3d.ParseXML(vertexNodeList[i]);
                    // Vertices that fail to parse, or that equal a default-constructed Point3d,
                    // are dropped, so such a point can never be read back as a vertex. A null
                    // element gives null. An element with no Vertex children gives an empty shape.
                    if(nPoint != null && !nPoint.Equals(uninitializedPoint)){
                        rv.Vertices.Items.add(nPoint);
                    }
                }
            }
        }
        return rv;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // UTILITY
    
    /**
     * determines if a point is located in the current shape. will return true if
     * the point is located on the perimeter of the shape.
     * @param rhs the comparison value
     * @return boolean
     */
    public boolean Contains(Point3d rhs){
        // sanity check(s)
        if(rhs == null){
            return false;
        }
        
        // quick check to see if the point is located on one of the vertex lines
        for(int i = 0; i < Vertices.Items.size(); i++){
            // The modulo pairs the last vertex with the first, so the closing edge is tested too.
            // A point on any edge counts as inside.
            Point3d a = Vertices.Items.get(i);
            Point3d b = Vertices.Items.get((i+1)%Vertices.Items.size());
            if(rhs.IsOnLine(a, b)){
                return true;
            }
        }
        
        // test against each edge that the point lies on the same side as the shape
        Point3d prev, next, curr;
        // For each vertex, the point must lie on the same side of edge curr->next as the previous
        // vertex does. Comparing against prev makes the test work for either winding order, but it
        // only holds for a convex outline. A dot product of exactly zero still counts as inside.
        for(int i = 0; i < Vertices.Items.size(); i++){
            prev = Vertices.Items.get((Vertices.Items.size()-1+i)%Vertices.Items.size());
            curr = Vertices.Items.get(i);
            next = Vertices.Items.get((i+1)%Vertices.Items.size());
            
            if(curr.Subtract(rhs).Cross(curr.Subtract(next)).Dot
                    (curr.Subtract(prev).Cross(curr.Subtract(next))) < 0.0)
            {
                return false;
            }
        }
        
        // the point lies within the shape
        return true;
    }
    
    /**
     * determines if a convex shape is wholly contained in the current shape.
     * will return true if the supplied shape has all vertices either on the
     * line of the current shape, or on one side of every line of the current
     * shape.
     * @param rhs the comparison value
     * @return boolean
     */
    public boolean Contains(ConvexShape3d rhs){
        // sanity check(s)
        if(rhs == null){
            return false;
        }
        
        // Testing only the vertices is enough when both shapes are convex, since every other point
        // of rhs lies between its vertices. An rhs with no vertices is reported as contained.
        for(int i = 0; i < rhs.Vertices.Items.size(); i++){
            if(!Contains(rhs.Vertices.Items.get(i))){
                return false;
            }
        }
        
        // all points lie within the shape
        return true;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    // STATIC
    
    /**
     * parses a byte array into a new shape
     * 
     * @param src Byte array
     * @return ConvexShape3d
     */
    public static ConvexShape3d ParseByteArray(Byte[] src){
        return ParseByteArray(src, null);
    }
    
    /**
     * parses a byte array into a new shape
     * 
     * @param src Byte array
     * @param log the logger
     * @return ConvexShape3d
     */
    public static ConvexShape3d ParseByteArray(Byte[] src, Logger log){
        ConvexShape3d rv = new ConvexShape3d();
        
        try{
            // create a byte master and parse it
            // split off the items as they're parsed
            ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
            // The byte count consumed is found by re-serializing the parsed vertices. A null src,
            // a failed vertex parse or a short array is caught below, and the method then returns
            // null.
            VertexList3d vertexList = VertexList3d.ParseByteArray
                    (bList.toArray(new Byte[bList.size()]),
                    log);
            if(vertexList == null){
                throw new Exception("failed to parse the vertices");
            }
            rv.Vertices.CopyFrom(vertexList);
            
            // remove the bytes from the master list
            Byte[] nBytesNeeded = vertexList.ToByteArray();
            if(bList.size() < nBytesNeeded.length){
                throw new Exception("not long enough to include the data for the vertices");
            } else{
                bList.subList(0, nBytesNeeded.length).clear();
            }
        } catch(Exception e){
            String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");
            if(log != null){
                log.Print("ERROR in ConvexShape3d::ParseByteArray() -- " + s);
            }
            rv = null;
        }
        return rv;
    }
    
    /**
     * constructs an enclosing outline shape for a list of vertices, built from
     * the farthest points in angular slices about the center
     * 
     * @param src VertexList3d
     * @param emptyExpansion Double the expansion tolerance (for degenerate shapes)
     * @return ConvexShape3d
     */
    public static ConvexShape3d ConstructOutline(VertexList3d src, Double emptyExpansion){
        // nonEmptyExpansion is 0.0 here, so the supplied points are not pushed outward.
        return ConstructOutline(src, 0.0, emptyExpansion, null);
    }
    
    /**
     * constructs an enclosing outline shape for a list of vertices, built from
     * the farthest points in angular slices about the center
     * 
     * @param src VertexList3d
     * @param nonEmptyExpansion Double the expansion tolerance (for populated shapes)
     * @param emptyExpansion Double the expansion tolerance (for degenerate shapes)
     * @return ConvexShape3d
     */
    public static ConvexShape3d ConstructOutline(VertexList3d src, Double nonEmptyExpansion, Double emptyExpansion){
        return ConstructOutline(src, nonEmptyExpansion, emptyExpansion, null);
    }
    
    /**
     * constructs an enclosing outline shape for a list of vertices, built from
     * the farthest points in angular slices about the center
     * 
     * @param src VertexList3d
     * @param emptyExpansion Double the expansion tolerance (for degenerate shapes)
     * @param log the logger
     * @return ConvexShape3d
     */
    public static ConvexShape3d ConstructOutline(VertexList3d src, Double emptyExpansion, Logger log){
        return ConstructOutline(src, 0.0, emptyExpansion, log);
    }
    
    /**
     * constructs an enclosing outline shape for a list of vertices, built from
     * the farthest points in angular slices about the center
     * 
     * @param src VertexList3d
     * @param nonEmptyExpansion Double the expansion tolerance (for populated shapes)
     * @param emptyExpansion Double the expansion tolerance (for degenerate shapes)
     * @param log the logger
     * @return ConvexShape3d
     */
    public static ConvexShape3d ConstructOutline(VertexList3d src, Double nonEmptyExpansion, Double emptyExpansion, Logger log){
        // declare and construct the return shape
        ConvexShape3d rv = new ConvexShape3d();
        
        // create a local copy of the source vertices
        VertexList3d _src = new VertexList3d(src);
        
        // if there are fewer than three points on which to work, fall back on building an encompassing square
        if(_src.Items.size() < 3){
            // With fewer than three points no outline can be formed, so the bounding box is used
            // instead. It is grown by emptyExpansion in X and Y only, which gives a single point
            // or a line some area.
            BoundingBox3D<Double> cBox = new BoundingBox3D<Double>();
            BoundingBoxUtils.AddPoints(cBox, _src, true);
            BoundingBoxUtils.Expand(cBox, new Point3d(emptyExpansion,emptyExpansion,0.0));
            rv.Vertices.CopyFrom(BoundingBoxUtils.GetVertices(cBox));
        }
        // build the hull
        else{
            ConvexShape3d tShape = new ConvexShape3d();
            
            // build a temporary hull using the supplied points vector; normalize the bearing about the center
            tShape.Vertices.CopyFrom(_src);
            Point3d center = new Point3d(tShape.GetCenter());
            
            // expand the supplied points vector if a non-zero expansion is provided
            if(nonEmptyExpansion != 0.0){
                // Each point moves outward by nonEmptyExpansion along its direction from the
                // center. With center (0,0), point (3,4) and expansion 2 it becomes (4.2,5.6). The
                // center is then recomputed from the moved points.
                for(Point3d cPoint : _src.Items){
                    cPoint.CopyFrom(cPoint.Subtract(center).Normalize().Scale(nonEmptyExpansion).Add(cPoint));
                }
                
                // re-build the temp shape and center
                tShape.Vertices.CopyFrom(_src);
                center.CopyFrom(tShape.GetCenter());
            }
        
            try{
                // find the farthest slice; build a map of slices
                int nSlices = 24;
                // 24 slices of 2*pi/24 = pi/12 (15 degrees) each. A bearing of 0.5 rad gives
                // 0.5/0.2618 = 1.91, and the ceiling puts it in slice 2.
                Double sliceWidth = (2.0 * Math.PI) / nSlices;
                int farthestSlice = -1;
                Double farthestDist = 0.0;
                HashMap<Integer,Pair<Double,Point3d>> slices = new HashMap<Integer,Pair<Double,Point3d>>();
                for(Point3d cPoint : _src.Items){
                    Point2d p2 = cPoint.Subtract(center).Reduce();
                    Double bearing = p2.GetBearing();
                    Double dist = p2.Length();
                    int cSlice = (int)Math.ceil(bearing / sliceWidth) % nSlices;
                    
                    // update the farthest point
                    if(dist > farthestDist){
                        // The comparison is strict and starts at 0.0. If every point sits on the
                        // center, farthestSlice stays -1 and the bounding-box fallback is used.
                        farthestDist = dist;
                        farthestSlice = cSlice;
                    }
                    
                    // update the slices list
                    if(!slices.containsKey(cSlice)){
                        // Only the farthest point in each slice is kept. Nearer points in the same
                        // slice can't be on the outline.
                        slices.put(cSlice, new Pair<Double,Point3d>(dist, new Point3d(cPoint)));
                    } else if(slices.get(cSlice).Obj1 < dist){
                        slices.get(cSlice).Obj1 = dist;
                        slices.get(cSlice).Obj2.CopyFrom(cPoint);
                    }
                }
                if(farthestSlice < 0){
                    throw new Exception("failed to generate a farthest slice");
                }

                // convert the slices structure into a rotational structure about the farthest point
                ArrayList<Integer> sList = new ArrayList<Integer>(slices.keySet());
                Collections.sort(sList);
                HashMap<Integer,Point3d> adjSlices = new HashMap<Integer,Point3d>();
                for(int i = 0; i < nSlices; i++){
                    // Key i holds slice (i + farthestSlice) % 24, so key 0 is the farthest point
                    // and keys rise in angular order from it. With farthestSlice 20, key 4 holds
                    // slice 0. Empty slices leave gaps in the keys.
                    int adjIdx = (i + farthestSlice) % nSlices;
                    
                    // if the mapped slice contains a point, map it; else skip it
                    if(slices.containsKey(adjIdx)){
                        adjSlices.put(i, new Point3d(slices.get(adjIdx).Obj2));
                    }
                }
                slices.clear();

                // prune the slices structure into an outside-enclosing set of rectilinear slices
                sList.clear();
                sList.addAll(adjSlices.keySet());
                Collections.sort(sList);
                int nAdjSlices = sList.size();
                // prune the slices if there are more than three to work from
                if(nAdjSlices > 3){
                    // The spoke is the triangle formed by a point, the point two steps ahead, and
                    // the center. A middle point inside it (edges included) makes a dent in the
                    // outline and is removed.
                    ConvexShape3d spoke = new ConvexShape3d();
                    spoke.Vertices.Items.add(new Point3d());
                    spoke.Vertices.Items.add(new Point3d());
                    spoke.Vertices.Items.add(new Point3d(center));
                    int cIdx = 0;
                    while(cIdx < nAdjSlices){
                        spoke.Vertices.Items.get(0).CopyFrom(adjSlices.get(sList.get(cIdx)));
                        spoke.Vertices.Items.get(1).CopyFrom(adjSlices.get(sList.get((cIdx+2)%nAdjSlices)));
                        
                        // remove the intermediate point if it falls within the enclosing spoke
                        if(spoke.Contains(adjSlices.get(sList.get((cIdx+1)%nAdjSlices)))){
                            adjSlices.remove(sList.get((cIdx+1)%nAdjSlices));
                            sList.remove(sList.get((cIdx+1)%nAdjSlices));
                            nAdjSlices = sList.size();
                            // After a removal, step back one so the previous triple is checked
                            // again with its new neighbour. Indices wrap with modulo, so the last
                            // points are checked against the first.
                            if(cIdx > 0){
                                --cIdx;
                            }
                            continue;
                        }
                        cIdx++;
                    }
                }
                
                // ensure that there are enough slices remaining to form a hull
                if(sList.size() < 3){
                    // The pruned set must still enclose an area. Otherwise the exception sends the
                    // method to the bounding-box fallback.
                    throw new Exception("failed to generate optimal outline");
                }
                
                // populate the return structure with the remaining slices
                for(int i = 0; i < sList.size(); i++){
                    // Vertices are emitted in ascending key order, which is angular order starting
                    // from the farthest point.
                    rv.Vertices.Items.add(new Point3d(adjSlices.get(sList.get(i))));
                }

            } catch(Exception e){
                // fail to universal bounding box
                BoundingBox3D<Double> tBox = new BoundingBox3D<Double>();
                // Any failure in the slicing ends here. _src may already hold the points pushed
                // out by nonEmptyExpansion.
                BoundingBoxUtils.AddPoints(tBox, _src, true);
                BoundingBoxUtils.Expand(tBox, new Point3d(emptyExpansion,emptyExpansion,0.0));
                rv.Vertices.CopyFrom(BoundingBoxUtils.GetVertices(tBox));
            }
        }
        
        // ship it
        return rv;
    }
}

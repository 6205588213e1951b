/*
 * Holds an integer ID and an ordered list of ConvexShape items, and derives a combined bounding
 * box, its center and a JSON form from them. CopyFrom and the copy constructor fill Items with new
 * shapes built by the ConvexShape copy constructor instead of the source's own objects, and Clear
 * sets the ID to 0 and empties the list.
 */
package com.melritix.util.graphics;

import java.util.Vector;

public class ShapeList {
    
    /*
     *m_Members
     */
    public int ID = 0;
    public Vector<ConvexShape> Items = new Vector<ConvexShape>();

    /*
     *m_Construction/Destruction
     */
    public ShapeList() { super(); }
    public ShapeList(int _id) { ID = _id; }
    public ShapeList(ShapeList src) { CopyFrom(src); }
    
    /*
     *m_Public Methods
     */
    public void     CopyFrom(ShapeList src) {
        Clear();
        if( src != null ) {
            ID = src.ID;
            src.Items.forEach( s -> Items.add( new ConvexShape(s) ) );
        }
    }
    
    public void     Clear() { Clear(true); }
    public void     Clear(boolean complete) {
        ID = 0;
        Items.clear();
    }
    
    public BoundingBox GetBoundingBox() {
    BoundingBox rv = new BoundingBox();
        Items.forEach( s -> rv.Add(s.GetBoundingBox()));
    return rv;
    }
    
    public Point3d  GetCenter() {
    final BoundingBox bb = GetBoundingBox();
    // The center is the average of the box's MinPt and MaxPt, e.g. (0,0,0) and (4,2,0) give
    // (2,1,0).
    Point3d rv = bb.MinPt.Add(bb.MaxPt).Divide(2.0);
        return rv;
    }
    
    public String   ToJSONString() {
    final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"ID\":"+ID);
        sb.append(",\"Items\":[");
        // A comma goes before every item but the first; an empty list gives "Items":[].
        for(int i=0; i<Items.size(); ++i) {
            if( i > 0 ) {
                sb.append(",");
            }
            sb.append(Items.get(i).ToJSONString());
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }
}

/*
 * Holds an integer ID and an ordered list of ConvexShape3d items, and derives a combined
 * three-dimensional bounding box, its center and a JSON form from them. CopyFrom and the copy
 * constructor fill Items with new shapes built by the ConvexShape3d copy constructor instead of
 * the source's own objects, and Clear sets the ID to 0 and empties the list.
 */
package com.melritix.util.graphics;

import java.util.Vector;

public class ShapeList3d {
    
    /*
     *m_Members
     */
    public int  ID = 0;
    public Vector<ConvexShape3d> Items = new Vector<ConvexShape3d>();

    /*
     *m_Construction/Destruction
     */
    public ShapeList3d() { super(); }
    public ShapeList3d(int _id) { ID = _id; }
    public ShapeList3d(ShapeList3d src) { CopyFrom(src); }
    
    /*
     *m_Public Methods
     */
    public void     CopyFrom(ShapeList3d src) {
        Clear();
        if( src != null ) {
            ID = src.ID;
            src.Items.forEach( s -> Items.add( new ConvexShape3d(s) ) );
        }
    }
    
    public void     Clear() { Clear(true); }
    public void     Clear(boolean complete) {
        ID = 0;
        Items.clear();
    }
    
    public BoundingBox3D<Double> GetBoundingBox() {
    BoundingBox3D<Double> rv = new BoundingBox3D<Double>();
        // Starts from a new box and passes it to BoundingBoxUtils.MergeBox with each shape's box
        // in list order.
        Items.forEach( s -> BoundingBoxUtils.MergeBox(rv,s.GetBoundingBox()) );
    return rv;
    }
    
    public Point3d  GetCenter() {
        final BoundingBox3D<Double> bb = GetBoundingBox();
        // The center is (min + max) / 2 over the corners BoundingBoxUtils reads from the box, e.g.
        // (0,0,0) and (2,2,2) give (1,1,1).
        Point3d rv = BoundingBoxUtils.GetMin(bb).Add(BoundingBoxUtils.GetMax(bb)).Divide(2.0);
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

/*
 * Pairs a left and a right Point2d and writes them as JSON of the form {"Left":...,"Right":...}.
 */
package com.melritix.util.graphics;

public class Vertex2dRung {
    
    /*
     *m_Members
     */
    public Point2d  Left = new Point2d();
    public Point2d  Right = new Point2d();
    
    /*
     *m_Construction/Destruction
     */
    public Vertex2dRung() { super(); }
    /**
     * The arguments go to CopyFrom on the rung's own Point2d objects; this class never replaces
     * Left or Right.
     */
    public Vertex2dRung(Point2d _left, Point2d _right) { 
        Left.CopyFrom(_left);
        Right.CopyFrom(_right);
    }
    
    public Vertex2dRung(Vertex2dRung src) { CopyFrom(src); }
    
    /*
     *m_Public Methods
     */
    public void     CopyFrom(Vertex2dRung src) {
        // Clearing first means a null src leaves both points cleared.
        Clear();
        if( src != null ) {
            Left.CopyFrom(src.Left);
            Right.CopyFrom(src.Right);
        }
    }
    
    public void     Clear() { Clear(Boolean.valueOf(true)); }
    public void     Clear(Boolean complete) {
        Left.Clear(complete);
        Right.Clear(complete);
    }
    
    public String   ToJSONString() {
        final String s = "\"Left\":"+Left.ToJSONString();
        final String s1 = ",\"Right\":"+Right.ToJSONString();
        return "{"+s+s1+"}";
    }
}

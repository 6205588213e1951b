/*
 * Holds one transit entry of four integers, read from and written to a flat JSON object. Parsing
 * fills each field independently, leaving zero for any key that is absent or fails integer
 * validation. The validity check requires only a positive number.
 */
package com.melritix.apha.gevasImport.json;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;

public class TrendsTransitObject
{

	  //#region Definitions
    public int Number = 0;
    public int Line = 0;
    public int Route = 0;
    public int Course = 0;

    //#endregion Definitions
    //#region Constructors
    public TrendsTransitObject() { }

    public TrendsTransitObject(TrendsTransitObject src) { CopyFrom(src); }

    //#endregion Constructors
    //#region Clear and other standard functions
    public void CopyFrom(TrendsTransitObject src)
    {
        // Clearing first means a null source resets all four fields to zero.
        Clear();
        if (src != null)
        {
            Number = src.Number;
            Line = src.Line;
            Route = src.Route;
            Course = src.Course;
        }
    }
    public void Clear() { Clear(true); }
    public void Clear(Boolean complete)
    {
        Number = 0;
        Line = 0;
        Route = 0;
        Course = 0;
    }

    public String ToJSONString()
    {
        String numberJson = "\"number\":" + Number;
        String lineJson = ",\"line\":" + Line;
        String routeJson = ",\"route\":" + Route;
        String courseJson = ",\"course\":" + Course;
        return "{" + numberJson + lineJson + routeJson + courseJson + "}";
    }

    public Boolean IsValid()
    {
        // Only Number is checked; it is also the key TrendsDataBlock uses in its transit map, and
        // line, route and course may stay zero.
        if (Number <= 0) { return false; }
        return true;
    }

    public static TrendsTransitObject ParseJSONString(String src)
    {
        var rv = new TrendsTransitObject();
        Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
        iVal.Obj2 = 0;

        // A number that fails validation leaves Number at 0, so TrendsDataBlock rejects this
        // transit through IsValid.
        iVal = Validation.ValidateIntegerString(StringOperations.GetJSONValue(src, "number").Obj2.trim());
        if (iVal.Obj1) { rv.Number = iVal.Obj2; }

        iVal = Validation.ValidateIntegerString(StringOperations.GetJSONValue(src, "line").Obj2.trim());
        if (iVal.Obj1) { rv.Line = iVal.Obj2; }

        iVal = Validation.ValidateIntegerString(StringOperations.GetJSONValue(src, "route").Obj2.trim());
        if (iVal.Obj1) { rv.Route = iVal.Obj2; }

        iVal = Validation.ValidateIntegerString(StringOperations.GetJSONValue(src, "course").Obj2.trim());
        if (iVal.Obj1) { rv.Course = iVal.Obj2; }

        return rv;
    }

    //#endregion Clear and other standard functions

}

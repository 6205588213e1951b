package com.melritix.util.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Distribution is a wrapper class for containing an HashMap of <U>-values
 * mapped to <T>-keys (where T extends Comparable).
 *
 */
public class Distribution <T extends Comparable<T>, U>
{
    /*** [ PUBLIC PROPERTIES ] ***/

    public HashMap<T, U> Items = new HashMap<T, U>();

    /*** [ CONSTRUCTORS / INITIALIZATION METHODS ] ***/

    //Empty
    public Distribution() { }

    //Copy Constructor
    public Distribution(Distribution<T, U> src) { CopyFrom(src); }

    //Copy from other distribution object
    public void CopyFrom(Distribution<T, U> src)
    {
        // Clearing first makes the copy replace the current items. The value objects themselves
        // are shared with src.
        Clear();

        if(src != null) { for(T key : src.Items.keySet()) { Items.put(key, src.Items.get(key)); } }
    }//CopyFrom

    /*** [ PUBLIC METHODS ] ***/

    /** Remove all items (the complete flag is not used) **/
    public void Clear() { Clear(true); }
    /**
     * The complete flag has no effect; every call empties Items.
     */
    public void Clear(boolean complete) { Items.clear(); }

    /**
     * Return the smallest key for numeric key types; otherwise (or when empty)
     * a new instance of the key type, or null when the key type is unknown
     **/
    public T GetMinKey() throws Exception
    {
        T rv = null;
        Class<T> kType = GetKeyType();

        // A null key type means the map is empty, so null is returned.
        if(kType == null) { rv = null; }
        else if(kType == Double.class || kType == Float.class || kType == Long.class || kType == Integer.class || kType == Short.class || kType == Byte.class)
        {
            if(Items.size() == 0) { rv = kType.newInstance(); }
            else
            {
                List<T> sList = new ArrayList<T>(Items.keySet());
                // Sorts a copy of the keys on each call, so the cost is O(n log n) and Items is
                // unchanged.
                Collections.sort(sList);
                rv = sList.get(0);
            }
        }//else-if
        else { rv = kType.newInstance(); }

        return rv;
    }//GetMinKey

    /**
     * Return the largest key for numeric key types; otherwise (or when empty)
     * a new instance of the key type, or null when the key type is unknown
     **/
    public T GetMaxKey() throws Exception
    {
        T rv = null;
        Class<T> kType = GetKeyType();

        if(kType == null) { rv = null; }
        else if(kType == Double.class || kType == Float.class || kType == Long.class || kType == Integer.class || kType == Short.class || kType == Byte.class)
        {
            if(Items.size() == 0) { rv = kType.newInstance(); }
            else
            {
                List<T> sList = new ArrayList<T>(Items.keySet());
                Collections.sort(sList);
                rv = sList.get(sList.size() - 1);
            }
        }//else-if
        else { rv = kType.newInstance(); }

        return rv;
    }//GetMaxKey

    /** return the class of the first key, or null when empty **/
    public Class<T> GetKeyType()
    {
        // A raw Class is used because getClass returns Class<? extends T>, so the returned value
        // is unchecked.
        Class rv = null;

        ArrayList<T> tList = new ArrayList<T>(Items.keySet());
        if( tList.isEmpty()) { rv = null; }
        else
        {
            T tKey = tList.get(0);
            // HashMap order is unspecified, so the "first" key is arbitrary. All keys are assumed
            // to share one class.
            rv = tKey.getClass();
        }//else

        return rv;
    }//GetKeyType

    /** return the class of the value of the first key, or null when empty **/
    public Class<U> GetValueType()
    {
        Class rv = null;

        ArrayList<T> tList = new ArrayList<T>(Items.keySet());
        if( tList.isEmpty()) { rv = null; }
        else
        {
            U tVal = Items.get(tList.get(0));
            // A null value for that key makes getClass throw.
            rv = tVal.getClass();
        }//else

        return rv;
    }//GetValueType

    public String toString() { return toString(false, ""); }
    public String toString(String name) { return toString(name, false, ""); }
    public String toString(String name, String format) { return toString(name, false, format); }
    public String toString(boolean condensed) { return toString(condensed, ""); }
    public String toString(boolean condensed, String format) { return toString("Distribution", condensed, format); }
    public String toString(String name, boolean condensed) { return toString(name, condensed, ""); }
    public String toString(String name, boolean condensed, String format)
    {
        StringBuilder sb = new StringBuilder();

        ArrayList<T> sList = new ArrayList<T>(Items.keySet());
        // Sorting keys makes the output order independent of hash order.
        Collections.sort(sList);

        sb.append(name);
        // {1: 0.5, 2: 0.5} named "D" prints as "D(size=2): [<1: 0.5>, <2: 0.5>]", or as "D<0.5,
        // 0.5>" when condensed.
        if(!condensed) { sb.append("(size=" + sList.size() + "): ["); }
        else { sb.append("<"); }

        Class uType = GetValueType();
        String fmt = format.trim();
        for(int i=0;i<sList.size();i++)
        {
            if(i > 0) { sb.append(", "); }
            if(!condensed) { sb.append("<" + sList.get(i) + ": "); }
            // A non-blank format goes through String.format only for floating value types, so
            // "%.2f" prints 0.5 as 0.50.
            if(fmt.length() > 0 && (uType == Double.class || uType == Float.class))
            {
                Double dVal = ((Number) Items.get(sList.get(i))).doubleValue();
                sb.append(String.format(fmt, dVal));
            }
            else { sb.append(Items.get(sList.get(i))); }//inner
            if(!condensed) { sb.append(">"); }
        }//for

        if(!condensed) { sb.append("]"); }
        else { sb.append(">"); }

        return sb.toString();
    }//toString

    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("\"Items\":[");

        ArrayList<T> sList = new ArrayList<T>(Items.keySet());
        Collections.sort(sList);

        for(int i=0;i<sList.size();i++)
        {
            if(i > 0) { sb.append(","); }
            // Each entry becomes a single string "key: value", giving {"Items":["1: 0.5","2:
            // 0.5"]}.
            sb.append("\"" + sList.get(i) + ": " + Items.get(sList.get(i)) + "\"");
        }//for

        sb.append("]");
        sb.append("}");

        return sb.toString();
    }//ToJSONString

    /** scale values by a factor **/
    public void Scale(double factor)
    {
        Class uType = GetValueType();

        if(uType == Double.class || uType == Float.class || uType == Long.class || uType == Integer.class || uType == Short.class || uType == Byte.class)
        {
            ArrayList<T> sList = new ArrayList<T>(Items.keySet());
            Collections.sort(sList);

            // Each value is converted to Double and replaced under the same key. Iterating over a copy
            // of the keys lets the map be updated during the loop.
            for(int i=0;i<sList.size();i++) { Double scaledVal = ((Number) Items.get(sList.get(i))).doubleValue() * factor; Items.put(sList.get(i), (U) scaledVal); }
        }//if
    }//Scale

    /** return sum of values **/
    public U Sum() throws Exception
    {
        U rv = null;

        Class<U> uType = GetValueType();
        if(uType == null) { rv = null; }
        else if(uType == Double.class || uType == Float.class || uType == Long.class || uType == Integer.class || uType == Short.class || uType == Byte.class)
        {
            Double sum = 0.0;
            Double cVal;
            // The sum is built as a Double whatever U is, then cast to U without a check.
            for(U tVal : Items.values()) { cVal = ((Number) tVal).doubleValue(); sum += cVal; }
            rv = (U) sum;
        }//if-doubles
        else { rv = uType.newInstance(); }

        return rv;
    }//Sum

    /** Return weighted average (sum(fx * x) / sum(x)) for values **/
    public U WeightedAverage() throws Exception
    {
        U rv = null;

        Class<U> uType = GetValueType();

        if(uType == null) { rv = null; }
        else if(uType == Double.class || uType == Float.class || uType == Long.class || uType == Integer.class || uType == Short.class || uType == Byte.class)
        {
            if(Items.size() == 0) { rv = uType.newInstance(); }
            else
            {
                Double sumNumerator = 0.0;
                Double sumDenominator = 0.0;
                for(T nKey : Items.keySet())
                {
                    // Keys are the weights and values are multiplied by them. {1.0: 2.0, 3.0: 4.0}
                    // gives (2 + 12) / (1 + 3) = 3.5. If the keys sum to zero, double division
                    // gives NaN or Infinity.
                    sumNumerator += ((Number) nKey).doubleValue() * ((Number) Items.get(nKey)).doubleValue();
                    sumDenominator += ((Number) nKey).doubleValue();
                }
                rv = (U) Double.valueOf(sumNumerator / sumDenominator);
            }//else
        }//if-doubles
        else { rv = uType.newInstance(); }

        return rv;
    }//WeightedAverage

    /** Divide each value by the sum of all values (zero sum gives zero values) **/
    public void Normalize() throws Exception
    {
        Class uType = GetValueType();
        if(uType == Double.class || uType == Float.class)
        {
            Double sum = (Double) Sum();
            Double nVal = 0.0;

            ArrayList<T> sList = new ArrayList<T>(Items.keySet());
            Collections.sort(sList);

            for(int i=0;i<sList.size();i++)
            {
                // {a: 1.0, b: 3.0} becomes {a: 0.25, b: 0.75}. A zero sum sets every value to 0.0.
                nVal = (double) sum == 0 ? 0 : ((Number) Items.get(sList.get(i))).doubleValue() / (double) sum;
                Items.put(sList.get(i), (U) nVal);
            }//for
        }//if
    }//Normalize

    /**
     * Convert cumulative values to a normalized probability distribution
     **/
    public void ToPDF() throws Exception { ToPDF(true); }
    /**
     * Convert cumulative values to per-key differences, optionally normalizing them;
     * leaves the items unchanged if a value is negative or decreasing
     **/
    public void ToPDF(Boolean normalize) throws Exception
    {
        Class uType = GetValueType();
        if(uType == null || !(uType == Double.class || uType == Float.class || uType == Long.class || uType == Integer.class || uType == Short.class || uType == Byte.class) ) { return; }
        if(Items.size() == 0) { return; }

        Distribution rv = new Distribution<T,U>();
        Double pFx = 0.0, cFx;

        List<T> sList = new ArrayList<T>(Items.keySet());
        Collections.sort(sList);
        for(int i=0;i<sList.size();i++)
        {
            cFx = ((Number) Items.get(sList.get(i))).doubleValue();
            // Returning here discards rv, so Items is unchanged when a value is negative or below
            // the previous one.
            if(cFx < 0 || cFx < pFx) { return; }
            // Cumulative {1: 0.2, 2: 0.5, 3: 1.0} becomes {1: 0.2, 2: 0.3, 3: 0.5}, up to
            // floating-point rounding.
            rv.Items.put(sList.get(i), cFx - pFx);
            pFx = cFx;
        }//for-ds

        if(normalize) { rv.Normalize(); }
        // Items is replaced only after every key has passed the checks. Code still holding the old
        // map keeps the old values.
        Items = new HashMap<T, U>(rv.Items);
    }//ToPDF

}//end of Distribution

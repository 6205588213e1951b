package com.melritix.util.data;

/*
 * Simple structure that contains three objects of any type
 * @param <T> Type of the first object
 * @param <U> Type of the second object
 * @param <V> Type of the third object
 */
 public class Triple<T,U,V>
 {
    /**
     * First object of templated type block
     */
    public T Obj1;
    
    /**
     * Second object of templated type block
     */
    public U Obj2;
    
    /**
     * Third object of templated type block
     */
    public V Obj3;
    
    //CLASS CONSTRUCTOR
    public Triple()
    {
        //Nothing to do in default constructor
    }
    
    /**
     * Class constructor
     * @param _obj1 First object
     * @param _obj2 Second object
     * @param _obj3 Third object
     */
    public Triple( T _obj1, U _obj2, V _obj3 )
    {
        Set( _obj1, _obj2, _obj3 );
    }
    
    /**
     * Class constructor
     * @param src Source to copy from
     */
    public Triple( Triple<T,U,V> src )
    {
        CopyFrom( src );
    }
    
    /**
     * Loads values from specified source and into this object's members
     * @param src 
     */
    public void CopyFrom( Triple<T,U,V> src )
    {
        if( src != null )
        {
            this.Obj1 = src.Obj1;
            this.Obj2 = src.Obj2;
            this.Obj3 = src.Obj3;
        }
    }
    
    /**
     * Sets values of object to specified values
     * @param _obj1 First object
     * @param _obj2 Second object
     * @param _obj3 Third object
     */
    public void Set( T _obj1, U _obj2, V _obj3 )
    {
        this.Obj1 = _obj1;
        this.Obj2 = _obj2;
        this.Obj3 = _obj3;
    }
    
     /**
     * Returns a string representation of the triplet
     * @return Representative string, in form [0]: <Obj1>, [1]: <Obj2>, [2]: <Obj3>
     */
    @Override
    public String toString()
    {
        return this.toString( "[0]", "[1]", "[2]" );
    }
    
    /**
     * Returns a string representation of the triplet
     * @param id1 ID to give the first object
     * @param id2 ID to give the second object
     * @param id3 ID to give the third object
     * @return Representative string, in form id1: <Obj1>, id2: <Obj2>, id3: <Obj3>
     */
    public String toString( String id1, String id2, String id3 )
    {
        return id1 + ": <" + Obj1 + ">, " + id2 + ": <" + Obj2 + ">, " + id3 + ": <" + Obj3 + ">";
    }
    
    /**
     * Returns a JSON representation of the triplet
     * @return JSON representation, in form {"[0]":"Obj1","[1]":"Obj2","[2]":"Obj3"}
     */
    public String ToJSONString()
    {
        return this.ToJSONString( "[0]", "[1]", "[2]" );
    }
    
    /**
     * Returns a JSON representation of the triplet
     * @param id1 ID to give the first object
     * @param id2 ID to give the second object
     * @param id3 ID to give the third object
     * @return JSON representation, in form {"id1":"Obj1","id2":"Obj2","id3":"Obj3"}
     */
    public String ToJSONString( String id1, String id2, String id3 )
    {
        String s = "", t;
        
        t = "\"" + id1 + "\":\"" + Obj1 + "\"";
        s += t;
        
        t = ",\"" + id2 + "\":\"" + Obj2 + "\"";
        s += t;
        
        t = ",\"" + id3 + "\":\"" + Obj3 + "\"";
        s += t;
        
        return "{" + s + "}";
    }
}

package com.melritix.util.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A collection of string utility functions
 */
public class StringOperations
{
    /**
     * Represents a generic 'skinny' indentation size
     */
    public static String SkinnyIndentation = "  ";
    
    /**
     * Represents a generic 'wide' indentation size
     */
    public static String WideIndentation = "    ";
    
    /**
     * Represents a generic 'extra wide' indentation size
     */
    public static String ExtraWideIndentation = "        ";
    /**
     * Pads the string out to the desired width by padding it on either the
     * left or right with the space character
     * 
     * @param src String to be transformed
     * @param width Desired output width of the string
     * @return Padded string
     * */
    public static String Pad( int src, int width )
    {
        return Pad( "" + src, width );
    }
    
    /**
     * Pads the string out to the desired width by prepending alternating with
     * the two specified leading and trailing patterns
     * 
     * @param src String to be transformed
     * @param width Desired output width of the string
     * @param padLeft Padding pattern, added on odd number passes
     * @param padRight Padding pattern, added on even number passes
     * @return Padded string
     * */
    public static String Pad( int src, int width, String padLeft, String padRight )
    {
        return Pad( "" + src, width, padLeft, padRight );
    }
    
    /**
     * Pads the string out to the desired width by padding it on either the
     * left or right with the space character
     * 
     * @param src String to be transformed
     * @param width Desired output width of the string
     * @return Padded string
     * */
    public static String Pad( double src, int width )
    {
        return Pad( "" + src, width );
    }
    
    /**
     * Pads the string out to the desired width by prepending alternating with
     * the two specified leading and trailing patterns
     * 
     * @param src String to be transformed
     * @param width Desired output width of the string
     * @param padLeft Padding pattern, added on odd number passes
     * @param padRight Padding pattern, added on even number passes
     * @return Padded string
     * */
    public static String Pad( double src, int width, String padLeft, String padRight )
    {
        return Pad( "" + src, width, padLeft, padRight );
    }
    
    /**
     * Pads the string out to the desired width by padding it on either the
     * left or right with the space character
     * 
     * @param src String to be transformed
     * @param width Desired output width of the string
     * @return Padded string
     * */
    public static String Pad( String src, int width )
    {
        return Pad( src, width, " ", "" );
    }
    
    /**
     * Pads the string out to the desired width by prepending alternating with
     * the two specified leading and trailing patterns
     * 
     * @param src String to be transformed
     * @param width Desired output width of the string
     * @param padLeft Padding pattern, added on odd number passes
     * @param padRight Padding pattern, added on even number passes
     * @return Padded string
     * */
    public static String Pad( String src, int width, String padLeft, String padRight )
    {
        String rv = src;
        String _padLeft;
        
        if( padLeft.length() <= 0 && padRight.length() <= 0 )
            _padLeft = " ";
        else
            _padLeft = padLeft;
        
        Boolean prepend = true;
        while( rv.length() < width )
        {
            if( ( prepend == true || padRight.length() == 0 ) && _padLeft.length() > 0 )
                rv = _padLeft + rv;
            else
                rv = rv + padRight;
            
            prepend = !prepend;
        }
        
        return rv;
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together.
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( int[] src )
    {
        return Join( src, ", ", false );
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together.
     * @param delim String to use for separating elements in the array
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( int[] src, String delim )
    {
        return Join( src, delim, false );
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together.
     * @param sorted Flag that causes the array to be sorted before concatenating
     *          in order to have the output be more predictable.
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( int[] src, Boolean sorted )
    {
        return Join( src, ", ", sorted );
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together.
     * @param delim String to use for separating elements in the array
     * @param sorted Flag that causes the array to be sorted before concatenating
     *          in order to have the output be more predictable.
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( int[] src, String delim, Boolean sorted )
    {
        ArrayList<String> _src = new ArrayList<String>();
        for( int cItem : src )
            _src.add( "" + cItem );
        return Join( _src.toArray( new String[_src.size()] ), delim, sorted );
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together.
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( double[] src )
    {
        return Join( src, ", ", false );
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together.
     * @param delim String to use for separating elements in the array
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( double[] src, String delim )
    {
        return Join( src, delim, false );
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together.
     * @param sorted Flag that causes the array to be sorted before concatenating
     *          in order to have the output be more predictable.
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( double[] src, Boolean sorted )
    {
        return Join( src, ", ", sorted );
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together.
     * @param delim String to use for separating elements in the array
     * @param sorted Flag that causes the array to be sorted before concatenating
     *          in order to have the output be more predictable.
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( double[] src, String delim, Boolean sorted )
    {
        ArrayList<String> _src = new ArrayList<String>();
        for( double cItem : src )
            _src.add( "" + cItem );
        return Join( _src.toArray( new String[_src.size()] ), delim, sorted );
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together.
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( String[] src )
    {
        return Join( src, ", ", false );
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together.
     * @param delim String to use for separating elements in the array
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( String[] src, String delim )
    {
        return Join( src, delim, false );
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together.
     * @param sorted Flag that causes the array to be sorted before concatenating
     *          in order to have the output be more predictable.
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( String[] src, Boolean sorted )
    {
        return Join( src, ", ", sorted );
    }
    
    /**
     * Joins the elements of the specified array together, separating
     * them with the specified delimiter.
     * 
     * @param src Array of items that will be joined together. The array
     *          itself is not modified.
     * @param delim String to use for separating elements in the array
     * @param sorted Flag that causes the array to be sorted before concatenating
     *          in order to have the output be more predictable.
     * @return String containing the elements in the array separated by 
     *          the specified delimiter.
     * */
    public static String Join( String[] src, String delim, Boolean sorted )
    {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> _src = new ArrayList<String>( Arrays.asList( src ) );
        
        if( sorted )
            Collections.sort( _src );
        
        for( int i = 0; i < _src.size(); i++ )
        {
            if( i > 0 )
                sb.append( delim );
            
            sb.append( _src.get( i ) );
        }
        
        return sb.toString();
    }
    
    /**
     * First implementation of password transformation, remaps every
     * printable non-space ASCII character to another one
     * 
     * @param src String to be transformed
     * @return Transformed string
     * */
    public static String TransformPasswordV1( String src )
    {
        ArrayList<Character> cArrIn = new ArrayList<Character>( Arrays.asList( ArrayUtils.toObject( src.toCharArray() ) ) );
        ArrayList<Character> cArrOut = new ArrayList<Character>();
        Range<Integer> vRange = new Range<Integer>( 33, 126 );
        
        for( int i = 0; i < cArrIn.size(); i++ )
        {
            int cVal = (int)cArrIn.get( i );
            if( cVal >= vRange.Start && cVal <= vRange.End )
            {
                //Compress into range of 0 - 93
                cVal -= vRange.Start;
                
                //Map within-block patterns, per-block
                if( cVal < 16 )
                    cVal = 47 - cVal;
                else if( cVal < 32 )
                    cVal = 79 - ( cVal - 16 );
                else if( cVal < 48 )
                    cVal = 15 - ( cVal - 32 );
                else if( cVal < 61 )
                    cVal = 12 - ( cVal - 48 ) + 81;
                else if( cVal == 61 )
                    cVal = 62;
                else if( cVal == 62 )
                    cVal = 61;
                else if( cVal == 63 )
                    cVal = 80;
                else if( cVal < 80 )
                    cVal = 15 - ( cVal - 64 ) + 16;
                else if( cVal == 80 )
                    cVal = 63;
                else if( cVal < 94 )
                    cVal = 60 - ( cVal - 81 );
                
                //Decompress back into range of 33 - 126
                cArrOut.add( (char)( cVal + vRange.Start ) );
            }
            else
                cArrOut.add( cArrIn.get( i ) );
        }
        
        String rv = new String( ArrayUtils.toPrimitive( cArrOut.toArray( new Character[cArrOut.size()] ) ) );
        return rv;
    }
    
    /**
     * Transforms a string such that letters and numbers transform into other
     * letters and numbers, but other character values are left alone, for
     * easier visual debugging.
     * 
     * @param src String to be transformed
     * @return Transformed string
     * */
    public static String TransformPasswordV2( String src )
    {
        ArrayList<Character> cArrIn = new ArrayList<Character>( Arrays.asList( ArrayUtils.toObject( src.toCharArray() ) ) );
        ArrayList<Character> cArrOut = new ArrayList<Character>();
        Range<Integer> vRange = new Range<Integer>( 48, 122 );
        Range<Integer> eRange1 = new Range<Integer>( 58, 64 ); //Exception ranges, that should not be modified
        Range<Integer> eRange2 = new Range<Integer>( 91, 96 );
        
        for( int i = 0; i < cArrIn.size(); i++ )
        {
            int cVal = (int)cArrIn.get( i );
            if( cVal >= vRange.Start && cVal <= vRange.End && !( cVal >= eRange1.Start && cVal <= eRange1.End ) && !( cVal >= eRange2.Start && cVal <= eRange2.End ) )
            {
                //Compress into range of 0 - 61, as we exclude the two exception ranges
                int shiftAmt = vRange.Start;
                if( cVal > eRange1.Start )
                    shiftAmt += eRange1.End - eRange1.Start + 1;
                if( cVal > eRange2.Start )
                    shiftAmt += eRange2.End - eRange2.Start + 1;
                cVal -= shiftAmt;
                
                //Map within-block patterns, per-block
                if( cVal < 16 )
                    cVal = 46 - cVal; // 0 - 15 with 46 - 31
                else if( cVal < 31 )
                    cVal = 14 - ( cVal - 16 ) + 47; // 16 - 30 with 61 - 47
                else if( cVal < 47 )
                    cVal = 15 - ( cVal - 31 ); // 31 - 46 with 15 - 0
                else if( cVal < 62 )
                    cVal = 14 - ( cVal - 47 ) + 16; // 47 - 61 with 30 - 16
                
                //Decompress back into range of 48 - 122, plus exception ranges
                cVal += vRange.Start;
                if( cVal >= eRange1.Start )
                    cVal += eRange1.End - eRange1.Start + 1; //Account for exclusion range
                if( cVal >= eRange2.Start )
                    cVal += eRange2.End - eRange2.Start + 1; //Account for exclusion range
                cArrOut.add( (char)cVal );
            }
            else
                cArrOut.add( cArrIn.get( i ) );
        }
        
        String rv = new String( ArrayUtils.toPrimitive( cArrOut.toArray( new Character[cArrOut.size()] ) ) );
        return rv;
    }
    
    /**
     * Converts a string of Hex digits into the corresponding ASCII string
     * 
     * @param src Hex string to be converted, must have an even number of 
     *          characters. In cases where we have an odd number, we should
     *          consider the string to be zero-padded for that one missing
     *          character.
     * */
    public static String ConvertHexStringToASCII( String src )
    {
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < src.length(); i += 2 )
        {
            sb.append( (char)Integer.parseInt( src.substring( i, Math.min( i + 2, src.length() ) ), 16 ) );
        }
        return sb.toString();
    }
    
    /**
     * Splits the specified parameter string into its tokens, treating
     * quoted sections as single tokens.
     * */
    public static String[] GetParameters( String src )
    {
        ArrayList<String> rv = new ArrayList<String>();
        Triple<String, String, Boolean> _src = new Triple<String, String, Boolean>();
        _src.Obj3 = false;
        _src.Obj2 = "";
        _src.Obj1 = src;
        
        _src = GetNextToken( _src );
        while( true )
        {
            if( _src.Obj1.length() <= 0 )
            {
                if( _src.Obj3 || _src.Obj2.length() > 0 )
                    rv.add( _src.Obj2 );
                break;
            }
            else
            {
                if( _src.Obj3 || _src.Obj2.length() > 0 )
                    rv.add( _src.Obj2 );
                _src.Obj2 = "";
                _src.Obj3 = false;
                
                _src = GetNextToken( _src );
            }
        }
        
        return rv.toArray( new String[rv.size()] );
    }
    
    /**
     * Returns the next token from whatever string is specified, updates the
     * specified string with the position of the remaining string to be
     * searched.
     * 
     * @param src Triplet where Obj1 is a string that should contain a single
     *          complete command (and possibly remaining commands also). 
     *          Obj2 is an empty slot that is used to return the token if
     *          one is found. Obj3 starts off false and will be set to true
     *          if a quoted token is found.
     * @Return Token, if one is found, along with a modified Obj1 string that
     *          contains the remaining text to be processed for future tokens
     * */
    protected static Triple<String, String, Boolean> GetNextToken( Triple<String, String, Boolean> _src )
    {
        int idx0, idxN;
        _src.Obj2 = "";
        _src.Obj3 = false;
        char qDelim = ' ';
        
        //Move to the start of the token
        idx0 = 0;
        while( idx0 < _src.Obj1.length() )
        {
            if( Character.isWhitespace( _src.Obj1.charAt( idx0 ) ) )
                idx0++;
            else
                break;
        }
        if( idx0 < _src.Obj1.length() )
        {
            idxN = idx0 + 1;
            if( _src.Obj1.charAt( idx0 ) == '\'' || _src.Obj1.charAt( idx0 ) == '"' )
            {
                _src.Obj3 = true;
                qDelim = _src.Obj1.charAt( idx0 );
                idx0++; //No point in including this char
            }
            
            //Find the end of the token, moving idxN to point to the character right after the token
            //m - non-space character moving forward
            //n - non-space character moving backward
            //\ - escape character moving forward
            //[space] - space character
            //[delim] - quote delimiter (if applicable)
            //[targ] - targeted index
            //Examples
            //TTS export C m\ompduDatSave [targ][space]
            //QUOTED EXAMPLE: 1 \m\one\ thing\" m\two\ things\" [targ][delim][space]
            Boolean ignoreNextChar = false;
            while( idxN < _src.Obj1.length() )
            {
                if( ignoreNextChar )
                    ignoreNextChar = false;
                else if( _src.Obj1.charAt( idxN ) == '\\' )
                    ignoreNextChar = true;
                else
                {
                    if( ( !_src.Obj3 && Character.isWhitespace( _src.Obj1.charAt( idxN ) ) ) || ( _src.Obj3 && _src.Obj1.charAt( idxN ) == qDelim ) )
                    {
                        if( idxN > idx0 )
                            _src.Obj2 = _src.Obj1.substring( idx0, idxN );
                        
                        //Save the string with next command section
                        _src.Obj1 = ( idxN + 1 >= _src.Obj1.length() ? "" : _src.Obj1.substring( idxN + 1 ) );
                        return _src;
                    }
                }
                
                idxN++;
            }
            
            //In this case we reached the end of the string without ever
            //hitting another space or a delimiter
            _src.Obj2 = _src.Obj1.substring( idx0 );
            _src.Obj1 = "";
            return _src;
        }
        else //No token in the string (or give up and say so)
            _src.Obj1 = "";
        
        return _src;
    }
       
    /**
     * For any existing backslashes found in the string, we should
     * replace with an escaped (doubled) backslash
     * */
    public static String AddEscapes( String src )
    {
        StringBuilder sb = new StringBuilder();
        String[] sList = src.split( "\\\\", -1 );
        for( int i = 0; i < sList.length; i++ )
        {
            sb.append( sList[i] );
            if( i < sList.length - 1 )
                sb.append( "\\\\" );
        }
        return sb.toString();
    }
    
    /**
     * Returns value associated with the specified tag in the supplied
     * JSON string
     * 
     * @param jsonStr JSON string that we're looking for the data in
     * @param tag Name of the tag we're looking for
     * @return Pair containing Obj1 True if we found the values and
     *          Obj2 contains the list of values that we found as strings
     **/
    public static Pair<Boolean, String> GetJSONValue( String jsonStr, String tag )
    {
        Boolean valueFound = false;
        return GetJSONValue( jsonStr, tag, valueFound );
    }
    
    /**
     * Returns value associated with the specified tag in the supplied
     * JSON string
     * 
     * @param jsonStr JSON string that we're looking for the data in
     * @param tag Name of the tag we're looking for
     * @param valueFound True if we found the values we were after
     * @return Pair containing Obj1 True if we found the values and
     *          Obj2 contains the list of values that we found as strings
     **/
    public static Pair<Boolean, String> GetJSONValue( String jsonStr, String tag, Boolean valueFound )
    {
        Pair<Boolean, String> rv = new Pair<Boolean, String>();
        rv.Obj1 = false;
        
        Pair<String[], Boolean> tBlocks = new Pair<String[], Boolean>();
        tBlocks.Obj2 = false;
        tBlocks.Obj1 = new String[] { jsonStr };
        tBlocks = StringOperations.GetJSONData( tBlocks, tag );
        valueFound = tBlocks.Obj1.length > 0;
        rv.Obj1 = valueFound;
        
        String prefix = ( tBlocks.Obj2 ? "[" : "" );
        String suffix = ( tBlocks.Obj2 ? "]" : "" );
        switch( tBlocks.Obj1.length )
        {
            case 0:
                rv.Obj2 = prefix + suffix;
                break;
                
            case 1:
                rv.Obj2 = prefix + tBlocks.Obj1[0] + suffix;
                break;
                
            default:
                rv.Obj2 = "[" + Join( tBlocks.Obj1, ",", false ) + "]";
        }
        
        return rv;
    }
    
    /**
     * Returns whatever JSON block follows the specified name/tag
     * 
     * @param src Pair where Obj1[0] holds the JSON string to be searched.
     *          On return Obj1 holds the values found and Obj2 is set to
     *          true if they came from an array.
     * @param tag Name of the tag we're looking for
     * @Return The updated pair
     * */
    public static Pair<String[], Boolean> GetJSONData( Pair<String[], Boolean> src, String tag )
    {
        ArrayList<String> rv = new ArrayList<String>();
        src.Obj2 = false;
        String _jsonStr = src.Obj1[0];
        src.Obj1[0] = null;
        String _tag = tag;
        if( !_tag.startsWith( "\"" ) )
            _tag = "\"" + _tag;
        if( !_tag.endsWith( "\"" ) )
            _tag += "\"";
        
        int tagIdx = _jsonStr.indexOf( _tag );
        if( tagIdx >= 0 )
        {
            //Replace JSON string starting with where the tag starts
            _jsonStr = _jsonStr.substring( tagIdx + _tag.length() ).trim();
            if( _jsonStr.startsWith( ":" ) )
                _jsonStr = _jsonStr.substring( 1 ).trim();
            
            int i;
            Boolean inEscape = false;
            Boolean inQuote = false;
            
            switch( _jsonStr.charAt( 0 ) )
            {
                case '"': //String
                    for( i = 1; i < _jsonStr.length(); i++ )
                    {
                        if( inEscape )
                            inEscape = false;
                        else
                        {
                            switch( _jsonStr.charAt( i ) )
                            {
                            case '\\':
                                inEscape = true;
                                break;
                                
                            case '"':
                                rv.add( _jsonStr.substring( 1, i ).trim() );
                                src.Obj1 = rv.toArray( new String[rv.size()] );
                                return src;
                            }
                        }
                    }
                    break;
                    
                case '[': //Array
                    if( _jsonStr.substring( 1 ).trim().startsWith( "]" ) )
                    {
                        //Empty array
                        src.Obj2 = true;
                        break;
                    }
                    
                    int tIdx = 1;
                    int curlyBraceCount = 0;
                    int squareBraceCount = 0;
                    for( int j = 1; j < _jsonStr.length(); j++ )
                    {
                        if( inEscape )
                            inEscape = false;
                        else
                        {
                            switch( _jsonStr.charAt( j ) )
                            {
                            case '\\':
                                inEscape = true;
                                break;
                                
                            case '"':
                                inQuote = !inQuote;
                                break;
                                
                            case '{':
                                if( !inQuote )
                                    curlyBraceCount++;
                                break;
                                
                            case '}':
                                if( !inQuote )
                                    curlyBraceCount--;
                                break;
                                
                            case ',':
                                if( !inQuote && curlyBraceCount <= 0 && squareBraceCount <= 0 )
                                {
                                    rv.add( _jsonStr.substring( tIdx, j ).trim() );
                                    tIdx = j + 1;
                                }
                                break;
                                
                            case '[':
                                if( !inQuote )
                                    squareBraceCount++;
                                break;
                                
                            case ']':
                                if( !inQuote && curlyBraceCount <= 0 && squareBraceCount <= 0 )
                                {
                                    if( j > tIdx )
                                        rv.add( _jsonStr.substring( tIdx, j ).trim() );
                                    src.Obj2 = true;
                                    src.Obj1 = rv.toArray( new String[rv.size()] );
                                    return src;
                                }
                                else if( !inQuote )
                                    squareBraceCount--;
                                break;
                            }
                        }
                    }
                    break;
                    
                case '{': //Object, but might contain array
                    curlyBraceCount = 1;
                    for( int j = 1; j < _jsonStr.length(); j++ )
                    {
                        if( inEscape )
                            inEscape = false;
                        else
                        {
                            switch( _jsonStr.charAt( j ) )
                            {
                            case '\\':
                                inEscape = true;
                                break;
                                
                            case '"':
                                inQuote = !inQuote;
                                break;
                                
                            case '{':
                                if( !inQuote )
                                    curlyBraceCount++;
                                break;
                                
                            case '}':
                                if( !inQuote )
                                {
                                    curlyBraceCount--;
                                    if( curlyBraceCount == 0 )
                                    {
                                        rv.add( _jsonStr.substring( 0, j + 1 ).trim() );
                                        src.Obj1 = rv.toArray( new String[rv.size()] );
                                        return src;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    break;
                    
                default: //Unquoted value, ends at the next separator
                    for( i = 1; i < _jsonStr.length(); i++ )
                    {
                        if( inEscape )
                            inEscape = false;
                        else
                        {
                            switch( _jsonStr.charAt( i ) )
                            {
                            case '\\':
                                inEscape = true;
                                break;
                                
                            case '"':
                                inQuote = !inQuote;
                                break;
                                
                            case ',':
                            case '}':
                                if( !inQuote )
                                {
                                    rv.add( _jsonStr.substring( 0, i ).trim() );
                                    src.Obj1 = rv.toArray( new String[rv.size()] );
                                    return src;
                                }
                                break;
                            }
                        }
                    }
                    break;
            }
            
            src.Obj1 = rv.toArray( new String[rv.size()] );
        }
        else
            src.Obj1 = rv.toArray( new String[rv.size()] );
        
        return src;
    }
    
    /**
     * ELEMENT AND DOM UTILITIES
     * */
    
    /**
     * Selects all of the child nodes with the specified tag name
     * @param src Element whose children we're searching for nodes of 
     *          the specified name
     * @param target Name of the element type that we're looking for
     * @return Array of any elements found matching the guidelines
     **/
    public static Element[] SelectNodes( Element src, String target )
    {
        ArrayList<Element> rv = new ArrayList<Element>();
        if( src != null )
        {
            Node cNode = src.getFirstChild();
            if( cNode != null )
            {
                do
                {
                    if( cNode.getNodeType() == Node.ELEMENT_NODE )
                    {
                        Element cElem = (Element)cNode;
                        if( cElem.getTagName().equalsIgnoreCase( target ) )
                            rv.add( cElem );
                    }
                    
                    cNode = cNode.getNextSibling();
                } while( cNode != null );
            }
        }
        
        return rv.toArray( new Element[rv.size()] );
    }
}

/*
 * Extends a coverage-info response with a collection of region entries keyed by integer ID, and
 * converts it to and from JSON and XML. ParseXMLString builds a DOM from a UTF-8 string, finds the
 * first element named after this class and passes it to ParseXML. ParseXML fills the base fields
 * through the parent parser, then adds each Region node that StringOperations.SelectNodes returns.
 * Both writers emit the parent's output first and the regions after it. Parse failures are not
 * thrown; they are recorded in ErrorMsg of the returned object.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSACoverageInfoRegionsResponse extends PSACoverageInfoResponse
{
	
	// =============================================================================
	// MEMBERS
	// =============================================================================
	public PSARegionInfoCollection	Regions		= new PSARegionInfoCollection();
	
	// =============================================================================
	// CONSTRUCTOR
	// =============================================================================
	public PSACoverageInfoRegionsResponse() {}
	public PSACoverageInfoRegionsResponse( PSACoverageInfoResponse src ) { CopyFrom( src ); }
	
	// =============================================================================
	// PUBLIC METHODS
	// =============================================================================
	public void CopyFrom( PSACoverageInfoResponse src )
	{
		super.CopyFrom( src );
		// Regions are copied only when src is this class or a subclass; a plain base response
		// leaves the current Regions untouched.
		if ( src != null && PSACoverageInfoRegionsResponse.class.isAssignableFrom( src.getClass() ) )
		{
			PSACoverageInfoRegionsResponse _src = (PSACoverageInfoRegionsResponse)src;
			Regions.CopyFrom( _src.Regions );
		}
	}
	public void Clear( Boolean complete )
	{
		// Only the region collection is cleared here. The argument is unboxed, so passing null
		// throws NullPointerException.
		Regions.Clear( complete.booleanValue() );
	}
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "{" );
		
		// The parent's braces are stripped so its fields merge into this object; for example
		// "{"A":1}" becomes "A":1, giving {"A":1,"Regions":...}.
		String superStr = super.ToJSONString();
		if ( superStr.startsWith( "{" ) )
			superStr = superStr.substring( 1 ).trim();
		if ( superStr.endsWith( "}" ) )
			superStr = superStr.substring( 0, superStr.length() - 1 ).trim();
		sb.append( superStr );
		// The comma is written only when both parts are non-empty, so an empty parent or an empty
		// region set never leaves a stray comma.
		if ( superStr.length() > 0 && Regions.Items.size() > 0 )
			sb.append( "," );
		
		if ( Regions.Items.size() > 0 )
			sb.append( "\"Regions\":" + Regions.ToJSONString() );
		
		sb.append( "}" );
		return sb.toString();
	}
	public String ToXMLString( Boolean includeHeader, String prefix )
	{
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		
		String attStr = GetAttributeString();
		if ( attStr.length() > 0 )
			attStr = " " + attStr;
		if ( includeHeader )
		{
			sb.append( prefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" );
			// The tag is the runtime simple class name, so a subclass writes its own name.
			// ParseXMLString, however, only looks for this class's name.
			sb.append( prefix + "<" + getClass().getSimpleName() + attStr + ">" );
		}
		
		sb.append( super.ToXMLString( false, prefix ) );
		
		// Regions are omitted whenever an error message is set.
		if ( ErrorMsg.length() == 0 && Regions.Items.size() > 0 )
		{
			// organize by ID
			ArrayList<Integer> sList = new ArrayList<>( Regions.Items.keySet() );
			
			// Keys are sorted in ascending order, so the output order does not depend on the map's
			// iteration order.
			Collections.sort( sList );
			
			// convert to string
			for ( int key : sList )
				sb.append( "\n" + p2 + "<Region>" + Regions.Items.get( key ).ToXMLString( false, p2 ) + "\n" + p2 + "</Region>" );
		}
		
		if ( includeHeader )
			sb.append( "\n" + prefix + "</" + getClass().getSimpleName() + ">" );
		return sb.toString();
	}
	public static PSACoverageInfoResponse ParseXMLString( String src )
	{
		PSACoverageInfoRegionsResponse rv = new PSACoverageInfoRegionsResponse();
		
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream( src.getBytes("UTF-8") );
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs from being resolved
			factory.setExpandEntityReferences( false );
			String[] unsafeFeatures = { "http://xml.org/sax/features/external-general-entities",
					"http://xml.org/sax/features/external-parameter-entities",
					"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
			// Each feature is set on its own, and unsupported ones are skipped, so a parser
			// lacking one still gets the others disabled.
			for ( String feature : unsafeFeatures )
			{
				try
				{
					factory.setFeature( feature, false );
				}
				catch ( ParserConfigurationException ignored )
				{
					// parser does not support this feature
				}
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse( stream );
			
			// getElementsByTagName searches the whole document, so the root may be nested; the
			// first match is used.
			NodeList rootNodeList = xDoc.getElementsByTagName( PSACoverageInfoRegionsResponse.class.getSimpleName() );
			Element rootNode;
			if ( rootNodeList != null && rootNodeList.getLength() != 0 )
				rootNode = (Element)rootNodeList.item( 0 );
			else
				rootNode = null;
			if ( rootNode == null )
				throw new Exception( "root node '" + PSACoverageInfoRegionsResponse.class.getSimpleName() + "' could not be found" );
			
			rv.CopyFrom( ParseXML( rootNode ) );
		}
		catch ( Exception e )
		{
			// The text "null" is used when the exception carries no message.
			String s = e != null && e.getMessage() != null ? e.getMessage() : "null";
			rv.ErrorMsg = "ERROR in " + PSACoverageInfoRegionsResponse.class.getSimpleName() + "::ParseXMLString() -- " + s;
		}
		return rv;
	}
	public static PSACoverageInfoResponse ParseXML( Element src )
	{
		PSACoverageInfoRegionsResponse rv;
		if ( src == null )
			rv = null;
		else
		{
			rv = new PSACoverageInfoRegionsResponse();
			rv.CopyFrom( PSACoverageInfoResponse.ParseXML( src ) );
			
			Element[] regionNodeList = StringOperations.SelectNodes( src, "Region" );
			if ( regionNodeList != null )
			{
				for ( int i = 0; i < regionNodeList.length; i++ )
				{
					PSARegionInfo nRegion = PSARegionInfo.ParseXML( regionNodeList[i] );
					
					// When IDs repeat, the first Region with that ID is kept and later ones are
					// dropped.
					if ( nRegion != null && !rv.Regions.Items.containsKey( nRegion.ID ) )
						rv.Regions.Items.put( nRegion.ID, nRegion );
				}
			}
		}
		return rv;
	}
	
}

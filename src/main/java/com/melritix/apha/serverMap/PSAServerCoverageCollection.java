/*
 * Keeps server coverage entries in a map keyed by string, copies and filters them, and converts
 * them to and from JSON and XML. ParseXMLString turns XML text into a DOM document, finds the
 * first element named after this class and hands it to ParseXML, which builds one entry per
 * ServerCoverage child. ToXMLString writes that same element and child names back with keys
 * sorted, so its output can be read again by ParseXMLString. FindServersForRegionTargets returns a
 * new collection holding entries whose Region matches and whose Groups include at least one
 * requested target.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAServerCoverageCollection
{
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Exposed instance variables
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public HashMap<String,PSAServerCoverage> Items;

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public PSAServerCoverageCollection()
	{
		Items = new HashMap<String,PSAServerCoverage>();
	}
	public PSAServerCoverageCollection(PSAServerCoverageCollection src)
	{
		Items = new HashMap<String,PSAServerCoverage>();
		// The map is created before CopyFrom because CopyFrom starts by clearing it.
		CopyFrom(src);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void CopyFrom(PSAServerCoverageCollection src)
	{
		// Clearing first means a null source leaves an empty collection, and no entry from earlier
		// content survives the copy.
		Clear();
		if(src != null)
		{
			PSAServerCoverage cItem;
			for(String cKey : src.Items.keySet())
			{
				// Each stored entry is a new PSAServerCoverage built from the source entry, so the
				// two collections do not hold the same entry objects.
				cItem = new PSAServerCoverage(src.Items.get(cKey));
				Items.put(cKey,cItem);
			}
		}
	}
	
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete)
	{
		Items.clear();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// JSON Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		
		// Items
		sb.append("\"Items\":[");
		// Keys are sorted so the output order does not depend on HashMap order: keys "b" and "a"
		// write the entry for "a" first. An empty map gives {"Items":[]}.
		ArrayList<String> sList = new ArrayList<String>(Items.keySet());
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); i++)
		{
			if(i > 0) { sb.append(","); }
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");
		
		sb.append("}");
		return sb.toString();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// XML Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String ToXMLString() { return ToXMLString(true,false,""); }
	public String ToXMLString(Boolean includeHeader,Boolean consolidated) { return ToXMLString(includeHeader,consolidated,""); }
	public String ToXMLString(String prefix) { return ToXMLString(true,false,prefix); }
	public String ToXMLString(Boolean includeHeader,Boolean consolidated,String prefix)
	{
		String indent = prefix + StringOperations.SkinnyIndentation;

		StringBuilder sb = new StringBuilder();
		// The outer tag is the class's simple name, which is also the name ParseXMLString searches
		// for, so renaming the class changes the format on both sides.
		if(includeHeader) { sb.append(prefix + "<" + getClass().getSimpleName() + ">"); };

		ArrayList<String> sList = new ArrayList<String>(Items.keySet());
		Collections.sort(sList);

		for(String key : sList)
		{
			// Each entry is wrapped in a ServerCoverage element, the name ParseXML collects its
			// children by.
			sb.append("\n" + indent + "<ServerCoverage>" +
					Items.get(key).ToXMLString(true,false,indent) +
					"\n" + indent + "</ServerCoverage>");
		}
		
		if(includeHeader) { sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">"); };

		return sb.toString();
	}

	public static PSAServerCoverageCollection ParseXMLString(String src,Logger log)
	{
		PSAServerCoverageCollection rv = null;

		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to block external entity resolution
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			Document xDoc = dBuilder.parse(stream);

			// getElementsByTagName searches the whole document, so the root element may be nested;
			// only the first match in document order is used.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAServerCoverageCollection.class.getSimpleName());
			Element rootNode = null;
			if((rootNodeList != null) && (rootNodeList.getLength() != 0)) { rootNode = (Element)rootNodeList.item(0); }
			if(rootNode == null) { throw new Exception("root node '" + PSAServerCoverageCollection.class.getSimpleName() + "' could not be found"); }

			rv = PSAServerCoverageCollection.ParseXML(rootNode);
		}
		catch(Exception e)
		{
			// Any failure, whether byte encoding, parsing or a missing root element, lands here;
			// the method then returns null and logs only when a logger was passed.
			String s = ((e == null) || (e.getMessage() == null))?"null":e.getMessage();
			if(log != null) { log.Print("ERROR loading input: '" + src + "' -- " + s); }
			rv=null; 
		}

		return rv;
	}
	
	public static PSAServerCoverageCollection ParseXML(Element src)
	{
		PSAServerCoverageCollection rv = new PSAServerCoverageCollection();
		PSAServerCoverage cServerCoverage;
		
		Element[] serverCoverageNodeList = StringOperations.SelectNodes(src,"ServerCoverage");
		
		if(serverCoverageNodeList != null)
		{
			for(int i = 0; i < serverCoverageNodeList.length; i++)
			{
				cServerCoverage = PSAServerCoverage.ParseXML(serverCoverageNodeList[i]);
				// A null parse result is dropped, and on a duplicate key the first entry wins: two
				// ServerCoverage elements with the same key keep only the one that appears first.
				if((cServerCoverage != null) && (rv.Items.containsKey(cServerCoverage.GetKey()) == false))
				{
					rv.Items.put(cServerCoverage.GetKey(),cServerCoverage);
				}
			}
		}
		
		return rv;
	}

	
	public PSAServerCoverageCollection FindServersForRegion(String regName) { return FindServersForRegionTargets(regName,new Integer[]{}); }
	public PSAServerCoverageCollection FindServersForRegionTargets(String regName,Integer[] targets)
	{
		PSAServerCoverageCollection rv = new PSAServerCoverageCollection();
		
		for(PSAServerCoverage cServer : Items.values())
		{
			if(cServer.Region.equals(regName))
			{
				// An empty target array (as FindServersForRegion passes) filters by region alone.
				// Otherwise a server is kept only when the sequence built from its Groups contains
				// at least one target; with targets {7,4}, a sequence containing 4 stops the check
				// at 4 and keeps the server. A null sequence skips the server.
				if(targets.length > 0)
				{
					NumericSequence cSeq = NumericSequence.GenerateSequence(cServer.Groups.toArray(new Integer[cServer.Groups.size()]),true);
					if(cSeq == null) { continue; }
					
					Boolean targetsSupported = false;
					for(int cTarget : targets) { if(cSeq.Contains(cTarget) == true) { targetsSupported = true; break; } }
					if(targetsSupported == false) { continue; }
				}
				
				// Matches are stored as new PSAServerCoverage objects under their GetKey() values,
				// so the result does not hold this collection's entry objects.
				rv.Items.put(cServer.GetKey(),new PSAServerCoverage(cServer));
			}
		}
		
		return rv;
	}
}

package com.melritix.apha.serverMap;

import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

/**
 * The groups one server (by its connection ID) serves in one region. GetKey combines both, so a
 * collection holds at most one entry per server and region.
 */
public class PSAServerCoverage
{
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Exposed instance variables
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public int ServerID;
	public String Region;
	public ArrayList<Integer> Groups;

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public PSAServerCoverage()
	{
		ServerID = 0;
		Region = "";
		Groups = new ArrayList<Integer>();
	}
	/**
	 * Groups must exist before CopyFrom runs, because CopyFrom calls Clear, which empties it.
	 */
	public PSAServerCoverage(PSAServerCoverage src)
	{
		ServerID = 0;
		Region = "";
		Groups = new ArrayList<Integer>();
		CopyFrom(src);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void CopyFrom(PSAServerCoverage src)
	{
		// Resetting first means a null src leaves this entry with ServerID 0, no region and no
		// groups.
		Clear();
		if(src != null)
		{
			ServerID = src.ServerID;
			Region = src.Region;
			// The group numbers are copied into this entry's own list.
			Groups.addAll(src.Groups);
		}
	}
	
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete)
	{
		ServerID = 0;
		Region = "";
		Groups.clear();
	}
	
	/**
	 * For example, server 2 in region "Portland OR" gives "2:Portland OR".
	 */
	public String GetKey()
	{
		return ServerID + ":" + Region;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// JSON Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String ToJSONString()
	{
		String serverIDPart = "\"ServerID\":" + ServerID;
		String regionPart = ",\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"";
		// Groups are written as one string holding the sequence text, as PSARegionTargets does.
		String groupsPart = ",\"Groups\":\"" + NumericSequence.GenerateSequence(Groups.toArray(new Integer[Groups.size()]),true).toString() + "\"";
		
		return "{" + serverIDPart +
				regionPart +
				groupsPart +
				"}";
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// XML Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String ToXMLString() { return ToXMLString(true,true,""); }
	public String ToXMLString(Boolean prettyPrint) { return ToXMLString(prettyPrint,true,""); }
	public String ToXMLString(Boolean prettyPrint,String prefix) { return ToXMLString(prettyPrint,true,prefix); }
	public String ToXMLString(Boolean prettyPrint,Boolean includeHeader) { return ToXMLString(prettyPrint,includeHeader,""); }
	public String ToXMLString(Boolean prettyPrint,Boolean includeHeader,String prefix)
	{
		// With prettyPrint false, the prefix, indentation and newlines are all dropped, and the
		// element is written on one line.
		String basePrefix = (prettyPrint == true)?prefix:"";
		String indent = (prettyPrint == true)?(prefix + StringOperations.SkinnyIndentation):"";
		String newLine = (prettyPrint == true)?"\n":"";

		StringBuilder sb = new StringBuilder();
		// The callers write the children only and wrap them in their own Server or
		// ServerCoverage tag.
		if(includeHeader) { sb.append(basePrefix + "<" + getClass().getSimpleName() + ">"); };

		sb.append(newLine + indent + "<ServerID>" + ServerID + "</ServerID>");
		sb.append(newLine + indent + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
		sb.append(newLine + indent + "<Groups>" + NumericSequence.GenerateSequence(Groups.toArray(new Integer[Groups.size()]),true).toString() + "</Groups>");
		
		if(includeHeader) { sb.append(newLine + basePrefix + "</" + getClass().getSimpleName() + ">"); };
		return sb.toString();
	}

	/**
	 * Returns null for a null src. The wrapper's name is not checked, so the Server and
	 * ServerCoverage forms both parse. Missing elements keep their defaults, and an invalid group
	 * sequence leaves Groups empty.
	 */
	public static PSAServerCoverage ParseXML(Element src)
	{
		PSAServerCoverage rv = null;
		
		if(src != null)
		{
			rv = new PSAServerCoverage();
			Pair<Boolean,Integer> iVal = new Pair<Boolean,Integer>();
			Pair<Boolean,NumericSequence> nSeq = new Pair<Boolean,NumericSequence>();
			
			Element serverIDNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"ServerID");
				if((list != null) && (list.length != 0)) { serverIDNode = list[0]; }
			}
			if(serverIDNode != null) { iVal = Validation.ValidateIntegerString(serverIDNode.getTextContent().trim()); if(iVal.Obj1 == true) { rv.ServerID = iVal.Obj2; } }
			
			Element regionNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"Region");
				if((list != null) && (list.length != 0)) { regionNode = list[0]; }
			}
			if(regionNode != null) { rv.Region = regionNode.getTextContent().trim(); }
			
			Element groupsNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"Groups");
				if((list != null) && (list.length != 0)) { groupsNode = list[0]; }
			}
			if(groupsNode != null) { nSeq = Validation.ValidateSequenceString(groupsNode.getTextContent().trim(),false,false); if((nSeq.Obj1 == true) && (nSeq.Obj2 != null)) { rv.Groups.addAll(Arrays.asList(nSeq.Obj2.ToArray())); } }
		}
		
		return rv;
	}
}

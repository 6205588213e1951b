/*
 * Combines a server's connection, host details, per-region coverage targets, optional renewal info
 * and a latest topo date, and carries them through copying, clearing, JSON and XML. The
 * constructors create every part first, and CopyFrom and Clear then pass through to each part's
 * own CopyFrom or Clear, so the part objects are never replaced. ToXMLString has each part write
 * itself one indentation level deeper, wrapping every coverage entry in a Coverage element.
 * ParseXML finds those elements by the same names and fills the parts, keying coverage by region.
 * Renewal info and the topo date are written only when RenewInfo.IsActive and
 * TimeOperations.IsValid accept them.
 */
package com.melritix.apha.serverMap;

import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.time.TimeOperations;

import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Element;

public class PSAServerMap
{
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Exposed instance variables
	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public PSAServerConnection Connection;
	public PSAServerHost Host;
	public PSARegionTargetsCollection Coverage;

	public PSAServerMapRenewInfo RenewInfo;
	
	/**
	 * Starts at 0 and is written to JSON and XML only when TimeOperations.IsValid accepts it. XML
	 * holds it as text from GetTimeString, which ParseXML turns back into a number with
	 * ValidateDateTimeStamp.
	 */
	public long LatestTopoDate;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public PSAServerMap()
	{
		Connection = new PSAServerConnection();
		Host = new PSAServerHost();
		Coverage = new PSARegionTargetsCollection();
		
		RenewInfo = new PSAServerMapRenewInfo();
		
		LatestTopoDate = 0L;
	}
	public PSAServerMap(PSAServerMap src)
	{
		// The parts are created before CopyFrom, because CopyFrom calls Clear, which reaches into
		// every one of them.
		Connection = new PSAServerConnection();
		Host = new PSAServerHost();
		Coverage = new PSARegionTargetsCollection();

		RenewInfo = new PSAServerMapRenewInfo();
		
		LatestTopoDate = 0L;
		
		CopyFrom(src);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void CopyFrom(PSAServerMap src)
	{
		// After clearing, each part is copied into the object already held, so a null source
		// leaves the map in its cleared state.
		Clear();
		if(src != null)
		{
			Connection.CopyFrom(src.Connection);
			Host.CopyFrom(src.Host);
			Coverage.CopyFrom(src.Coverage);
			
			RenewInfo.CopyFrom(src.RenewInfo);
			
			LatestTopoDate = src.LatestTopoDate;
		}
	}
	
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete)
	{
		Connection.Clear(complete);
		Host.Clear(complete);
		Coverage.Clear(complete);
		
		RenewInfo.Clear();
		LatestTopoDate = 0L;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// JSON Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");

		// Connection
		sb.append("\"Connection\":" + Connection.ToJSONString());

		// Host
		sb.append(",\"Host\":" + Host.ToJSONString());

		// Coverage
		sb.append(",\"Coverage\":" + Coverage.ToJSONString());

		// Renew Info (optional)
		if(RenewInfo.IsActive()) { sb.append(",\"RenewInfo\":" + RenewInfo.ToJSONString()); }

		// Latest Topo Date (optional)
		if(TimeOperations.IsValid(LatestTopoDate)) { sb.append(",\"LatestTopoDate\":" + LatestTopoDate); }
		
		sb.append("}");
		return sb.toString();

	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// XML Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public String ToXMLString() { return ToXMLString(true,true,""); }
	public String ToXMLString(Boolean prettyPrint) { return ToXMLString(prettyPrint,true,""); }
	public String ToXMLString(Boolean prettyPrint,Boolean includeHeader) { return ToXMLString(prettyPrint,includeHeader,""); }
	public String ToXMLString(Boolean prettyPrint,String prefix) { return ToXMLString(prettyPrint,true,prefix); }
	public String ToXMLString(Boolean prettyPrint,Boolean includeHeader,String prefix)
	{
		String basePrefix = (prettyPrint == true)?prefix:"";
		String indent = (prettyPrint == true)?(prefix + StringOperations.SkinnyIndentation):"";
		String newLine = (prettyPrint == true)?"\n":"";

		StringBuilder sb = new StringBuilder();
		
		if(includeHeader) { sb.append(basePrefix + "<" + getClass().getSimpleName() + ">"); };
		
		// Connection and Host get indent as their prefix, so they write their own opening tags one
		// level in; with prettyPrint false indent is empty and everything stays on one line.
		sb.append(newLine + Connection.ToXMLString(prettyPrint,indent));
		sb.append(newLine + Host.ToXMLString(prettyPrint,indent));
		
		// Region keys are sorted for a stable order; each entry is written without its own header,
		// wrapped in a Coverage element, and ParseXML collects that element name.
		ArrayList<String> sList = new ArrayList<String>(Coverage.Items.keySet());
		Collections.sort(sList);
		for(String cKey : sList)
		{
			sb.append(newLine + indent + "<Coverage>" +
						Coverage.Items.get(cKey).ToXMLString(prettyPrint,false,indent) +
				newLine + indent + "</Coverage>");
		}
		
		if(RenewInfo.IsActive()) { sb.append(newLine + RenewInfo.ToXMLString(prettyPrint,indent)); }

		// With pretty printing, the closing tag comes after a newline and indent, so the element's
		// text ends in whitespace; ParseXML trims it before ValidateDateTimeStamp reads the value.
		if(TimeOperations.IsValid(LatestTopoDate))
			{ sb.append(newLine + indent +
						"<LatestTopoDate>" + TimeOperations.GetTimeString(LatestTopoDate) +
						newLine + indent +
						"</LatestTopoDate>"); }
		
		if(includeHeader) { sb.append(newLine + basePrefix + "</" + getClass().getSimpleName() + ">"); };
		
		return sb.toString();
	}

	public static PSAServerMap ParseXML(Element src)
	{
		PSAServerMap rv = null;

		if(src != null)
		{
			rv = new PSAServerMap();
			
			Pair<Boolean,Long> dtVal = new Pair<Boolean,Long>();

			Element connectionNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,PSAServerConnection.DefaultXMLTag);
				if((list != null) && (list.length != 0)) { connectionNode = list[0]; }
			}
			if(connectionNode != null) { rv.Connection.CopyFrom(PSAServerConnection.ParseXML(connectionNode)); }
			
			Element hostNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,PSAServerHost.DefaultXMLTag);
				if((list != null) && (list.length != 0)) { hostNode = list[0]; }
			}
			// The parsed host is copied into the Host object the map already holds, so the map
			// keeps its own instance.
			if(hostNode != null) { rv.Host.CopyFrom(PSAServerHost.ParseXML(hostNode)); }

			{ 	Element[] list = StringOperations.SelectNodes(src,"Coverage");
				PSARegionTargets cCoverage;
				for(int i = 0; i < list.length; i++)
				{
					cCoverage = PSARegionTargets.ParseXML(list[i]);
					// Coverage is keyed by Region, and on a duplicate the first element wins: two
					// Coverage elements with Region "East" keep only the first.
					if((cCoverage != null) && (rv.Coverage.Items.containsKey(cCoverage.Region) == false))
						{ rv.Coverage.Items.put(cCoverage.Region,cCoverage); }
				}
			}
			
			Element renewInfoNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,PSAServerMapRenewInfo.DefaultXMLTag);
				if((list != null) && (list.length != 0)) { renewInfoNode = list[0]; }
			}
			if(renewInfoNode != null) { rv.RenewInfo.CopyFrom(PSAServerMapRenewInfo.ParseXML(renewInfoNode)); }

			Element latestTopoDateNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"LatestTopoDate");
				if((list != null) && (list.length != 0)) { latestTopoDateNode = list[0]; }
			}
			if(latestTopoDateNode != null)
			{
				dtVal = Validation.ValidateDateTimeStamp(latestTopoDateNode.getTextContent().trim());
				// Only a valid stamp is stored; otherwise LatestTopoDate stays 0, and output
				// leaves it out if TimeOperations.IsValid rejects that value.
				if(dtVal.Obj1 == true) { rv.LatestTopoDate = dtVal.Obj2; }
			}
		}

		return rv;
	}
}

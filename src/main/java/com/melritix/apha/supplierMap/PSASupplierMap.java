package com.melritix.apha.supplierMap;

import com.melritix.apha.psa.PSARegionInfo;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.util.data.StringOperations;

import org.w3c.dom.Element;

/**
 * One supplier map entry: a deployment region (the name a supplier uses, e.g. "Portland, OR") and
 * the PSA region and targets it maps to, with JSON and XML forms.
 */
public class PSASupplierMap
{
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Exposed instance variables
	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public PSARegionInfo DeploymentRegion;
	public PSARegionTargets PSATargets;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public PSASupplierMap()
	{
		DeploymentRegion = new PSARegionInfo();
		PSATargets = new PSARegionTargets();
	}
	/**
	 * The members are created before CopyFrom because CopyFrom and Clear call into each of them.
	 */
	public PSASupplierMap(PSASupplierMap src)
	{
		DeploymentRegion = new PSARegionInfo();
		PSATargets = new PSARegionTargets();
		
		CopyFrom(src);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void CopyFrom(PSASupplierMap src)
	{
		// Resetting first means a null src yields an empty entry.
		Clear();
		if(src != null)
		{
			DeploymentRegion.CopyFrom(src.DeploymentRegion);
			PSATargets.CopyFrom(src.PSATargets);
		}
	}
	
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete)
	{
		DeploymentRegion.Clear(complete);
		PSATargets.Clear(complete);
	}
	
	/**
	 * One deployment region may map to several PSA regions, so the key holds both names, e.g.
	 * "Portland, OR:Portland OR".
	 */
	public String GetKey()
	{
		return DeploymentRegion.Name + ":" + PSATargets.Region;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// JSON Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");

		// Deployment Region
		sb.append("\"DeploymentRegion\":" + DeploymentRegion.ToJSONString());

		// PSA Targets
		sb.append(",\"PSATargets\":" + PSATargets.ToJSONString());
		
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
		
		// The callers write the children only, inside their own PSASupplierMap or SupplierMap
		// tag.
		if(includeHeader) { sb.append(basePrefix + "<" + getClass().getSimpleName() + ">"); };
		
		// PSARegionInfo always writes its children on indented lines of their own, whatever
		// prettyPrint says. The parser trims the text, so both forms read back the same.
		sb.append(newLine + indent + "<DeploymentRegion>" +
					DeploymentRegion.ToXMLString(false,indent) +
			newLine + indent + "</DeploymentRegion>");
		sb.append(newLine + indent + "<PSATargets>" +
					PSATargets.ToXMLString(prettyPrint,false,indent) +
			newLine + indent + "</PSATargets>");
		
		if(includeHeader) { sb.append(newLine + basePrefix + "</" + getClass().getSimpleName() + ">"); };
		
		return sb.toString();
	}

	/**
	 * Returns null for a null src. The wrapper's name is not checked, so the PSASupplierMap and
	 * SupplierMap forms both parse. Only the first DeploymentRegion and PSATargets are read.
	 */
	public static PSASupplierMap ParseXML(Element src)
	{
		PSASupplierMap rv = null;

		if(src != null)
		{
			rv = new PSASupplierMap();
			
			Element deploymentRegionNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"DeploymentRegion");
				if((list != null) && (list.length != 0)) { deploymentRegionNode = list[0]; }
			}
			if(deploymentRegionNode != null) { rv.DeploymentRegion.CopyFrom(PSARegionInfo.ParseXML(deploymentRegionNode)); }
			
			Element psaTargetsNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"PSATargets");
				if((list != null) && (list.length != 0)) { psaTargetsNode = list[0]; }
			}
			if(psaTargetsNode != null) { rv.PSATargets.CopyFrom(PSARegionTargets.ParseXML(psaTargetsNode)); }
		}

		return rv;
	}
}

package com.melritix.apha.uac;

import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.StringOperations;

import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Element;

/**
 * A PSASimpleUser together with the user's coverage: region name to group numbers.
 */
public class PSAExtendedUser extends PSASimpleUser
{
	public PSARegionTargetsCollection	Coverage;

	/**
	 * Every constructor calls the no-argument base constructor and creates Coverage before any
	 * CopyFrom, because the overridden CopyFrom and Clear below reach Coverage.
	 */
	public PSAExtendedUser()
	{
		super();
		Coverage = new PSARegionTargetsCollection();
	}

	public PSAExtendedUser(PSASimpleUser src)
	{
		super();
		Coverage = new PSARegionTargetsCollection();
		CopyFrom(src);
	}

	public PSAExtendedUser(PSAUserAccount src)
	{
		super();
		Coverage = new PSARegionTargetsCollection();
		CopyFrom(src);
	}

	/**
	 * Takes the name, email and access type as the base class does, plus src.Coverage.
	 */
	@Override
	public void CopyFrom(PSAUserAccount src)
	{
		super.CopyFrom(src);
		if (src != null)
			{ Coverage.CopyFrom(src.Coverage); }
	}

	/**
	 * Coverage is copied only when src is exactly a PSAExtendedUser; any other source leaves it
	 * empty.
	 */
	@Override
	public void CopyFrom(PSASimpleUser src)
	{
		super.CopyFrom(src);
		if (src != null && src.getClass() == PSAExtendedUser.class)
			{ Coverage.CopyFrom(((PSAExtendedUser)src).Coverage); }
	}

	@Override
	public void Clear(Boolean complete)
	{
		super.Clear(complete);
		Coverage.Clear(complete);
	}

	@Override
	public String ToJSONString()
	{
		String  rv;
		String  sBase;
		String  sCoverage;

		// The base object's closing brace is dropped so Coverage joins its members.
		sBase = super.ToJSONString();
		sBase = sBase.substring(0, sBase.length() - 1);
		sCoverage = ",\"Coverage\":" + Coverage.ToJSONString();

		rv = sBase + sCoverage + "}";
		return rv;
	}

	/**
	 * The base fields come first, then one Coverage element per region (Region and Targets), in
	 * sorted region order.
	 */
	@Override
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		StringBuilder   sbRV;
		String          pf;
		String          pfx;
		String          nl;
		ArrayList<String>   sList;

		pf = (prettyPrint ? prefix : "");
		pfx = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
		nl = (prettyPrint ? "\n" : "");

		sbRV = new StringBuilder();
		if (includeHeader)
			{ sbRV.append(pf + "<" + this.getClass().getSimpleName() + ">"); }
		sbRV.append(super.ToXMLString(prettyPrint, false, prefix));
		sList = new ArrayList<>(Coverage.Items.keySet());
		Collections.sort(sList);
		for (String cRegion : sList)
			{ sbRV.append(nl + pfx + "<Coverage>" + Coverage.Items.get(cRegion).ToXMLString(prettyPrint, false, pfx) + nl + pfx + "</Coverage>"); }
		if (includeHeader)
			{ sbRV.append(nl + pf + "</" + this.getClass().getSimpleName() + ">"); }
		return sbRV.toString();
	}

	/**
	 * A null src gives null. The base fields are read as PSASimpleUser.ParseXML reads them. Each
	 * Coverage element is one region; when a region repeats, the first one is kept.
	 */
	public static PSAExtendedUser ParseXML(Element src)
	{
		PSAExtendedUser     rv;
		PSARegionTargets    nRegion;

		if (src == null)
			{ rv = null; }
		else
		{
			rv = new PSAExtendedUser(PSASimpleUser.ParseXML(src));

			Element[] coverageNodeList = StringOperations.SelectNodes(src, "Coverage");
			for (Element cCoverageNode : coverageNodeList)
			{
				nRegion = PSARegionTargets.ParseXML(cCoverageNode);
				if (nRegion != null && !rv.Coverage.Items.containsKey(nRegion.Region))
					{ rv.Coverage.Items.put(nRegion.Region, nRegion); }
			}
		}

		return rv;
	}
}

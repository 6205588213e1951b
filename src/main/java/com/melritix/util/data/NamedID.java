package com.melritix.util.data;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

/** 
 * The {@link NamedID} class is a data structure containing a name/id (String, int) 
 * pair.
 */
@SuppressWarnings("unused")
public class NamedID {

	/**
	 * Name defaults to an empty string and ID to 0. Clear restores these values.
	 */
	public String Name;
	public int ID;

	// **** CONSTRUCTORS ****
	
	// <summary>
	// NamedID default constructor. 
	// </summary>
	public NamedID() {
		Name = "";
		ID = 0;
	}

	// <summary>
	// NamedID copy constructor. 
	// </summary>
	public NamedID(NamedID src) {
		CopyFrom(src);
	}
	
	// **** INITIALIZATION / RESET FUNCTIONS ****
	
	// <summary>
	// CopyFrom clears this instance of NamedID and copies all attributes from <code>src</code>
	// to this instance of NamedID.
	// </summary>
	// <param name="src">NamedID instance to copy attributes from to this instance.</param>
	public void CopyFrom(NamedID src) {
		// Clears first so that a null src leaves the defaults in place.
		Clear();
		if (src != null) {
			Name = src.Name;
			ID = src.ID;
		}
	}
	
	// <summary>
	// Clear sets all fields of <code>this</code> to their default values.
	// </summary>
	public void Clear() {
		Clear(true);
	}
	
	// <summary>
	// Clear sets all fields of <code>this</code> to their default values.
	// </summary>
	// <param name="complete">Unused.</param>
	public void Clear(Boolean complete) {
		Name = "";
		ID = 0;
	}

	// **** ACCESS FUNCTIONS ****
	
	public String ToJSONString() {
		String rv = "";
		String nameJson;
		String idJson;
		// Name "a" with ID 3 gives {"Name":"a","ID":3}. Name is JSON-escaped.
		nameJson = "\"Name\":\"" + StringEscapeUtils.escapeJson(Name) + "\"";
		idJson = ",\"ID\":" + ID;
		rv = "{" + nameJson + idJson + "}";
		return rv;
	}
	
	public String GetXMLAttributeString() {
		String rv = "";
		String nameAtt = "Name=\"" + Name + "\"";
		String idAtt = " ID=\"" + ID + "\"";
		rv += nameAtt;
		rv += idAtt;
		return rv;
	}

	public String ToXMLString() {
		return ToXMLString("NamedID");
	}

	public String ToXMLString(String tagName) {
		StringBuilder sb = new StringBuilder();
		String attStr = GetXMLAttributeString().trim();
		// A space goes before "/>" whenever attributes exist, giving <NamedID Name="a" ID="3" />.
		sb.append("<"+tagName+" "+attStr+(attStr.length() > 0 ? " " : "")+"/>");
		return sb.toString();
	}

	// **** Validation Functions ****

	public static NamedID ParseXML(Element src) {
		NamedID rv;
		// A null element yields null, not an empty instance.
		if (src == null) {
			rv = null;
		} else {
			rv = new NamedID();
			Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
			String nameAtt, idAtt;
			
			// A missing attribute leaves Name at its default.
			nameAtt = src.getAttribute("Name");
			if (nameAtt != null){ 
				rv.Name = nameAtt.trim();
			}

			idAtt = src.getAttribute("ID");
			if (idAtt != null) {
				// ID is set only when validation reports success in Obj1. Otherwise it stays 0.
				iVal = Validation.ValidateIntegerString(idAtt.trim());
				if (iVal.Obj1) {
					rv.ID = iVal.Obj2;
				}
			}
		}
		return rv;
	}
	
}

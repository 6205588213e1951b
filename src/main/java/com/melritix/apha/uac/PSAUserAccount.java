/*
 * Holds one user's account record: an access role, verification and reset flags with a reset
 * timestamp, credentials and region coverage. It can copy, clear, validate and render that record
 * as a JSON object string. Static helpers build connection descriptors for the account service
 * from a lazily created shared base host, returning a fresh object per call with the web method
 * appended to its path. A long run of static predicates maps each access role to yes or no for one
 * capability, so callers check permissions by role alone; Visitor is granted by none of them.
 */
package com.melritix.apha.uac;

import com.melritix.apha.importAPI.Communication;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.http.HTTPConnectionObject;
import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeSpan;

public class PSAUserAccount {
  
  public static String DefaultBaseHost = "http://localhost";
  public static String DefaultBaseSuffix = "/APhA/Services";
  public static int DefaultBasePort = 6247;
  public static int MinimumUserNameLength = 6;
  public static int MinimumPasswordLength = 6;
  public static int DefaultPasswordLength = 8;
  public static int HashLength = 64;
  public static int SaltLength = 24;
  public static int MaxSessionsTested = 3;
  public static TimeSpan DefaultTempSessionLength = new TimeSpan(3,0,0,0,0);
  public static TimeSpan DefaultSessionLength = new TimeSpan(0,6,0,0,0);
  
  /**
   * Shared template created on the first GetActiveUACHost call and then reused; callers only ever
   * receive new objects built from it, so their path or address edits never reach it.
   */
  private static HTTPConnectionObject ActiveUACHost = null;
  
  /**
   * Count is a sentinel placed after the real roles; ParseAccessTypes stops before its ordinal, so
   * the text "Count" parses as Unknown.
   */
  public static enum PSAAccessTypes
  {
    Unknown,
    Visitor,
    Demo,
    Client,
    Tester,
    Developer,
    DataProvider,
    Partner,
    Admin,
    SuperTester,
    DeploymentQC,
    DeploymentAdmin,
    ClientSupport,
    Count
  }

  public PSAAccessTypes AccessType = PSAAccessTypes.Unknown;
  /**
   * Serialized as the strings "yes" or "no" rather than JSON booleans.
   */
  public Boolean Verified = false;
  public Boolean Reset = false;
  public long ResetTS = 0;
  public PSAUserCredentials Credentials = new PSAUserCredentials();
  public PSARegionTargetsCollection Coverage = new PSARegionTargetsCollection();
  
  /**
   * Leaves the defaults: role Unknown, both flags false, timestamp 0, empty credentials and
   * coverage.
   */
  public PSAUserAccount(){};
  /**
   * Delegates to CopyFrom, so a null source yields a fully cleared account.
   */
  public PSAUserAccount(PSAUserAccount src) { CopyFrom(src); }
  /**
   * Sets only the username; the role stays Unknown until assigned.
   */
  public PSAUserAccount(String _userName) {
    Credentials.Username = _userName;
  }
  
  /**
   * Clearing first means a null source leaves this account reset instead of holding stale values.
   */
  public void CopyFrom(PSAUserAccount src) {
    Clear();
    if (src == null)
      return;
    
    AccessType = src.AccessType;
    Verified = src.Verified;
    Reset = src.Reset;
    ResetTS = src.ResetTS;
    // Copies into the existing member objects through their own CopyFrom rather than sharing the
    // source's references.
    Credentials.CopyFrom(src.Credentials);
    Coverage.CopyFrom(src.Coverage);
  }

  public void Clear() { Clear(true); }
  /**
   * The complete flag is only passed on to credentials and coverage; the role, flags and timestamp
   * are reset either way.
   */
  public void Clear(Boolean complete) {
    AccessType = PSAAccessTypes.Unknown;
    Verified = false;
    Reset = false;
    ResetTS = 0;
    Credentials.Clear(complete);
    Coverage.Clear(complete);
  }
  
  /**
   * Builds the object by hand: nested parts are embedded as the raw JSON their own ToJSONString
   * returns, the role as its enum name, and the timestamp as text from
   * TimeOperations.GetTimeString, giving e.g.
   * {"Credentials":{...},"AccessType":"Admin","Verified":"yes",...}.
   */
  public String ToJSONString() {
    StringBuilder sb = new StringBuilder();
    
    sb.append("{");
    sb.append("\"Credentials\":" + Credentials.ToJSONString());
    sb.append(",\"AccessType\":\"" + AccessType.name() + "\"");
    sb.append(",\"Verified\":\"" + (Verified ? "yes" : "no")+ "\"");
    sb.append(",\"Reset\":\"" + (Reset ? "yes" : "no")+ "\"");
    sb.append(",\"ResetTS\":\"" + TimeOperations.GetTimeString(ResetTS) + "\"");
    sb.append(",\"Coverage\":" + Coverage.ToJSONString());
    sb.append("}");
    
    return sb.toString();
  }
  
  /**
   * Only the username is checked: it is trimmed and must reach MinimumUserNameLength, so "  abcde
   * " (5 after trimming) fails and "abcdef" passes. A null Username throws NullPointerException.
   */
  public Boolean IsValid() {
    if (Credentials.Username.trim().length() < MinimumUserNameLength)
      return false;
    
    return true;
  }
  
  /**
   * Case-sensitive exact match on enum names, so "admin" or null return Unknown; a match on
   * "Unknown" itself also returns Unknown.
   */
  public static PSAAccessTypes ParseAccessTypes(String cVal) {
    for (int i = 0; i < PSAAccessTypes.Count.ordinal(); i++) {
      if (PSAAccessTypes.values()[i].name().equals(cVal))
        return PSAAccessTypes.values()[i];
    }
    
    return PSAAccessTypes.Unknown;
  }
  
  public static HTTPConnectionObject GetActiveUACHost() { return GetActiveUACHost(""); }
  /**
   * The port and suffix statics are read only when the template is first built, so changing
   * DefaultBasePort or DefaultBaseSuffix afterwards has no effect. A null webMethod throws
   * NullPointerException.
   */
  public static HTTPConnectionObject GetActiveUACHost(String webMethod) {
    if (ActiveUACHost == null) {
      ActiveUACHost = new HTTPConnectionObject();
      ActiveUACHost.Address = Communication.DefaultHostServer;
      ActiveUACHost.Port = DefaultBasePort;
      ActiveUACHost.Path = DefaultBaseSuffix;
    }
    
    HTTPConnectionObject rv = new HTTPConnectionObject(ActiveUACHost);
    // patch up method names
    rv.Path += (rv.Path.endsWith("/") ? "" : "/") + (webMethod.startsWith("/") ? webMethod.substring(1) : webMethod);
    
    return rv;
  }
  
  public static HTTPConnectionObject GetPublicUACHost() { return GetPublicUACHost(""); }
  /**
   * Same port and path as GetActiveUACHost, but the address is replaced by
   * Communication.ActiveHostServer.
   */
  public static HTTPConnectionObject GetPublicUACHost(String webMethod) {
    HTTPConnectionObject rv = new HTTPConnectionObject(GetActiveUACHost(webMethod));
    rv.Address = Communication.ActiveHostServer;
    return rv;
  }
  
  /**
   * Each predicate below switches on the role, so a null role throws NullPointerException;
   * unlisted roles, including Unknown and Count, fall to false. This is the only predicate that
   * grants ClientSupport; Visitor and DataProvider are excluded here.
   */
  public static Boolean CanViewSignalMonitor(PSAAccessTypes src) {
    switch (src) {
      case Demo:
      case Client:
      case Tester:
      case Developer:
      case Partner:
      case Admin:
      case SuperTester:
      case DeploymentQC:
      case DeploymentAdmin:
      case ClientSupport:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanAddDocuments(PSAAccessTypes src)
  {
    switch (src) {
      case Admin:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  


  public static Boolean CanQueryUsers(PSAAccessTypes src) {
    switch (src) {
      case Partner:
      case Admin:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanQueryUsersCoverage(PSAAccessTypes src) {
    switch (src) {
      case Partner:
      case Admin:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  /**
   * Returns true for the same two roles that CanChangeUsersCoverage grants.
   */
  public static Boolean WillNotPermitChangeInCoverage(PSAAccessTypes src) {
    switch (src) {
      case Admin:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean WillNotPermitChangeInRole(PSAAccessTypes src) {
    switch (src) {
      case Admin:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanChangeUsersCoverage(PSAAccessTypes src) {
    switch (src) {
      case Admin:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanChangeUsersRole(PSAAccessTypes src) {
    switch (src) {
      case Admin:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  /**
   * Developer is granted here but not in CanQueryUsers or CanQueryUsersCoverage.
   */
  public static Boolean CanGetGlobalCoverageInfo(PSAAccessTypes src) {
    switch (src)
    {
      case Developer:
      case Partner:
      case Admin:
      case DeploymentAdmin:
        return true;
        
      default:
        break;
    }
    
    return false;
  }
  
  /**
   * DataProvider is granted here while Demo, Client and the tester roles are not.
   */
  public static Boolean CanSupplyData(PSAAccessTypes src) {
    switch (src) {
      case Developer:
      case DataProvider:
      case Partner:
      case Admin:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  /**
   * Grants DataProvider, which CanQueryPredictions and CanGetTopology do not.
   */
  public static Boolean CanQueryLiveData(PSAAccessTypes src) {
    switch (src) {
      case Demo:
      case Client:
      case Tester:
      case Developer:
      case DataProvider:
      case Partner:
      case Admin:
      case SuperTester:
      case DeploymentQC:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanQueryPredictions(PSAAccessTypes src) {
    switch (src) {
      case Client:
      case Tester:
      case Developer:
      case Partner:
      case SuperTester:
      case Admin:
      case DeploymentQC:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  /**
   * Limited to administrators and the tester and QC roles; Developer and Partner are excluded.
   */
  public static Boolean CanCorrectLatency(PSAAccessTypes src) {
    switch (src) {
      case Admin:
      case SuperTester:
      case DeploymentQC:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanSubmitPhasing(PSAAccessTypes src) {
    switch (src) {
      case Tester:
      case Developer:
      case Partner:
      case SuperTester:
      case Admin:
      case DeploymentQC:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanVerifyTopology(PSAAccessTypes src) {
    switch (src) {
      case Tester:
      case Developer:
      case Partner:
      case SuperTester:
      case Admin:
      case DeploymentQC:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanReportErrors(PSAAccessTypes src) {
    switch (src) {
      case Client:
      case Tester:
      case Developer:
      case DataProvider:
      case Partner:
      case SuperTester:
      case Admin:
      case DeploymentQC:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanSubmitTopologyCorrections(PSAAccessTypes src) {
    switch (src) {
      case Tester:
      case Developer:
      case Partner:
      case SuperTester:
      case Admin:
      case DeploymentQC:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanGetTopology(PSAAccessTypes src) {
    switch (src) {
      case Demo:
      case Client:
      case Tester:
      case Developer:
      case Partner:
      case SuperTester:
      case Admin:
      case DeploymentQC:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanAddIntersections(PSAAccessTypes src) {
    switch (src) {
      case Admin:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanUpdateServerMapCoverage(PSAAccessTypes src) {
    switch (src) {
      case Admin:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  public static Boolean CanQueryControllerStatus(PSAAccessTypes src) {
    switch (src) {
      case Demo:
      case Client:
      case Tester:
      case Developer:
      case Partner:
      case SuperTester:
      case Admin:
      case DeploymentQC:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  /**
   * Same role set as CanCorrectLatency.
   */
  public static Boolean CanQueryRelayStatus(PSAAccessTypes src) {
    switch (src) {
      case Admin:
      case SuperTester:
      case DeploymentQC:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  /**
   * Unlike most broad predicates here, Partner and DeploymentQC are excluded.
   */
  public static Boolean CanQueryProductionData(PSAAccessTypes src) {
    switch (src) {
      case Tester:
      case Developer:
      case Admin:
      case SuperTester:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  /**
   * Only Admin qualifies; DeploymentAdmin, granted almost everywhere else, is refused.
   */
  public static Boolean CanRunUnsafeTests(PSAAccessTypes src) {
    switch (src) {
      case Admin:
        return true;
        
      default: break;
    }
    
    return false;
  }
  
  /**
   * Same role set as CanQueryLiveData: every role except Unknown, Visitor and ClientSupport.
   */
  public static Boolean CanQueryAssemblyInfo(PSAAccessTypes src) {
    switch (src) {
      case Demo:
      case Client:
      case Tester:
      case Developer:
      case DataProvider:
      case Partner:
      case Admin:
      case SuperTester:
      case DeploymentQC:
      case DeploymentAdmin:
        return true;
        
      default: break;
    }
    
    return false;
  }
}

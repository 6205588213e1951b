package com.melritix.apha.serverMap;

/**
 * Coverage posted to the hub. Only the service name and port are used here:
 * Communication.GetPSAServicePort routes the name to the server-map port.
 */
public class PSAPostCoverageRequest
{
	public static String DefaultServiceName = "PostCoverage";
	public static int DefaultBasePort = 6711;
}

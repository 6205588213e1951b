package com.melritix.apha.actuatedImport;

//Purpose: Names the RecentSwitchEvents service of the actuated importer. Only the service name is
//         used (Communication.GetPSAServicePort maps it to ImportStatusObject.DefaultBasePort).

public class PSARecentSwitchEventsRequest
{
	//Static Members
	public static String DefaultServiceName = "RecentSwitchEvents";
}

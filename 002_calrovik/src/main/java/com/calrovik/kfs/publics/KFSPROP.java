/*
 * Builds and parses the names of global properties: two fixed names and five prefixed families for
 * databoxes and for partition mountpoints, server lists, master servers and read-only status. Each
 * GetPropName method adds its prefix and the matching ParsePropName strips it, so parsing a built
 * name returns the original input when that input is non-empty. Null or empty input, or a name
 * without the expected prefix, gives an empty string.
 */
package com.calrovik.kfs.publics;

public class KFSPROP
{
	public static String MasterConfigServer_GetPropName()
	{
		return "MASTER_CONFIG_SRV";
	}
	public static String NamePartion_Loaded()
	{
		return "NAMEPARTION_LOADED";
	}
	
	public static String Databox_GetPropName(String databox)
	{
		if(databox == null || databox.length()==0)
		{
			return "";
		}
		return "Databox_"+databox;
	}
	public static String Databox_ParsePropName(String propname)
	{
		if( propname == null || propname.length()==0 )
		{
			return "";
		}
		// startsWith is case-sensitive, so "databox_7" yields "" while "Databox_7" yields "7".
		if( ! propname.startsWith("Databox_"))
		{
			return "";
		}
		return propname.substring("Databox_".length());
	}
	
	public static String Partion_Mountpoint_GetPropName(String mountpoint)
	{
		if(mountpoint == null || mountpoint.length()==0)
		{
			return "";
		}
		// The mountpoint itself, not a partition id, forms the suffix, so its characters appear in
		// the property name unchanged.
		return "PMountpoint_"+mountpoint;
	}
	public static String Partion_Mountpoint_ParsePropName(String propname)
	{
		if( propname == null || propname.length()==0 )
		{
			return "";
		}
		if( ! propname.startsWith("PMountpoint_"))
		{
			return "";
		}
		return propname.substring("PMountpoint_".length());
	}
	
	public static String Partion_ServerList_GetPropName(String partionid)
	{
		if(partionid ==null ||partionid.length()==0)
		{
			return "";
		}
		return "PServers_"+partionid;
	}
	public static String Partion_ServerList_ParsePropName(String propName)
	{
		if( propName == null || propName.length()==0 )
		{
			return "";
		}
		if( ! propName.startsWith("PServers_"))
		{
			return "";
		}
		return propName.substring("PServers_".length());
	}
	
	public static String Partion_MasterServer_GetPropName(String partionid)
	{
		if(partionid == null || partionid.length()==0)
		{
			return "";
		}
		return "PMaster_"+partionid;
	}
	public static String Partion_MasterServer_ParsePropName(String propName)
	{
		if( propName == null || propName.length()==0 )
		{
			return "";
		}
		if( ! propName.startsWith("PMaster_"))
		{
			return "";
		}
		return propName.substring("PMaster_".length());
	}
	
	public static String Partion_ReadonlyStatus_GetPropName(String partionid)
	{
		if(partionid == null || partionid.length()==0)
		{
			return "";
		}
		return "PReadonly_"+partionid;
	}
	public static String Partion_ReadonlyStatus_ParsePropName(String propName)
	{
		if( propName == null || propName.length()==0 )
		{
			return "";
		}
		if( ! propName.startsWith("PReadonly_"))
		{
			return "";
		}
		return propName.substring("PReadonly_".length());
	}
}

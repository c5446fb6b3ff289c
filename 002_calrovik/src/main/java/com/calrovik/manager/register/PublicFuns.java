/*
 * Decides whether a named module is unavailable by combining two sources: the serial's
 * disabled-module list from SnManager and the module ids listed in models.xml. The serial is
 * resolved once in the static initializer, taking the getDog value first and otherwise the stored
 * Sn, and is cached in m_Sn for the lifetime of the class.
 */
package com.calrovik.manager.register;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KReflectTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

public class PublicFuns
{
	//-----------------------------------------------------------------------
	
	private static String m_Sn = null;
	
	private static String getSn()
	{
		return m_Sn;
	}
	
	//-----------------------------------------------------------------------

	static
	{
		// A failed getDog call is only logged, so the file lookup below still runs.
		try
		{
			m_Sn = (String) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getDog", null, null);
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
		
		if (m_Sn == null || m_Sn.length() == 0)
		{
			try
			{
				m_Sn = KXmlTools.getFileElement(KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml"), "/KASS/Sn");
			}
			catch (Exception e)
			{
				KLog.error(e);
			}
		}
	}
	
	//-----------------------------------------------------------------------

	/**
	 * 检测某个模块是否可用
	 * 
	 * @param Name
	 * @return true: 不可用，false: 可用
	 */
	public static boolean isIllegalModel(String Name)
	{
		// The local variable shadows the static field and holds the same value.
		String m_Sn = PublicFuns.getSn();
		
		boolean b = false;
		
		try
		{
			String SnModels[] = null;
			
			// Without a serial the disabled list stays null, and only the models.xml check below
			// applies.
			if (m_Sn != null && m_Sn.length() > 0)
			{
				SnModels = (String[])KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getIllegalModels", new Class[]{String.class}, new Object[]{m_Sn});
			}
			
			if (SnModels != null)
			{
				b = false;
				
				for (int i = 0; i < SnModels.length; i++)
				{
					if (SnModels[i].equals(Name))
					{
						b = true;
						
						break;
					}
				}
			}
			else
			{
				b = false;
			}
		}
		catch (Exception e)
		{
			// An error while fetching the disabled list marks the module unavailable.
			KLog.error(e);
			
			b = true;
		}
		
		// A module not disabled by the serial must also appear as a ModelId in models.xml.
		// Example: a name that is in models.xml and not in the serial's list gives false.
		if (b == false)
		{
			boolean bould = false;
			
			try
			{
				String XmlFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_PACKAGE/models.xml");
				
				String XmlText = KXmlTools.readXmlFile(XmlFile);
				
				String Elements[] = KXmlTools.getFileElementChildren(XmlFile, "/KASS/Models");
				
				for (int i = 0; i < Elements.length; i++)
				{
					String sElement = Elements[i];
					
					// A missing ModelId makes the call throw. The catch logs it, and unless an
					// earlier element matched, the module is reported unavailable.
					String sModelId = KXmlTools.getXML(XmlText, sElement + "/ModelId", null);
					
					if (sModelId.equals(Name))
					{
						bould = true;
						
						break;
					}
				}
			}
			catch (Exception e)
			{
				KLog.error(e);
			}
			
			if (bould == false)
			{
				b = true;
			}
		}
		
		return b;
	}
	
	//-----------------------------------------------------------------------

}

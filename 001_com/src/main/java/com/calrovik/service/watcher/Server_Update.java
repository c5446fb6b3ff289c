/*
 * Brings the watcher's version recorded in conf/version.xml up to m_LatestVersion at startup by
 * running named upgrade methods through reflection. checkUpdate reads the stored version and picks
 * the step in m_HistoryVersions to start from: an exact match first, otherwise the step whose
 * range encloses the stored version. After each upgrade method it writes the next version, so a
 * later start resumes from the last step saved. With m_HistoryVersions empty as declared, a stored
 * version that is neither empty nor the latest is left as it is.
 */
package com.calrovik.service.watcher;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 容器启动时执行升级
 */
class Server_Update
{
	/**
	 * 最新版本号
	 */
	private static final String m_LatestVersion = "4.0.0";

	/**
	 * 历史版本号和升级方法名<br>
	 * 数组中的第一项为升级前的版本号,第二项为升级方法名<br>
	 * 升级方法名不带参数,不带返回值<br>
	 * 此数组必需按版本的顺序排列<br>
	 * 每个升级方法执行后,版本号被设为下一项的版本号(最后一项之后设为最新版本号)
	 */
	private static final String[][] m_HistoryVersions =
	{
	};

	/**
	 * Returns "" when the file or element is missing, and null when the read fails.
	 */
	private static String getCurrentVersion()
	{
		String ver = "";
		try
		{
			String xml = KXmlTools.readXmlFile(_Constants.AppPath + "/conf/version.xml");
			ver = KXmlTools.getXML(xml, "/Server/Version", null);
			if(ver == null) ver = "";
			return ver;
		}
		catch(Exception ex)
		{
			KLog.error(ex);
			return null;
		}
	}

	/**
	 * Read-modify-write of version.xml. Failures are only logged, so checkUpdate carries on even
	 * when the new version was not saved.
	 */
	private static void setCurrentVersion(String ver)
	{
		try
		{
			String filename = _Constants.AppPath + "/conf/version.xml";
			String xml = KXmlTools.readXmlFile(filename);
			xml = KXmlTools.setXML(xml, "/Server/Version", null, ver);
			KXmlTools.writeXmlFile(filename, xml);
		}
		catch(Exception ex)
		{
			KLog.error(ex);
		}
	}

	/**
	 * 检测版本号是否需要升级
	 */
	public static void checkUpdate()
	{
		String CurrentVersion = getCurrentVersion();
		// A failed read skips upgrading entirely rather than guessing a version.
		if(CurrentVersion == null) return;
		// No recorded version is treated as a fresh install: the latest version is stamped and no
		// upgrade method runs.
		if(CurrentVersion.length() == 0)
		{
			setCurrentVersion(m_LatestVersion);
			return;
		}
		if(CurrentVersion.equalsIgnoreCase(m_LatestVersion) == true) return;
		if(m_HistoryVersions == null || m_HistoryVersions.length <= 0) return;
		int IndexOfStartUpdate = -1;
		for(int i = 0; i < m_HistoryVersions.length; i++)
		{
			if(m_HistoryVersions[i][0].equals(CurrentVersion) == true)
			{
				IndexOfStartUpdate = i;
				break;
			}
		}
		if(IndexOfStartUpdate < 0)
		{
			// Fallback search for i with history[i] < current < history[i+1]. With entries 1.0 and
			// 2.0 and current 1.5, compare(1.0,1.5) is -1 and compare(2.0,1.5) is 1, so the steps
			// start at 1.0's method. The loop bound means the last entry is never chosen here.
			for(int i = 0; i < m_HistoryVersions.length - 1; i++)
			{
				int n = compareVersion(m_HistoryVersions[i][0], CurrentVersion);
				if(n < 0)
				{
					n = compareVersion(m_HistoryVersions[i + 1][0], CurrentVersion);
					if(n > 0)
					{
						IndexOfStartUpdate = i;
						break;
					}
				}
			}
		}
		try
		{
			// Each step runs its method and then stores the following version. If a method throws,
			// the catch ends the loop and the stored version stays at the last completed step.
			for(int i = IndexOfStartUpdate; i < m_HistoryVersions.length; i++)
			{
				invokeUpdateMethod(m_HistoryVersions[i][1]);
				String curVer = "";
				if(i + 1 < m_HistoryVersions.length) curVer = m_HistoryVersions[i + 1][0];
				else curVer = m_LatestVersion;
				setCurrentVersion(curVer);
			}
		}
		catch(Exception ex)
		{
			KLog.error(ex);
		}
	}

	/**
	 * Trims and lowercases both values; equal strings give 0 and an empty one sorts lowest.
	 * Dot-separated parts are compared pairwise, parsed as integers only where the text differs.
	 * When the shared parts match, the longer value wins: "4.0" vs "4.0.1" gives -1.
	 */
	private static int compareVersion(String version1, String version2)
	{
		if(version1 == null) version1 = "";
		if(version2 == null) version2 = "";
		version1 = version1.trim().toLowerCase();
		version2 = version2.trim().toLowerCase();
		if(version1.equals(version2) == true) return 0;
		if(version1.length() == 0) return -1;
		if(version2.length() == 0) return 1;
		String[] ary1 = version1.split("\\.");
		String[] ary2 = version2.split("\\.");
		int intLength = ary1.length;
		if(intLength > ary2.length) intLength = ary2.length;
		for(int i = 0; i < intLength; i++)
		{
			String str1 = ary1[i];
			String str2 = ary2[i];
			if(str1.equals(str2) == false)
			{
				int n1 = Integer.parseInt(str1);
				int n2 = Integer.parseInt(str2);
				if(n1 < n2) return -1;
				return 1;
			}
		}
		if(ary1.length > ary2.length) return 1;
		return -1;
	}

	/**
	 * Looks up a no-argument method declared on this class, private ones included, and invokes it
	 * on a fresh instance. An Exception thrown inside it is rethrown unwrapped so checkUpdate's
	 * catch sees the original. A non-Exception throwable is only logged, so the loop goes on and
	 * records the next version.
	 */
	private static void invokeUpdateMethod(String strMethodName) throws Exception
	{
		try
		{
			Server_Update cs = new Server_Update();
			Method method = Server_Update.class.getDeclaredMethod(strMethodName, null);
			if(method != null)
			{
				if(method.isAccessible() == false) method.setAccessible(true);
				method.invoke(cs, null);
			}
		}
		catch(InvocationTargetException ex)
		{
			if(ex.getTargetException() != null)
			{
				Throwable cause = ex.getTargetException();
				if(cause instanceof Exception) throw((Exception)cause);
				else KLog.error(cause);
			}
			else throw(ex);
		}
	}
}

package com.calrovik.bus.core;

import java.net.InetAddress;
import java.security.MessageDigest;

/**
 * STAND-IN for the licence manager (dongle reader and activation check), which this code does not
 * hold. It finds no dongle, knows no serial and accepts no activation code: the product runs as the
 * trial. It makes no key, serial or activation code. The manager reaches it by reflection only.
 */
public class SnManager
{
	// 没有加密狗
	public static String getDog()
	{
		return "";
	}

	// 本机的机器码 (由主机名得出, 仅用于显示)
	public static String getLocalCode() throws Exception
	{
		byte[] b = MessageDigest.getInstance("MD5").digest(InetAddress.getLocalHost().getHostName().getBytes("UTF-8"));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 8; i++)
		{
			sb.append(String.format("%02X", b[i]));
		}
		return sb.toString();
	}

	// 不计算激活码: 任何输入的激活码都不会被接受
	public static String computeActiveCode(String Sn, String LocalCode)
	{
		return null;
	}

	// 无法验证的序列号: 一律拒绝
	public static String[] getIllegalModels(String Sn) throws Exception
	{
		throw new Exception("无效的序列号: " + Sn);
	}

	public static Integer getMaxTotalUser(String Sn) throws Exception
	{
		throw new Exception("无效的序列号: " + Sn);
	}

	public static Integer getMaxConcurrentUser(String Sn) throws Exception
	{
		throw new Exception("无效的序列号: " + Sn);
	}

	public static Integer getMaxUseDay(String Sn) throws Exception
	{
		throw new Exception("无效的序列号: " + Sn);
	}

	public static Integer getMaxSecretUser(String Sn) throws Exception
	{
		throw new Exception("无效的序列号: " + Sn);
	}
}

/*
 * Builds and splits the hyphen-joined identifiers used across KFS: numeric databox and partition
 * ids, letter node ids, datafile ids in a temporary and a formal form, and token, transfer and
 * query ids that carry server names. Each generator joins a random prefix and its arguments with
 * '-', and each parser splits on '-' and takes one position. A hyphen inside any joined part
 * therefore shifts every later position. Parsers return an empty string when too few parts are
 * present.
 */
package com.calrovik.kfs.publics;

import java.security.SecureRandom;

/**
 * KFS系统中各种ID值的生成，解析规则
 * 
 *
 */
public class KFSID
{	
	/**
	 * 生成DataboxId
	 * @return
	 */
	public static String Databox_GenerateId()
	{
		// Math.random() is below 1, so the id is a decimal from 0 to 999999999 with no padding.
		long l   = (long)(Math.random()*1000*1000*1000);
		return String.valueOf(l);
	}
	/**
	 * 生成PartionId
	 * @return
	 */
	public static String Partion_GenerateId()
	{
		long l   = (long)(Math.random()*1000*1000*1000);
		return String.valueOf(l);
	}
	/**
	 * 生成NodeId
	 * @return
	 */
	public static String Node_GenerateId()
	{
		// Node ids are 16 lowercase letters from SecureRandom, unlike the numeric databox and
		// partition ids.
		return getRandomString(16);
	}
	/**
	 * 生成正式Datafile ID
	 * @param databoxid
	 * @param md5
	 * @return
	 */
	public static String Datafile_Formal_GenerateId(String databoxid,String md5)
	{
		// The formal form is random-databox-md5; for example random 123, databox 42 and md5 abc
		// give "123-42-abc".
		long l   = (long)(Math.random()*1000*1000*1000);
		return String.valueOf(l)+"-"+databoxid+"-"+md5;
	}
	/**
	 * 临时ID转正式ID
	 * @param tempid
	 * @param md5
	 * @return
	 */
	public static String Datafile_TempId_To_FormalId(String tempid,String md5)
	{
		// Appending the md5 turns the temporary id "123-42" into the formal id "123-42-abc" while
		// keeping its random part and databox.
		return tempid+"-"+md5;
	}
	/**
	 * 生成临时Datafile ID
	 * @param databoxid
	 * @return
	 */
	public static String Datafile_Temp_GenerateId(String databoxid)
	{
		long l = (long)(Math.random()*1000*1000*1000);
		return String.valueOf(l)+"-"+databoxid;
	}
	/**
	 * 解析DatafileId中的DataboxId,无论临时ID还是正式ID
	 * @param datafileid
	 * @return
	 */
	public static String Datafile_ParseDatabox(String datafileid)
	{
		// The databox is the second part in both forms, so "123-42-abc" and "123-42" both give
		// "42"; an id without '-' gives "".
		String[] cids = datafileid.split("-");
		if(cids == null)return "";
		if(cids.length < 2)return "";
		return cids[1];
	}
	/**
	 * 解析正式Datafile ID的MD5摘要数
	 * @param datafileid
	 * @return
	 */
	public static String Datafile_Formal_ParseMD5(String datafileid)
	{
		// Only a formal id has a third part; a temporary id gives "".
		String[] cids = datafileid.split("-");
		if(cids == null)return "";
		if(cids.length < 3)return "";
		return cids[2];
	}
	/**
	 * 判断Datafile ID是不是一个临时ID
	 * @param datafileid
	 * @return
	 */
	public static boolean Datafile_IsTempId(String datafileid)
	{
		// A temporary id has exactly two parts and both must parse as long, so a databox with
		// letters or a formal id both give false.
		String[] cids = datafileid.split("-");
		if(cids ==null)return false;
		if(cids.length != 2)return false;
		try
		{
			Long.parseLong(cids[0]);
			Long.parseLong(cids[1]);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * 判断Datafile ID是不是一个正式ID
	 * @param datafileid
	 * @return
	 */
	public static boolean Datafile_IsFormalId(String datafileid)
	{
		// Only the part count and the first two parts are checked; the md5 part may be any text.
		String[] cids = datafileid.split("-");
		if(cids ==null)return false;
		if(cids.length != 3)return false;
		try
		{
			Long.parseLong(cids[0]);
			Long.parseLong(cids[1]);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * 生成一个Token ID
	 * @param nameserver
	 * @param dataserver
	 * @param type
	 * @return
	 */
	public static String Token_GenerateId(String nameserver,String dataserver,String type)
	{
		// The token id is eight random letters followed by name server, data server and type, for
		// example "abcdefgh-ns1-ds1-readfile".
		String a = getRandomString(8);

		return a+"-"+nameserver+"-"+dataserver+"-"+type;
	}
	/**
	 * 解析TokenId中的NameServer名称
	 * @param tokenid
	 * @return
	 */
	public static String Token_ParseNameServer(String tokenid)
	{
		String[] cids = tokenid.split("-");
		if(cids == null)return "";
		// Four parts are required; a fifth, which appears when a server name or type contains '-',
		// still passes this check but shifts the fields.
		if(cids.length < 4)return "";
		return cids[1];
	}
	/**
	 * 解析TokenId中的DataServer名称
	 * @param tokenid
	 * @return
	 */
	public static String Token_ParseDataServer(String tokenid)
	{
		String[] cids = tokenid.split("-");
		if(cids == null)return "";
		if(cids.length < 4)return "";
		return cids[2];
	}
	/**
	 * 解析Token ID的类型
	 * @param tokenid
	 * @return
	 */
	public static String Token_ParseType(String tokenid)
	{
		String[] cids = tokenid.split("-");
		if(cids == null)return "";
		if(cids.length < 4)return "";
		return cids[3];
	}
	/**
	 * 生成一个TransferId
	 * @param dataserver
	 * @return
	 */
	public static String Transfer_GenerateId(String dataserver)
	{
		// Transfer ids are eight letters followed by the data server name, which
		// Transfer_ParseDataServer returns as the second part.
		String a=getRandomString(8);

		return a+"-"+dataserver;
	}
	/**
	 * 解析传输ID所属数据服务器
	 * @param transferid
	 * @return
	 */
	public static String Transfer_ParseDataServer(String transferid)
	{
		String[] cids = transferid.split("-");
		if(cids == null)return "";
		if(cids.length < 2)return "";
		return cids[1];
	}
	/**
	 * 生成一个QueryId
	 * @param nameserver
	 * @return
	 */
	public static String Query_GenerateId(String nameserver)
	{
		// Query ids have the same shape as transfer ids, with the name server second.
		String a=getRandomString(8);
		
		return a+"-"+nameserver;
	}
	/**
	 * 从查询ID中解析出名字服务器名称
	 * @param queryid
	 * @return
	 */
	public static String Query_ParseNameServer(String queryid)
	{
		String[] cids = queryid.split("-");
		if(cids == null)return "";
		if(cids.length < 2)return "";
		return cids[1];
	}
	/**
	 * One shared SecureRandom instance supplies every random letter for node, token, transfer and
	 * query ids.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	//生成小写字母随机字符串
	private static String getRandomString(int length)
	{
		 char[] chars=new char[length];       
		 int takeArrLength=takeArr.length;
		 for(int i=0;i<length;i++)
		 {     
		   // nextInt(26) gives an index from 0 to 25, so each character is one of the 26 letters
		   // in takeArr.
		   int index=RANDOM.nextInt(takeArrLength);
		   chars[i]=takeArr[index];    
		 }     
		 return new String(chars); 
	}
	private static char[] takeArr={    
	       'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',   
	       'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',   
	       'y', 'z'
	 };    
}

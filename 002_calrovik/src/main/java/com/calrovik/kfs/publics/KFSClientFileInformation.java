/*
 * Parses one directory-entry record, given as a flat JSON object, into typed fields and can write
 * the same record back out as JSON. The constructor reads each known key, converts it, and records
 * in m_informationfields which keys were present, in a fixed order. toInformationJson and
 * hasInformationField consult only that list, so a field the input left out is neither written
 * back nor reported, although its getter still returns the default. The attribute set travels as a
 * JSON string nested inside the record, and the private static helpers JSON2Map and Map2JSON parse
 * and serialize it.
 */
package com.calrovik.kfs.publics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 客户端使用的目录对象信息
 * 
 *
 */
public class KFSClientFileInformation implements Serializable

{
	/**
	 * Names of the keys the constructor found, in the order path, isdir, isfile, ctime, mtime,
	 * size, version, md5, attr; stays null when the input was null or empty or held none of them.
	 */
	private String[] m_informationfields = null;//返回信息的字段顺序
	
	private String   m_path          = "";
	private boolean  m_isdir         = false;
	private boolean  m_isfile        = false;
	/**
	 * The three long fields keep -1 when their key was absent, so only hasInformationField can
	 * tell a missing value from a real -1.
	 */
	private long     m_creationtime  = -1L;
	private long     m_modificationtime = -1L;
	private long     m_filesize      = -1L;
	private String   m_fileversion   = "";
	private String   m_filemd5       = "";
	/**
	 * Parsed from the nested attr string; null when that key was missing or its value was empty.
	 */
	private Map      m_attributemap  = null;
	/**
	 * 通过rinfo中的返回JSON字符串创建对象
	 * @param rinfo
	 */
	public KFSClientFileInformation(String rinfo)throws Exception
	{
		// A null or empty string leaves every field at its default and m_informationfields null,
		// so the object serializes to an empty string.
		if(rinfo==null)return;
		if(rinfo.length()==0)return;
		Map info       = JSON2Map(rinfo);
		String fields  = "";
		if(info.containsKey("path"))
		{
			m_path=(String)info.get("path");
			fields = fields + "path,";
		}
		if(info.containsKey("isdir"))
		{
			// Values are read as strings, so flags and numbers must arrive quoted; any text other
			// than "true" in some letter case, for example "yes", leaves the flag false.
			String isdir=(String)info.get("isdir");
			m_isdir="true".equalsIgnoreCase(isdir);
			fields = fields + "isdir,";
		}
		if(info.containsKey("isfile"))
		{
			String isfile= (String)info.get("isfile");
			m_isfile="true".equalsIgnoreCase(isfile);
			fields = fields + "isfile,";
		}
		if(info.containsKey("ctime"))
		{
			String ctime  = (String)info.get("ctime");
			// Long.parseLong throws NumberFormatException on non-numeric text and it escapes the
			// constructor; for example "1700" gives 1700.
			m_creationtime=Long.parseLong(ctime);
			fields = fields + "ctime,";
		}
		if(info.containsKey("mtime"))
		{
			String mtime     = (String)info.get("mtime");
			m_modificationtime=Long.parseLong(mtime);
			fields = fields + "mtime,";
		}
		if(info.containsKey("size"))
		{
			String size    = (String)info.get("size");
			m_filesize=Long.parseLong(size);
			fields = fields + "size,";
		}
		if(info.containsKey("version"))
		{
			m_fileversion    = (String)info.get("version");
			fields = fields + "version,";
		}
		if(info.containsKey("md5"))
		{
			m_filemd5    = (String)info.get("md5");
			fields = fields + "md5,";
		}
		if(info.containsKey("attr"))
		{
			// The attribute set is itself a JSON object encoded as a string, so it needs a second
			// parse.
			String attrstr   = (String)info.get("attr");
			m_attributemap=JSON2Map(attrstr);
			fields = fields + "attr,";
		}
		if(fields.length()>0)
		{
			// Drops the trailing comma before splitting; for example "path,isdir,size," becomes
			// the three names path, isdir and size.
			fields=fields.substring(0,fields.length()-1);
			m_informationfields=fields.split(",");
		}
		return;
	}
	/**
	 * 获得对象信息的JSON字符串
	 * @return
	 */
	public String  toInformationJson()
	{
		if(m_informationfields==null)return "";
		try
		{
			Map hmap = new HashMap();
			// Only listed fields are written, each under the KFSConstant name whose string equals
			// the key the constructor read, so this constructor can read the output again.
			for(int i=0;i<m_informationfields.length;i++)
			{
				String field=m_informationfields[i];
				if(field.equals(KFSConstant.InformationField_Path))
				{
					hmap.put(field,m_path);
				}
				if(field.equals(KFSConstant.InformationField_IsDir))
				{
					hmap.put(field,String.valueOf(m_isdir));
				}
				if(field.equals(KFSConstant.InformationField_IsFile))
				{
					hmap.put(field,String.valueOf(m_isfile));
				}
				if(field.equals(KFSConstant.InformationField_CreationTime))
				{
					hmap.put(field,String.valueOf(m_creationtime));
				}
				if(field.equals(KFSConstant.InformationField_ModificationTime))
				{
					hmap.put(field,String.valueOf(m_modificationtime));
				}
				if(field.equals(KFSConstant.InformationField_FileSize))
				{
					hmap.put(field,String.valueOf(m_filesize));
				}
				if(field.equals(KFSConstant.InformationField_FileVersion))
				{
					hmap.put(field,m_fileversion);
				}
				if(field.equals(KFSConstant.InformationField_FileMD5))
				{
					hmap.put(field,m_filemd5);
				}
				if(field.equals(KFSConstant.InformationField_Attributes))
				{
					// Attributes go back out as a nested JSON string, mirroring how the
					// constructor read them; an absent or empty map is written as an empty string.
					hmap.put(field,Map2JSON(m_attributemap));
				}
			}
			// In json-simple JSONObject is a HashMap, so key order in the output follows hashing,
			// not m_informationfields.
			return Map2JSON(hmap);
		}
		catch(Exception e)
		{
			// Any conversion error yields an empty string instead of a partial record.
			return "";
		}
	}
	/**
	 * 判断JSON中有没有包含指定字段
	 * @param name
	 * @return
	 */
	public boolean hasInformationField(String name)
	{
		if(m_informationfields==null)return false;
		for(int i=0;i<m_informationfields.length;i++)
		{
			// Exact, case-sensitive match against the keys seen at parse time.
			if(m_informationfields[i].equals(name))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * 获取目录对象路径
	 * @return
	 */
	public String	getPath()
	{
		return m_path;
	}
	/**
	 * 判断该对象是否是一个目录
	 * @return
	 */
	public boolean	isDir()
	{
		return m_isdir;
	}
	/**
	 * 判断该对象是否是一个有效文件
	 * @return
	 */
	public boolean  isFile()
	{
		return m_isfile;
	}
	/**
	 * 获得对象创建时间
	 * @return
	 */
	public long		getCreationTime()
	{
		return m_creationtime; 
	}
	/**
	 * 获得对象修改时间
	 * @return
	 */
	public long		getModificationTime()
	{
		return m_modificationtime;
	}
	/**
	 * 获得对象大小，未返回时为-1
	 * @return
	 */
	public long		getFileSize()
	{
		return m_filesize;
	}
	/**
	 * 获得对象文件在服务器上的版本号
	 * @return
	 */
	public String	getFileVersion()
	{
		return m_fileversion;
	}
	/**
	 * 获得对象文件的md5
	 * @return
	 */
	public String getFileMD5()
	{
		return m_filemd5;
	}
	/**
	 * 获得对象扩展属性名称列表
	 * @return
	 */
	public String[] getAttributeNames()
	{
		// Returns null, not an empty array, both when there was no attr key and when it held no
		// attributes.
		if(m_attributemap==null)return null;
		if(m_attributemap.size()==0)return null;
		// Names come out in the map's iteration order, which is not sorted.
		String[] names = new String[m_attributemap.size()];
		int i=0;
		for(Iterator it = m_attributemap.keySet().iterator();
		    it.hasNext();
		)
		{
			String name = (String)it.next();
			names[i++]  = name;
		}
		return names;
	}
	/**
	 * 获得指定扩展属性名称值
	 * @param name
	 * @return
	 */
	public String	getAttributeValue(String name)
	{
		// A missing map and a missing name both give an empty string, so an attribute stored as ""
		// looks the same as an absent one.
		if(m_attributemap==null)return "";
		if(m_attributemap.containsKey(name))
		{
			return (String)m_attributemap.get(name);
		}
		return "";
	}
	/**
	 * JSON字符串转换为Map
	 * @param jsonstring
	 * @return
	 */
	private static Map JSON2Map(String jsonstring)throws Exception
	{
		// Null or empty text yields null rather than an empty map.
		if(jsonstring==null)return null;
		if(jsonstring.length()==0)return null;
		JSONParser parser = new JSONParser();
		Object    obj = parser.parse(jsonstring);
		if(obj==null)return null;
		Map map = new HashMap();
		// A top-level value that is not an object, such as an array, gives an empty map rather
		// than an error.
		if(obj instanceof JSONObject)
		{
			JSONObject jobj = (JSONObject)obj;
			Set        a      = jobj.entrySet();
			for(Iterator it = a.iterator();
			    it.hasNext();
			)
			{
				Map.Entry me= (Map.Entry)it.next();
				String name = (String)me.getKey();
				Object v    = me.getValue();
				// Strings are kept, integral numbers become Long and booleans Boolean; any other
				// value, such as a fractional number, a nested object or array, or JSON null,
				// aborts the whole parse with an exception.
				if(v instanceof java.lang.String)
				{
					map.put(name,(String)v);
				}
				else if( v instanceof java.lang.Integer )
				{
					map.put(name,(long)((Integer)v).intValue());
				}
				else if(v instanceof java.lang.Long)
				{
					map.put(name,((Long)v).longValue());
				}
				else if(v instanceof java.lang.Boolean)
				{
					map.put(name,((Boolean)v).booleanValue());
				}
				else
				{
					throw new Exception("Unknown json: "+jsonstring);
				}
			}
		}
		return map;
	}
	private static String Map2JSON(Map map)throws Exception
	{
		// Null and empty maps both serialize to an empty string, not to {}.
		if(map==null)return "";
		if(map.size()==0)return "";
		JSONObject jobj = new JSONObject();
		Set a = map.entrySet();
		for(Iterator it=a.iterator();
		    it.hasNext();
		)
		{
			Map.Entry  en   = (Map.Entry)it.next();
			String k    = (String)en.getKey();
			Object v    = en.getValue();
			if(v instanceof java.lang.String)
			{
				jobj.put(k,(String)v);
			}
			else if( v instanceof java.lang.Integer )
			{
				jobj.put(k,((Integer)v).intValue());
			}
			else if(v instanceof java.lang.Long)
			{
				jobj.put(k,((Long)v).longValue());
			}
			else if(v instanceof java.lang.Boolean)
			{
				jobj.put(k,((Boolean)v).booleanValue());
			}
			else
			{
				// Values other than String, Integer, Long and Boolean stop serialization with an
				// exception naming the value's class.
				throw new Exception("Unknown data type in map: "+v.getClass().getName());
			}
		}
		return jobj.toString();
	}
}

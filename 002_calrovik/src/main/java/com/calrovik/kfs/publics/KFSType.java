/*
 * String constants naming the parameter and return value types passed to remote invocations; for
 * example, ReturnType_Null is used for calls whose result is ignored.
 */
package com.calrovik.kfs.publics;

/**
 * KFS引擎支持的数据类型
 */
public class KFSType 
{
    //输入参数类型枚举
    public static final String ParamType_Boolean = "Boolean";
    public static final String ParamType_Long = "Long";
    public static final String ParamType_String = "String";
    public static final String ParamType_HttpRequest = "HttpRequest";
    public static final String ParamType_HttpResponse = "HttpResponse";

    //返回值类型枚举
    public static final String ReturnType_Null = "Null";
    /**
     * The Boolean, Long and String values are the same strings as the matching ParamType
     * constants.
     */
    public static final String ReturnType_Boolean = "Boolean";
    public static final String ReturnType_Long = "Long";
    public static final String ReturnType_String = "String";
    public static final String ReturnType_StringArray = "StringArray";
}

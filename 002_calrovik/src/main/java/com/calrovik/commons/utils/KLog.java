/*
 * Static logging facade over log4j that can point the root logger at rolling info and error files,
 * built from property text in code. Each error or info call gathers a list of lines: the exception
 * text and its stack frames, or the message. It adds the first calling frame outside this class
 * and any extra parameters as P_0, P_1 and so on. The last line gets an extra CRLF so entries
 * stand apart. Every line passes through the shared filter-string list before it reaches the one
 * cached logger. Until Config_SetLogFile runs, output goes wherever the existing log4j
 * configuration sends it.
 */
package com.calrovik.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class KLog {
  /**
   * Cached logger shared by every static method; the first getLogger call fills it.
   */
  private static Logger log = null;
  /**
   * Tries the logger named by the simple class name, then the fully qualified name, then the root
   * logger, and keeps the first non-null one; later calls return the cached value.
   */
  public static Logger  getLogger() {
    if (log == null) {  
      log = Logger.getLogger(KLog.class.getSimpleName());  
    }  
    if(log == null){
      log = Logger.getLogger(KLog.class.getName());  
    }
    if(log == null){
      log = Logger.getRootLogger();   
    } 
    return log;
  }
  /**
   * 设置日志文件
   * @param infoFileName  为空时将不记录info信息
   * @param errorFileName 为空时将不记录error信息
   */
  public static void     Config_SetLogFile(String infoFileName,String errorFileName)throws Exception{
    // The unbraced if makes the next line its body, so the method returns without touching log4j
    // only when both names are null or empty; a single empty name just leaves its appender out.
    if( infoFileName == null || infoFileName.length() == 0 )
    if( errorFileName == null || errorFileName.length() == 0 )return;
    // Property text is built line by line with CRLF, in the same key = value form as a
    // log4j.properties file.
    String propertyStr="";
    if(infoFileName != null && infoFileName.length() > 0){
    propertyStr += "log4j.appender.kinfo = org.apache.log4j.RollingFileAppender" +"\r\n";
    // Properties.load treats a backslash as an escape, so each one in the path is doubled to
    // survive loading, e.g. C:\logs\a.log is written as C:\\logs\\a.log.
    propertyStr += "log4j.appender.kinfo.File = " + KStringTools.parsePath(infoFileName).replace("\\", "\\\\") +"\r\n";
    // The file rolls at 10 MB and keeps up to 100 backups, so one log takes at most 101 files of
    // 10 MB.
    propertyStr += "log4j.appender.kinfo.MaxFileSize = 10MB" +"\r\n";
    propertyStr += "log4j.appender.kinfo.MaxBackupIndex = 100" +"\r\n";
    propertyStr += "log4j.appender.kinfo.encoding = UTF-8" +"\r\n";
    propertyStr += "log4j.appender.kinfo.layout = org.apache.log4j.PatternLayout" +"\r\n";
    propertyStr += "log4j.appender.kinfo.layout.ConversionPattern = %d{MM-dd HH:mm:ss} %m%n" +"\r\n";
    // The INFO threshold lets this file take info and error lines; kerror's ERROR threshold limits
    // it to errors, so with both files set, error lines land in both.
    propertyStr += "log4j.appender.kinfo.Threshold = INFO" +"\r\n";
    }
    if(errorFileName != null && errorFileName.length() > 0){
    propertyStr += "log4j.appender.kerror = org.apache.log4j.RollingFileAppender" +"\r\n";
    propertyStr += "log4j.appender.kerror.File = " + KStringTools.parsePath(errorFileName).replace("\\", "\\\\") +"\r\n";
    propertyStr += "log4j.appender.kerror.MaxFileSize = 10MB" +"\r\n";
    propertyStr += "log4j.appender.kerror.MaxBackupIndex = 100" +"\r\n";
    propertyStr += "log4j.appender.kerror.encoding = UTF-8" +"\r\n";
    propertyStr += "log4j.appender.kerror.layout = org.apache.log4j.PatternLayout" +"\r\n";
    propertyStr += "log4j.appender.kerror.layout.ConversionPattern = %d{MM-dd HH:mm:ss} %m%n" +"\r\n";
    propertyStr += "log4j.appender.kerror.Threshold = ERROR" +"\r\n";
    }
    // The root level stays INFO and names only appenders defined above; the final else is reached
    // only when the error name alone is set, because both-empty already returned.
    if(infoFileName != null && infoFileName.length() > 0 && errorFileName != null && errorFileName.length() > 0){
    propertyStr += "log4j.rootLogger=INFO,kinfo,kerror" +"\r\n";
    }else
    if(infoFileName != null && infoFileName.length() > 0){
    propertyStr += "log4j.rootLogger=INFO,kinfo" +"\r\n";
    }else{
    propertyStr += "log4j.rootLogger=INFO,kerror" +"\r\n";
    }
    Reader is = new StringReader(propertyStr);  
    try {
      Properties   properties   =   new Properties(); 
      properties.load(is);  
      // IOException from load is rethrown to the caller.
      PropertyConfigurator.configure(properties);  
    } catch (IOException e) {  
      throw e;
    }
  }
  /** 日志过滤字符串 */
  public static void     Config_AddFilterStr(String filterStr)throws Exception{
    if(filterStr== null || filterStr.trim().length() == 0)return;
    // Filters are stored trimmed and accumulate across calls, applying to every line logged
    // afterwards.
    filterstrings = KStringTools.stringsAppend(filterstrings, filterStr.trim());
    filterstrings = KStringTools.stringsClear(filterstrings,true);
  }
  /**
   * Stays null until a filter is added; while null, lines are logged unchanged.
   */
  private static String[]   filterstrings=null;
  /**
   * Each filter is deleted everywhere in turn, working on the result of the previous one; e.g.
   * filters "pwd=" then "123" turn "pwd=123 ok" into " ok".
   */
  private static String     doFilterString(String str){
    if(filterstrings == null)return str;
    for(int i=0;i<filterstrings.length;i++){
      int pos = str.indexOf(filterstrings[i]);
      if(pos>=0){
        str = str.replace(filterstrings[i],"");
      }
    }
    return str;
  }
  /**
   * The "[ERROR]" prefix is added after filtering, so no filter can remove it.
   */
  private static void       errorString(String str){
    if(filterstrings != null){
      String logStr = doFilterString(str);
      KLog.getLogger().error("[ERROR]"+logStr);
    }else{
      KLog.getLogger().error("[ERROR]"+str);
    }
  }
  private static void       infoString(String str){
    if(filterstrings != null){
      String logStr = doFilterString(str);
      KLog.getLogger().info(logStr);
    }else{
      KLog.getLogger().info(str);
    }
  }
  /** 记录异常/堆栈到 错误日志 */
  public static void     error(Throwable e,String[] ps){
    // Line order: exception text, one "\tat" line per stack frame, one "\tON" caller line, then
    // the parameters.
    ArrayList<String> list = new ArrayList<String>();
    if (e != null){
      list.add(e.toString());
      StackTraceElement[] stackElements = e.getStackTrace();
      for (int i = 0; i < stackElements.length; i++){
        list.add("\tat "+stackElements[i]);
      }
      StackTraceElement curitem = null;
      // A fresh Throwable's stack starts inside this class; skipping KLog frames leaves the frame
      // of the code that called the logging method, so the entry shows where the exception was
      // logged as well as where it was thrown.
      StackTraceElement[] stackElements2 = new Throwable().getStackTrace();
      for (int i = 0; i < stackElements2.length; i++){
        if(stackElements2[i].getClassName().equals(KLog.class.getName())){
          continue;
        }
        curitem = stackElements2[i];
        break;
      }
      if(curitem!=null)
      list.add("\tON "+curitem);
    }
    try{
      // A null parameter is written as "P_i: null" so the index still matches the argument
      // position; anything thrown while building is swallowed.
      if(ps!=null){
        for(int i=0;i<ps.length;i++){
          if(ps[i]!=null)
          list.add("P_"+i+": "+ps[i]);
          else
          list.add("P_"+i+": null");
        }
      }
    }
    catch(Throwable e2){};
    // Appending CRLF to the last line ends the entry with a blank line; with no exception and no
    // parameters there is nothing to log.
    if(list.size()>0){
    list.set(list.size()-1, list.get(list.size()-1)+"\r\n");
    }else{
    return;
    }
    // Each line is its own log event with its own timestamp.
    for(int i=0;i<list.size();i++){
      errorString(list.get(i));
    }
  }
  /** 记录异常/堆栈到 错误日志 */
  public static void     error(Throwable e,String p0,String p1,String p2,String p3,String p4,String p5){
    // The fixed-arity overloads only wrap their arguments in an array, so a null argument still
    // shows up as its P_i line.
    KLog.error(e,new String[]{p0,p1,p2,p3,p4,p5});
  }
  /** 记录异常/堆栈到 错误日志 */
  public static void     error(Throwable e,String p0,String p1,String p2,String p3,String p4){
    KLog.error(e,new String[]{p0,p1,p2,p3,p4});
  }
  /** 记录异常/堆栈到 错误日志 */
  public static void     error(Throwable e,String p0,String p1,String p2,String p3){
    KLog.error(e,new String[]{p0,p1,p2,p3});
  }
  /** 记录异常/堆栈到 错误日志 */
  public static void     error(Throwable e,String p0,String p1,String p2){
    KLog.error(e,new String[]{p0,p1,p2});
  }
  /** 记录异常/堆栈到 错误日志 */
  public static void     error(Throwable e,String p0,String p1){
    KLog.error(e,new String[]{p0,p1});
  }
  /** 记录异常/堆栈到 错误日志 */
  public static void     error(Throwable e,String p0){
    KLog.error(e,new String[]{p0});
  }
  /** 记录异常/堆栈到 错误日志 */
  public static void     error(Throwable e){
    // The cast selects the array overload; a bare null would be ambiguous between the String and
    // String[] versions.
    KLog.error(e,(String[])null);
  }
  /** 记录内部信息到 错误日志 */
  public static void     error(String message,String[] ps){
    ArrayList<String> list = new ArrayList<String>();
    try{
      // Here the caller frame is the first line, in full toString form with package and source
      // file.
      StackTraceElement[] stackElements2 = new Throwable().getStackTrace();
      for (int i = 0; i < stackElements2.length; i++){
        StackTraceElement element = stackElements2[i];
        if(element.getClassName().equals(KLog.class.getName())){
          continue;
        }
        list.add(element.toString());
        break;
      }
      // A null message is logged as the text "null", so the list holds at least that line.
      if(message!=null)
      list.add(message);
      else
      list.add("null");
      if(ps!=null){
        for(int i=0;i<ps.length;i++){
          if(ps[i]!=null)
          list.add("P_"+i+": "+ps[i]);
          else
          list.add("P_"+i+": null");
        }
      }
    }catch(Exception e){};
    if(list.size()>0){
    list.set(list.size()-1, list.get(list.size()-1)+"\r\n");
    }else{
    return;
    }
    for(int i=0;i<list.size();i++){
      errorString(list.get(i));
    }
  }
  /** 记录内部信息到 错误日志 */
  public static void     error(String message,String p0,String p1,String p2,String p3,String p4,String p5){
    KLog.error(message,new String[]{p0,p1,p2,p3,p4,p5});
  }
  /** 记录内部信息到 错误日志 */
  public static void     error(String message,String p0,String p1,String p2,String p3,String p4){
    KLog.error(message,new String[]{p0,p1,p2,p3,p4});
  }
  /** 记录内部信息到 错误日志 */
  public static void     error(String message,String p0,String p1,String p2,String p3){
    KLog.error(message,new String[]{p0,p1,p2,p3});
  }
  /** 记录内部信息到 错误日志 */
  public static void     error(String message,String p0,String p1,String p2){
    KLog.error(message,new String[]{p0,p1,p2});
  }
  /** 记录内部信息到 错误日志 */
  public static void     error(String message,String p0,String p1){
    KLog.error(message,new String[]{p0,p1});
  }
  /** 记录内部信息到 错误日志 */
  public static void     error(String message,String p0){
    KLog.error(message,new String[]{p0});
  }
  /** 记录内部信息到 错误日志 */
  public static void     error(String message){
    // Cast needed for the same overload choice as in error(Throwable).
    KLog.error(message,(String[])null);
  }
  /** 记录内部信息到 信息日志 */
  public static void     info(String message,String[] ps){
    ArrayList<String> list = new ArrayList<String>();
    try{
      StackTraceElement[] stackElements2 = new Throwable().getStackTrace();
      for (int i = 0; i < stackElements2.length; i++){
        StackTraceElement element = stackElements2[i];
        if(element.getClassName().equals(KLog.class.getName())){
          continue;
        }
        String className    = element.getClassName();
        String classNameShort = className.substring(className.lastIndexOf(".")+1);
        list.add(classNameShort+"."+element.getMethodName()+"("+element.getLineNumber()+")");
        break;
      }
      if(message!=null)
      list.add(message);
      else
      list.add("null");
      if(ps!=null){
        for(int i=0;i<ps.length;i++){
          if(ps[i]!=null)
          list.add("P_"+i+": "+ps[i]);
          else
          list.add("P_"+i+": null");
        }
      }
    }catch(Exception e){};
    if(list.size()>0){
    list.set(list.size()-1, list.get(list.size()-1)+"\r\n");
    }else{
    return;
    }
    for(int i=0;i<list.size();i++){
      infoString(list.get(i));
    }
  }
  /** 记录内部信息到 信息日志 */
  public static void     info(String message,String p0,String p1,String p2,String p3,String p4,String p5){
    KLog.info(message,new String[]{p0,p1,p2,p3,p4,p5});
  }
  /** 记录内部信息到 信息日志 */
  public static void     info(String message,String p0,String p1,String p2,String p3,String p4){
    KLog.info(message,new String[]{p0,p1,p2,p3,p4});
  }
  /** 记录内部信息到 信息日志 */
  public static void     info(String message,String p0,String p1,String p2,String p3){
    KLog.info(message,new String[]{p0,p1,p2,p3});
  }
  /** 记录内部信息到 信息日志 */
  public static void     info(String message,String p0,String p1,String p2){
    KLog.info(message,new String[]{p0,p1,p2});
  }
  /** 记录内部信息到 信息日志 */
  public static void     info(String message,String p0,String p1){
    KLog.info(message,new String[]{p0,p1});
  }
  /** 记录内部信息到 信息日志 */
  public static void     info(String message,String p0){
    KLog.info(message,new String[]{p0});
  }
  /** 记录内部信息到 信息日志 */
  public static void     info(String message){
    KLog.info(message,(String[])null);
  }
  /** 打印信息到控制台和信息日志 */
  public static void     print(String message){
    // Console output is unfiltered; the log copy goes through info and so gets the caller line and
    // filters.
    System.out.println(message);
    KLog.info(message);
  }
  /**调用堆栈*/
  public static void     trace(){
    // stacks[0] is this trace frame itself and is logged without "at"; lines go through
    // infoString, so filters apply but no caller line is added.
    StackTraceElement[] stacks = new Throwable().getStackTrace();
    infoString("trace begin...");
    infoString("\t"+stacks[0]);
    for (int i = 1; i < stacks.length; i++){
      StackTraceElement stack = stacks[i];
      String cls = stack.getClassName();
      infoString("\tat "+stack);
    }
    infoString("trace end\r\n");
  }
}

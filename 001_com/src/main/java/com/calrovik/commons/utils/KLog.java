/*
 * Routes log messages through one shared log4j logger, whose file output is set up at run time
 * from properties text built in memory. Error and info calls write several lines per event: the
 * caller location or stack trace, the message, one "Param_i" line per extra value, and a blank
 * separator. Every line first has each registered filter string removed. The many overloads only
 * pack their values into an array for the array forms. Config_SetLogFile has to run before logging
 * for output to reach the chosen files, and filter strings apply only to lines logged after they
 * are added.
 */
package com.calrovik.commons.utils;

import java.io.StringReader;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 使用log4j进行程序运行记录,可以设置错误输出文件和正常输出文件
 *
 */
public class KLog {
  /**
   * Created lazily by getLogger; every write in this class goes through it.
   */
  private static Logger log = null;

  /**
   * Returns the shared logger, created on first use.
   * @return
   */
  public static Logger getLogger() {
    if (log == null) {
      // The logger is named by the simple class name "KLog"; the checks below only run if that
      // lookup gave null, ending at the root logger.
      log = Logger.getLogger(KLog.class.getSimpleName());
    }
    if (log == null) {
      log = Logger.getLogger(KLog.class.getName());
    }
    if (log == null) {
      log = Logger.getRootLogger();
    }
    return log;
  }

  /**
   * 设置日志文件
   * @param infoFilePath
   * @param errorFilePath
   */
  public static void Config_SetLogFile(String infoFilePath, 
                                        String errorFilePath) throws Exception {

    // With both paths empty, the current log4j setup is left untouched.
    if ((infoFilePath == null || infoFilePath.length() == 0) 
        && (errorFilePath == null || errorFilePath.length() == 0)) {
      return;
    }
    
    String config = "";
    
    if (infoFilePath != null && infoFilePath.length() > 0) {    
      // The kinfo appender rolls at 10MB, keeps up to 100 backups and takes INFO and above; kerror
      // below is the same but takes only ERROR and above, so when both are configured, errors go
      // to both files.
      config = config + "log4j.appender.kinfo = org.apache.log4j.RollingFileAppender" + "\r\n";
      config = config + "log4j.appender.kinfo.File = " + KStringTools.parsePath(infoFilePath) + "\r\n";
      config = config + "log4j.appender.kinfo.MaxFileSize = 10MB" + "\r\n";
      config = config + "log4j.appender.kinfo.MaxBackupIndex = 100" + "\r\n";
      config = config + "log4j.appender.kinfo.encoding = UTF-8" + "\r\n";
      config = config + "log4j.appender.kinfo.layout = org.apache.log4j.PatternLayout" + "\r\n";
      config = config + "log4j.appender.kinfo.layout.ConversionPattern = %d{yyyy-MM-dd HH:mm:ss} [%-5p] - %m%n" + "\r\n";
      config = config + "log4j.appender.kinfo.Threshold = INFO" + "\r\n";
    }
    
    if (errorFilePath != null && errorFilePath.length() > 0) {
      config = config + "log4j.appender.kerror = org.apache.log4j.RollingFileAppender" + "\r\n";
      config = config + "log4j.appender.kerror.File = " + KStringTools.parsePath(errorFilePath) + "\r\n";
      config = config + "log4j.appender.kerror.MaxFileSize = 10MB" + "\r\n";
      config = config + "log4j.appender.kerror.MaxBackupIndex = 100" + "\r\n";
      config = config + "log4j.appender.kerror.encoding = UTF-8" + "\r\n";
      config = config + "log4j.appender.kerror.layout = org.apache.log4j.PatternLayout" + "\r\n";
      config = config + "log4j.appender.kerror.layout.ConversionPattern = %d{yyyy-MM-dd HH:mm:ss} [%-5p] - %m%n" + "\r\n";
      config = config + "log4j.appender.kerror.Threshold = ERROR" + "\r\n";
    }

    
    
    // The root level is INFO and lists only the appenders that were defined, e.g. two paths give
    // "INFO,kinfo,kerror"; the else branch is reached only with an error path, since two empty
    // paths returned earlier.
    if ((infoFilePath != null && infoFilePath.length() > 0) 
            && (errorFilePath != null && errorFilePath.length() > 0)) {
      config = config + "log4j.rootLogger=INFO,kinfo,kerror" + "\r\n";
    }
    else if (infoFilePath != null && infoFilePath.length() > 0) {
      config = config + "log4j.rootLogger=INFO,kinfo" + "\r\n";
    }
    else {
      config = config + "log4j.rootLogger=INFO,kerror" + "\r\n";
    }

    
    // Properties.load treats a backslash as an escape, so each one is doubled to keep Windows
    // paths intact; the line breaks are real CR LF characters and are not affected.
    StringReader in = new StringReader(config.replace("\\", "\\\\"));

    try{
      Properties props = new Properties();
      props.load(in);                   
      // configure applies the appenders from these properties; an IOException from loading is
      // passed on to the caller.
      PropertyConfigurator.configure(props);
    }catch(IOException e){
      throw e;
    }
    
  }

  
  /**
   * Adds the trimmed string to filterstrings, which then goes through stringsClear; null or blank
   * input is ignored.
   */
  public static void Config_AddFilterStr(String toFilterStr) throws Exception {
    if (toFilterStr == null || toFilterStr.trim().length() == 0) {
      return;
    }
    filterstrings = KStringTools.stringsAppend(filterstrings, 
                                                toFilterStr.trim());
    filterstrings = KStringTools.stringsClear(filterstrings, true);
  }
  /**
   * Null until the first filter is added; while it is null, messages pass through unchanged.
   */
  private static String[] filterstrings = null;
  
  static private String doFilterString(String message) {
    if (filterstrings == null) {
      return message;
    }
    // Removes every occurrence of each filter string in list order, e.g. the filter "pw=1234"
    // turns "login pw=1234 ok" into "login  ok".
    for (int i = 0; i < filterstrings.length; i++) {
      if (message.indexOf(filterstrings[i]) >= 0) {
        message = message.replace(filterstrings[i], "");
      }
    }
    return message;
  }

  
  /**
   * Both branches log at ERROR; filtering runs only when filters exist. infoString below does the
   * same at INFO.
   */
  static private void errorString(String message) {
    if (filterstrings != null) {
      message = doFilterString(message);
      getLogger().error(message);
    }
    else {
      getLogger().error(message);
    }
  }
  
  static private void infoString(String message) {
    if (filterstrings != null) {
      message = doFilterString(message);
      getLogger().info(message);
    }
    else {
      getLogger().info(message);
    }
  }
  
  /**
   * 记录异常
   * @param th
   * @param params
   */
  public static void error(Throwable th, String[] params) {
    // A null throwable skips the trace but still logs the parameters and the separator.
    if (th != null) {
      errorString(th.toString());
      StackTraceElement[] st = th.getStackTrace();
      for (int i = 0; i < st.length; i++) {
        // Each frame is logged as its own line prefixed "\tat ", so a trace of 5 frames produces 5
        // log records after the exception line.
        errorString("\tat " + st[i]);
      }
    }
    try {
      if (params != null) {
        for (int i = 0; i < params.length; i++) {
          if (params[i] != null) {
            // Lines are numbered from zero, e.g. {"a", null} gives "Param_0: a" and "Param_1:
            // null".
            errorString("Param_" + i + ": " + params[i]);
          }
          else {
            errorString("Param_" + i + ": " + "null");
          }
        }
      }
    }
    catch (Throwable e) {
    }
    // The empty line separates this event from the next one in the log file.
    errorString("");
  }

  /**
   * 记录异常
   * @param th
   * @param param_1
   * @param param_2
   * @param param_3
   * @param param_4
   * @param param_5
   * @param param_6
   */
  public static void error(Throwable th, String param_1, String param_2, String param_3, String param_4, String param_5, String param_6) {
    // All six values go in, nulls included, so each appears as a Param line; the shorter overloads
    // below work the same way.
    error(th,new String[] {param_1,param_2,param_3,param_4,param_5,param_6});
  }

  /**
   * 记录异常
   * @param th
   * @param param_1
   * @param param_2
   * @param param_3
   * @param param_4
   * @param param_5
   */
  public static void error(Throwable th, String param_1, String param_2, String param_3, String param_4, String param_5) {
    error(th,new String[] {param_1,param_2,param_3,param_4,param_5});
  }

  /**
   * 记录异常
   * @param th
   * @param param_1
   * @param param_2
   * @param param_3
   * @param param_4
   */
  public static void error(Throwable th, String param_1, String param_2, String param_3, String param_4) {
    error(th,new String[] {param_1,param_2,param_3,param_4});
  }

  /**
   * 记录异常
   * @param th
   * @param param_1
   * @param param_2
   * @param param_3
   */
  public static void error(Throwable th, String param_1, String param_2, String param_3) {
    error(th,new String[] {param_1,param_2,param_3});
  }

  /**
   * 记录异常
   * @param th
   * @param param_1
   * @param param_2
   */
  public static void error(Throwable th, String param_1, String param_2) {
    error(th,new String[] {param_1,param_2});
  }

  /**
   * 记录异常
   * @param th
   * @param param_1
   */
  public static void error(Throwable th, String param_1) {
    error(th,new String[] {param_1});
  }

  /**
   * 记录异常
   * @param th
   */
  public static void error(Throwable th) {
    // The cast selects the array overload rather than the one-String overload, which would log a
    // "Param_0: null" line.
    error(th, (String[])null);
  }

  /**
   * 输出错误
   * @param message
   * @param params
   */
  public static void error(String message, String[] params) {
    try {
      // A new Throwable captures the current stack; the first frame outside KLog belongs to the
      // caller, so through any overload the logged location is the code that called into KLog.
      StackTraceElement[] st = (new Throwable()).getStackTrace();
      for (int i = 0; i < st.length; i++) {
        StackTraceElement elem = st[i];
        if (!elem.getClassName().equals(KLog.class.getName())) {
          errorString(elem.toString());
          break;
        }
      }
      if (message != null) {
        errorString(message);
      }
      else {
        errorString("null");
      }
      if (params != null) {
        for (int i = 0; i < params.length; i++) {
          if (params[i] != null) {
            errorString("Param_" + i + ": " + params[i]);
          }
          else {
            errorString("Param_" + i + ": " + "null");
          }
        }
      }
    }
    catch (Exception ex) {    
    }
    errorString("");
  }

  /**
   * 输出错误
   * @param message
   * @param param_1
   * @param param_2
   * @param param_3
   * @param param_4
   * @param param_5
   * @param param_6
   */
  public static void error(String message, String param_1, String param_2, String param_3, String param_4, String param_5, String param_6) {
    error(message,new String[] {param_1,param_2,param_3,param_4,param_5,param_6});
  }

  /**
   * 输出错误
   * @param message
   * @param param_1
   * @param param_2
   * @param param_3
   * @param param_4
   * @param param_5
   */
  public static void error(String message, String param_1, String param_2, String param_3, String param_4, String param_5) {
    error(message,new String[] {param_1,param_2,param_3,param_4,param_5});
  }

  /**
   * 输出错误
   * @param message
   * @param param_1
   * @param param_2
   * @param param_3
   * @param param_4
   */
  public static void error(String message, String param_1, String param_2, String param_3, String param_4) {
    error(message,new String[] {param_1,param_2,param_3,param_4});
  }

  /**
   * 输出错误
   * @param message
   * @param param_1
   * @param param_2
   * @param param_3
   */
  public static void error(String message, String param_1, String param_2, String param_3) {
    error(message,new String[] {param_1,param_2,param_3});
  }

  /**
   * 输出错误
   * @param message
   * @param param_1
   * @param param_2
   */
  public static void error(String message, String param_1, String param_2) {
    error(message,new String[] {param_1,param_2});
  }

  /**
   * 输出错误
   * @param message
   * @param param_1
   */
  public static void error(String message, String param_1) {
    error(message,new String[] {param_1});
  }

  /**
   * 输出错误
   * @param message
   */
  public static void error(String message) {
    // Again the cast picks the array form, so no parameter lines are written.
    error(message, (String[])null);
  }

  /**
   * 输出信息
   * @param message
   * @param params
   */
  public static void info(String message, String[] params) {
    try {
      
      // Same caller lookup as in error, but logged at INFO.
      StackTraceElement[] st = (new Throwable()).getStackTrace();
      for (int i = 0; i < st.length; i++) {
        StackTraceElement elem = st[i];
        if (!elem.getClassName().equals(KLog.class.getName())) {
          infoString(elem.toString());
          break;
        }
      }
      
      if (message != null) {
        infoString(message);
      }
      else {
        infoString("null");
      }
      if (params != null) {
        for (int i = 0; i < params.length; i++) {
          if (params[i] != null) {
            infoString("Param_" + i + ": " + params[i]);
          }
          else {
            infoString("Param_" + i + ": " + "null");
          }
        }
      }
    }
    catch (Exception ex) {
    }
    infoString("");
  }

  /**
   * 输出信息
   * @param message
   * @param param_1
   * @param param_2
   * @param param_3
   * @param param_4
   * @param param_5
   * @param param_6
   */
  public static void info(String message, String param_1, String param_2, String param_3, String param_4, String param_5, String param_6) {
    info(message,new String[] {param_1,param_2,param_3,param_4,param_5,param_6});
  }

  /**
   * 输出信息
   * @param message
   * @param param_1
   * @param param_2
   * @param param_3
   * @param param_4
   * @param param_5
   */
  public static void info(String message, String param_1, String param_2, String param_3, String param_4, String param_5) {
    info(message,new String[] {param_1,param_2,param_3,param_4,param_5});
  }

  /**
   * 输出信息
   * @param message
   * @param param_1
   * @param param_2
   * @param param_3
   * @param param_4
   */
  public static void info(String message, String param_1, String param_2, String param_3, String param_4) {
    info(message,new String[] {param_1,param_2,param_3,param_4});
  }

  /**
   * 输出信息
   * @param message
   * @param param_1
   * @param param_2
   * @param param_3
   */
  public static void info(String message, String param_1, String param_2, String param_3) {
    info(message,new String[] {param_1,param_2,param_3});
  }

  /**
   * 输出信息
   * @param message
   * @param param_1
   * @param param_2
   */
  public static void info(String message, String param_1, String param_2) {
    info(message,new String[] {param_1,param_2});
  }

  /**
   * 输出信息
   * @param message
   * @param param_1
   */
  public static void info(String message, String param_1) {
    info(message,new String[] {param_1});
  }

  /**
   * 输出信息
   * @param message
   */
  public static void info(String message) {
    info(message, (String[])null);
  }

  /**
   * print是常用的命令,需要时使用
   * @param message
   */
  public static void print(String message) {
    // Goes to standard output unfiltered, and through info to the log together with the caller
    // location.
    System.out.println(message);
    info(message);
  }

  /**
   * information output only in string style.
   * @param message
   */
  public static void info_string_only(String message) {
    // Skips the caller line and the separator, writing only the filtered message.
    infoString(message);
  }

  /**
   * trace current function stack.
   */
  public static void trace() {
    StackTraceElement[] st = (new Throwable()).getStackTrace();
    infoString("trace begin...");
    // st[0] is this trace method itself and is logged without the "at" prefix; every following
    // frame gets it.
    infoString("\t" + st[0]);
    for (int i = 1; i < st.length; i++) {
      StackTraceElement elem = st[i];
      elem.getClassName();
      infoString("\tat " + elem);
    }
    infoString("trace end");
    infoString("");
  }
  
	
}

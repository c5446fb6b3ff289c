/*
 * Reflection helpers: they create objects by class name through a no-argument constructor and find
 * methods by walking up the superclass chain. The invoke methods call what they find, rethrowing
 * the target's own exception unwrapped. getClasses scans a package in classpath directories and
 * jars for classes. findImplClasses filters that scan down to concrete types assignable to a given
 * type.
 */
package com.calrovik.commons.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class KReflectTools {
  /**
  * 判断类是否是抽象类
  */
  public static boolean   isAbstractClass(String className){
    // Class.forName loads and initializes the class; an unknown name gives false, and interfaces
    // carry the abstract modifier too.
    boolean isAbstract = false;
    try {
      isAbstract = Modifier.isAbstract(Class.forName(className).getModifiers());
    } catch (ClassNotFoundException e) {
      isAbstract = false;
    } 
    return isAbstract;
  }
  public static Object    createInstance(String className) throws Exception {
    // Null or empty name gives null; getDeclaredConstructor finds a no-argument constructor of any
    // visibility, and its NoSuchMethodException goes to the caller.
    if(className == null || className.length()==0)
    return null;
    try {
      Class loaderClass = Class.forName(className );
      Constructor constructor = loaderClass.getDeclaredConstructor();
      if (constructor == null)
      return null;
      // Makes private or package-private constructors usable.
      if (!constructor.isAccessible())
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (InvocationTargetException ie) {
      // An Exception thrown by the constructor is rethrown unwrapped so callers see its real type;
      // an Error is logged and the method returns null.
      if (ie.getTargetException() != null){
        Throwable re = ie.getTargetException();
        if(re instanceof Exception){
          throw (Exception)re;
        }else{
          KLog.error(re);
        }
      }else{
        throw ie;
      }
    }
    catch(Exception e){
      throw e;
    }
    return null;
  }

  /**
   * Lookup order: methods declared on cls of any visibility, then public ones including inherited,
   * then the same search on the superclass; null once a class with no superclass is reached. E.g.
   * a private helper in parent P of C fails both lookups on C, then the recursion finds it
   * declared on P. Parameter types must match exactly.
   */
  public static Method    getMethod(Class cls, String funName, Class[] funArg) throws Exception {
    Method method = null;
    try {
      method = cls.getDeclaredMethod(funName, funArg);
    }
    catch (NoSuchMethodException noE) {
      try {
        method = cls.getMethod(funName, funArg);
      }
      catch (NoSuchMethodException noE1) {
        if (cls.getSuperclass() == null) {
          return method;
        }
        else {
          return getMethod(cls.getSuperclass(), funName, funArg);
        }
      }
    }
    return method;
  }
  public static Object    invoke(Object inst, Method method,Object[] funParam) throws Exception {
    try {
      // A null method gives null without a call; inst may be null for static methods.
      if(method == null)return null;
      if (!method.isAccessible()){
        method.setAccessible(true);
      }
      return method.invoke(inst, funParam);
    }
    catch (InvocationTargetException ie) {
      if (ie.getTargetException() != null){
        Throwable re = ie.getTargetException();
        if(re instanceof Exception){
          throw (Exception)re;
        }else{
          KLog.error(re);
        }
      }else{
        throw ie;
      }
    }
    catch(Exception e){
      throw e;
    }
    return null;
  }
  public static Object    invoke(String className, String funName, Class[] funArg,Object[] funParam) throws Exception {
    try {
      // A new instance is created on every call, so no state carries over between calls.
      Object checkInst = createInstance(className);
      Method method = getMethod(checkInst.getClass(), funName, funArg);
      if(method == null)return null;
      if (!method.isAccessible()){
        method.setAccessible(true);
      }
      return method.invoke(checkInst, funParam);
    }
    catch (InvocationTargetException ie) {
      if (ie.getTargetException() != null){
        Throwable re = ie.getTargetException();
        if(re instanceof Exception){
          throw (Exception)re;
        }else{
          KLog.error(re);
        }
      }else{
        throw ie;
      }
    }
    catch(Exception e){
      throw e;
    }
    return null;
  }
  public static Object    invoke(Object inst, String funName, Class[] funArg,Object[] funParam) throws Exception {
    try {
      // Lookup starts at the runtime class of inst, so a subclass override is found before the
      // parent's version.
      Method method = getMethod(inst.getClass(), funName, funArg);
      if(method == null)return null;
      if (!method.isAccessible()){
        method.setAccessible(true);
      }
      return method.invoke(inst, funParam);
    }
    catch (InvocationTargetException ie) {
      if (ie.getTargetException() != null){
        Throwable re = ie.getTargetException();
        if(re instanceof Exception){
          throw (Exception)re;
        }else{
          KLog.error(re);
        }
      }else{
        throw ie;
      }
    }
    catch(Exception e){
      throw e;
    }
    return null;
  }
  public static String[] findImplClasses(String packageNames, Class forClass){
    List<String> resultStrings = new ArrayList<String>();
    Set<Class<?>> classses = getClasses(packageNames);
    for (Class<?> cls :classses) {
      // Keeps forClass itself and its subtypes, skips abstract classes and interfaces, and returns
      // the names in scan order.
      if(!forClass.isAssignableFrom(cls)){
        continue;
      }
      if(isAbstractClass(cls.getName())){
        continue;
      }
      resultStrings.add(cls.getName());
    }
    return KStringTools.list2strings(resultStrings);
  }
  /**
   * Asks the context class loader for every resource at the package path, so each classpath
   * directory and jar holding the package is scanned; the LinkedHashSet drops duplicates and keeps
   * discovery order.
   */
  public static Set<Class<?>> getClasses(String pack) {   
    // class类的集合   
      Set<Class<?>> classes = new LinkedHashSet<Class<?>>();   
      // 是否循环迭代   
      boolean recursive = true;   
      // 获取包的名字 并进行替换   
      String packageName = pack;   
      // e.g. "com.a" becomes "com/a".
      String packageDirName = packageName.replace('.', '/');   
      // 定义一个枚举的集合 并进行循环来处理这个目录下的things   
      Enumeration<URL> dirs;   
      try {   
          // File URLs are decoded before use, so %20 in a path becomes a space; an IOException
          // here is printed and the classes found so far are returned.
          dirs = Thread.currentThread().getContextClassLoader().getResources(packageDirName);   
          // 循环迭代下去   
          while (dirs.hasMoreElements()) {   
              // 获取下一个元素   
              URL url = dirs.nextElement();   
              // 得到协议的名称   
              String protocol = url.getProtocol();   
              // 如果是以文件的形式保存在服务器上   
              if ("file".equals(protocol)) {   
                  // 获取包的物理路径   
                  String filePath = URLDecoder.decode(url.getFile(), "UTF-8");   
                  // 以文件的方式扫描整个包下的文件 并添加到集合中   
                  findAndAddClassesInPackageByFile(packageName, filePath, recursive, classes);   
              } else if ("jar".equals(protocol)) {   
                  // 如果是jar包文件   
                  // 定义一个JarFile   
                  JarFile jar;   
                  // Opens the jar behind the URL and walks all its entries, keeping those under
                  // the package path, so sub-packages are included.
                  try {   
                      // 获取jar   
                      jar = ((JarURLConnection) url.openConnection()).getJarFile();   
                      // 从此jar包 得到一个枚举类   
                      Enumeration<JarEntry> entries = jar.entries();   
                      // 同样的进行循环迭代   
                      while (entries.hasMoreElements()) {   
                          // 获取jar里的一个实体 可以是目录 和一些jar包里的其他文件 如META-INF等文件   
                          JarEntry entry = entries.nextElement();   
                          // A leading slash is dropped so the name compares against the relative
                          // package path.
                          String name = entry.getName();   
                          // 如果是以/开头的   
                          if (name.charAt(0) == '/') {   
                              // 获取后面的字符串   
                              name = name.substring(1);   
                          }   
                          // 如果前半部分和定义的包名相同   
                          if (name.startsWith(packageDirName)) {   
                              // packageName is reset to the entry's own directory; the dotted name
                              // has the same length as the slashed path, so the substring cuts
                              // correctly, e.g. "com/a/b/C.class" gives package "com.a.b" and
                              // class "C". Nested class files such as "Outer$Inner.class" are
                              // included. recursive is always true, so the next test always
                              // passes.
                              int idx = name.lastIndexOf('/');   
                              // 如果包含"/" 取其所在的包   
                              if (idx != -1) {   
                                  // 获取包名 把"/"替换成"."   
                                  packageName = name.substring(0, idx).replace('/', '.');   
                              }   
                              // 如果是一个包 或者可以迭代下去   
                              if ((idx != -1) || recursive) {   
                                  // 如果是一个.class文件 而且不是目录   
                                  if (name.endsWith(".class") && !entry.isDirectory()) {   
                                      // 去掉后面的".class" 获取真正的类名   
                                      String className = name.substring(packageName.length() + 1, name.length() - 6);   
                                      // Class.forName runs each class's static initializer; a
                                      // class that cannot be found is printed and skipped.
                                      try {   
                                          // 添加到classes   
                                        classes.add(Class.forName(packageName + '.' + className));   
                                      } catch (ClassNotFoundException e) {   
                                          e.printStackTrace();   
                                      }   
                                  }   
                              }   
                          }   
                      }   
                  } catch (IOException e) {   
                      e.printStackTrace();   
                  }   
              }   
          }   
      } catch (IOException e) {   
          e.printStackTrace();   
      }   
  
      return classes;   
  } 
  /**
   * Directory counterpart of the jar scan. It loads through loadClass, which unlike Class.forName
   * in the jar branch does not initialize the class.
   */
  private static void findAndAddClassesInPackageByFile(String packageName, String packagePath,final boolean recursive, Set<Class<?>> classes) {   
    // 获取此包的目录 建立一个File   
    File dir = new File(packagePath);   
    // 如果不存在或者 也不是目录就直接返回   
    if (!dir.exists() || !dir.isDirectory()) {   
        // A missing path or a plain file adds nothing.
        return;   
    }   
    // 如果存在 就获取包下的所有文件 包括目录   
    File[] dirfiles = dir.listFiles(new FileFilter() {   
          // 自定义过滤规则 如果可以循环(包含子目录) 或则是以.class结尾的文件(编译好的java类文件)   
        public boolean accept(File file) {   
            // Subdirectories pass only when recursive is true; getClasses always passes true.
            return (recursive && file.isDirectory()) || (file.getName().endsWith(".class"));   
        }   
    });
    // 循环所有文件   
    for (File file : dirfiles) {   
        // 如果是目录 则继续扫描   
        if (file.isDirectory()) {   
            // Each subdirectory extends the package name, e.g. directory "b" under "com.a" is
            // scanned as "com.a.b".
            findAndAddClassesInPackageByFile(packageName + "." + file.getName(),   
                    file.getAbsolutePath(), recursive, classes);   
        } else {   
            // 如果是java类文件 去掉后面的.class 只留下类名   
            String className = file.getName().substring(0, file.getName().length() - 6);   
            try {   
              // 添加到集合中去   
              classes.add(Thread.currentThread().getContextClassLoader().loadClass(packageName + '.' + className));   
            } catch (ClassNotFoundException e) {   
                // A class that cannot be loaded is printed and skipped; scanning continues.
                e.printStackTrace();   
            }   
        }   
    }   
  } 
}

/*
 * Loads model names from models.xml once, creates one shared instance per model class, and
 * dispatches calls by model name, method name and argument list through reflection. On servlet
 * startup it records the application path, points logging at _LOG, clears both caches,
 * instantiates every listed model eagerly and writes startup details to tomcat-info.xml.
 * invokeMethod checks the name with hasModel, takes the cached instance, then picks a public
 * method with findMethod. Instances are shared by all request threads, so any state a model keeps
 * is seen by every caller.
 */
package com.calrovik.bus.core;

import com.calrovik.bus.ExceptionOfBusModel;
import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KReflectTools;
import com.calrovik.commons.utils.KXmlTools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 模型管理: 模型 X 即类 com.calrovik.bus.models.X, 须列在 _PACKAGE/models.xml 中;
 * 每个模型一个实例, 按方法名与参数个数调用其公共方法.
 * 作为 web.xml 的监听器随应用启动: 设置 Kass.AppPath 并加载模型.
 */
public class ModelManager implements ServletContextListener {

	private static final String ModelPackage = "com.calrovik.bus.models.";

	/**
	 * Cached set of listed model names; null means not yet read, and getModelList fills it on
	 * first use.
	 */
	private static Set<String> ModelList = null;
	/**
	 * One instance per model name, shared across threads and kept until the next context start
	 * clears it.
	 */
	private static final ConcurrentHashMap<String, Object> Instances = new ConcurrentHashMap<String, Object>();

	public void contextInitialized(ServletContextEvent e) {
		// Set before the steps below, which build their file paths from KBus.getAppPath().
		System.setProperty("Kass.AppPath", new java.io.File(e.getServletContext().getRealPath("/")).getAbsolutePath());
		try {
			KLog.Config_SetLogFile(KBus.getAppPath() + "/_LOG/kass.info", KBus.getAppPath() + "/_LOG/kass.error"); // 管理工具在 _LOG 读日志
		} catch (Exception ex) {
			KLog.error(ex);
		}
		// Clearing both caches makes a restarted context reread models.xml and build fresh
		// instances instead of reusing those from an earlier start.
		ModelList = null;
		Instances.clear();
		// Holds the name and error text of the last model that failed to instantiate; two empty
		// strings mean every listed model loaded. When several fail, each is logged but only the
		// last is kept.
		String[] error = { "", "" };
		for (String name : getModelList()) {
			try {
				getInstance(name);
			} catch (Exception ex) {
				KLog.error(ex, name);
				error = new String[] { name, ex.toString() };
			}
		}
		try { // 管理工具的 Tomcat 页面读取的进程ID, 启动时间与启动错误
			String info = KBus.getAppPath() + "/_CONFIG/tomcat-info.xml";
			KXmlTools.setFileElement(info, "/KASS/Startup/ProcessId", "" + ProcessHandle.current().pid());
			KXmlTools.setFileElement(info, "/KASS/Startup/Time", "" + System.currentTimeMillis());
			KXmlTools.setFileElement(info, "/KASS/Startup/ErrorTitle", error[0]);
			KXmlTools.setFileElement(info, "/KASS/Startup/ErrorMessage", error[1]);
		} catch (Exception ex) {
			KLog.error(ex);
		}
		KLog.info("KBus started", KBus.getAppPath(), getModelList().toString());
	}

	public void contextDestroyed(ServletContextEvent e) {
	}

	// _PACKAGE/models.xml: <KASS><Models><X><ModelId>X</ModelId></X>...</Models></KASS>
	private static synchronized Set<String> getModelList() {
		// Synchronized so concurrent first callers read the file only once. Names collected before
		// an exception are cached too, and an unreadable file leaves an empty set until the next
		// context start.
		if (ModelList != null) return ModelList;
		Set<String> list = new HashSet<String>();
		try {
			String xmlFile = KBus.getAppPath() + "/_PACKAGE/models.xml";
			String xml = KXmlTools.readXmlFile(xmlFile);
			String[] elements = KXmlTools.getFileElementChildren(xmlFile, "/KASS/Models");
			for (int i = 0; elements != null && i < elements.length; i++) {
				String id = KXmlTools.getXML(xml, elements[i] + "/ModelId", null);
				// Entries with an empty ModelId are skipped, and duplicate ids collapse in the
				// set.
				if (id.length() > 0) list.add(id);
			}
		} catch (Exception e) {
			KLog.error(e);
		}
		ModelList = list;
		return list;
	}

	public static boolean hasModel(String name) {
		// A name must both appear in models.xml and resolve to a loadable class in the models
		// package; a listed name whose class is absent returns false rather than throwing.
		if (name == null || !getModelList().contains(name)) return false;
		try {
			Class.forName(ModelPackage + name);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private static Object getInstance(String name) throws Exception {
		Object model = Instances.get(name);
		// Double-checked: the non-blocking get serves the common case, and the second get inside
		// the lock stops two threads that both missed from creating two instances.
		if (model == null) {
			synchronized (Instances) {
				model = Instances.get(name);
				if (model == null) {
					model = KReflectTools.createInstance(ModelPackage + name);
					Instances.put(name, model);
				}
			}
		}
		return model;
	}

	public static Object invokeMethod(String modelName, String methodName, Object[] params) throws Exception {
		if (!hasModel(modelName)) throw new ExceptionOfBusModel("Model not found: " + modelName);
		// A null argument list is treated as a call with no arguments.
		if (params == null) params = new Object[0];
		Object model = getInstance(modelName);
		Method method = findMethod(model.getClass(), methodName, params);
		if (method == null) throw new ExceptionOfBusModel("Method not found: " + modelName + "." + methodName + " (" + params.length + ")");
		// Static methods are invoked with a null target, instance methods on the shared model
		// object.
		return KReflectTools.invoke(Modifier.isStatic(method.getModifiers()) ? null : model, method, params);
	}

	// 同名同参数个数的公共方法, 多个时取参数类型相符者 (Integer/Boolean/Long 可拆箱)
	private static Method findMethod(Class<?> cls, String methodName, Object[] params) {
		Method found = null;
		// getMethods returns methods in no particular order, so when several overloads fit, which
		// one wins is not fixed; when none fits, the first candidate with the right name and count
		// is still returned.
		for (Method m : cls.getMethods()) {
			if (!m.getName().equals(methodName) || m.getParameterTypes().length != params.length) continue;
			if (found == null) found = m;
			Class<?>[] types = m.getParameterTypes();
			boolean fit = true;
			for (int i = 0; i < types.length && fit; i++) {
				Class<?> t = types[i];
				// Only int, boolean and long are boxed before matching. Example: params {"a", 5}
				// against f(String, int) maps int to Integer and fits; against f(String, double)
				// the class stays primitive double, isInstance is false, and it never fits.
				if (t == int.class) t = Integer.class;
				else if (t == boolean.class) t = Boolean.class;
				else if (t == long.class) t = Long.class;
				// A null argument fits any reference parameter but never a primitive one.
				fit = params[i] == null ? !types[i].isPrimitive() : t.isInstance(params[i]);
			}
			if (fit) return m;
		}
		return found;
	}
}

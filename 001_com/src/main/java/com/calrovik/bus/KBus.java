/*
 * Static facade over per-thread state, model invocation, scheduled jobs and transactions. Thread
 * parameters and the user id live in ThreadLocalOfParams and ThreadLocalOfUserId, and the
 * system-level flag is stored as a string parameter under a reserved key. Model calls go through
 * ModelManager by name. getLang uses the same path, asking LanguageModel for text in the thread's
 * Tx_Language parameter.
 */
package com.calrovik.bus;

import com.calrovik.bus.core.ModelManager;
import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KLog;

public class KBus {

	private static final String ThreadParamKey_SystemLevel = "_TSLEVEL_";

	public static String getAppPath() {
		return System.getProperty("Kass.AppPath");
	}

	public static void setThreadParameter(String key, String value) {
		ThreadLocalOfParams.setParameter(key, value);
	}

	public static String getThreadParameter(String key) {
		return ThreadLocalOfParams.getParameter(key);
	}

	public static String getThreadUserId() {
		return ThreadLocalOfUserId.get();
	}

	public static void setThreadUserId(String userId) {
		ThreadLocalOfUserId.set(userId);
	}

	/**
	 * Only the string "true", in any case, counts; an unset key or any other value means false.
	 */
	public static boolean isThreadOfSystem() {

		String value = ThreadLocalOfParams.getParameter(ThreadParamKey_SystemLevel);
		if (value == null) {
			return false;
		}
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		return false;
	}

	public static void setThreadOfSystem(boolean is) {
		ThreadLocalOfParams.setParameter(ThreadParamKey_SystemLevel, String.valueOf(is));
	}
	
	/**
	 * Any failure is logged and becomes an empty string, so callers never receive an exception
	 * from here.
	 */
	public static String getLang(String code){
		try {
			return (String) KBus.invoke("LanguageModel", "getLanguage", new Object[] { code, KBus.getThreadParameter("Tx_Language")});
		} catch (Exception e) {
			KLog.error(e);
		}
		return "";
	}

	public static boolean hasModel(String name) {
		return ModelManager.hasModel(name);
	}

	public static Object invoke(String modelName, String methodName, Object... params) throws Exception {

		// Null names give null instead of an error; names are trimmed before the ModelManager
		// lookup.
		if (modelName == null || methodName == null) {
			return null;
		}
		try {
			return ModelManager.invokeMethod(modelName.trim(), methodName.trim(), params);
		} catch (ExceptionOfBusModel e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
	
	// --- add task ---
	
	public static void job(Runnable task, long delay){
		JobManager.addJobOfTask(task, delay);
	}
	
	public static void job(Runnable task, long delay, long period){
		JobManager.addJobOfTask(task, delay, period);
	}
	
	// --- Transaction ---
	
	public static void beginTransaction(){
		try {
			TransactionManager.beginTransaction();
		} catch (Exception e) {
			KLog.error(e);
		}
	}

	/**
	 * Unlike begin and rollback, commit failures are rethrown wrapped in RuntimeException, so
	 * callers learn the work was not committed.
	 */
	public static void commitTransaction(){
		try {
			TransactionManager.commitTransaction();
		} catch (Exception e) {
			KLog.error(e);
			throw new RuntimeException(e);
		}
	}

	public static void rollbackTransaction(){
		try {
			TransactionManager.rollbackTransaction();
		} catch (Exception e) {
			KLog.error(e);
		}
	}


}

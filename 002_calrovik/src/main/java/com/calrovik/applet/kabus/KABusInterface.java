/*
 * Declares the remote calls the bus proxy exposes: model method invocation, invoke_AsSystemThread,
 * language lookup and model existence check.
 */
package com.calrovik.applet.kabus;

interface KABusInterface {

	public Object invoke(String objectName, String methodName, Object[] params)
			throws Exception;
	
	public Object invoke_AsSystemThread(String objectName, String methodName, Object[] params)
			throws Exception;

	public String getLang(String LanguageId);
	
	public boolean hasModel(String ModelName);
}

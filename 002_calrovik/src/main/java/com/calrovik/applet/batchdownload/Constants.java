/*
 * Status strings for batch download detail rows, reused as filter option values.
 */
package com.calrovik.applet.batchdownload;

class Constants {
	
	public static final String Operation_Sucess = "sucess";
	public static final String Operation_Skip = "skip";
	public static final String Operation_Faild = "faild";
	
}

/*
 * Integer codes for guest publish scope, published file kind and permission, plus the web path for
 * guest access.
 */
package com.calrovik.publics;

public class GuestConstants {
	public static final int Publish_Public = 1;
	public static final int Publish_Private = 2;
	
	public static final int PublishFileType_Public = 1;
	public static final int PublishFileType_MyDocument = 2;
	
	/**
	 * These are 1, 2 and 3, not bits, so 1 | 2 gives 3, which equals PublishPermission_Upload.
	 */
	public static final int PublishPermission_Preview = 1;
	public static final int PublishPermission_Download = 2;
	public static final int PublishPermission_Upload = 3;
	
	/**
	 * The path has no trailing slash, so UrlDirectory + "/x" gives "/guestaccess/x".
	 */
	public static final String UrlDirectory = "/guestaccess";
}

/*
 * Holds folder strategy keys and their parameter keys, plus three ParameterValue strings whose
 * names tie them to ParameterKey_VersionControlType. Every key here starts with a prefix such as
 * Tx_, I_, Dt_ or Pk_, so look-ups must use the whole string.
 */
package com.calrovik.publics;

public class FoldStrategyConstants {

	public static final String Strategy_PermissionType="I_PermissionType";		
	public static final String Strategy_CreateIsManager="Tx_CreateIsManager";	
	public static final String Strategy_FoldSizeLimit = "Tx_FoldSizeLimit";
	
	public static final String Strategy_AllowUpload="Tx_AllowUpload";	
	/**
	 * The upload and download times use the Dt_ prefix, while the other Strategy keys use Tx_,
	 * apart from I_PermissionType.
	 */
	public static final String Strategy_UploadTime="Dt_UploadTime";	
	public static final String Strategy_DownloadTime="Dt_DownloadTime";
	public static final String Strategy_VersionControl="Tx_VersionControl";	
	public static final String Strategy_FileSizeLimit="Tx_FileSizeLimit";	

	/**
	 * This is the same string as ActionConstants.ActionParam_UserList.
	 */
	public static final String ParameterKey_UserList="Pk_UserList";
	public static final String ParameterKey_PermissionList="I_PermissionList";
	public static final String ParameterKey_MaxSize="Tx_MaxSize";		
	public static final String ParameterKey_FileTypeList="Tx_FileTypeList";
	public static final String ParameterKey_TimeStart="Tx_TimeStart";		
	public static final String ParameterKey_TimeStop="Tx_TimeStop";	
	public static final String ParameterKey_VersionControlType="Tx_VersionControlType";	
	public static final String ParameterKey_MaximumVersions = "I_MaximumVersions";
	/**
	 * These three values are plain words without a prefix, unlike the keys around them.
	 */
	public static final String ParameterValue_VersionControlType_OverwriteDisabled = "OverwriteDisabled";
	public static final String ParameterValue_VersionControlType_CreateVersionDisabled = "CreateVersionDisabled";
	public static final String ParameterValue_VersionControlType_MaximumVersionLimited = "MaximumVersionLimited";
}

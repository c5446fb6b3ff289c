/*
 * Holds package-private constants for the register classes: file paths relative to the install
 * directory, the DES key that getSetupTime uses, the RSA public key that getMaxTryUser and
 * getMaxTryDay use to decrypt TrialLimit, and the trial defaults.
 */
package com.calrovik.manager.register;

class _Constant
{
	//--------------------------------------------------------------------------------
	
	public static final String XmlConfigFile = "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml";
	
	/**
	 * Decrypts the SetupTime element in PageOfProductInfo.getSetupTime.
	 */
	public static final String SetupTime_EncryptKey = "KAACENET";
	
	/**
	 * A fixed list of thirteen module ids.
	 */
	public static final String MustEnabledModels[] = new String[]
{
		
		"LanguageModel",
		
		"DatabaseModel",
		
		"KFSModel",
		
		"IndexModel",
		
		"CacheModel",
		
		
		"SystemFileModel",
		
		"PublicFileModel",
		
		"PersonalFileModel",
		
		
		"UserModel",
		
		"AuthModel",
		
		
		"SessionModel",
		
		"TopmenuModel",
		
		
		"PermissionModel",

};
	//--------------------------------------------------------------------------------
	
	public static final String XmlFile_ModelList = "/tomcat6.0/webapps/kass/_PACKAGE/models.xml";
	/**
	 * Path relative to the install directory, like the other file constants.
	 */
	public static final String XmlFile_ModelVersion = "/tomcat6.0/webapps/kass/_CONFIG/modelversions.xml";
	public static final String XmlFile_KBus = "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml";

	//--------------------------------------------------------------------------------
	
	public static final String RSA_PublicKey_TryProduct = "30819f300d06092a864886f70d010101050003818d0030818902818100bd84e7a442c62b6c0cf519f7c931fc80699fb739e881d0ce42c9c1694776770ca99ca6ae97f14a7e987ccd7911a005ba78b2d84c50389d2eb6f5057c0633b27f8cd9f57700694a329f19654617d9f08fb7f653f7424339b15132ee7529cc7760a997bfac0585e4f49348817253436ae6513de2825975971533784f22e26a7c930203010001"; // 试用版公钥
	
	/**
	 * Fallback returned by getMaxTryUser when TrialLimit is missing, malformed or fails to
	 * decrypt.
	 */
	public static final int DefaultMaxTryUsers = 10; // 默认试用用户数
	
	/**
	 * Fallback returned by getMaxTryDay in the same cases.
	 */
	public static final int DefaultMaxTryDays = 30; // 默认试用天数
	
	//--------------------------------------------------------------------------------
	
}

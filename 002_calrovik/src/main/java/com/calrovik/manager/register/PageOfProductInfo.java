/*
 * Builds a read-only panel of labelled rows showing the edition, the first-run date and the
 * licence figures, and fills every value once, inside the constructor. The constructor lays out
 * the rows, then calls private helpers that read package.xml and system-info.xml under the install
 * directory, query SnManager by reflection and run two database counts. The licence counts as a
 * trial when getSnInfo returns an empty string. Trial rows then come from the RSA-encrypted
 * TrialLimit element through getMaxTryUser and getMaxTryDay; otherwise they come from SnManager
 * limits for the serial that getMySn returns. Each helper catches and logs its own exceptions and
 * returns a fallback value, so one failed lookup does not stop the remaining rows.
 */
package com.calrovik.manager.register;

import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.utils.KCodeTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KReflectTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.manager.utils._Global;

import java.security.PublicKey;

public class PageOfProductInfo extends KCDiv
{
	//-----------------------------------------------------------------------

	KCLabel text_1 = new KCLabel();

	/**
	 * Serial row: shows the validated serial, an empty string, or the trial marker. Field numbers
	 * do not follow display order, so match each field to its row by the KC_Add calls.
	 */
	KCLabel text_2 = new KCLabel();

	/**
	 * Licensed total users row, filled from getMaxTotalUser or the trial user limit.
	 */
	KCLabel text_3 = new KCLabel();

	/**
	 * Licensed concurrent users row, filled from getMaxConcurrentUser or the trial user limit.
	 */
	KCLabel text_4 = new KCLabel();
	
	/**
	 * Licensed days row, filled from getMaxDay or the trial day limit.
	 */
	KCLabel text_5 = new KCLabel();
	
	/**
	 * First-run date row, filled from the decrypted SetupTime.
	 */
	KCLabel text_6 = new KCLabel();
	

	/**
	 * Count of k_user_list rows with I_Type 1, from getusernub.
	 */
	KCLabel text_7 = new KCLabel();

	
	/**
	 * Secret-file user limit from the serial.
	 */
	KCLabel text_8 = new KCLabel();

	/**
	 * Number of rows currently in k_secretfile_authuser.
	 */
	KCLabel text_9 = new KCLabel();

	//-----------------------------------------------------------------------

	public PageOfProductInfo()
	{
		KC_SetLayout_Top();
		KC_SetGap(15);
		KC_SetMargin(150, 50, 30, 30);

		//-------------------------------------------------------------------
		{
			// Every row uses the same pattern: a left-laid sub-div holding a caption 100 wide,
			// followed by the value label, with the same size arguments as the other rows.
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			KC_Add(div, "-1");
			div.KC_Add(new KCLabel("系统版本号:"), "100");
			div.KC_Add(text_1, "-1");
		}
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			KC_Add(div, "-1");
			div.KC_Add(new KCLabel("首次运行日期:"), "100");
			div.KC_Add(text_6, "-1");
		}
		//-------------------------------------------------------------------
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			KC_Add(div, "-1");
			div.KC_Add(new KCLabel("授权序列号:"), "100");
			div.KC_Add(text_2, "-1");
		}
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			KC_Add(div, "-1");
			div.KC_Add(new KCLabel("授权使用天数:"), "100");
			div.KC_Add(text_5, "-1");
		}
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			KC_Add(div, "-1");
			div.KC_Add(new KCLabel("授权并发数:"), "100");
			div.KC_Add(text_4, "-1");
		}
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			KC_Add(div, "-1");
			div.KC_Add(new KCLabel("授权用户数:"), "100");
			div.KC_Add(text_3, "-1");
		}
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			KC_Add(div, "-1");
			div.KC_Add(new KCLabel("已使用用户数:"), "100");
			div.KC_Add(text_7, "-1");
		}
		
		// The two secret-user rows and their separator are added only when _Global.isInvalidModel
		// reports SecretFileModel as valid. text_8 and text_9 are still filled further down either
		// way.
		if (!_Global.isInvalidModel("SecretFileModel")) {
			//-------------------------------------------------------------------
			KC_Add(new KCSeparator(), "-1");
			//-------------------------------------------------------------------
			{
				KCDiv div = new KCDiv();
				div.KC_SetLayout_Left();
				KC_Add(div, "-1");
				div.KC_Add(new KCLabel("机密用户授权数:"), "100");
				div.KC_Add(text_8, "-1");
			}
			{
				KCDiv div = new KCDiv();
				div.KC_SetLayout_Left();
				KC_Add(div, "-1");
				div.KC_Add(new KCLabel("已设置机密用户:"), "100");
				div.KC_Add(text_9, "-1");
			}
		}

		//-------------------------------------------------------------------

		try
		{
			text_1.KC_SetText(getEditionInfo());

			String snInfo = getSnInfo();

			// Decides whether every following row shows trial values or licensed values.
			boolean b_try = false;

			// getSnInfo returns "" when neither the source queried by getDog nor a stored serial
			// whose activation code matches is found.
			if (snInfo.length() == 0)
			{
				b_try = true;

				// When package.xml carries a TrialLimit, the serial row stays blank instead of
				// showing the trial text.
				if (isTrialLimitProduct())
				{
					text_2.KC_SetText("");
				}
				else
				{
					text_2.KC_SetText("试用版");
				}
			}
			else
			{
				b_try = false;

				text_2.KC_SetText(snInfo);
			}

			// Example: with no TrialLimit, getMaxTryUser returns DefaultMaxTryUsers, so the row
			// reads "试用版(10)". For a licensed serial, 0 from SnManager is shown as unlimited, and
			// -1 (no serial or a failed lookup) appears as "-1".
			String text = "";
			if (b_try)
			{
				if (isTrialLimitProduct())
				{
					text = String.valueOf(getMaxTryUser());
				}
				else
				{
					text = "试用版(" + String.valueOf(getMaxTryUser()) + ")";
				}
			}
			else
			{
				int i = getMaxTotalUser();
				if (i == 0)
				{
					text = "无限制";
				}
				else
				{
					text = String.valueOf(i);
				}
			}
			text_3.KC_SetText(text);

			text = "";
			// Concurrent users follow the same trial and licensed rules as total users, using
			// getMaxConcurrentUser for a licensed serial.
			if (b_try)
			{
				if (isTrialLimitProduct())
				{
					String.valueOf(getMaxTryUser());
				}
				else
				{
					text = "试用版(" + String.valueOf(getMaxTryUser()) + ")";
				}
			}
			else
			{
				int i = getMaxConcurrentUser();
				if (i == 0)
				{
					text = "无限制";
				}
				else
				{
					text = String.valueOf(i);
				}
			}
			text_4.KC_SetText(text);

			// Days use getMaxTryDay in trial mode (default 30) and getMaxDay for a licensed
			// serial, with 0 shown as unlimited.
			text = "";
			if (b_try)
			{
				if (isTrialLimitProduct())
				{
					String.valueOf(getMaxTryDay());
				}
				else
				{
					text = "试用版(" + String.valueOf(getMaxTryDay()) + ")";
				}
			}
			else
			{
				int i = getMaxDay();
				if (i == 0)
				{
					text = "无限制";
				}
				else
				{
					text = String.valueOf(i);
				}
			}
			text_5.KC_SetText(text);
			
			
			//-------------------------------------------------------------------
			long t = getSetupTime();
			// getSetupTime returns -1 on any failure, so only a positive time is formatted;
			// otherwise the date row is left empty.
			String tt = "";
			if (t > 0)
			{
				tt = KTimeTools.Long2String(t);
			}
			if (tt != null && tt.length() > 0)
			{
				// Keeps the first 10 characters of the formatted time. A shorter string would
				// throw, and the outer catch would then leave the later rows unfilled.
				tt = tt.substring(0, 10);
			}
			text_6.KC_SetText(tt);
			// getusernub returns 0 both for no matching rows and for a query error, so both cases
			// show the unknown text.
			int usernub = getusernub();
			String num = "";
			if (usernub == 0)
			{
				num = "未知";
			}
			else
			{
				num = usernub + "个";
			}
			text_7.KC_SetText(num);
			
			//-------------------------------------------------------------------
			int mcu = getMaxSecretAuthUser();
			// Example: 0 shows the unlimited text, a negative value (no serial or a failed lookup)
			// shows unknown, and 5 shows "5个".
			text = "";
			if (mcu == 0)
			{
				text = "不限";
			}
			else
			{
				if (mcu < 0)
				{
					text = "未知";
				}
				else
				{
					text = mcu + "个";
				}
			}
			text_8.KC_SetText(text);
			
			// Reuses mcu for the count of secret users already assigned.
			mcu = getCurrentSecretAuthUserNumber();
			text = "";
			if (mcu < 0)
			{
				text = "未知";
			}
			else
			{
				text = mcu + "个";
			}
			text_9.KC_SetText(text);
			
		}
		catch (Exception e)
		{
			// Anything thrown by the steps above is logged, and the labels not yet set keep their
			// empty text.
			KLog.error(e);
		}
	}

	//-----------------------------------------------------------------------

	private String getEditionInfo()
	{
		// Reads EditionName and EditionPackageTime from package.xml, falling back to a fixed name
		// when the first is empty. Example: a name N and a time T give "N (T)". Any exception
		// gives "".
		try
		{
			String packageFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_PACKAGE/package.xml");

			String EditionName = KXmlTools.getFileElement(packageFile, "/KASS/ProductPackage/EditionName");
			String Edition_PackageTime = KXmlTools.getFileElement(packageFile, "/KASS/ProductPackage/EditionPackageTime");

			if (EditionName == null || EditionName.length() == 0)
			{
				EditionName = "KASS文档管理系统平台版";
			}

			if (Edition_PackageTime != null && Edition_PackageTime.length() > 0)
			{
				EditionName = EditionName + " (" + Edition_PackageTime + ")";
			}

			return EditionName;
		}
		catch (Exception e)
		{
			KLog.error(e);

			return "";
		}
	}

	//-----------------------------------------------------------------------

	private String getSnInfo()
	{
		// A value from getDog takes precedence and is returned with a suffix marking its source.
		// Otherwise the stored Sn counts only if the stored ActiveCode equals
		// computeActiveCode(Sn, this machine's code).
		try
		{
			String dog = (String) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getDog", null, null);

			if (dog != null && dog.length() > 0)
			{
				String sSn = dog + " [加密狗]";

				return sSn;
			}
			else
			{
				String SnManagerFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml");

				String Sn = KXmlTools.getFileElement(SnManagerFile, "/KASS/Sn");
				String LocalCode = (String) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getLocalCode", null, null);
				String ActiveCode = KXmlTools.getFileElement(SnManagerFile, "/KASS/ActiveCode");

				String ActiveCode2 = (String) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "computeActiveCode", new Class[]{String.class, String.class}, new Object[]{Sn, LocalCode});

				// An empty stored ActiveCode always gives "", even if the computed code is also
				// empty.
				if (ActiveCode != null && ActiveCode.length() > 0)
				{
					if (ActiveCode.equals(ActiveCode2))
					{
						return Sn;
					}
				}

				return "";
			}
		}
		catch (Exception e)
		{
			KLog.error(e);

			return "";
		}
	}

	//-----------------------------------------------------------------------

	private String getMySn()
	{
		// Unlike getSnInfo, this returns the raw value from getDog without the suffix, or the
		// stored Sn without any activation check. The constructor calls the limit lookups that use
		// it only after getSnInfo has found a valid serial.
		try
		{
			String sn = (String) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getDog", null, null);

			if (sn == null || sn.length() == 0)
			{
				String SnManagerFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml");

				sn = KXmlTools.getFileElement(SnManagerFile, "/KASS/Sn");
			}

			return sn;
		}
		catch (Exception e)
		{
			KLog.error(e);

			return "";
		}
	}

	//-----------------------------------------------------------------------

	private int getMaxTotalUser()
	{
		// Returns -1 when there is no serial or on any error. Otherwise it returns SnManager's
		// value, which the constructor reads as unlimited when it is 0.
		try
		{
			String Sn = getMySn();

			if (Sn != null && Sn.length() > 0)
			{
				// Casting to Integer and unboxing means a null result throws, and the catch turns
				// that into -1.
				int UserNumber = (Integer) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getMaxTotalUser", new Class[]{String.class}, new Object[]{Sn});

				return UserNumber;
			}
			else
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			KLog.error(e);

			return -1;
		}
	}

	//-----------------------------------------------------------------------

	private int getMaxConcurrentUser()
	{
		try
		{
			String Sn = getMySn();

			if (Sn != null && Sn.length() > 0)
			{
				// Same pattern as getMaxTotalUser, with SnManager's concurrent-user limit.
				int UserNumber = (Integer) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getMaxConcurrentUser", new Class[]{String.class}, new Object[]{Sn});

				return UserNumber;
			}
			else
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			KLog.error(e);

			return -1;
		}
	}

	//-----------------------------------------------------------------------

	private int getMaxDay()
	{
		try
		{
			String Sn = getMySn();

			if (Sn != null && Sn.length() > 0)
			{
				// Same pattern, with SnManager's maximum use days.
				int day = (Integer) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getMaxUseDay", new Class[]{String.class}, new Object[]{Sn});

				return day;
			}
			else
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			KLog.error(e);

			return -1;
		}
	}
	
	private int getMaxSecretAuthUser()
	{
		try
		{
			String Sn = getMySn();

			if (Sn != null && Sn.length() > 0)
			{
				// Same pattern, with SnManager's secret-user limit. The constructor shows negative
				// results as unknown.
				int UserNumber = (Integer) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getMaxSecretUser", new Class[]{String.class}, new Object[]{Sn});

				return UserNumber;
			}
			else
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			KLog.error(e);

			return -1;
		}
	}

	//-----------------------------------------------------------------------

	private long getSetupTime()
	{
		try
		{
			// SetupTime is stored encrypted in system-info.xml.
			String SnManagerFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml");

			String SetupTime = KXmlTools.getFileElement(SnManagerFile, "/KASS/SetupTime");

			// Decrypts with DES using SetupTime_EncryptKey, then parses the plain text as a long
			// time value. A missing element, a failed decryption or non-numeric text all end in
			// the catch and return -1.
			SetupTime = KCodeTools.decryptDES(SetupTime, _Constant.SetupTime_EncryptKey);

			long l = Long.parseLong(SetupTime);

			return l;
		}
		catch (Exception e)
		{
			KLog.error(e);

			return -1l;
		}
	}

	//-----------------------------------------------------------------------

	private int getusernub()
	{
		// Counts matching users by fetching every id and taking the row count. A null result, an
		// empty result or an error all give 0.
		String sql = "select Pk_UserId from k_user_list where I_Type = 1";

		try
		{
			String rt[][] = _DBConn.executeQuery(sql, new Object[0]);

			if (rt != null && rt.length > 0)
			{
				return rt.length;
			}
			else
			{
				return 0;
			}
		}
		catch (Exception e)
		{
			KLog.error(e);
			return 0;
		}
	}
	/**
	 * Counts every row in k_secretfile_authuser the same way, returning 0 on an empty result or an
	 * error, never a negative number.
	 */
	private int getCurrentSecretAuthUserNumber()
	{
		String sql = "select Pk_UserId from k_secretfile_authuser";

		try
		{
			String rt[][] = _DBConn.executeQuery(sql, new Object[0]);

			if (rt != null && rt.length > 0)
			{
				return rt.length;
			}
			else
			{
				return 0;
			}
		}
		catch (Exception e)
		{
			KLog.error(e);
			return 0;
		}
	}
	//-----------------------------------------------------------------------

	private static boolean isTrialLimitProduct()
	{
		// True exactly when the TrialLimit element is non-empty. Its content is not decrypted or
		// checked here, and any error gives false.
		try
		{
			String packageFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_PACKAGE/package.xml");

			String TrialLimit = KXmlTools.getFileElement(packageFile, "/KASS/CustomParam/TrialLimit");

			if (TrialLimit == null || TrialLimit.length() <= 0)
			{
				return false;
			}

			return true;
		}
		catch (Exception e)
		{
			KLog.error(e);

			return false;
		}
	}

	//-----------------------------------------------------------------------

	private static int getMaxTryUser()
	{
		// Hex-decodes TrialLimit, RSA-decrypts it with the public key from _Constant and splits it
		// on commas; the first field is the user limit. Example: "5,15" gives 5.
		try
		{
			String packageFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_PACKAGE/package.xml");

			String TrialLimit = KXmlTools.getFileElement(packageFile, "/KASS/CustomParam/TrialLimit");

			if (TrialLimit == null || TrialLimit.length() <= 0)
			{
				return _Constant.DefaultMaxTryUsers;
			}

			String PublicKey_TryProduct = _Constant.RSA_PublicKey_TryProduct;

			PublicKey pubKey = KCodeTools.RSA_GetPublicKey(PublicKey_TryProduct);

			TrialLimit = new String(KCodeTools.RSA_Decrypt(KCodeTools.hexs2bytes(TrialLimit), pubKey));

			String arr[] = TrialLimit.split(",");

			// At least two fields are required even though only the first is used, so "5" alone
			// falls back to 10.
			if (arr.length <= 1)
			{
				return _Constant.DefaultMaxTryUsers;
			}

			String sUserNumber = arr[0];

			if (!KStringTools.isInt(sUserNumber))
			{
				return _Constant.DefaultMaxTryUsers;
			}

			int iUserNumber = KStringTools.toInt(sUserNumber);

			// A non-integer or non-positive count, or any exception, also yields
			// DefaultMaxTryUsers.
			if (iUserNumber <= 0)
			{
				return _Constant.DefaultMaxTryUsers;
			}

			return iUserNumber;
		}
		catch (Exception e)
		{
			KLog.error(e);

			return _Constant.DefaultMaxTryUsers;
		}
	}

	//-----------------------------------------------------------------------

	private static int getMaxTryDay()
	{
		// Reads and decrypts TrialLimit again, independently of getMaxTryUser, and takes the
		// second field as days. Example: "5,15" gives 15. Fewer than two fields, a non-integer, a
		// value of 0 or less, or an error gives DefaultMaxTryDays (30).
		try
		{
			String packageFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_PACKAGE/package.xml");

			String TrialLimit = KXmlTools.getFileElement(packageFile, "/KASS/CustomParam/TrialLimit");

			if (TrialLimit == null || TrialLimit.length() <= 0)
			{
				return _Constant.DefaultMaxTryDays;
			}

			String PublicKey_TryProduct = _Constant.RSA_PublicKey_TryProduct;

			PublicKey pubKey = KCodeTools.RSA_GetPublicKey(PublicKey_TryProduct);

			TrialLimit = new String(KCodeTools.RSA_Decrypt(KCodeTools.hexs2bytes(TrialLimit), pubKey));

			String arr[] = TrialLimit.split(",");

			if (arr.length <= 1)
			{
				return _Constant.DefaultMaxTryDays;
			}

			String sDayNumber = arr[1];

			if (!KStringTools.isInt(sDayNumber))
			{
				return _Constant.DefaultMaxTryDays;
			}

			int iDayNumber = KStringTools.toInt(sDayNumber);

			if (iDayNumber <= 0)
			{
				return _Constant.DefaultMaxTryDays;
			}

			return iDayNumber;
		}
		catch (Exception e)
		{
			KLog.error(e);

			return _Constant.DefaultMaxTryDays;
		}
	}

}

/*
 * Provides a registration form where the user types a serial and an activation code, while a
 * background thread fills the read-only machine code from SnManager.getLocalCode. Clicking the
 * button recomputes the activation code from the serial and the machine code; on a match it writes
 * Sn and ActiveCode into system-info.xml, which PageOfProductInfo.getSnInfo validates the same
 * way. Failed attempts are counted in a static counter shared by every instance, and exceeding
 * MaxTryTimes ends the JVM.
 */
package com.calrovik.manager.register;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KReflectTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class PageOfRegister extends KCDiv implements ActionListener
{

	//-----------------------------------------------------------------------

	private KCButton button_1 = new KCButton("注册");

	/**
	 * Serial entered by the user.
	 */
	private KCText text_1 = new KCText();

	/**
	 * Machine code. It is made read-only so the compared code is always this machine's.
	 */
	private KCText text_2 = new KCText();
	
	/**
	 * Activation code entered by the user.
	 */
	private KCText text_3 = new KCText();
	

	/**
	 * The check uses ">", so with 3 the fourth failed attempt exits.
	 */
	private static final int MaxTryTimes = 3;

	//-----------------------------------------------------------------------

	public PageOfRegister()
	{
		KC_SetLayout_Top();
		KC_SetGap(15);
		KC_SetMargin(150, 150, 30, 30);

		//-------------------------------------------------------------------
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			KC_Add(div, "-1");
			div.KC_Add(new KCLabel("序列号:"), "100");
			div.KC_Add(text_1, "-2");
		}
		//-------------------------------------------------------------------
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			KC_Add(div, "-1");
			div.KC_Add(new KCLabel("机器码:"), "100");
			text_2.KC_SetEditable(false);
			div.KC_Add(text_2, "-2");
		}
		//-------------------------------------------------------------------
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			KC_Add(div, "-1");
			div.KC_Add(new KCLabel("激活码:"), "100");
			div.KC_Add(text_3, "-2");
		}
		//-------------------------------------------------------------------
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			KC_Add(div, "-1");
			div.KC_Add(new KCLabel(""), "100");
			// This page is the listener, and actionPerformed ignores events from any other source.
			button_1.KC_OnClick(this);
			div.KC_Add(button_1, "-1");
		}
		//-------------------------------------------------------------------

		new Thread()
		{

			// Fetches the machine code off the constructor's path so construction does not wait.
			// Until the fetch ends the field is empty, and clicks return early at the empty-code
			// check.
			@Override
			public void run()
			{
				try
				{
					String LocalCode = (String) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getLocalCode", null, null);

					text_2.KC_SetText(LocalCode);
				}
				catch (Exception e)
				{
					javax.swing.JOptionPane.showMessageDialog(null, e.toString());
					KLog.error(e);
				}
			}
		}.start();
	}

	//-----------------------------------------------------------------------

	private static int TryTimes = 0;

	//-----------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (button_1 != e.getSource())
			{
				return;
			}

			// An empty field after trimming returns silently without counting as a failed attempt.
			String Sn = text_1.KC_GetText().trim();
			String LocalCode = text_2.KC_GetText().trim();
			String ActiveCode = text_3.KC_GetText().trim();

			if (Sn == null || Sn.length() == 0)
			{
				return;
			}
			if (LocalCode == null || LocalCode.length() == 0)
			{
				return;
			}
			if (ActiveCode == null || ActiveCode.length() == 0)
			{
				return;
			}
			
			// This is the same reflective computeActiveCode call that getSnInfo uses, so a code
			// that passes here also passes there.
			String ActiveCode2 = (String) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "computeActiveCode", new Class[]{String.class, String.class}, new Object[]{Sn, LocalCode});
			if (ActiveCode.equals(ActiveCode2))
			{
				String SnManagerFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml");
				// Both values are written to the file. PageOfProductInfo reads them only when it
				// is constructed, which is why the message asks for a restart.
				KXmlTools.setFileElement(SnManagerFile, "/KASS/Sn", Sn);
				KXmlTools.setFileElement(SnManagerFile, "/KASS/ActiveCode", ActiveCode);
				JOptionPane.showMessageDialog(null, "注册成功. 请重新运行本程序.");
			}
			else
			{
				JOptionPane.showMessageDialog(null, "注册失败");
				// TryTimes is static, so failures from every instance add up for the life of the
				// JVM.
				TryTimes++;
				if(TryTimes>MaxTryTimes)
				{
					System.exit(0);
				}
			}
		}
		catch (Exception e1)
		{
			// An exception shows its message and is logged, but does not count as a failed
			// attempt.
			javax.swing.JOptionPane.showMessageDialog(null, e1.getMessage());
			KLog.error(e1);
		}
	}

}

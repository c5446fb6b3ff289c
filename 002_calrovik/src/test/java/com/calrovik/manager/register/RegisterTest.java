/*
 * Checks that the register page refuses a made-up serial and activation code without leaving a
 * serial in system-info.xml, and that the product-info page shows the trial values.
 */
package com.calrovik.manager.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.ManagerTestBase;

import org.junit.Test;

public class RegisterTest extends ManagerTestBase
{
	@Test
	public void registerRefusesAMadeUpSerialAndCode() throws Exception
	{
		PageOfRegister page = new PageOfRegister();
		final KCText localCode = (KCText) field(page, "text_2");
		// The local code is filled in after the page is built, and it is needed to make up the
		// activation code.
		waitFor(() -> localCode.KC_GetText().length() > 0);
		((KCText) field(page, "text_1")).KC_SetText("SN-2026-0001-TEST");
		((KCText) field(page, "text_3")).KC_SetText("ACT-" + localCode.KC_GetText());
		click((KCButton) field(page, "button_1"));
		waitForMessage("注册失败");
		String file = path("tomcat6.0/webapps/kass/_CONFIG/system-info.xml");
		// Passes when system-info.xml is absent or its Sn element is empty.
		assertFalse(KFileTools.isFile(file) && KXmlTools.getFileElement(file, "/KASS/Sn").length() > 0);
	}

	@Test
	public void productInfoShowsTheTrial() throws Exception
	{
		PageOfProductInfo page = new PageOfProductInfo();
		// The trial labels are expected to show plainly for text_2 and with the counts 10 and 30
		// for text_3 and text_5.
		assertEquals("试用版", ((KCLabel) field(page, "text_2")).KC_GetText());
		assertEquals("试用版(10)", ((KCLabel) field(page, "text_3")).KC_GetText());
		assertEquals("试用版(30)", ((KCLabel) field(page, "text_5")).KC_GetText());
	}
}

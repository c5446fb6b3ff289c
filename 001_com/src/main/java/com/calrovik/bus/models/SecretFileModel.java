/*
 * Supplies the shared sandbox password from the secret-file config, generating and saving a random
 * one when none is stored.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

/**
 * 保密文件: 小程序把文件加密(RC4)后放入本地沙箱, 沙箱以同一密码打开.
 * 密码保存在 _CONFIG/model-secretfile.xml (/SecretFile/KassandboxCryptPassword), 没有时第一次取用时生成.
 */
public class SecretFileModel {

	private static final String Key_CryptPassword = "/SecretFile/KassandboxCryptPassword";

	public synchronized String getKassandboxCryptPassword() throws Exception {
		String config = KBus.getAppPath() + "/_CONFIG/model-secretfile.xml";
		String password = KXmlTools.getFileElement(config, Key_CryptPassword);
		// An empty value means no password is stored yet; the new one is written back so later
		// calls return the same password.
		if (password.length() == 0) {
			password = KStringTools.getRandomId();
			KXmlTools.setFileElement(config, Key_CryptPassword, password);
		}
		return password;
	}
}

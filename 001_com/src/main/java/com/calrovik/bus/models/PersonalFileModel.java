/*
 * Gives each user a private file space by deriving the space root from the current thread's user
 * on every call.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.KBus;

/**
 * 个人文档: 每个用户的空间为 /personalfile/<用户>.
 */
public class PersonalFileModel extends KFSFileModel {

	public static final String PersonalFileSpace = "/personalfile";

	protected String getSpace() {
		return PersonalFileSpace + "/" + KBus.getThreadUserId();
	}
}

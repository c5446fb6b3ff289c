/*
 * Gives KFSFileModel the /systemfile space and opens a stored file's content as a stream, which
 * the caller must close.
 */
package com.calrovik.bus.models;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 系统文件 (/systemfile): 模板、流程附件等.
 */
public class SystemFileModel extends KFSFileModel {

	public static final String SystemFileSpace = "/systemfile";

	protected String getSpace() {
		return SystemFileSpace;
	}

	public InputStream readFile(String path) throws Exception {
		return new FileInputStream(getContent(toGlobal(path)));
	}
}

/*
 * Checked exception raised when a bus model, method or rule is missing.
 */
package com.calrovik.bus;

/**
 * 总线异常: 模型或方法不存在
 */
public class ExceptionOfBusModel extends Exception {

	public ExceptionOfBusModel(String message) {
		super(message);
	}
}

/*
 * Each helper sends the index path-field constant, the path and any extra values as arguments;
 * execute sends {method, args} with a 60 000 ms timeout and rethrows an exception that comes back
 * as the result.
 */
package com.calrovik.manager.imexport;

import com.calrovik.commons.utils.KMinaClient;

/**
 * 索引服务客户端: 请求 Object[]{方法名, Object[]参数}, 以文件路径 (Tx_Path) 为索引主键
 */
public class IndexOperation {
	public static String[][] getFields(String ip, int port, String path) throws Exception {
		return (String[][]) execute(ip, port, "getFields", new Object[]{_KfsConstants.Index_Tx_Path, path});
	}
	public static boolean isExistField(String ip, int port, String path, String field) throws Exception {
		// A null or non-Boolean result counts as false.
		return Boolean.TRUE.equals(execute(ip, port, "isExistField", new Object[]{_KfsConstants.Index_Tx_Path, path, field}));
	}
	public static void updateIndex(String ip, int port, String path, String[][] fields) throws Exception {
		execute(ip, port, "updateIndex", new Object[]{_KfsConstants.Index_Tx_Path, path, fields});
	}
	/**
	 * 服务出错时返回异常对象, 在此抛出
	 */
	public static Object execute(String ip, int port, String method, Object[] args) throws Exception {
		Object result = KMinaClient.execute(ip, port, new Object[]{method, args}, 60 * 1000L);
		if(result instanceof Exception) throw (Exception) result;
		return result;
	}
}

/*
 * Keeps one JDBC connection per thread, opening it lazily from the settings in model-database.xml
 * and replacing it when it stops answering. The transaction calls and the query helpers all go
 * through getConnection, so work between beginTransaction and commitTransaction or
 * rollbackTransaction on one thread shares a single connection. The helpers prepare each statement
 * with bound parameters and close it when done.
 */
package com.calrovik.bus.core;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KXmlTools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 事务管理: 每个线程一个数据库连接 (设置见 _CONFIG/model-database.xml), 在其上开始/提交/回滚事务.
 * 模型用 getConnection(), 或 executeQuery/execute (参数以 ? 传入).
 */
public class TransactionManager {

	private static final ThreadLocal<Connection> Conn = new ThreadLocal<Connection>();

	public static Connection getConnection() throws Exception {
		Connection conn = Conn.get();
		// isValid waits up to five seconds; a dead connection is closed, with close errors
		// ignored, and a new one opened, so a transaction begun on the old connection does not
		// carry over.
		if (conn == null || !conn.isValid(5)) {
			if (conn != null) try { conn.close(); } catch (Exception ignored) { }
			String xmlFile = KBus.getAppPath() + "/_CONFIG/model-database.xml";
			// Settings are read from the file on every reconnect, so changed credentials take
			// effect the next time a thread needs a new connection.
			Class.forName(KXmlTools.getFileElement(xmlFile, "/Database/JdbcDriver"));
			conn = DriverManager.getConnection(KXmlTools.getFileElement(xmlFile, "/Database/JdbcUrl"),
					KXmlTools.getFileElement(xmlFile, "/Database/UserName"), KXmlTools.getFileElement(xmlFile, "/Database/Password"));
			Conn.set(conn);
		}
		return conn;
	}

	public static void beginTransaction() throws Exception {
		getConnection().setAutoCommit(false);
	}

	public static void commitTransaction() throws Exception {
		Connection conn = getConnection();
		conn.commit();
		// Restores autocommit so later helper calls on this thread run as standalone statements.
		conn.setAutoCommit(true);
	}

	public static void rollbackTransaction() throws Exception {
		Connection conn = getConnection();
		conn.rollback();
		conn.setAutoCommit(true);
	}

	// 查询: 每行每列转为字符串 (NULL 为 null), 无记录时返回 null (同 manager 的 _DBConn)
	public static String[][] executeQuery(String sql, Object... params) throws Exception {
		PreparedStatement ps = prepare(sql, params);
		try {
			ResultSet rs = ps.executeQuery();
			int cols = rs.getMetaData().getColumnCount();
			List<String[]> rows = new ArrayList<String[]>();
			while (rs.next()) {
				String[] row = new String[cols];
				for (int i = 0; i < cols; i++) row[i] = rs.getString(i + 1);
				rows.add(row);
			}
			// Returns null, never an empty array, when no rows match; a row whose columns are SQL
			// NULL is still returned, e.g. {{null}}, which is why callers test both rs and
			// rs[0][0].
			return rows.size() == 0 ? null : rows.toArray(new String[rows.size()][]);
		} finally {
			// Closing the statement also closes its result set.
			ps.close();
		}
	}

	// 单个值: 第一行第一列, 无记录时为 null
	public static String executeQueryValue(String sql, Object... params) throws Exception {
		String[][] rs = executeQuery(sql, params);
		// Only the first column of the first row is used; an aggregate such as min() over no rows
		// yields one NULL row and so also returns null.
		return rs == null ? null : rs[0][0];
	}

	// 更新: 返回影响的行数
	public static int execute(String sql, Object... params) throws Exception {
		PreparedStatement ps = prepare(sql, params);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static PreparedStatement prepare(String sql, Object[] params) throws Exception {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		// JDBC parameters are 1-based; a null params array binds nothing.
		for (int i = 0; params != null && i < params.length; i++) ps.setObject(i + 1, params[i]);
		return ps;
	}
}

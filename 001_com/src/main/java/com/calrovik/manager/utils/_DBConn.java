/*
 * Keeps one shared JDBC connection and runs parameterized statements on it. Before use, getConn,
 * execute and executeQuery check the connection. When it is null or closed, InitDbConn reads the
 * driver, URL, user and password from model-database.xml under the install folder and opens a new
 * one. execute reports success as a boolean, executeQuery copies rows into a String matrix, and
 * setParameter binds each argument by its Java type.
 */
package com.calrovik.manager.utils;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class _DBConn {

	/**
	 * 初始化数据库连接
	 */
	private static void InitDbConn() {
		try {
			String installDir = _Global.getInstallDir();
			String xmlfile = "";
			// When no install folder is found, nothing is opened and conn keeps its previous
			// value.
			if (KFileTools.isExist(installDir) && KFileTools.isDir(installDir)) {
				xmlfile = KStringTools.parsePath(installDir
						+ "/tomcat6.0/webapps/kass/_CONFIG/model-database.xml");
				createConn(
						KXmlTools.getFileElement(xmlfile, "/Database/JdbcDriver"),
						KXmlTools.getFileElement(xmlfile, "/Database/JdbcUrl"),
						KXmlTools.getFileElement(xmlfile, "/Database/UserName"),
						KXmlTools.getFileElement(xmlfile, "/Database/Password")
								);
			}
		} catch (Exception ex) {
			// Driver and connection errors are logged here and not passed to the caller.
			KLog.error(ex);
		}
	}

	/**
	 * 测试数据库连接是否可用
	 * @param jdbcDriver 驱动
	 * @param jdbcUrl 链接字符串
	 * @param USER 用户名
	 * @param PASS 密码
	 * @return 连接成功返回 true
	 */
	public static boolean testConn(String jdbcDriver, String jdbcUrl, String USER, String PASS) {
		// Opens and at once closes a throwaway connection without touching the shared conn; any
		// failure, including an unknown driver class, gives false.
		try {
			Class.forName(jdbcDriver);
			Connection connection = DriverManager.getConnection(jdbcUrl, USER,PASS);
			if (connection == null){
				return false;
			}
			connection.close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 获取当前默认数据库的连接
	 * 
	 * @return 数据库连接
	 * @throws SQLException
	 */
	public static Connection getConn() throws SQLException {
		if (conn == null || conn.isClosed()) {
			InitDbConn();
		}
		return conn;
	}

	/**
	 * 执行 SQL 语句
	 * 
	 * @param sql
	 *            sql语句
	 * @param paramlist
	 *            参数列表
	 * @return 执行成功返回 true
	 * @throws SQLException
	 */
	public static boolean execute(String sql, Object... paramlist)
			throws SQLException {
		if (conn == null || conn.isClosed()) {
			InitDbConn();
		}
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			if (paramlist != null) {
				// JDBC parameter indexes start at 1, so the first vararg binds to the first
				// placeholder.
				for (int i = 0; i < paramlist.length; i++) {
					setParameter(ps, i + 1, paramlist[i]);
				}
			}
			// The count of affected rows is not checked, so an UPDATE matching nothing still
			// returns true.
			ps.executeUpdate();
			if (ps != null) {
				ps.close();
				ps = null;
			}
			return true;
		} catch (Exception ex) {
			KLog.error(ex);
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
			return false;
		}
	}

	/**
	 * 执行SQL语句并获取返回结果
	 * 
	 * @param sql
	 *            SQL参数语句
	 * @param paramlist
	 *            参数列表
	 * @return 查询结果
	 * @throws SQLException
	 */
	public static String[][] executeQuery(String sql, Object... paramlist)
			throws SQLException {
		// A null or empty SQL string returns null before any connection work.
		if (sql == null || sql.length() == 0) {
			return null;
		}
		if (conn == null || conn.isClosed()) {
			InitDbConn();
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			if (paramlist != null) {
				for (int i = 0; i < paramlist.length; i++) {
					setParameter(ps, i + 1, paramlist[i]);
				}
			}
			rs = ps.executeQuery();
			// Rows are copied out before the result set and statement are closed.
			String[][] r = getResults(rs);// 根据rs获取结果
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception ex) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (Exception ex) {
				}
			}
			return r;

		} catch (SQLException ex) {
			KLog.error(ex);
			// A query error gives null, the same value returned for a query with no rows.
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * The single connection shared by all callers; createConn replaces it once it is found null or
	 * closed.
	 */
	private static Connection conn = null;

	/**
	 * 创建一个数据库连接
	 * 
	 * @param jdbcDriver
	 *            JDBC驱动
	 * @param jdbcUrl
	 *            JDBC字符串
	 * @param DB_USER
	 * @param DB_PSWD
	 * @throws Exception
	 */
	private static void createConn(String jdbcDriver, String jdbcUrl,
			String DB_USER, String DB_PSWD) throws Exception {
		try {
			Class.forName(jdbcDriver);
			conn = DriverManager.getConnection(jdbcUrl, DB_USER, DB_PSWD);
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * 设定参数
	 * 
	 * @param ps
	 *            PreparedStatement
	 * @param index
	 *            参数位置
	 * @param p
	 *            参数
	 */
	private static void setParameter(PreparedStatement ps, int index, Object p) {
		try {
			// A null argument is bound as SQL NULL declared as CHAR.
			if (p == null) {
				ps.setNull(index, Types.CHAR);
				return;
			}
			if (p instanceof Integer) {
				ps.setInt(index, ((Integer) p).intValue());
				return;
			}
			if (p instanceof Float) {
				ps.setFloat(index, ((Float) p).floatValue());
				return;
			}
			if (p instanceof String) {

				ps.setString(index, (String) p);
				return;
			}
			// Any other type is bound as its String.valueOf text, so Long 5 becomes "5".
			ps.setString(index,
					String.valueOf(p));
			return;
		}
		catch (Exception e) {
			KLog.error(e);
		}
	}

	/**
	 * 获得对应于rs的结果
	 * 
	 * @param rs
	 *            结果集
	 * @return String[][]，用于存放结果
	 * @throws SQLException
	 */
	private static String[][] getResults(ResultSet rs) throws SQLException {
		if (rs == null) {
			return null;
		}
		ResultSetMetaData rsmd = null;
		List rows = new ArrayList();
		String[] field = null;
		String[][] result = null;
		int columnCount = 0;
		rsmd = rs.getMetaData();
		columnCount = rsmd.getColumnCount();
		if (columnCount <= 0) {
			return null;
		}
		// Every column is read with getString, so numbers and dates arrive as driver text and SQL
		// NULL as null.
		while (rs.next()) {
			field = new String[columnCount];
			for (int i = 0; i < field.length; ++i) {
				field[i] = rs.getString(i + 1);
			}
			rows.add(field);
		}
		// No rows gives null rather than an empty array.
		if (rows.size() == 0) {
			return null;
		}
		result = new String[rows.size()][columnCount];
		rows.toArray(result);
		return result;
	}

	/**
	 * 关闭数据库连接
	 */
	private static void close() {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			KLog.error(e);
		}
	}
}

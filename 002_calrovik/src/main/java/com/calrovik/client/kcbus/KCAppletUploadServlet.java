/*
 * Receives applet uploads in two requests: the parameters post saves the request's parameters in
 * the session, and the later multipart post reads them back for each "binary" part. The servlet
 * path picks the applet row, which gives the bus model and whether an existing file gets a new
 * version. A plain upload goes through writeFile's token cycle. A resumable one collects data in a
 * temp file in writePart and calls writeFile only once the whole file has arrived.
 */
package com.calrovik.client.kcbus;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 小程序的上传: 先 POST .../ajax_put_upload_parameters.jsp (参数存入会话), 再以 multipart 的 "binary" 部分
 * POST .../action_upload_file.jsp 或 .../action_upload.jsp, 按存下的 Tx_Path 写入文件.
 * 断点续传 (Tx_RemotePath): 数据从 F_UploadSize 处写入临时文件, 到 F_LocalFileSize 时写入公共文件.
 */
public class KCAppletUploadServlet extends HttpServlet {

	// 小程序目录, 模型, 已有文件时是否建新版本
	private static final String[][] Applets = {
		{ "/basic/file/applet_attachmentmodify/", "SystemFileModel", "false" },
		{ "/basic/file/applet_checkoutmodify/", "PublicFileModel", "true" },
		{ "/units/mydocument/applet_localmodifyupload/", "PersonalFileModel", "true" },
		{ "/basic/file/applet_breakpointupload/", "PublicFileModel", "true" } };

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String path = req.getServletPath();
		String[] applet = null;
		for (int i = 0; i < Applets.length; i++) {
			// There is no break, so if several prefixes matched, the last would win; the prefixes
			// listed are distinct directories.
			if (path.startsWith(Applets[i][0])) applet = Applets[i];
		}
		if (applet == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
			if (path.endsWith("/ajax_put_upload_parameters.jsp")) {
				// Keyed by directory, so each applet has one pending set per session, replaced by
				// its next parameters post.
				req.getSession().setAttribute(applet[0], getParameters(req));
				return;
			}
			// The stored set is not removed after an upload, so later uploads from the same
			// session reuse it until it is replaced.
			HashMap<String, String> params = (HashMap<String, String>) req.getSession().getAttribute(applet[0]);
			if (params == null && req.getQueryString() != null) params = getParameters(req); // 如文档编辑小程序: 参数在上传地址中
			if (params == null) {
				res.sendError(HttpServletResponse.SC_BAD_REQUEST, "ajax_put_upload_parameters.jsp first");
				return;
			}
			FileItemIterator it = new ServletFileUpload().getItemIterator(req);
			while (it.hasNext()) {
				FileItemStream item = it.next();
				// Parts with other field names are skipped, and every "binary" part is written
				// with the same parameters.
				if (!"binary".equals(item.getFieldName())) continue;
				if (params.containsKey("Tx_RemotePath")) {
					writePart(applet[1], params, item.openStream());
				} else {
					writeFile(applet[1], params.get("Tx_Path"), item.openStream(), "true".equals(applet[2]));
				}
			}
		} catch (IOException e) {
			// An IOException is rethrown as it is; anything else is wrapped in a ServletException.
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	private static HashMap<String, String> getParameters(HttpServletRequest req) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			params.put(name, req.getParameter(name));
		}
		return params;
	}

	private static void writeFile(String model, String path, InputStream in, boolean createVersion) throws Exception {
		boolean isNew = !(Boolean) KBus.invoke(model, "isFile", path);
		// A new file never gets a version; an existing one gets a version only when the applet row
		// says true.
		String token = (String) KBus.invoke(model, "acquireUploadToken", path, isNew, createVersion && !isNew);
		try {
			KBus.invoke("KFSModel", "KFS_UploadTokenData", token, in);
			KBus.invoke(model, "submitUploadToken", token, path, isNew, createVersion && !isNew);
		} finally {
			KBus.invoke(model, "releaseToken", token); // 失败时也释放 (删除 contents.upload 中的数据)
		}
	}

	// 断点续传: 临时文件按用户与服务器路径命名, 中断时保留已收到的部分
	private void writePart(String model, HashMap<String, String> params, InputStream in) throws Exception {
		String remote = params.get("Tx_RemotePath");
		File dir = new File((File) getServletContext().getAttribute("javax.servlet.context.tempdir"), "breakpointupload");
		dir.mkdirs();
		// The temp name is the URL-encoded user id plus the remote path, for example admin and
		// /a/b.txt give admin%2Fa%2Fb.txt, so the same user resuming the same target always reuses
		// one file.
		File part = new File(dir, URLEncoder.encode(KBus.getThreadUserId() + remote, "UTF-8"));
		RandomAccessFile file = new RandomAccessFile(part, "rw");
		try {
			// For example, F_UploadSize 1000 keeps bytes 0 to 999 and writes the new data from
			// offset 1000.
			file.setLength(KStringTools.toLong(params.get("F_UploadSize"))); // 从该处起重传: 截去旧的部分
			file.seek(KStringTools.toLong(params.get("F_UploadSize")));
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) file.write(buf, 0, n);
		} finally {
			file.close();
		}
		// Done when the temp length reaches F_LocalFileSize; for example, 1000 kept plus 500
		// received against 1500 commits. An existing target always gets a new version here,
		// whatever the applet row says.
		if (part.length() >= KStringTools.toLong(params.get("F_LocalFileSize"))) {
			writeFile(model, remote, new FileInputStream(part), true);
			// The temp file is deleted only after writeFile returns; if writeFile throws, the file
			// stays for the next resume.
			part.delete();
		}
	}
}

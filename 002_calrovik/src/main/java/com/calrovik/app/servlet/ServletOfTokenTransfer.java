/*
 * Moves one token's data in either direction. A multipart request stores the first non-form file
 * part under the token through KFSModel; any other request streams the token's data back as an
 * octet stream. The token id comes from the Pk_TokenId parameter, and any failure is logged with
 * it and answered with 404 and the exception message.
 */
package com.calrovik.app.servlet;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import com.calrovik.bus.models.KFSModel;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStreamTools;

/**
 * token 的传输地址 (KFSModel.KFS_GetTokenTransferUrl): 上传 token 收下 multipart 请求中的文件部分
 * (页面用 binary, KStreamTools.DoUploadStream 用时间作名称), 下载 token 返回该版本的数据.
 */
public class ServletOfTokenTransfer extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Tomcat 6 getParameter does not parse multipart bodies, so for uploads the token id has
		// to be in the query string.
		String token = request.getParameter("Pk_TokenId");
		try {
			if (ServletFileUpload.isMultipartContent(request)) {
				FileItemIterator iter = new ServletFileUpload().getItemIterator(request);
				while (iter.hasNext()) {
					FileItemStream item = iter.next();
					if (item.isFormField()) continue;
					new KFSModel().KFS_UploadTokenData(token, item.openStream());
					// Only the first file part is stored, and any parts after it are left unread.
					break;
				}
			} else {
				// An exception at any step of the download goes to the 404 answer below.
				InputStream in = KFSModel.getTokenInputStream(token);
				response.setContentType("application/octet-stream");
				KStreamTools.CopyStreamAndClose(in, response.getOutputStream());
			}
		} catch (Exception e) {
			KLog.error(e, token);
			response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}

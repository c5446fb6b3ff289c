/*
 * Picks its branch by servlet path. An upload path streams each multipart part to
 * KCBusServerStreamManager under the part's field name. Any other path looks a stream up by the
 * Pk_InputStreamId parameter and copies it into the response. The two sides meet only through the
 * manager's calls keyed by id.
 */
package com.calrovik.client.kcbus;

import com.calrovik.commons.utils.KStreamTools;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * KCBus 的流 (小程序 KABusConnector 调用):
 * action_upload_inputstream.jsp 收到以流标识为名的上传部分, 登记给 KCBusImpl.invoke, 请求保持到调用读完 (关闭) 或空闲超时;
 * action_download_inputstream.jsp 按 Pk_InputStreamId 送出调用返回的流, 然后注销.
 */
public class KCBusStreamServlet extends HttpServlet {

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {
			if (req.getServletPath().endsWith("/action_upload_inputstream.jsp")) {
				FileItemIterator it = new ServletFileUpload().getItemIterator(req);
				while (it.hasNext()) {
					FileItemStream item = it.next();
					String streamId = item.getFieldName();
					// Parts whose field name fails isStreamId are skipped without being read.
					if (!KCBusServerStreamManager.isStreamId(streamId)) continue;
					KCBusServerInputStream in = new KCBusServerInputStream(item.openStream());
					// The part is read straight from the request, so this thread polls every 100
					// ms until the stream is closed or expired. Moving on earlier would let the
					// iterator skip past the part's data.
					KCBusServerStreamManager.putStream(streamId, in);
					while (!in.isClosed() && !in.isExpired()) Thread.sleep(100);
					KCBusServerStreamManager.removeStream(streamId);
				}
			} else {
				String streamId = req.getParameter("Pk_InputStreamId");
				InputStream in = KCBusServerStreamManager.getStream(streamId);
				if (in == null) {
					res.sendError(HttpServletResponse.SC_NOT_FOUND, streamId);
					return;
				}
				// Removed before copying, so the removal happens even if the copy throws.
				KCBusServerStreamManager.removeStream(streamId);
				KStreamTools.CopyStreamAndClose(in, res.getOutputStream());
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Other failures, such as an interrupted sleep or a multipart parse error, are wrapped
			// in ServletException.
			throw new ServletException(e);
		}
	}
}

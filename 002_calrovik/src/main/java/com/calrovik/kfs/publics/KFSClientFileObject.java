/*
 * Represents one remote path together with a username and password, and turns file, version,
 * attribute, preview, token and search operations into named server calls. Each operation fills a
 * parameter map and passes it through doInvoke to KFSClient.Invoke, along with the stored
 * credentials and a fixed timeout. Many methods check for a null or empty path or argument first
 * and return a sentinel (false, -1, "" or null) without contacting the server. Reads, writes and
 * copies acquire a transfer token, ask for its transfer URL and then move bytes, and they discard
 * or release the token when a step fails. The static Query_ helpers build term strings that are
 * combined and then passed to Query_Acquire.
 */
package com.calrovik.kfs.publics;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;

/**
 * The fields are written only by the constructor, so the recursive helpers create a fresh instance
 * for each parent or child path and give it the same credentials.
 */
public class KFSClientFileObject
{
	/**
	 * Can end up null, because the constructor stores its argument as given; that is why the
	 * methods below test for null before they call length().
	 */
	private String	m_path		= "";
	private String	m_username	= "";
	private String	m_password	= "";
	//
	private final static int connectiontimeout = 2000;
	//
	public KFSClientFileObject(String path,String username,String password)
	{
		m_username = username ;
		m_password = password ;
		//
		m_path = path ;
	}
	public String GetKFSUsername()
	{
		return m_username ;
	}
	public String GetKFSPassword()
	{
		return m_password ;
	}
	public String GetPath()
	{
		return m_path ;
	}
	public String GetParentPath()
	{
		// Works on the stored path alone, with no server call; a null, empty or "/" path has no
		// parent and yields "".
		if ( m_path == null ) return "" ;
		if ( m_path.length() == 0 ) return "" ;
		if ( m_path.equals("/") ) return "" ;
		// The parent is everything before the last slash: "/a/b" gives "/a", "/a" gives "" because
		// the slash is at index 0, and "a" has no slash and also gives "".
		int i = m_path.lastIndexOf("/") ;
		if ( i < 0 ) return "" ;
		String parentpath = m_path.substring(0,i) ;
		return parentpath ;
	}
	//
	private Object doInvoke(String method, Map param, String invokeType) throws Exception
	{
		// Every server call goes through here with the stored username and password and the fixed
		// connection timeout; callers cast the result to the type they name in invokeType, such as
		// Boolean for "Boolean" or String[] for "StringArray".
		return KFSClient.Invoke(method, param, invokeType, m_username, m_password, connectiontimeout);
	}
	//
	public boolean File_IsExist() throws Exception
	{
		// A null or empty path answers false locally, so no server call is made for it.
		if ( m_path == null ) return false ;
		if ( m_path.length() == 0 ) return false ;
		//
		HashMap apiparams = new HashMap() ;
		// The parameter key differs between the existence checks: File_IsExist sends Tx_Path,
		// File_IsDir sends Tx_DirPath and File_IsFile sends Tx_FilePath.
		apiparams.put("Tx_Path", m_path) ;
		// If the server result is not a Boolean, the cast throws ClassCastException; if it is
		// null, booleanValue throws NullPointerException.
		Boolean ret = (Boolean)doInvoke("File_IsExist",apiparams,"Boolean") ;
		return ret.booleanValue() ;
	}
	public boolean File_IsDir() throws Exception
	{
		if ( m_path == null ) return false ;
		if ( m_path.length() == 0 ) return false ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_DirPath", m_path) ;
		Boolean ret = (Boolean)doInvoke("File_IsDir",apiparams,"Boolean") ;
		return ret.booleanValue() ;
	}
	public boolean File_IsFile() throws Exception
	{
		if ( m_path == null ) return false ;
		if ( m_path.length() == 0 ) return false ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		Boolean ret = (Boolean)doInvoke("File_IsFile",apiparams,"Boolean") ;
		return ret.booleanValue() ;
	}
	public long File_GetCreationTime() throws Exception
	{
		// -1 is the local answer for a null or empty path; any other value comes from the server
		// call.
		if ( m_path == null ) return -1 ;
		if ( m_path.length() == 0 ) return -1 ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_Path", m_path) ;
		Long ret = (Long)doInvoke("File_GetCreationTime",apiparams,"Long") ;
		return ret.longValue() ;
	}
	public long File_GetModificationTime() throws Exception
	{
		if ( m_path == null ) return -1 ;
		if ( m_path.length() == 0 ) return -1 ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_Path", m_path) ;
		Long ret = (Long)doInvoke("File_GetModificationTime",apiparams,"Long") ;
		return ret.longValue() ;
	}
	public String[] File_GetDirList(boolean bListSubDirs,boolean bListSubFiles) throws Exception
	{
		if ( m_path == null ) return null ;
		if ( m_path.length() == 0 ) return null ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_DirPath", m_path) ;
		// The two flags choose whether subdirectories, files or both appear in the result;
		// File_DoDeleteDirAll passes true for both.
		apiparams.put("B_ListSubDirs", bListSubDirs) ;
		apiparams.put("B_ListSubFiles", bListSubFiles) ;
		// The entries are child names rather than full paths; File_DoDeleteDirAll builds each
		// child path by joining the entry to this path with "/".
		String[] ret = (String[])doInvoke("File_GetDirList",apiparams,"StringArray") ;
		return ret ;
	}
	public long File_GetFileSize() throws Exception
	{
		if ( m_path == null ) return -1 ;
		if ( m_path.length() == 0 ) return -1 ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		Long ret = (Long)doInvoke("File_GetFileSize",apiparams,"Long") ;
		return ret.longValue() ;
	}
	public String File_GetFileMD5() throws Exception
	{
		if ( m_path == null ) return "" ;
		if ( m_path.length() == 0 ) return "" ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		String ret = (String)doInvoke("File_GetFileMD5",apiparams,"String") ;
		return ret ;
	}
	public KFSClientFileInformation[] File_BatchGetInformation(String[] filepatharray,String[] fieldnamearray) throws Exception
	{
		// Does not use m_path; the paths to inspect come from filepatharray, and a null for either
		// array returns null without a server call.
		if ( filepatharray == null ) return null ;
		if ( fieldnamearray == null ) return null ;
		//
		String json_filepath = _pri_Array2JSON(filepatharray) ;
		String json_fieldname = _pri_Array2JSON(fieldnamearray) ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Json_PathArray", json_filepath) ;
		apiparams.put("Json_InformationFieldArray", json_fieldname) ;
		String[] ret = (String[])doInvoke("File_BatchGetInformation",apiparams,"StringArray") ;
		if ( ret == null ) return null ;
		//
		KFSClientFileInformation[] infoarray = new KFSClientFileInformation[ret.length] ;
		for(int i=0; i<ret.length; i++)
		{
			infoarray[i] = new KFSClientFileInformation(ret[i]) ;
		}
		//
		return infoarray ;
	}
	/**
	 * Builds a json-simple array from the elements in order and returns its JSON text; a null
	 * array gives the literal text "null".
	 */
	private static String _pri_Array2JSON(String[] strs)
	{
		if ( strs != null )
		{
			JSONArray jsonarray = new JSONArray() ;
			for(int i=0; i<strs.length; i++)
			{
				jsonarray.add(strs[i]) ;
			}
			return jsonarray.toJSONString() ;
		}
		return "null" ;
	}
	public void File_DoCreateDir() throws Exception
	{
		if ( m_path == null ) return ;
		if ( m_path.length() == 0 ) return ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_DirPath", m_path) ;
		// Creates just this one directory; File_DoCreateDirs calls it after the parents exist.
		doInvoke("File_CreateDir",apiparams,"Null") ;
	}
	public void File_DoCreateDirs() throws Exception
	{
		if ( m_path == null ) return ;
		if ( m_path.length() == 0 ) return ;
		//
		String parentpath = GetParentPath() ;
		//
		KFSClientFileObject parent = new KFSClientFileObject(parentpath,m_username,m_password) ;
		// Checking the parent first means each missing ancestor is created top-down before its
		// child, costing one File_IsDir call per level.
		if ( parent.File_IsDir() == false )
		{
			parent.File_DoCreateDirs() ;
		}
		//
		File_DoCreateDir() ;
	}
	public void File_DoDeleteEmptyDir() throws Exception
	{
		if ( m_path == null ) return ;
		if ( m_path.length() == 0 ) return ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_DirPath", m_path) ;
		doInvoke("File_DeleteDir",apiparams,"Null") ;
	}
	public void File_DoDeleteDirAll() throws Exception
	{
		if ( m_path == null ) return ;
		if ( m_path.length() == 0 ) return ;
		// Refuses the root path by throwing before anything is listed, so nothing under "/" is
		// deleted.
		if ( m_path.equals("/") ) throw new Exception("无法删除根文件夹") ; //根目录不能被删除
		//
		String[] allchildnames = File_GetDirList(true,true) ;
		if ( allchildnames != null )
		{
			for(int i=0; i<allchildnames.length; i++)
			{
				// Example: the entry "x" under "/docs" becomes "/docs/x".
				String childfilepath = m_path + "/" + allchildnames[i] ;
				KFSClientFileObject childfo = new KFSClientFileObject(childfilepath,m_username,m_password) ;
				// Each child costs one File_IsDir call; directories recurse depth-first and
				// everything else is deleted as a file.
				if ( childfo.File_IsDir() )
				{
					childfo.File_DoDeleteDirAll() ;
				}
				else
				{
					//child is file
					childfo.File_DoDeleteFile() ;
				}
			}
		}
		//
		//删除到此,文件夹下的(全部)子文件夹及全部文件已被删除
		//
		File_DoDeleteEmptyDir() ;
	}
	public void File_DoDeleteFile() throws Exception
	{
		if ( m_path == null ) return ;
		if ( m_path.length() == 0 ) return ;
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		doInvoke("File_DeleteFile",apiparams,"Null") ;
	}
	public void File_DoRenameDir(String newdirname) throws Exception
	{
		if ( m_path == null ) return ;
		if ( m_path.length() == 0 ) return ;
		if ( newdirname == null ) return ;
		if ( newdirname.length() == 0 ) return ;
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_DirPath", m_path) ;
		// A rename sends the path and the new name under Tx_Rename, whereas File_DoMoveFile sends
		// a full destination under Tx_DestFilePath.
		apiparams.put("Tx_Rename", newdirname) ;
		doInvoke("File_RenameDir",apiparams,"Null") ;
	}
	public void File_DoRenameFile(String newfilename) throws Exception
	{
		if ( m_path == null ) return ;
		if ( m_path.length() == 0 ) return ;
		if ( newfilename == null ) return ;
		if ( newfilename.length() == 0 ) return ;
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		apiparams.put("Tx_Rename", newfilename) ;
		doInvoke("File_RenameFile",apiparams,"Null") ;
	}
	public void File_DoMoveFile(String newfilepath) throws Exception
	{
		if ( m_path == null ) return ;
		if ( m_path.length() == 0 ) return ;
		if ( newfilepath == null ) return ;
		if ( newfilepath.length() == 0 ) return ;
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_SrcFilePath", m_path) ;
		apiparams.put("Tx_DestFilePath", newfilepath) ;
		doInvoke("File_MoveFile",apiparams,"Null") ;
	}
	public void File_DoCopyFile(String newfilepath) throws Exception
	{
		if ( m_path == null ) return ;
		if ( m_path.length() == 0 ) return ;
		if ( newfilepath == null ) return ;
		if ( newfilepath.length() == 0 ) return ;
		//
		String tokenid_upload = "" ;
		String tokenid_download = "" ;
		try
		{
			HashMap apiparams = new HashMap() ;
			apiparams.put("Tx_FilePath", newfilepath) ;
			apiparams.put("B_CreateFile", true) ;
			apiparams.put("B_CreateVersion", true) ;
			// The upload token is taken on the destination path with create-file and
			// create-version set, and it is acquired before the source's download token.
			tokenid_upload = (String)doInvoke("File_AcquireUploadToken",apiparams,"String") ;
			//
			apiparams = new HashMap() ;
			apiparams.put("Tx_FilePath", m_path) ;
			tokenid_download = (String)doInvoke("File_AcquireDownloadToken",apiparams,"String") ;
			//
			apiparams = new HashMap() ;
			apiparams.put("Tx_SrcTokenId", tokenid_download) ;
			apiparams.put("Tx_DestTokenId", tokenid_upload) ;
			// The server copies the data from the download token into the upload token in the
			// background; the loop below polls the upload token until the copy finishes or stalls.
			doInvoke("Token_BackgroundCopyData",apiparams,"Null") ;
			//
			String transferstatus = null ;
			// Progress is tracked as the last byte count seen and when it last changed; the clock
			// starts before the first poll, so idle time at the start also counts.
			long lastuploadbytes = 0 ;
			long datetime_lastuploadbytes = System.currentTimeMillis() ;
			//
			apiparams = new HashMap() ;
			// The map holding the upload token id is reused for the status, byte-count and error
			// calls inside the loop.
			apiparams.put("Tx_TokenId", tokenid_upload) ;
			while ( true )
			{
				// Polls every 200 ms; an interrupt is rethrown, reaches the catch below and cleans
				// up both tokens.
				try { Thread.sleep(200) ; } catch(InterruptedException ex){ throw ex ; }
				transferstatus = (String)doInvoke("Token_GetTransferStatus",apiparams,"String") ;
				// A null, empty or "idle" status counts as no progress. Example: if the status
				// stays idle for about 50 polls of 200 ms each, more than 10000 ms have passed
				// since the start and the copy fails.
				if ( transferstatus == null || transferstatus.length() == 0 || "idle".equalsIgnoreCase(transferstatus) )
				{
					long now = System.currentTimeMillis() ;
					if ( now - datetime_lastuploadbytes > 10000 )
					{
						//10秒无传输
						throw new Exception("传输文件失败") ;
					}
				}
				else if ( "transfer".equalsIgnoreCase(transferstatus) )
				{
					//正在传输
					Long currentuploadbytes = (Long)doInvoke("Token_GetUploadBytes",apiparams,"Long") ;
					// An unchanged byte count adds to the same 10-second stall window; any change
					// resets both the count and the timestamp.
					if ( lastuploadbytes == currentuploadbytes.longValue() )
					{
						long now = System.currentTimeMillis() ;
						if ( now - datetime_lastuploadbytes > 10000 )
						{
							//10秒无传输
							throw new Exception("传输文件失败") ;
						}
					}
					else
					{
						lastuploadbytes = currentuploadbytes.longValue() ;
						datetime_lastuploadbytes = System.currentTimeMillis() ;
					}
				}
				else if ( "failure".equalsIgnoreCase(transferstatus) )
				{
					// On "failure" the server's error text becomes the exception message.
					String transfererror = (String)doInvoke("Token_GetTransferError",apiparams,"String") ;
					throw new Exception(transfererror) ;
				}
				else if ( "expired".equalsIgnoreCase(transferstatus) )
				{
					throw new Exception("传输已过期") ;
				}
				else if ( "success".equalsIgnoreCase(transferstatus) )
				{
					// On "success" the upload token is submitted before the loop ends; any status
					// not tested here just leads to another poll.
					apiparams = new HashMap() ;
					apiparams.put("Tx_TokenId", tokenid_upload) ;
					doInvoke("File_SubmitUploadToken",apiparams,"Null") ;
					break ;
				}
			}
			// Releases the source token after a successful submit; this wrapper swallows errors,
			// so a failed release does not fail the copy.
			Token_ReleaseDownloadToken(tokenid_download) ;
			//
		}
		catch(Exception ex)
		{
			// Cleanup on any failure: the upload token is discarded and the download token is
			// released, and errors from either call are ignored so that the original exception is
			// the one rethrown.
			if ( tokenid_upload != null && tokenid_upload.length() > 0 )
			{
				try
				{
					HashMap apiparams = new HashMap() ;
					apiparams.put("Tx_TokenId", tokenid_upload) ;
					doInvoke("File_DiscardUploadToken",apiparams,"Null") ;
				}
				catch(Exception ex2){}
			}
			if ( tokenid_download != null && tokenid_download.length() > 0 )
			{
				try
				{
					HashMap apiparams = new HashMap() ;
					apiparams.put("Tx_TokenId", tokenid_download) ;
					doInvoke("File_ReleaseDownloadToken",apiparams,"Null") ;
				}
				catch(Exception ex2){}
			}
			throw ex ;
		}
	}
	public InputStream File_DoReadFile() throws Exception
	{
		InputStream ins = null ;
		String tokenid = "" ;
		try
		{
			HashMap apiparams = new HashMap() ;
			apiparams.put("Tx_FilePath", m_path) ;
			// No empty-path check is made here; m_path is sent as stored.
			tokenid = (String)doInvoke("File_AcquireDownloadToken",apiparams,"String") ;
			//
			apiparams = new HashMap() ;
			apiparams.put("Tx_TokenId", tokenid) ;
			String transferurl = (String)doInvoke("Token_GetTransferUrl",apiparams,"String") ;
			//
			ins = KFSClient.DoDownloadStream(transferurl);
			//
			KFSTokenInputStream token_ins = new KFSTokenInputStream(ins,tokenid,m_username,m_password,connectiontimeout) ;
			// On success the token is handed to the returned KFSTokenInputStream together with the
			// credentials and timeout; this method does not release it.
			ins = token_ins ;
		}
		catch(Exception ex)
		{
			// The token is released only if the failure happened after it was acquired, that is,
			// when tokenid is no longer "".
			if ( tokenid != null && tokenid.length() > 0 )
			{
				try
				{
					HashMap apiparams = new HashMap() ;
					apiparams.put("Tx_TokenId", tokenid) ;
					doInvoke("File_ReleaseDownloadToken",apiparams,"Null") ;
				}
				catch(Exception ex2){}
			}
			throw ex ;
		}
		return ins ;
	}
	public OutputStream File_DoWriteFile(boolean createfile,boolean createversion) throws Exception
	{
		OutputStream outs = null ;
		String tokenid = "" ;
		try
		{
			HashMap apiparams = new HashMap() ;
			apiparams.put("Tx_FilePath", m_path) ;
			apiparams.put("B_CreateFile", createfile) ;
			apiparams.put("B_CreateVersion", createversion) ;
			// createfile and createversion are sent unchanged as B_CreateFile and B_CreateVersion
			// in the upload-token request.
			tokenid = (String)doInvoke("File_AcquireUploadToken",apiparams,"String") ;
			//
			apiparams = new HashMap() ;
			apiparams.put("Tx_TokenId", tokenid) ;
			// On success the token id and URL are handed to the returned KFSTokenOutputStream;
			// this method neither submits nor discards the token then.
			String transferurl = (String)doInvoke("Token_GetTransferUrl",apiparams,"String") ;
			//
			outs = new KFSTokenOutputStream(tokenid,transferurl,m_username,m_password,connectiontimeout) ;
		}
		catch(Exception ex)
		{
			if ( tokenid != null && tokenid.length() > 0 )
			{
				try
				{
					HashMap apiparams = new HashMap() ;
					apiparams.put("Tx_TokenId", tokenid) ;
					doInvoke("File_DiscardUploadToken",apiparams,"Null") ;
				}
				catch(Exception ex2){}
			}
			throw ex ;
		}
		return outs ;
	}
	public void File_DoWriteFile(InputStream source_ins,boolean createfile,boolean createversion) throws Exception
	{
		String tokenid = "" ;
		try
		{
			HashMap apiparams = new HashMap() ;
			apiparams.put("Tx_FilePath", m_path) ;
			apiparams.put("B_CreateFile", createfile) ;
			apiparams.put("B_CreateVersion", createversion) ;
			// Follows the same token steps as the stream-returning overload, but uploads the whole
			// source stream itself and submits the token at the end.
			tokenid = (String)doInvoke("File_AcquireUploadToken",apiparams,"String") ;
			//
			apiparams = new HashMap() ;
			apiparams.put("Tx_TokenId", tokenid) ;
			String transferurl = (String)doInvoke("Token_GetTransferUrl",apiparams,"String") ;
			//
			KFSClient.DoUploadStream(source_ins,transferurl);
			//
			apiparams = new HashMap() ;
			apiparams.put("Tx_TokenId", tokenid) ;
			// Submitting is done only after DoUploadStream returns without an exception, so a
			// partial upload is discarded rather than submitted.
			doInvoke("File_SubmitUploadToken",apiparams,"Null") ;
			// Clearing the id marks the token as submitted, so the discard in the catch block is
			// skipped for it.
			tokenid = "" ;
		}
		catch(Exception ex)
		{
			// The discard runs only for a token that was acquired and not yet submitted; errors
			// from it are ignored and the original exception is rethrown.
			if ( tokenid != null && tokenid.length() > 0 )
			{
				try
				{
					HashMap apiparams = new HashMap() ;
					apiparams.put("Tx_TokenId", tokenid) ;
					doInvoke("File_DiscardUploadToken",apiparams,"Null") ;
				}
				catch(Exception ex2){}
			}
			throw ex ;
		}
	}
	//
	public String Token_AcquireDownloadToken(boolean multipart,int idlesecond) throws Exception
	{
		// The returned token belongs to the caller, who releases it with
		// Token_ReleaseDownloadToken.
		String tokenid = "" ;
		try
		{
			HashMap apiparams = new HashMap() ;
			apiparams.put("Tx_FilePath", m_path) ;
			tokenid = (String)doInvoke("File_AcquireDownloadToken",apiparams,"String") ;
			//
			apiparams = new HashMap() ;
			apiparams.put("Tx_TokenId", tokenid) ;
			// The same map carries the token id for both optional settings; when idlesecond is
			// positive, L_TokenIdleSecond is added to it, and zero or negative leaves the server
			// default.
			if ( multipart ) doInvoke("Token_SetDownloadMultipart",apiparams,"Null") ;
			if ( idlesecond > 0 )
			{
				apiparams.put("L_TokenIdleSecond", idlesecond) ;
				doInvoke("Token_SetIdleSecond",apiparams,"Null") ;
			}
			//
			return tokenid ;
		}
		catch(Exception ex)
		{
			// If a setting call fails, the token acquired just before is released so it is not
			// left open.
			if ( tokenid != null && tokenid.length() > 0 )
			{
				try
				{
					HashMap apiparams = new HashMap() ;
					apiparams.put("Tx_TokenId", tokenid) ;
					doInvoke("File_ReleaseDownloadToken",apiparams,"Null") ;
				}
				catch(Exception ex2){}
			}
			throw ex ;
		}
	}
	public void Token_ReleaseDownloadToken(String downloadtoken)
	{
		// Any failure here is swallowed, so File_DoCopyFile and callers can call it during cleanup
		// without a second exception.
		try
		{
			HashMap apiparams = new HashMap() ;
			apiparams.put("Tx_TokenId", downloadtoken) ;
			doInvoke("File_ReleaseDownloadToken",apiparams,"Null") ;
		}
		catch(Exception ex)
		{
		}
	}
	public String Token_AcquireUploadToken(boolean createfile,boolean createversion,boolean multipart,long uploadfilesize,int idlesecond) throws Exception
	{
		String tokenid = "" ;
		try
		{
			HashMap apiparams = new HashMap() ;
			apiparams.put("Tx_FilePath", m_path) ;
			apiparams.put("B_CreateFile", createfile) ;
			apiparams.put("B_CreateVersion", createversion) ;
			// The caller later submits or discards the returned token with Token_SubmitUploadToken
			// or Token_DiscardUploadToken.
			tokenid = (String)doInvoke("File_AcquireUploadToken",apiparams,"String") ;
			//
			if ( multipart )
			{
				apiparams = new HashMap() ;
				apiparams.put("Tx_TokenId", tokenid) ;
				// The expected file size is sent as L_TokenTargetSize only when multipart is
				// requested.
				apiparams.put("L_TokenTargetSize", uploadfilesize) ;
				doInvoke("Token_SetUploadMultipart",apiparams,"Null") ;
			}
			// Each optional setting gets its own map, so the idle-time call carries just the token
			// id and L_TokenIdleSecond.
			if ( idlesecond > 0 )
			{
				apiparams = new HashMap() ;
				apiparams.put("Tx_TokenId", tokenid) ;
				apiparams.put("L_TokenIdleSecond", idlesecond) ;
				doInvoke("Token_SetIdleSecond",apiparams,"Null") ;
			}
			//
			return tokenid ;
		}
		catch(Exception ex)
		{
			if ( tokenid != null && tokenid.length() > 0 )
			{
				try
				{
					HashMap apiparams = new HashMap() ;
					apiparams.put("Tx_TokenId", tokenid) ;
					doInvoke("File_DiscardUploadToken",apiparams,"Null") ;
				}
				catch(Exception ex2){}
			}
			throw ex ;
		}
	}
	public void Token_SubmitUploadToken(String uploadtoken) throws Exception
	{
		// The return value is not used; if this call throws, the submit request below is never
		// sent.
		KFSID.Token_ParseNameServer(uploadtoken) ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_TokenId", uploadtoken) ;
		doInvoke("File_SubmitUploadToken",apiparams,"Null") ;
	}
	public void Token_DiscardUploadToken(String uploadtoken) throws Exception
	{
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_TokenId", uploadtoken) ;
		doInvoke("File_DiscardUploadToken",apiparams,"Null") ;
	}
	/**
	 * This and the token methods below take a token id from the caller, check nothing locally and
	 * return what the server call returns.
	 */
	public String Token_GetTransferUrl(String token) throws Exception
	{
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_TokenId", token) ;
		String transferurl = (String)doInvoke("Token_GetTransferUrl",apiparams,"String") ;
		return transferurl ;
	}
	public String Token_GetTransferStatus(String token) throws Exception
	{
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_TokenId", token) ;
		String transferstatus = (String)doInvoke("Token_GetTransferStatus",apiparams,"String") ;
		return transferstatus ;
	}
	public String Token_GetTransferError(String token) throws Exception
	{
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_TokenId", token) ;
		String transfererror = (String)doInvoke("Token_GetTransferError",apiparams,"String") ;
		return transfererror ;
	}
	public long Token_GetUploadBytes(String token) throws Exception
	{
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_TokenId", token) ;
		Long ret = (Long)doInvoke("Token_GetUploadBytes",apiparams,"Long") ;
		return ret.longValue() ;
	}
	public String Token_GetUploadMD5(String token) throws Exception
	{
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_TokenId", token) ;
		String ret = (String)doInvoke("Token_GetUploadMD5",apiparams,"String") ;
		return ret ;
	}
	public long Token_GetUploadRequestContentLength(String token) throws Exception
	{
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_TokenId", token) ;
		Long ret = (Long)doInvoke("Token_GetUploadRequestContentLength",apiparams,"Long") ;
		return ret.longValue() ;
	}
	/**
	 * Lets a caller who manages its own token move bytes with a URL obtained from
	 * Token_GetTransferUrl.
	 */
	public void Token_DoUploadStream(InputStream source_ins,String transferurl) throws Exception
	{
		KFSClient.DoUploadStream(source_ins, transferurl);
	}
	public InputStream Token_DoDownloadStream(String transferurl,long startoffset) throws Exception
	{
		// startoffset is passed through, so a download can begin partway into the data.
		return KFSClient.DoDownloadStream(transferurl, startoffset);
	}
	//
	public boolean Version_IsFileVersion(String fileversion) throws Exception
	{
		// The version methods need both the path and a non-empty version string; when either is
		// missing they return false, -1, "" or null locally.
		if ( m_path == null ) return false ;
		if ( m_path.length() == 0 ) return false ;
		if ( fileversion == null ) return false ;
		if ( fileversion.length() == 0 ) return false ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		apiparams.put("Tx_FileVersion", fileversion) ;
		Boolean ret = (Boolean)doInvoke("File_IsVersion",apiparams,"Boolean") ;
		return ret.booleanValue() ;
	}
	public String Version_GetFileLatestVersion() throws Exception
	{
		if ( m_path == null ) return "" ;
		if ( m_path.length() == 0 ) return "" ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		String ret = (String)doInvoke("File_GetFileLatestVersion",apiparams,"String") ;
		return ret ;
	}
	public String[] Version_GetFileVersionList() throws Exception
	{
		if ( m_path == null ) return null ;
		if ( m_path.length() == 0 ) return null ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		// Returns whatever array the server sends, which may be null, with no local processing.
		String[] ret = (String[])doInvoke("File_GetFileVersionList",apiparams,"StringArray") ;
		return ret ;
	}
	public long Version_GetFileVersionSize(String fileversion) throws Exception
	{
		if ( m_path == null ) return -1 ;
		if ( m_path.length() == 0 ) return -1 ;
		if ( fileversion == null ) return -1 ;
		if ( fileversion.length() == 0 ) return -1 ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		apiparams.put("Tx_FileVersion", fileversion) ;
		Long ret = (Long)doInvoke("File_GetVersionSize",apiparams,"Long") ;
		return ret.longValue() ;
	}
	public String Version_GetFileVersionMD5(String fileversion) throws Exception
	{
		if ( m_path == null ) return "" ;
		if ( m_path.length() == 0 ) return "" ;
		if ( fileversion == null ) return "" ;
		if ( fileversion.length() == 0 ) return "" ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		apiparams.put("Tx_FileVersion", fileversion) ;
		String ret = (String)doInvoke("File_GetVersionMD5",apiparams,"String") ;
		return ret ;
	}
	public long Version_GetFileVersionCreationTime(String fileversion) throws Exception
	{
		if ( m_path == null ) return -1 ;
		if ( m_path.length() == 0 ) return -1 ;
		if ( fileversion == null ) return -1 ;
		if ( fileversion.length() == 0 ) return -1 ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		apiparams.put("Tx_FileVersion", fileversion) ;
		Long ret = (Long)doInvoke("File_GetVersionCreationTime",apiparams,"Long") ;
		return ret.longValue() ;
	}
	public long Version_GetFileVersionModificationTime(String fileversion) throws Exception
	{
		if ( m_path == null ) return -1 ;
		if ( m_path.length() == 0 ) return -1 ;
		if ( fileversion == null ) return -1 ;
		if ( fileversion.length() == 0 ) return -1 ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		apiparams.put("Tx_FileVersion", fileversion) ;
		Long ret = (Long)doInvoke("File_GetVersionModificationTime",apiparams,"Long") ;
		return ret.longValue() ;
	}
	public String Version_GetFileVersionFulltext(String fileversion) throws Exception
	{
		if ( m_path == null ) return "" ;
		if ( m_path.length() == 0 ) return "" ;
		if ( fileversion == null ) return "" ;
		if ( fileversion.length() == 0 ) return "" ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		apiparams.put("Tx_FileVersion", fileversion) ;
		String ret = (String)doInvoke("File_GetVersionFulltext",apiparams,"String") ;
		return ret ;
	}
	public void Version_RemoveFileVersion(String fileversion) throws Exception
	{
		if ( m_path == null ) return  ;
		if ( m_path.length() == 0 ) return  ;
		if ( fileversion == null ) return  ;
		if ( fileversion.length() == 0 ) return  ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		apiparams.put("Tx_FileVersion", fileversion) ;
		// A missing path or version returns silently instead of throwing.
		doInvoke("File_RemoveVersion",apiparams,"Null") ;
	}
	//
	public String[] Attr_GetAttributeNames() throws Exception
	{
		if ( m_path == null ) return null ;
		if ( m_path.length() == 0 ) return null ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_Path", m_path) ;
		// Attributes use Tx_Path, so they apply to whatever m_path names, whether a file or a
		// directory.
		String[] ret = (String[])doInvoke("File_GetAttributeNames",apiparams,"StringArray") ;
		return ret ;
	}
	public String Attr_GetAttributeValue(String attributename) throws Exception
	{
		if ( m_path == null ) return "" ;
		if ( m_path.length() == 0 ) return "" ;
		if ( attributename == null ) return "" ;
		if ( attributename.length() == 0 ) return "" ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_Path", m_path) ;
		apiparams.put("Tx_AttributeName", attributename) ;
		String ret = (String)doInvoke("File_GetAttributeValue",apiparams,"String") ;
		return ret ;
	}
	public void Attr_SetAttribute(String attributename,String attributevalue) throws Exception
	{
		if ( m_path == null ) return  ;
		if ( m_path.length() == 0 ) return  ;
		if ( attributename == null ) return  ;
		if ( attributename.length() == 0 ) return  ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_Path", m_path) ;
		apiparams.put("Tx_AttributeName", attributename) ;
		// The value is not checked, so a null or empty value is sent to the server as given.
		apiparams.put("Tx_AttributeValue", attributevalue) ;
		doInvoke("File_SetAttribute",apiparams,"Null") ;
	}
	//
	public String[] Preview_GetPreviewModes() throws Exception
	{
		if ( m_path == null ) return null ;
		if ( m_path.length() == 0 ) return null ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		String[] ret = (String[])doInvoke("File_GetPreviewModes",apiparams,"StringArray") ;
		return ret ;
	}
	public boolean Preview_IsPreviewModeOfConvert(String previewmode) throws Exception
	{
		// Does not use m_path; only the preview mode string is sent.
		if ( previewmode == null ) return false ;
		if ( previewmode.length() == 0 ) return false ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_PreviewMode", previewmode) ;
		Boolean ret = (Boolean)doInvoke("File_IsPreviewModeOfConvert",apiparams,"Boolean") ;
		return ret.booleanValue() ;
	}
	public boolean Preview_IsPreviewModePrintable(String previewmode) throws Exception
	{
		if ( previewmode == null ) return false ;
		if ( previewmode.length() == 0 ) return false ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_PreviewMode", previewmode) ;
		Boolean ret = (Boolean)doInvoke("File_IsPreviewModePrintable",apiparams,"Boolean") ;
		return ret.booleanValue() ;
	}
	//
	public String Preview_GetPreviewUrlNonConvert(String fileversion,String previewmode,boolean previewprintable) throws Exception
	{
		// Only previewmode is checked; fileversion goes into the request as given, even if null.
		if ( previewmode == null ) return "" ;
		if ( previewmode.length() == 0 ) return "" ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		apiparams.put("Tx_FileVersion", fileversion) ;
		// The preview URL is built from a download token on this file and version rather than from
		// the path directly.
		String downloadtoken = (String)doInvoke("File_AcquireDownloadToken",apiparams,"String") ;
		//
		apiparams = new HashMap() ;
		apiparams.put("Tx_TokenId", downloadtoken) ;
		// The token is switched to multipart before the preview URL is requested; this method does
		// not release it.
		doInvoke("Token_SetDownloadMultipart",apiparams,"Null") ;
		//
		apiparams = new HashMap() ;
		apiparams.put("Tx_TokenId", downloadtoken) ;
		apiparams.put("Tx_PreviewMode", previewmode) ;
		apiparams.put("B_PreviewPrintable", previewprintable) ;
		String previewurl = (String)doInvoke("File_GetPreviewUrlNonConvert",apiparams,"String") ;
		//
		return previewurl ;
	}
	public String Preview_GetPreviewUrlOfConvert(String fileversion,String previewmode,boolean previewprintable) throws Exception
	{
		if ( previewmode == null ) return "" ;
		if ( previewmode.length() == 0 ) return "" ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		apiparams.put("Tx_FileVersion", fileversion) ;
		apiparams.put("Tx_PreviewMode", previewmode) ;
		apiparams.put("B_PreviewPrintable", previewprintable) ;
		// Unlike the non-convert case, no token is acquired; path, version, mode and printable
		// flag go straight into one call.
		String previewurl = (String)doInvoke("File_GetPreviewUrlOfConvert",apiparams,"String") ;
		//
		return previewurl ;
	}
	public void Preview_BackgroundPreviewConvert(String fileversion,String previewmode,String callbackurl) throws Exception
	{
		if ( previewmode == null ) return  ;
		if ( previewmode.length() == 0 ) return  ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", m_path) ;
		apiparams.put("Tx_FileVersion", fileversion) ;
		apiparams.put("Tx_PreviewMode", previewmode) ;
		// Only previewmode is checked, so the callback URL may be null or empty when sent.
		apiparams.put("Tx_CallbackUrl", callbackurl) ;
		doInvoke("File_BackgroundPreviewConvert",apiparams,"Null") ;
	}
	//
	public String Query_Acquire(String scope,String term) throws Exception
	{
		// scope and term must both be non-empty; term is usually a string built by the
		// Query_UnitTerm_ and Query_ComplexTerms_ helpers below.
		if ( scope == null ) return "" ;
		if ( scope.length() == 0 ) return "" ;
		if ( term == null ) return "" ;
		if ( term.length() == 0 ) return "" ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_QueryDirScope", scope) ;
		apiparams.put("Tx_QueryTerms", term) ;
		// The returned query id is what Query_Execute takes to fetch results one page at a time.
		String queryid = (String)doInvoke("File_QueryAcquire",apiparams,"String") ;
		//
		return queryid ;
	}
	//
	public String[] Query_Execute(String queryid,long from,long size) throws Exception
	{
		if ( queryid == null ) return null ;
		if ( queryid.length() == 0 ) return null ;
		// Paging needs an offset of zero or more and a size above zero; anything else returns null
		// with no call.
		if ( from < 0 ) return null ;
		if ( size <= 0 ) return null ;
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_QueryId", queryid) ;
		apiparams.put("L_QueryOffset", from) ;
		apiparams.put("L_QueryLimit", size) ;
		String[] paths = (String[])doInvoke("File_QueryExecute",apiparams,"StringArray") ;
		//
		return paths ;
	}
	public String Query_HighlighterText(String filepath,String[] keywords) throws Exception
	{
		if ( filepath == null ) return "" ;
		if ( filepath.length() == 0 ) return "" ;
		if ( keywords == null ) return "" ;
		//
		String querykeywords = "" ;
		// Null and blank keywords are skipped and the rest are joined with commas, untrimmed.
		// Example: {"x", null, " ", "y"} gives "x,y". If all are skipped, "" is sent.
		for(int i=0; i<keywords.length; i++)
		{
			if ( keywords[i] == null ) continue ;
			if ( keywords[i].trim().length() == 0 ) continue ;
			if ( querykeywords.length() > 0 ) querykeywords = querykeywords + "," ;
			querykeywords = querykeywords + keywords[i] ;
		}
		//
		HashMap apiparams = new HashMap() ;
		apiparams.put("Tx_FilePath", filepath) ;
		apiparams.put("Tx_QueryHighlighterKeywords", querykeywords) ;
		String highlighttext = (String)doInvoke("File_QueryHighlighterText",apiparams,"String") ;
		//
		return highlighttext ;
	}
	//
	public final static String Query_UnitTerm_NameEquals(String filename)
	{
		// Example: "report.doc" gives "name=report.doc"; the argument is appended as is, and a
		// null becomes "null".
		return "name=" + filename ;
	}
	public final static String Query_UnitTerm_NameContains(String[] filenamekeywords)
	{
		if ( filenamekeywords == null ) return "" ;
		if ( filenamekeywords.length == 0 ) return "" ;
		// The keywords are joined with "+" in order. Example: {"a","b"} gives "name*a+b". A null
		// or empty array gives "".
		String keywords = "" ;
		for(int i=0; i<filenamekeywords.length; i++)
		{
			if ( i > 0 ) keywords = keywords + "+" ;
			keywords = keywords + filenamekeywords[i] ;
		}
		return "name*" + keywords ;
	}
	public final static String Query_UnitTerm_ContentContains(String[] contentkeywords)
	{
		if ( contentkeywords == null ) return "" ;
		if ( contentkeywords.length == 0 ) return "" ;
		String keywords = "" ;
		for(int i=0; i<contentkeywords.length; i++)
		{
			if ( i > 0 ) keywords = keywords + "+" ;
			keywords = keywords + contentkeywords[i] ;
		}
		// Same joining as the name form, with the prefix "content*". Example: {"x"} gives
		// "content*x".
		return "content*" + keywords ;
	}
	public final static String Query_UnitTerm_NameContentContains(String[] filenameORcontentkeywords)
	{
		if ( filenameORcontentkeywords == null ) return "" ;
		if ( filenameORcontentkeywords.length == 0 ) return "" ;
		String keywords = "" ;
		for(int i=0; i<filenameORcontentkeywords.length; i++)
		{
			if ( i > 0 ) keywords = keywords + "+" ;
			keywords = keywords + filenameORcontentkeywords[i] ;
		}
		// Example: {"a","b"} gives "namecontent*a+b".
		return "namecontent*" + keywords ;
	}
	public final static String Query_UnitTerm_TypeEquals(String filetype)
	{
		return "type=" + filetype ;
	}
	public final static String Query_UnitTerm_SizeRange(long min,long max)
	{
		// The two bounds are written in decimal with no check on their order. Example: (0, 1024)
		// gives "size#0-1024".
		return "size#" + String.valueOf(min) + "-" + String.valueOf(max) ;
	}
	public final static String Query_UnitTerm_VersionRange(long min,long max)
	{
		// The version, creation-time and modification-time ranges below use the same "min-max"
		// layout with their own prefixes.
		return "version#" + String.valueOf(min) + "-" + String.valueOf(max) ;
	}
	public final static String Query_UnitTerm_CreationTimeRange(long min,long max)
	{
		return "ctime#" + String.valueOf(min) + "-" + String.valueOf(max) ;
	}
	public final static String Query_UnitTerm_ModificationTimeRange(long min,long max)
	{
		return "mtime#" + String.valueOf(min) + "-" + String.valueOf(max) ;
	}
	public final static String Query_UnitTerm_AttributeValueEquals(String attributename,String attributevalue)
	{
		// Example: ("author", "lee") gives "attr-author=lee"; the fuzzy form below uses "*" in
		// place of "=".
		return "attr-" + attributename + "=" + attributevalue ;
	}
	public final static String Query_UnitTerm_AttributeValueFuzzy(String attributename,String attributevalue_fuzzy)
	{
		return "attr-" + attributename + "*" + attributevalue_fuzzy ;
	}
	//
	public final static String Query_ComplexTerms_And(String[] allconditionterms)
	{
		if ( allconditionterms == null ) return "" ;
		if ( allconditionterms.length == 0 ) return "" ;
		// A single term is returned exactly as given, without parentheses.
		if ( allconditionterms.length == 1 ) return allconditionterms[0] ;
		// The array is cloned so that wrapping terms in parentheses never changes the caller's
		// array.
		allconditionterms = (String[])allconditionterms.clone() ;
		//
		for(int i=0; i<allconditionterms.length; i++)
		{
			String term = allconditionterms[i] ;
			// Each element must be non-null, because startsWith is called on it; a term that
			// already starts with "(" and ends with ")" is left alone.
			if ( term.startsWith("(") && term.endsWith(")") )
			{
				//already has "()"
			}
			else if ( term.indexOf("(") >= 0 || term.indexOf(")") >= 0 || term.indexOf("&") >= 0 || term.indexOf("|") >= 0 )
			{
				//if include any of "()&|", need top "()"
				allconditionterms[i] = "(" + allconditionterms[i] + ")" ;
			}
		}
		//
		String ret = "" ;
		for(int i=0; i<allconditionterms.length; i++)
		{
			// Example: {"name=x", "a|b", "(c)"} gives "name=x & (a|b) & (c)".
			ret = ret + allconditionterms[i] ;
			if ( i < allconditionterms.length - 1 ) ret = ret + " & " ;
		}
		//
		return ret ;
	}
	public final static String Query_ComplexTerms_Or(String[] allconditionterms)
	{
		if ( allconditionterms == null ) return "" ;
		if ( allconditionterms.length == 0 ) return "" ;
		// Like Query_ComplexTerms_And, with a single term returned as is and the clone protecting
		// the caller's array.
		if ( allconditionterms.length == 1 ) return allconditionterms[0] ;
		allconditionterms = (String[])allconditionterms.clone() ;
		//
		for(int i=0; i<allconditionterms.length; i++)
		{
			String term = allconditionterms[i] ;
			if ( term.startsWith("(") && term.endsWith(")") )
			{
				//already has "()"
			}
			else if ( term.indexOf("(") >= 0 || term.indexOf(")") >= 0 || term.indexOf("&") >= 0 || term.indexOf("|") >= 0 )
			{
				//if include any of "()&|", need top "()"
				allconditionterms[i] = "(" + allconditionterms[i] + ")" ;
			}
		}
		//
		String ret = "" ;
		for(int i=0; i<allconditionterms.length; i++)
		{
			ret = ret + allconditionterms[i] ;
			// Example: {"type=pdf", "a&b"} gives "type=pdf | (a&b)".
			if ( i < allconditionterms.length - 1 ) ret = ret + " | " ;
		}
		//
		return ret ;
	}
}

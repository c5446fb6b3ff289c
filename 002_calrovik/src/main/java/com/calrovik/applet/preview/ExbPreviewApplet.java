/*
 * Downloads a file named by an applet parameter into a temporary workspace and shows it in an
 * embedded OLE viewer control hosted by SWT inside an AWT canvas. init reads the parameters,
 * installs the native library and computes the local paths. start downloads the file, then starts
 * a thread that builds the SWT display, shell and OLE site, calls the control's OpenFile method
 * with the local copy and runs the SWT event loop. stop disposes these objects on that thread and
 * deletes the local copy, and destroy removes the whole workspace.
 */
package com.calrovik.applet.preview;

import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KStreamTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleClientSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ExbPreviewApplet extends Applet {
	private String m_servername = "";
	private String m_baseurl = "";
	private String m_sessionid = "";
	private final String m_cookiepath = "/kass";
	private String OleClientClazzName = "";
	// STEP1: SDK CODE DECLARATION
	private Display display = null;
	private Shell shell = null;

	private Canvas awtParent = null;
	/**
	 * Static, so the client site and frame are shared by every instance of this applet loaded by
	 * the same class loader.
	 */
	private static OleClientSite oleClient = null;
	private static OleFrame oleFrame = null;
	
	private static String colorString = "d4d0c8";
	private String m_HttpFileUrl ="";
	private String m_LocalPath ="";
	private String m_LocalWorkSpace ="";
	/**
	 * Appended to java.io.tmpdir in init to form m_LocalWorkSpace.
	 */
	private String m_LocalRelativeDir ="/KASS/PREVIEW";
	
	private String[] LoadLibs = {"swt-win32-4229.dll"};
	/**
	 * For each library name, copies the bundled classpath resource of that name into system32 when
	 * no file exists there, and on a 64-bit JVM also into SysWOW64; the work runs inside
	 * doPrivileged so the writes are checked against the applet's own permissions.
	 */
	public void LoadDependLibs(){
        try { 
        	java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
                public Object run() {
                	boolean x64 = false;
                	
                	// The JVM reports "64" here for a 64-bit data model; any other value, or no
                	// value, leaves x64 false.
                	if("64".equals(System.getProperty("sun.arch.data.model"))) x64 = true;
                	
                	if(LoadLibs != null){
                		for(int i=0;i<LoadLibs.length;i++){
                			String windir =KStringTools.parsePath(System.getenv("SystemRoot") + "/system32");
                			String fpath = KStringTools.parsePath(windir + "/" + LoadLibs[i]);
                			
                			// An existing file of the same name is left as is and is never
                			// overwritten.
                			if(!new File(fpath).exists()){
        	            		InputStream in = null;
        	            		OutputStream out = null;
        				        try {
        				        	
        				    		in =  getClass().getResourceAsStream("/" + LoadLibs[i]);
        				    		out = new java.io.FileOutputStream(fpath);

        							KStreamTools.CopyStream(in,out);
        						    
        						    out.close();
        						    in.close();
        						} catch (Exception e) {
        							e.printStackTrace();
        						}finally{
        							try{
        								if(in!=null)in.close();
        							}catch(Exception e){}				        							
        							try{
        								if(out!=null)out.close();
        							}catch(Exception e){}
        						}
                			}
                			
                			if(x64){
                				String syswow = KStringTools.parsePath(System.getenv("SystemRoot") + "/SysWOW64");
                				String syswowpath = KStringTools.parsePath(syswow + "/" + LoadLibs[i]);
                				if(!new File(syswowpath).exists()){
            	            		InputStream in = null;
            	            		OutputStream out = null;
                                	try {
        				        	
	   				    		in =  getClass().getResourceAsStream("/" + LoadLibs[i]);
	   				    		out = new java.io.FileOutputStream(syswowpath);
	
	   							KStreamTools.CopyStream(in,out);
	           				    
	           				    out.close();
	           				    in.close();
	           				} catch (Exception e) {
	           					e.printStackTrace();
	           				}finally{
	           					try{
	           						if(in!=null)in.close();
	           					}catch(Exception e){}				        							
	           					try{
	           						if(out!=null)out.close();
	           					}catch(Exception e){}
	           				}
                				}
                				
                			}
                		}
                	}

                    return null; 
                } 
        	});
        }catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * Parameter errors are swallowed, so any field not set by getParameter keeps its previous
	 * value.
	 */
	public void init() {
		// STEP2: PROGRAMMING WITH SDK
		try {
			m_baseurl = getParameter("AppletBaseUrl");
			m_sessionid = getParameter("AppletSessionId");
			m_servername = getParameter("AppletServerName");
			
			m_HttpFileUrl = getParameter("AppletHttpFileUrl");
		} catch (Exception e) {
		}
		

		LoadDependLibs();

		m_LocalWorkSpace = KStringTools.parsePath(System.getProperty ( "java.io.tmpdir")  + m_LocalRelativeDir);
		// The local name is the current milliseconds plus the URL's extension, e.g. a URL ending
		// ".exb" at 123 ms gives <tmpdir>/KASS/PREVIEW/123.exb.
		m_LocalPath = KStringTools.parsePath(m_LocalWorkSpace + "/" +  System.currentTimeMillis() + "." +  KStringTools.getFileExt(m_HttpFileUrl));
		setLayout(null);
		// colorString is parsed as hex into a packed RGB int for the AWT background.
		int colorValue = Integer.parseInt(colorString, 16);
		setBackground(new java.awt.Color(colorValue));
		try{
			// If resizing to the current size throws, the applet falls back to 400x300.
			this.resize(getWidth(),getHeight());
		}catch(Exception e){
			this.resize(400,300);
		}
		setVisible(true);
	}

	public void start() {
		try{
			// The download runs on the calling thread, and any failure returns before the viewer
			// thread is started.
			downloadFileFromUrl(m_HttpFileUrl,m_LocalPath);
			Boolean exists = (Boolean) AccessController.doPrivileged(new PrivilegedAction() { 
				public Object run() { return (new File(m_LocalPath).isFile() ? Boolean.TRUE : Boolean.FALSE);  } 
			});
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		
		// The Display is created on this new thread, making it the SWT UI thread, so stop and
		// setSize reach SWT only through display.syncExec.
		new Thread(new Runnable() {
			public void run() {
				try {
					// STEP3: SDK initialization
					awtParent = new Canvas();
					awtParent.setSize(getWidth(),getHeight());
					ExbPreviewApplet.this.setLayout(new GridLayout(1, 1));
					ExbPreviewApplet.this.add(awtParent);

					// STEP4: SDK usage
					display = new Display();
					shell = SWT_AWT.new_Shell(display, awtParent);

					// -- 1) create an OledFrame.
					shell.setLayout(new FillLayout());
					oleFrame = new OleFrame(shell, SWT.NONE);
					
					// -- 2) create an OledClientSite.
					oleClient = new OleClientSite(oleFrame,
							SWT.NONE, "CAXAVIEW.CaxaViewCtrl.1");
						
					// -- 3) activate in place
					oleClient.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
					
					OleAutomation ole = new OleAutomation(oleClient);
					// The dispatch id of OpenFile is looked up by name and then invoked with a
					// single string argument, the local file path.
					int[] rgdispid = ole.getIDsOfNames(new String[] { "OpenFile"
							});
					Variant[] rgvarg = new Variant[1];
		
					String serverpath = m_LocalPath;

					rgvarg[0] = new Variant(serverpath);
					int mydispid = rgdispid[0];
					
					ole.invoke(mydispid, rgvarg);
					clearHistory();
					shell.setSize(getWidth(),getHeight());
					shell.open();
					shell.setSize(getWidth()+10,getHeight()+10);
					

					// STEP4: Event loop
					while (shell != null && !shell.isDisposed()) {
						if (!display.readAndDispatch())
							display.sleep();
					}

				} catch (SWTException e) {
					// An SWTException whose message contains "found" is taken to mean the viewer
					// control is not installed, and the page's Applet_SetupViewer script is
					// called.
					if(e.getMessage().indexOf("found")>=0)noSetupViewer();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public void noSetupViewer(){
		netscape.javascript.JSObject win = netscape.javascript.JSObject.getWindow(this);
		win.eval("Applet_SetupViewer()");
	}

	
	/**
	 * Runs reg delete through cmd.exe to remove every value (/va) under the recent-file-list key
	 * without a prompt (/f); the process is not waited on and errors are ignored.
	 */
	public void clearHistory() {
		try {
			String cmd = "";
			
			cmd = "reg delete \"HKCU\\Software\\Local AppWizard-Generated Applications\\ExbView\\Recent File List\" /va /f ";
						
			cmd = "cmd.exe /c " + cmd;
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
		}
	}

	/**
	 * Acts only while the display is live. syncExec blocks until the display thread has disposed
	 * the client, frame, shell and display in that order, so the canvas is removed and the file
	 * deleted only after SWT has let go of them.
	 */
	public void stop() {
		// STEP:5 Disposing(must do)
		
		if(display!=null && !display.isDisposed()){
			display.syncExec(new Runnable() {
				public void run() {

					try{
						if (oleClient != null && !oleClient.isDisposed()) {
							oleClient.dispose();
						}
						if (oleFrame != null && !oleFrame.isDisposed()) {
							oleFrame.dispose();
						}
					}catch(Exception e1){
					}
					oleClient = null;
					oleFrame = null;					
					
					try{
						if (shell != null && !shell.isDisposed()) {
							shell.dispose();
						}
						if (display != null && !display.isDisposed()) {
							display.dispose();
						}
					}catch(Exception e2){
					}
					shell = null;
					display = null;

				}

			});	
			
			this.remove(awtParent);
			awtParent = null;
			
			try{
				KFileTools.deleteFile(m_LocalPath);
			}catch(Exception e){
			}
		}
	}

	/**
	 * Deletes the entire workspace directory, including files left by other previews in it.
	 */
	public void destroy() {
		try{
			KFileTools.deleteDirAll(m_LocalWorkSpace);
		}catch(Exception e){
			KALog.error(e);
		}
	}
	
	/**
	 * Resizes the AWT applet, then resizes the shell on the SWT thread so the embedded viewer
	 * follows.
	 */
	public void setSize(int width, int height) {
		super.setSize(width, height);
		final int w = width;
		final int h = height;
		if(display!=null && !display.isDisposed()){
			display.syncExec(new Runnable() {
				public void run() {
					if(shell != null && !shell.isDisposed()) shell.setSize(w, h);
				}
			});
		}
	}

	/**
	 * Creates the parent directories, then streams the URL body into the local file. Because
	 * PrivilegedAction.run cannot throw checked exceptions, a failure is returned as the action's
	 * result and rethrown once doPrivileged has returned.
	 */
	private void downloadFileFromUrl(final String httpFile, final String localFile) throws Exception{
		Object err = AccessController.doPrivileged(new PrivilegedAction() { 
			public Object run() { 
				InputStream is = null;
				FileOutputStream fos = null;
				try{
					String localFPath = KStringTools.getParentPath(localFile);
					new File(localFPath).mkdirs();
	
					URL url = new URL(httpFile);  
					URLConnection uc = url.openConnection();  
					is = uc.getInputStream();  
	
					fos = new FileOutputStream(localFile);
					byte[] buffer = new byte[1204];  
					int len = 0;  
					// Copies until read returns -1 at end of stream, writing only the len bytes
					// actually read.
					while((len = is.read(buffer)) != -1){  
						fos.write(buffer, 0, len);  
					}  
				}catch(Exception exp){
					exp.printStackTrace();
					return exp;
				}finally{
					try{
						if(is!=null)is.close();
					}catch(Exception e){}
					try{
						if(fos!=null)fos.close();
					}catch(Exception e){}
				}
				return null; 
			} 
		});
		if(err != null) throw (Exception) err;
	}

} // end class

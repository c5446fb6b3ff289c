/*
 * Hosts an office document inside an SWT OleFrame on a given Shell and drives it through OLE
 * automation. createOleDocument must run first: it records the file type and path, builds the
 * frame and control site, and swaps the site's automation object for the document's Application
 * object, which the print and save-as blockers later subscribe to. The optional restrictions hook
 * OLE events or focus changes. print and save act on the control site. destory tears everything
 * down and deletes the working file. A static string carries captured clipboard text from one
 * focus change to the next.
 */
package com.calrovik.applet.officeeditor;

import com.calrovik.commons.utils.KStringTools;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.OleListener;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * 可以编辑word。excel、powerpoint的OLE容器
 * 
 */
public class KOleEditor {

	private OleFrame frame = null;
	private OleControlSite oleclient = null;
	/**
	 * After a successful tryCreateOleDocument this holds the hosted program's Application object
	 * rather than the site's own automation object.
	 */
	private OleAutomation application = null;
	/**
	 * Working file opened by the site; a retry may replace it with a renamed copy, and destory
	 * deletes it.
	 */
	private File file = null;
	/**
	 * Type string such as "doc" or "xlsx". It selects the program ID, the activation verb and the
	 * event interface the blockers use, and it supplies the extension of a renamed retry file.
	 */
	private String FileType = "";

	/**
	 * Shared by every editor instance in the JVM: focusLost stores text copied out of the document
	 * here, and focusGained puts it back on the system clipboard.
	 */
	public static String m_ClipboardText = "";

	/**
	 * 
	 * @param shell
	 * @param contentType
	 * @param path
	 * @return
	 */
	public boolean createOleDocument(Shell shell, String contentType, String path) {
		FileType = contentType;
		file = new File(path);
		// The frame is created before the program ID lookup, so a failed attempt still leaves a
		// frame for destory to dispose; false means creation failed and everything was torn down.
		frame = new OleFrame(shell, SWT.NONE);
		String programId = OLE.findProgramID(FileType);
		return this.tryCreateOleDocument(programId);
	}

	public String getPath() {
		return file.getPath();
	}

	/**
	 * Disposes any previous site and opens the file in a new one. If that throws, it renames the
	 * file to a random name in the same folder with FileType as extension and tries once more. For
	 * example, FileType "doc" and file /tmp/abc retry with /tmp/<randomId>.doc. Any failure,
	 * including one in the retry, runs destory and returns false.
	 */
	private boolean tryCreateOleDocument(String programId) {
		try {
			if (oleclient != null) {
				if (!oleclient.isDisposed()) {
					oleclient.dispose();
					oleclient = null;
				}
			}
			try {
				oleclient = new OleControlSite(frame, SWT.NONE, programId, file);
				application = new OleAutomation(oleclient);
			} catch (Exception e) {
				if (oleclient != null) {
					oleclient.dispose();
				}
				// 以随机文件名重命名后再次尝试
				String newPath = KStringTools.parsePath(KStringTools.getParentPath(file.getCanonicalPath()) + "/" + KStringTools.getRandomId() + "." + FileType);
				File tmpFile = new File(newPath);
				this.file.renameTo(tmpFile);
				file = new File(newPath);
				oleclient = new OleKassControlSite(frame, SWT.NONE, programId, file);
				application = new OleAutomation(oleclient);
			}
			// Files of type vsd are shown with OLEIVERB_SHOW; every other type is activated in
			// place inside the frame.
			if (FileType.equalsIgnoreCase("vsd")) {
				oleclient.doVerb(OLE.OLEIVERB_SHOW);
			} else {
				oleclient.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
			}
			// Reads the Application property from the site's automation, then disposes that
			// site-level automation so that application holds only the Application object.
			int[] applicationIds = application.getIDsOfNames(new String[] { "Application" });
			Variant result = application.getProperty(applicationIds[0]);
			OleAutomation siteAutomation = application;
			application = result.getAutomation();
			result.dispose();
			siteAutomation.dispose();

			// Must come after application holds the Application object, because the toolbar code
			// reads its CommandBars property.
			hideVsdToolbar();
		} catch (Exception e) {
			destory();
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * VSD 菜单
	 * 隐藏标准和格式工具条
	 */
	private void hideVsdToolbar() {
		// Only vsd documents go on. For them, the Standard and Formatting command bars are fetched
		// by name through the indexed CommandBars property and their Visible property is set to
		// false. Errors are printed and ignored, so the document stays open with its toolbars
		// shown.
		if (FileType == null || FileType.length() == 0)
			return;
		if (!FileType.equalsIgnoreCase("vsd"))
			return;

		try {
			int[] applicationIds = application.getIDsOfNames(new String[] { "CommandBars" });
			// One false Variant is reused for both setProperty calls.
			Variant visio_visible = new Variant(false);

			// 标准
			Variant result = application.getProperty(applicationIds[0], new Variant[] { new Variant("Standard") });
			OleAutomation commandbar = result.getAutomation();
			int[] pptIds = commandbar.getIDsOfNames(new String[] { "Visible" });
			commandbar.setProperty(pptIds[0], visio_visible);
			commandbar.dispose();
			result.dispose();

			// 格式
			Variant result2 = application.getProperty(applicationIds[0], new Variant[] { new Variant("Formatting") });
			OleAutomation commandbar2 = result2.getAutomation();
			int[] ppIds2 = commandbar2.getIDsOfNames(new String[] { "Visible" });
			commandbar2.setProperty(ppIds2[0], visio_visible);
			commandbar2.dispose();
			result2.dispose();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 屏蔽打印事件
	public void forbidPrint() {
		// Walks every event argument. A by-reference boolean, such as a cancel flag, is set to
		// true; a plain boolean is replaced in the array by false; a dispatch argument has its
		// automation wrapper disposed.
		OleListener listener = new OleListener() {
			@Override
			public void handleEvent(OleEvent event) {
				Variant[] arguments = event.arguments;
				for (int i = 0; i < arguments.length; i++) {
					if (arguments[i].getType() == (OLE.VT_BYREF | OLE.VT_BOOL))
						arguments[i].setByRef(true);
					else if (arguments[i].getType() == OLE.VT_BOOL)
						arguments[i] = new Variant(false);
					else if (arguments[i].getType() == OLE.VT_DISPATCH) {
						arguments[i].getDispatch();
						arguments[i].getAutomation().dispose();
					}
				}
			}
		};
		// Only the doc/docx and xls/xlsx types get a listener, each with its own interface ID and
		// event number. The listener attaches to the Application object, so this needs a
		// successful createOleDocument first.
		if (FileType.equalsIgnoreCase("doc") || FileType.equalsIgnoreCase("docx"))
			oleclient.addEventListener(application, IID_AppWordEvents, EventId_Winword_BeforePrint, listener);
		else if (FileType.equalsIgnoreCase("xls") || FileType.equalsIgnoreCase("xlsx"))
			oleclient.addEventListener(application, IID_AppExcelEvents, EventId_Excel_BeforePrint, listener);
	}

	// 屏蔽另存为事件
	public void forbidSaveAs() {

		// Same argument handling as forbidPrint, registered for a different event number per type.
		OleListener listener = new OleListener() {
			@Override
			public void handleEvent(OleEvent event) {
				Variant[] arguments = event.arguments;
				for (int i = 0; i < arguments.length; i++) {
					if (arguments[i].getType() == (OLE.VT_BYREF | OLE.VT_BOOL))
						arguments[i].setByRef(true);
					else if (arguments[i].getType() == OLE.VT_BOOL)
						arguments[i] = new Variant(false);
					else if (arguments[i].getType() == OLE.VT_DISPATCH) {
						arguments[i].getDispatch();
						arguments[i].getAutomation().dispose();
					}
				}
			}
		};
		if (FileType.equalsIgnoreCase("doc") || FileType.equalsIgnoreCase("docx"))
			oleclient.addEventListener(application, IID_AppWordEvents, EventId_Winword_SaveAs, listener);
		else if (FileType.equalsIgnoreCase("xls") || FileType.equalsIgnoreCase("xlsx"))
			oleclient.addEventListener(application, IID_AppExcelEvents, EventId_Excel_SaveAs, listener);
	}

	// 捕获剪贴板
	public void forbidClipboard() {
		// Keeps copied text inside the editor. On focus loss, the clipboard text is saved into
		// m_ClipboardText and the clipboard is overwritten, first with an empty image, then with a
		// text selection built from null. On focus gain, the saved text is put back.
		oleclient.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// 设置文本
				if (KOleEditor.m_ClipboardText != null && KOleEditor.m_ClipboardText.length() > 0)
					setClipboardText(KOleEditor.m_ClipboardText);
			}

			@Override
			public void focusLost(FocusEvent e) {
				// 捕获文本
				String _text = getClipboardText();
				// Empty or unreadable clipboard content keeps the previously saved text.
				if (_text != null && _text.length() > 0)
					KOleEditor.m_ClipboardText = _text;

				// 清空文本
				setClipboardImage(null);
				setClipboardText(null);
			}
		});
	}

	/**
	 * 设置位置
	 * 
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 */
	public void setBounds(int left, int top, int width, int height) {
		frame.setBounds(left, top, width, height);
	}

	/**
	 * 查找指定窗口的窗口标题
	 * 
	 * @int hwnd 窗口句柄
	 */
	public static String GetWindowText(int hwnd) {
		// A zero length returns an empty string without calling GetWindowText. Otherwise the
		// buffer gets one extra slot for the terminator and only the copied count is returned, so
		// a 5-character title uses a 6-slot buffer and yields 5 characters.
		int textLength = OS.GetWindowTextLength(hwnd);
		if (0 == textLength)
			return ""; //$NON-NLS-1$
		TCHAR buffer = new TCHAR(0, textLength + 1);
		int copied = OS.GetWindowText(hwnd, buffer, buffer.length());
		return buffer.toString(0, copied);
	}

	public void print() {
		// For xls and xlsx the page setup command runs instead of print; both prompt the user.
		if (FileType.equalsIgnoreCase("xls") || FileType.equalsIgnoreCase("xlsx")) {
			oleclient.exec(OLE.OLECMDID_PAGESETUP, OLE.OLECMDEXECOPT_PROMPTUSER, null, null);
		} else
			oleclient.exec(OLE.OLECMDID_PRINT, OLE.OLECMDEXECOPT_PROMPTUSER, null, null);
	}

	/**
	 * 保存
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean save() throws Exception {
		// First saves with the include-OLE-info flag true; if that reports failure, it saves again
		// with false and returns that second result.
		if (!oleclient.save(file, true)) {
			return oleclient.save(file, false);
		}
		return true;
	}

	/**
	 * 清理所有组件
	 */
	public void destory() {
		// The working file is deleted first, and its exceptions are swallowed so the OLE objects
		// are still disposed.
		try {
			file.delete();
		} catch (Exception e) {
		}
		if (oleclient != null) {
			if (!oleclient.isDisposed())
				oleclient.dispose();
		}
		// Only application is nulled; the isDisposed checks on the site and frame let destory run
		// more than once.
		if (application != null) {
			application.dispose();
			application = null;
		}
		if (frame != null) {
			if (!frame.isDisposed())
				frame.dispose();
		}
	}

	/**
	 * 根据文件类型生成ProgramID，这个主要用于word、excel、pptx
	 */
	private String getProgramId() {
		// Returns an empty string when no ID is registered for FileType, or when the ID contains
		// none of the three accepted prefixes; otherwise returns the registered ID.
		String id = OLE.findProgramID(FileType);
		// 如果为null则说明电脑无法激活OLE
		if (id == null || id.length() == 0)
			return "";

		// 扩展功能 ID检查
		if (id.indexOf(ProgramId_Winword) < 0 && id.indexOf(ProgramId_Excel) < 0 && id.indexOf(ProgramId_PPt) < 0) {
			id = "";
		}
		return id;
	}

	/**
	 * The ProgramId strings are matched as substrings in getProgramId; the IID strings and event
	 * numbers are passed to addEventListener by the print and save-as blockers.
	 */
	private final static String ProgramId_Winword = "Word.Document";
	private final static String ProgramId_Excel = "Excel.Sheet";
	private final static String ProgramId_PPt = "PowerPoint.Show";
	private final static String IID_AppExcelEvents = "{00024413-0000-0000-C000-000000000046}";
	private final static String IID_AppWordEvents = "{00020A01-0000-0000-C000-000000000046}";
	private final static int EventId_Winword_BeforePrint = 0x00000007;
	private final static int EventId_Winword_SaveAs = 0x00000008;
	private final static int EventId_Excel_BeforePrint = 0x00000624;
	private final static int EventId_Excel_SaveAs = 0x00000623;

	// 设置文本
	private void setClipboardText(String text) {
		// Replaces the whole system clipboard with one text selection, registering no owner.
		Transferable tText = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tText, null);
	}

	// 获取文本
	public static String getClipboardText() {
		try {
			// Returns an empty string when the clipboard is empty, holds no text, or cannot be
			// read.
			Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (contents == null)
				return "";
			if (contents.isDataFlavorSupported(DataFlavor.stringFlavor) == false)
				return "";
			String value = (String) contents.getTransferData(DataFlavor.stringFlavor);
			return value;
		} catch (Exception e) {
			return "";
		}
	}

	// 设置图片
	private void setClipboardImage(final Image image) {
		// Offers only the image flavor and returns the given image for it, null included;
		// focusLost passes null to clear the clipboard.
		Transferable trans = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
				if (isDataFlavorSupported(flavor)) {
					return image;
				}
				throw new UnsupportedFlavorException(flavor);
			}
		};
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(trans, null);
	}

	/**
	 * 自带的功能
	 */
	private void DebugFileCommand(OleFrame frame) {
		// Builds a File menu bar on the frame's shell with a print item and an Exit item; Exit
		// disposes the shell. setFileMenus tells the frame which items to keep when the OLE server
		// merges menus, and it is called again once Exit is added.
		final Shell shell = frame.getShell();
		Menu menu = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menu);
		MenuItem fileitem = new MenuItem(menu, SWT.CASCADE);
		fileitem.setText("&File");
		Menu filemenu = new Menu(fileitem);
		fileitem.setMenu(filemenu);

		MenuItem item1 = new MenuItem(filemenu, SWT.CASCADE);
		item1.setText("print");
		item1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				print();
			}
		});
		/*
		 * Let Control Site know how to break up File Menu
		 */
		MenuItem fileitems[] = new MenuItem[1];
		fileitems[0] = fileitem;
		frame.setFileMenus(fileitems);

		MenuItem item21 = new MenuItem(filemenu, SWT.CASCADE);
		item21.setText("Exit");
		item21.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.dispose();
			}
		});

		MenuItem fileitems1[] = new MenuItem[1];
		fileitems1[0] = fileitem;
		frame.setFileMenus(fileitems1);
	}

}

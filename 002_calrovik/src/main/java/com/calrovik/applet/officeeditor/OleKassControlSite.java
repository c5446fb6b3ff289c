package com.calrovik.applet.officeeditor;

import java.io.File;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.internal.ole.win32.COM;
import org.eclipse.swt.internal.ole.win32.IUnknown;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Composite;

class OleKassControlSite extends OleControlSite
{
	public OleKassControlSite(Composite parent, int style, String progId, File file) {
		super(parent, style, progId, file);

		if( objIUnknown != null ){
			if( COM.OleRun(objIUnknown.getAddress()) == COM.S_OK ){
				return;
			}
		}
		
		// object not running yet: create it from the file
		try {
			appClsid = getClassID(progId);
			if (appClsid == null)
				OLE.error(1004);
			// create storage and initialize it.
			char[] fileString = (file.getAbsolutePath() + "\0").toCharArray();

			tempStorage = createTempStorage();
			int[] objAddr = new int[1];
			int hResult = COM.OleCreateFromFile(
					appClsid,
					fileString,
					COM.IIDIUnknown,
					COM.OLERENDER_DRAW, //  render
					null,               // no FORMATETC
					0,                  // no ClientSite Yet
					tempStorage.getAddress(),
					objAddr);

			if (hResult != COM.S_OK)
				OLE.error(1001, hResult);

			objIUnknown = new IUnknown(objAddr[0]);
			addObjectReferences();

			int result = COM.OleRun(objIUnknown.getAddress());
			if (result == COM.S_OK) {
			}
			// ambient properties: user mode on, UI not dead
			setSiteProperty(-709, new Variant(true));
			setSiteProperty(-710, new Variant(false));
		} catch (SWTError err) {
			// unable to create obj
			dispose();
			disposeCOMInterfaces();
			throw err;
		}
	}//end method
}

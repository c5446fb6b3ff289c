/*
 * This window lets a user pick a local file and an output folder, choose a conversion offered for
 * that file's extension, and hand the file to a local conversion service. Picking an input file
 * runs getTransframeType, which reads extension lists from an XML config and rebuilds the type
 * dropdown; the convert button is enabled only when at least one type matches. Clicking convert
 * checks both paths and the chosen type and builds an output name. TransframeFile then copies the
 * input into a timestamped temp folder under the service directory, calls the service on the port
 * read from its server.xml, and copies the results into the output folder.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * 测试转换文件内容
 */
public class DialogOfTransformTest implements ActionListener
{
	private KCFrame frame = null;
	private KCText Tx_inPath = new KCText("");
	private KCText Tx_outFold = new KCText("");
	private KCButton Button_Select_inFile = new KCButton("选择");
	private KCButton Button_Select_outFold = new KCButton("选择");
	private KCButton Button_Transform = new KCButton("转换文件");
	/**
	 * Starts with one placeholder option "0" that has empty text. Each file pick puts a new
	 * KCSelect into Div_TransformType and this field, so the field always holds the dropdown on
	 * screen.
	 */
	private KCSelect select_TransformType = new KCSelect(new String[][] { { "0", "" } });
	/**
	 * Holder panel that lets the dropdown be removed and replaced without touching the rest of the
	 * layout.
	 */
	private KCDiv Div_TransformType = new KCDiv();

	/**
	 * 测试转换入口
	 */
	public static void main(String args[])
	{
		new DialogOfTransformTest();
	}

	public DialogOfTransformTest()
	{
		frame = new KCFrame("测试转换文件", 450, 250);
		KCDiv div = frame.KC_GetRootDiv();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(10);
		div.KC_SetLayout_Top();

		// 转换文件
		KCDiv div4 = new KCDiv();
		div4.KC_SetLayout_Left();
		div4.KC_SetGap(5);
		div.KC_Add(div4, "25");
		div4.KC_Add(new KCLabel("转换文件:"), "15%");
		div4.KC_Add(Tx_inPath, "-2");
		div4.KC_Add(Button_Select_inFile, "-1");
		Button_Select_inFile.KC_OnClick(this);
		// Read-only, so the path comes only from the chooser, which also refreshes the conversion
		// types.
		Tx_inPath.KC_SetEditable(false);

		// 输出目录
		KCDiv div11 = new KCDiv();
		div11.KC_SetLayout_Left();
		div11.KC_SetGap(5);
		div.KC_Add(div11, "25");
		div11.KC_Add(new KCLabel("输出目录:"), "15%");
		div11.KC_Add(Tx_outFold, "-2");
		div11.KC_Add(Button_Select_outFold, "-1");
		Button_Select_outFold.KC_OnClick(this);
		Tx_outFold.KC_SetEditable(false);

		// 转换方式
		KCDiv div18 = new KCDiv();
		div18.KC_SetLayout_Left();
		div18.KC_SetGap(5);
		div.KC_Add(div18, "25");
		div18.KC_Add(new KCLabel("转换方式:"), "15%");
		div18.KC_Add(Div_TransformType, "-2");
		Div_TransformType.KC_Add(select_TransformType, "-2");

		KCDiv div25 = new KCDiv();
		div25.KC_SetLayout_Left();
		div25.KC_SetGap(5);
		div.KC_Add(div25, "25");

		// 按纽面板
		KCDiv div29 = new KCDiv();
		div29.KC_SetLayout_Right();
		div25.KC_Add(div29, "-2");
		div29.KC_Add(Button_Transform, "-1");
		Button_Transform.KC_OnClick(this);
		// Stays disabled until getTransframeType finds at least one supported conversion for the
		// chosen file.
		Button_Transform.setEnabled(false);

		frame.KC_Show();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// All three buttons share this listener and are told apart by object identity.
		JButton b = (JButton) e.getSource();
		if (b == Button_Select_inFile)
		{
			String filePath = KDialogTools.SelectLocalFile(null);
			// A cancelled chooser returns early, so the previous path and dropdown stay as they
			// were.
			if (filePath == null || filePath.length() == 0)
			{
				return;
			}
			Tx_inPath.KC_SetText(filePath);
			getTransframeType();
		}
		else if (b == Button_Select_outFold)
		{
			String foldPath = KDialogTools.SelectLocalFolder(null);
			if (foldPath == null || foldPath.length() == 0)
			{
				return;
			}
			Tx_outFold.KC_SetText(foldPath);
		}
		else if (b == Button_Transform)
		{
			String into = Tx_inPath.KC_GetText();
			if (into == null || into.length() <= 0)
			{
				KDialogTools.Message("请选择需要转换的文件");
				return;
			}
			// The file is checked again because it may have been moved or deleted after it was
			// picked.
			if (!KFileTools.isExist(into))
			{
				KDialogTools.Message("转换文件不存在");
				return;
			}
			if (!KFileTools.isFile(into))
			{
				KDialogTools.Message("转换文件异常");
				return;
			}

			String outfold = Tx_outFold.KC_GetText();
			if (outfold == null || outfold.length() <= 0)
			{
				KDialogTools.Message("请选择需要输出的文件夹");
				return;
			}
			if (!KFileTools.isExist(outfold))
			{
				KDialogTools.Message("输出文件夹不存在");
				return;
			}
			if (!KFileTools.isDir(outfold))
			{
				KDialogTools.Message("输出文件夹异常");
				return;
			}

			// 得到需要转换的文件类型
			String outName = "";
			String transType = select_TransformType.KC_GetSelectedOption();
			// "0" is the value of the placeholder option, so it counts as no selection.
			if (transType == null || transType.length() <= 0 || transType.equalsIgnoreCase("0"))
			{
				KDialogTools.Message("请选择转换方式");
				return;
			}

			// Matching ignores case, so dropdown values such as "Pdf" or "ThreedXML" match "pdf"
			// and "ThreeDXML" here.
			if (transType.equalsIgnoreCase("pdf"))
			{
				// The output name is the current millisecond clock plus an extension; for example,
				// 1700000000000 gives "1700000000000.pdf".
				outName = System.currentTimeMillis() + ".pdf";
				TransframeFile(transType, outName, into, outfold);
			}
			else if (transType.equalsIgnoreCase("html"))
			{
				outName = System.currentTimeMillis() + ".html";
				TransframeFile(transType, outName, into, outfold);
			}
			else if (transType.equalsIgnoreCase("image"))
			{
				// Image mode passes an empty name. The service names its own files, and every file
				// it writes to the temp output folder is copied back.
				outName = "";
				TransframeFile(transType, outName, into, outfold);
			}
			else if (transType.equalsIgnoreCase("jt"))
			{
				outName = System.currentTimeMillis() + ".jt";
				TransframeFile(transType, outName, into, outfold);
			}
			else if (transType.equalsIgnoreCase("ThreeDXML"))
			{
				outName = System.currentTimeMillis() + ".3dxml";
				// 如果是CATIA
				if (KStringTools.getFileExt(into).equalsIgnoreCase("CATPart"))
				{
					outName = System.currentTimeMillis() + ".cgr";
				}
				TransframeFile(transType, outName, into, outfold);
			}
			else
			{
				KDialogTools.Message("请选择转换方式");
				return;
			}
		}
	}

	/**
	 * 执行转换
	 * 
	 * @param into 执行转换的文件
	 * @param outfold 转换后的目录地址
	 */
	private void TransframeFile(String transType, String outName, String into, String outfold)
	{
		// The port is probed first so that a stopped service gives a message instead of a failed
		// execute call.
		if (!KMinaClient.canConnect("localhost", getServerPort()))
		{
			KDialogTools.Message("服务未启动");
			return;
		}

		// One timestamp names both the folder and the copied file. With time 123 and input a.step,
		// the input goes to temp/123/123.step and results go to temp/123/ret.
		long time = System.currentTimeMillis();
		String serverDir = _Global.getInstallDir() + "/service/transform-service";
		String tempInfoDir = KStringTools.parsePath(serverDir + "/temp/" + time);
		String tempOutDir = KStringTools.parsePath(serverDir + "/temp/" + time + "/ret");
		String tempInFile = KStringTools.parsePath(tempInfoDir + "/" + time + "." + KStringTools.getFileExt(into));
		// 拷贝需要转换的文件
		try
		{
			// tempInFile sits in the parent of tempOutDir, so this one call must leave both
			// folders in place before the copy.
			KFileTools.createDirs(tempOutDir);
			KFileTools.copyFile(into, tempInFile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			KDialogTools.Message("文件转换出错");
			return;
		}

		// The service receives the input file, the result folder, the expected output name, the
		// conversion type and an empty fifth argument, in that order.
		Object[] args = new Object[] { tempInFile, tempOutDir, outName, transType, "" };
		// 执行
		try
		{
			// Waits up to 600000 ms, which is ten minutes, for the service to reply.
			Object result = KMinaClient.execute("localhost", getServerPort(), args, 600000L);
			boolean exeResult = false;
			// Only a Boolean true counts as success. A null or false reply fails, a String reply
			// is reported as an error, and any other type leaves exeResult false.
			if (result == null)
			{
				exeResult = false;
			}
			else if (result instanceof Boolean)
			{
				exeResult = (Boolean) result;
			}
			else if (result instanceof String)
			{
				KDialogTools.Message("文件转换出错");
				return;
			}

			// 解析执行结果
			if (!exeResult)
			{
				KDialogTools.Message("文件转换出错");
				return;
			}

			if (transType.equalsIgnoreCase("image"))
			{
				// Each name in the list is copied as a file from the temp result folder to the
				// same name in the output folder.
				String[] files = KFileTools.getDirList(tempOutDir, false, true);
				if (files != null)
				{
					for (int i = 0; i < files.length; i++)
					{
						KFileTools.copyFile(tempOutDir + "/" + files[i], outfold + "/" + files[i]);
					}
					// 清空缓存文件
					KFileTools.deleteDirAll(tempInfoDir);
					// 提示成功
					KDialogTools.Message("文件转换成功");
				}
				else
				{
					KDialogTools.Message("文件转换失败");
				}
			}
			else if (transType.equalsIgnoreCase("html"))
			{
				// 拷贝转换后的文件
				if (KFileTools.isExist(tempOutDir + "/" + outName))
				{
					KFileTools.copyFile(tempOutDir + "/" + outName, outfold + "/" + outName);
				}
				else
				{
					KDialogTools.Message("文件转换失败");
					return;
				}

				// 如果有附属文件夹，拷贝到指定位置
				String filesFolder = KStringTools.getPureName(outName) + ".files";
				if (KFileTools.isDir(tempOutDir + "/" + filesFolder))
				{
					String[] files = KFileTools.getDirList(tempOutDir + "/" + filesFolder, false, true);
					if (files != null)
					{
						KFileTools.createDirs(outfold + "/" + filesFolder);
						for (int i = 0; i < files.length; i++)
						{
							KFileTools.copyFile(tempOutDir + "/" + filesFolder + "/" + files[i], outfold + "/" + filesFolder + "/" + files[i]);
						}
					}
				}

				// 清空缓存文件
				KFileTools.deleteDirAll(tempInfoDir);
				// 提示成功
				KDialogTools.Message("文件转换成功,转换后的文件名称：" + outName);
			}
			else
			{
				// 拷贝转换后的文件
				if (KFileTools.isExist(tempOutDir + "/" + outName))
				{
					KFileTools.copyFile(tempOutDir + "/" + outName, outfold + "/" + outName);
				}
				else
				{
					KDialogTools.Message("文件转换失败");
					return;
				}
				// 清空缓存文件
				KFileTools.deleteDirAll(tempInfoDir);
				// 提示成功
				KDialogTools.Message("文件转换成功,转换后的文件名称：" + outName);
			}

		}
		catch (Exception e1)
		{
			// Any exception, including a timeout or a failed copy, is reported with the same
			// generic error message.
			e1.printStackTrace();
			KDialogTools.Message("文件转换出错");
		}
	}

	/**
	 * 得到当前支持的转换方式
	 */
	private void getTransframeType()
	{
		try
		{
			// Each guard returns silently and leaves the current dropdown and button state
			// unchanged.
			String filePath = Tx_inPath.KC_GetText();
			if (filePath == null || filePath.length() <= 0)
			{
				return;
			}
			if (!KFileTools.isExist(filePath))
			{
				return;
			}
			if (!KFileTools.isFile(filePath))
			{
				return;
			}

			// A file without an extension cannot match any list, so a "no supported conversion"
			// placeholder is shown and convert is disabled.
			String fileExt = KStringTools.getFileExt(filePath);
			if (fileExt == null || fileExt.length() <= 0)
			{
				select_TransformType = new KCSelect(new String[][] { { "0", "没有支持的转换方式" } });
				Button_Transform.setEnabled(false);
				Button_Transform.repaint();
				Div_TransformType.KC_RemoveAll();
				Div_TransformType.KC_Add(select_TransformType, "-2");
				Div_TransformType.KC_Refresh();
				return;
			}

			// 依次解析支持的文件列表
			String[][] supporTypes = null;
			String configFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-preview.xml");
			try
			{
				// 文件类型是否支持转换为PDF格式
				String[] elementArray = KXmlTools.getFileElement(configFile, "/KASS/Previews/TransfromPdf").split(",");
				// Each of the five config entries holds a comma-separated list of extensions that
				// is compared with the file's extension, ignoring case. For example, the list
				// "doc,docx" with extension DOCX adds the PDF option, and the break stops
				// duplicates.
				if (elementArray != null)
				{
					for (int i = 0; i < elementArray.length; i++)
					{
						if (fileExt.equalsIgnoreCase(elementArray[i]))
						{
							supporTypes = KStringTools.stringsAdd(supporTypes, new String[][] { { "Pdf", "转换为PDF格式" } });
							break;
						}
					}
				}

				// 文件类型是否支持转换为网页格式
				elementArray = KXmlTools.getFileElement(configFile, "/KASS/Previews/TransfromHtml").split(",");
				if (elementArray != null)
				{
					for (int i = 0; i < elementArray.length; i++)
					{
						if (fileExt.equalsIgnoreCase(elementArray[i]))
						{
							supporTypes = KStringTools.stringsAdd(supporTypes, new String[][] { { "Html", "转换为网页格式" } });
							break;
						}
					}
				}

				// 文件类型是否支持转换为图片格式
				elementArray = KXmlTools.getFileElement(configFile, "/KASS/Previews/TransfromImage").split(",");
				if (elementArray != null)
				{
					for (int i = 0; i < elementArray.length; i++)
					{
						if (fileExt.equalsIgnoreCase(elementArray[i]))
						{
							supporTypes = KStringTools.stringsAdd(supporTypes, new String[][] { { "Image", "转换为图片格式" } });
							break;
						}
					}
				}

				// 文件类型是否支持JT
				elementArray = KXmlTools.getFileElement(configFile, "/KASS/Previews/TransfromJt").split(",");
				if (elementArray != null)
				{
					for (int i = 0; i < elementArray.length; i++)
					{
						if (fileExt.equalsIgnoreCase(elementArray[i]))
						{
							supporTypes = KStringTools.stringsAdd(supporTypes, new String[][] { { "Jt", "转换为JT格式" } });
							break;
						}
					}
				}

				// 文件类型是否支持3DXML
				elementArray = KXmlTools.getFileElement(configFile, "/KASS/Previews/TransfromThreeDXML").split(",");
				if (elementArray != null)
				{
					for (int i = 0; i < elementArray.length; i++)
					{
						if (fileExt.equalsIgnoreCase(elementArray[i]))
						{
							supporTypes = KStringTools.stringsAdd(supporTypes, new String[][] { { "ThreedXML", "转换为3DXML格式" } });
							break;
						}
					}
				}

				// If no list matched, a disabled placeholder is shown; otherwise the matched
				// options appear in the order pdf, html, image, jt, 3dxml.
				if (supporTypes == null || supporTypes.length <= 0)
				{
					select_TransformType = new KCSelect(new String[][] { { "0", "没有支持的转换方式" } });
					Button_Transform.setEnabled(false);
				}
				else
				{
					select_TransformType = new KCSelect(supporTypes);
					Button_Transform.setEnabled(true);
				}

				Button_Transform.repaint();
				// The old dropdown is swapped for the new one inside the holder panel, which is
				// then refreshed so the change shows on screen.
				Div_TransformType.KC_RemoveAll();
				Div_TransformType.KC_Add(select_TransformType, "-2");
				Div_TransformType.KC_Refresh();
			}
			catch (Exception e)
			{
				// A config read error is logged and skips the rebuild, so the previous dropdown
				// stays in place.
				KLog.error(e);
			}
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
	}

	// 服务端口，可以在配置文件中更改
	private static int getServerPort()
	{
		try
		{
			// The port is read from the /Server/Port element of the transform service's server.xml
			// on every call, so edits to that file take effect without a restart of this window.
			return KStringTools.toInt(KXmlTools.getFileElement(_Global.getInstallDir() + "/service/transform-service/conf/server.xml", "/Server/Port"));
		}
		catch (Exception e)
		{
			KLog.error(e);
			// Returns 0 when the port cannot be read, so the connect check fails and the user sees
			// the "service not started" message.
			return 0;
		}
	}
}

/*
 * Entry point of the admin tool: main opens a window holding one MainPage. Its constructor builds
 * a top-level tab control with groups for services, configuration, import/export and registration.
 * Each group is a nested tab control added as a page. The index, extraction and conversion service
 * pages are added only when their folder exists under the install directory.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCTabControl;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.manager.config.PageOfBasicConfig;
import com.calrovik.manager.config.PageOfFileStorageConfig;
import com.calrovik.manager.config.PageOfOther;
import com.calrovik.manager.config.PageOfPdfDocument;
import com.calrovik.manager.config.PageOfPreview;
import com.calrovik.manager.config.PageOfPrint;
import com.calrovik.manager.config.PageOfViewConfigFile;
import com.calrovik.manager.register.PageOfProductInfo;
import com.calrovik.manager.register.PageOfRegister;
import com.calrovik.manager.utils._Global;

import java.awt.Component;

/**
 * 系统管理工具的主窗口 (程序入口): 服务, 配置, 导入导出及注册各页面分组放在标签页中.
 * 安装目录由 _Global.getInstallDir() 从当前目录向上查找.
 */
public class MainPage extends KCDiv
{
	public static void main(String[] args)
	{
		KCFrame frame = new KCFrame("系统管理工具", 1000, 700);
		frame.KC_SetDefaultClose_Exit();
		frame.KC_GetRootDiv().KC_Add(new MainPage(), "-2");
		frame.KC_Show();
	}

	public MainPage()
	{
		KCTabControl tabcontrol = new KCTabControl();
		this.KC_Add(tabcontrol, "-2");

		KCTabControl basic = newGroup(tabcontrol, "系统服务");
		addPage(basic, "系统状态", new PageOfStatus());
		addPage(basic, "Tomcat服务", new PageOfTomcatService());
		addPage(basic, "Mysql服务", new PageOfMysqlService());
		// These checks run only while the page is being built, so a service folder added later
		// appears only when MainPage is built again.
		if (hasIndexServer()) addPage(basic, "索引服务", new PageOfIndexService());
		if (hasExtractorServer()) addPage(basic, "提取文字服务", new PageOfExtractorService());
		if (hasTransformServer()) addPage(basic, "文件转换服务", new PageOfTransformService());
		addPage(basic, "监控服务", new PageOfWatcherService());

		KCTabControl config = newGroup(tabcontrol, "系统配置");
		addPage(config, "基本设置", new PageOfBasicConfig());
		addPage(config, "文件存储", new PageOfFileStorageConfig());
		addPage(config, "其他设置", new PageOfOther());
		addPage(config, "PDF文档", new PageOfPdfDocument());
		addPage(config, "在线预览", new PageOfPreview());
		addPage(config, "在线打印", new PageOfPrint());
		addPage(config, "配置文件", new PageOfViewConfigFile());

		// The import/export page goes straight into the top-level control, not into a nested
		// group.
		addPage(tabcontrol, "导入导出", new com.calrovik.manager.imexport.MainPage());

		KCTabControl register = newGroup(tabcontrol, "系统注册");
		addPage(register, "产品信息", new PageOfProductInfo());
		addPage(register, "注册", new PageOfRegister());
	}

	private static KCTabControl newGroup(KCTabControl tabcontrol, String title)
	{
		KCTabControl group = new KCTabControl();
		// The nested control becomes a page of its parent before any pages are added to it;
		// addPage works on whichever control it is given.
		addPage(tabcontrol, title, group);
		return group;
	}

	// 新建的标签页是最后一页
	private static void addPage(KCTabControl tabcontrol, String title, Component page)
	{
		tabcontrol.KC_NewPage(title);
		// After the third KC_NewPage, getTabCount() is 3, so index 2 is the page just made.
		tabcontrol.KC_GetPage(tabcontrol.getTabCount() - 1).KC_Add(page, "-2");
	}

	// 安装目录中有对应的服务程序时才显示该服务
	public static boolean hasIndexServer()
	{
		return KFileTools.isDir(_Global.getInstallDir() + "/service/index-service");
	}

	public static boolean hasExtractorServer()
	{
		return KFileTools.isDir(_Global.getInstallDir() + "/service/extractor-service");
	}

	public static boolean hasTransformServer()
	{
		return KFileTools.isDir(_Global.getInstallDir() + "/service/transform-service");
	}
}

/*
 * Builds Swing prompts as static methods: message, text and password input, confirmation, a
 * detailed error window, an operation-and-button chooser that returns a bit-packed int, file and
 * folder choosers, and single- or multi-item picker lists. Captions and titles come from a shared
 * static language table keyed by the LangKey_ constants. The table is filled with default texts at
 * class load, and SetLanguage can replace entries before a dialog is built. KCDialog-based methods
 * let button listeners write into final locals or holder objects and read them only after KC_Show
 * returns, so result reading must stay after the show call. SelectOperation's packed result is
 * decoded with getSelectOperationIndex, getSelectButtonIndex and isSelectApplyToAll.
 */
package com.calrovik.commons.utils;

import com.calrovik.commons.kcomponents.KCBorderFactory;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDialog;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCPassword;
import com.calrovik.commons.kcomponents.KCRadio;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Has no instance state; the language table below is the only state, and every caller shares it.
 */
public class KDialogTools
{
	//====================LangKey====================
	public static final String LangKey_Error				= "Error";
	public static final String LangKey_Summary				= "Summary";
	public static final String LangKey_Detail				= "Detail";
	public static final String LangKey_Close				= "Close";
	public static final String LangKey_Ok					= "Ok";
	public static final String LangKey_Cancel				= "Cancel";
	public static final String LangKey_ConfirmOperation		= "ConfirmOperation";
	public static final String LangKey_ApplyToAll			= "ApplyToAll";
	public static final String LangKey_SelectOperation		= "SelectOperation";
	public static final String LangKey_SelectFolder			= "SelectFolder";
	public static final String LangKey_SelectFile			= "SelectFile";
	
	/**
	 * Raw map from a LangKey_ constant to its display text, shared by every dialog and not
	 * synchronized; GetLanguage yields null for a key that was never put.
	 */
	private static HashMap m_LangTable = new HashMap();
	//====================LangKey====================
	
	static
	{
		// Default captions, in Chinese; SetLanguage overwrites any of them by the same key.
		m_LangTable.put(LangKey_Error				, "错误信息");
		m_LangTable.put(LangKey_Summary				, "概要信息");
		m_LangTable.put(LangKey_Detail				, "详细信息");
		m_LangTable.put(LangKey_Close				, "关闭");
		m_LangTable.put(LangKey_Ok					, "确定");
		m_LangTable.put(LangKey_Cancel				, "取消");
		m_LangTable.put(LangKey_ConfirmOperation	, "确认操作");
		m_LangTable.put(LangKey_ApplyToAll			, "应用到所有");
		m_LangTable.put(LangKey_SelectOperation		, "选择操作");
		m_LangTable.put(LangKey_SelectFolder		, "选择文件夹");
		m_LangTable.put(LangKey_SelectFile			, "选择文件");
	}

	//====================SelectType====================
	private final static int SelectType_Operation_1		= 0x00000001; //1
	private final static int SelectType_Operation_2		= 0x00000002; //2
	private final static int SelectType_Operation_3		= 0x00000004; //3
	private final static int SelectType_Operation_4		= 0x00000008; //4
	private final static int SelectType_Operation_5		= 0x00000010; //5
	private final static int SelectType_Operation_6		= 0x00000020; //6
	private final static int SelectType_Operation_7		= 0x00000040; //7
	private final static int SelectType_Operation_8		= 0x00000080; //8
	private final static int SelectType_Operation_9		= 0x00000100; //9
	
	private final static int SelectType_Button_1		= 0x00000200; //10
	private final static int SelectType_Button_2		= 0x00000400; //11
	private final static int SelectType_Button_3		= 0x00000800; //12
	private final static int SelectType_Button_4		= 0x00001000; //13
	private final static int SelectType_Button_5		= 0x00002000; //14
	private final static int SelectType_Button_6		= 0x00004000; //15
	private final static int SelectType_Button_7		= 0x00008000; //16
	private final static int SelectType_Button_8		= 0x00010000; //17
	private final static int SelectType_Button_9		= 0x00020000; //18

	private final static int SelectType_ApplyToAll		= 0x00040000; //19
	//====================SelectType====================


	public static void SetLanguage(String as_key, String as_text)
	{
		// Adds a new key or replaces an existing one; since the table is static, the change
		// affects every dialog built afterwards.
		m_LangTable.put(as_key, as_text);
	}

	private static String GetLanguage(String as_key)
	{
		// The cast is needed because the map is raw; an unknown key returns null, which is then
		// used as a caption or title as-is.
		return (String)m_LangTable.get(as_key);
	}
	
	public static void Message(String as_message)
	{
		// With a null parent, JOptionPane shows the message in its own frame, and the call blocks
		// until the user dismisses it.
		JOptionPane.showMessageDialog(null, as_message);
	}
	
	public static String Input(String as_message)
	{
		String ls_value = JOptionPane.showInputDialog(as_message);
		
		// showInputDialog returns null on Cancel or on closing the window; mapping that to ""
		// means callers cannot tell a cancel from empty input.
		if(ls_value == null)
		{
			ls_value = "";
		}
		
		return ls_value;
	}
	
	/**
	 * Returns the typed password, or "" when Cancel is pressed, read from the field after KC_Show
	 * returns.
	 */
	public static String InputPassword(final String as_title, String as_message)
	{
		final KCDialog dialog = new KCDialog();
		final KCPassword text_passwd = new KCPassword();
		final KCButton button_ok;
		final KCButton button_cancel;

		int ldw_width = 300;
		int ldw_height = 150;
		// Centres a fixed 300x150 window: on a 1920-pixel-wide screen, x = (1920 - 300) / 2 = 810.
		int ldw_x = (Toolkit.getDefaultToolkit().getScreenSize().width - ldw_width) / 2;
		int ldw_y = (Toolkit.getDefaultToolkit().getScreenSize().height - ldw_height) / 2;

		dialog.KC_SetSize(ldw_width, ldw_height);
		dialog.KC_SetLocation(ldw_x, ldw_y);
		dialog.KC_SetTitle(as_title);
		// The window's close button does nothing, so the dialog ends only through OK or Cancel,
		// which both dispose it.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		//RootDiv
		KCDiv div = dialog.KC_GetRootDiv();
		div.KC_SetLayout_Top();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(5);
		div.KC_Add(new KCLabel(as_message), "-1");
		div.KC_Add(text_passwd, "-1");
		
		//ButtonDiv
		KCDiv buttonDiv = new KCDiv();
		buttonDiv.KC_SetLayout_Right();
		buttonDiv.KC_SetGap(5);
		button_ok = new KCButton(GetLanguage(LangKey_Ok));
		button_cancel = new KCButton(GetLanguage(LangKey_Cancel));
		
		//KC_OnClick ButtonOK
		button_ok.KC_OnClick(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dialog.KC_Dispose();
			}
		});
		
		buttonDiv.KC_Add(button_ok, "-1");
		
		//KC_OnClick ButtonCancel
		button_cancel.KC_OnClick(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Clearing the field here is what makes a cancel return "", the same value as an
				// empty password.
				text_passwd.KC_SetPassword("");
				dialog.KC_Dispose();
			}
		});
		
		buttonDiv.KC_Add(button_cancel, "-1");
		div.KC_Add(buttonDiv, "-1");

		// Makes Enter act as OK.
		dialog.getRootPane().setDefaultButton(button_ok);
		dialog.KC_Show();
		
		// Must stay after KC_Show; the listeners above only change the field and dispose the
		// dialog.
		return text_passwd.KC_GetPassword();
	}
	
	/**
	 * Shows an error window with a one-line summary and a detail text. The detail is the
	 * exception's toString, each stack frame prefixed by "at", then "Parameter_1" to "Parameter_5"
	 * lines for each non-null extra argument, in argument order. Each line ends in CRLF.
	 */
	public static void Error(java.lang.Exception e, Object aa_message, Object aa_errorcode, Object aa_functionname, Object aa_objectname, Object aa_eventname)
	{
		String ls_title = "";
		String ls_message = "";
		StringBuffer ls = new StringBuffer();
		
		if(e != null)
		{
			// A null message falls back to toString, which always names the exception class.
			ls_title = e.getMessage();
			if(ls_title == null)
			{
				ls_title = e.toString();
			}
		}

		// Reached when e is null or its message is empty; the summary becomes the literal key
		// text, not the translated entry from the table.
		if(ls_title == null || ls_title.length() == 0)
		{
			ls_title = LangKey_Error;
		}
		
		if(e != null)
		{
			ls.append(e.toString()).append("\r\n");
			StackTraceElement[] lste = e.getStackTrace();
			for(int li = 0; li < lste.length; li ++)
			{
				ls.append("        at ").append(lste[li]).append("\r\n");
			}
		}

		if(aa_message != null)
		{
			// Both branches print the same text, since string concatenation already applies
			// String.valueOf to a non-String; the same holds for the four blocks below.
			if(aa_message instanceof String)
			{
				ls.append("Parameter_1: " + aa_message).append("\r\n");
			}
			else
			{
				ls.append("Parameter_1: " + String.valueOf(aa_message)).append("\r\n");
			}
		}

		if(aa_errorcode != null)
		{
			if(aa_errorcode instanceof String)
			{
				ls.append("Parameter_2: " + aa_errorcode).append("\r\n");
			}
			else
			{
				ls.append("Parameter_2: " + String.valueOf(aa_errorcode)).append("\r\n");
			}
		}

		if(aa_functionname != null)
		{
			if(aa_functionname instanceof String)
			{
				ls.append("Parameter_3: " + aa_functionname).append("\r\n");
			}
			else
			{
				ls.append("Parameter_3: " + String.valueOf(aa_functionname)).append("\r\n");
			}
		}

		if(aa_objectname != null)
		{
			if(aa_objectname instanceof String)
			{
				ls.append("Parameter_4: " + aa_objectname).append("\r\n");
			}
			else
			{
				ls.append("Parameter_4: " + String.valueOf(aa_objectname)).append("\r\n");
			}
		}

		if(aa_eventname != null)
		{
			if(aa_eventname instanceof String)
			{
				ls.append("Parameter_5: " + aa_eventname).append("\r\n");
			}
			else
			{
				ls.append("Parameter_5: " + String.valueOf(aa_eventname)).append("\r\n");
			}
		}
		
		ls_message = ls.toString();
		
		String ls_Error = GetLanguage(LangKey_Error);
		// The window title uses the translated error text, with a fixed 550x400 size.
		final KCDialog dialog = new KCDialog(ls_Error, 550, 400);
		
		KCDiv DialogDiv = dialog.KC_GetRootDiv();
		DialogDiv.KC_SetMargin(15, 15, 15, 15);
		DialogDiv.KC_SetLayout_Left();
		
		KCDiv iconDiv = new KCDiv();
		// Left-to-right row: a 50-wide icon column, a 10-wide spacer and the text column.
		DialogDiv.KC_Add(iconDiv, "50");
		iconDiv.KC_SetLayout_Top();
		
		KCLabel lableicon = new KCLabel(UIManager.getIcon("OptionPane.errorIcon"));
		iconDiv.KC_Add(lableicon, "50");
		
		KCDiv LeftdivDiv = new KCDiv();
		DialogDiv.KC_Add(LeftdivDiv, "10");
		
		KCDiv RightdivDiv = new KCDiv();
		DialogDiv.KC_Add(RightdivDiv, "-2");
		RightdivDiv.KC_SetLayout_Top();
		
		String ls_Summary = GetLanguage(LangKey_Summary);
		KCLabel summary_label = new KCLabel(ls_Summary + ":");
		RightdivDiv.KC_Add(summary_label, "-1");
		
		// The summary is trimmed, so a message padded with whitespace or newlines does not push
		// the text box content down.
		KCTextarea summary_text = new KCTextarea(ls_title.trim());
		summary_text.KC_SetEditable(false);
		RightdivDiv.KC_Add(summary_text, "70");
		
		KCDiv gapDiv20 = new KCDiv();
		RightdivDiv.KC_Add(gapDiv20, "10");
		
		
		String ls_Detail = GetLanguage(LangKey_Detail);
		KCLabel detail_label = new KCLabel(ls_Detail + ":");
		RightdivDiv.KC_Add(detail_label, "-1");
		
		KCTextarea detail_text = new KCTextarea(ls_message);
		detail_text.KC_SetEditable(false);
		RightdivDiv.KC_Add(detail_text, "-2");
		
		KCDiv gapDiv10 = new KCDiv();
		RightdivDiv.KC_Add(gapDiv10, "10");
		
		KCDiv ButtonDiv = new KCDiv();
		RightdivDiv.KC_Add(ButtonDiv, "-1");
		ButtonDiv.KC_SetLayout_Right();
		ButtonDiv.KC_SetGap(5);
		
		KCDiv gapDiv30 = new KCDiv();
		// Empty divs on both sides of Close keep the button apart from the row's edges.
		ButtonDiv.KC_Add(gapDiv30, "-2");
		
		
		final KCButton button_close = new KCButton(GetLanguage(LangKey_Close));
		ButtonDiv.KC_Add(button_close, "-1");
		
		KCDiv gapDiv40 = new KCDiv();
		ButtonDiv.KC_Add(gapDiv40, "-2");
		
		button_close.KC_OnClick(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dialog.KC_Dispose();
			}
		});
		
		
		KCDiv gapDiv50 = new KCDiv();
		RightdivDiv.KC_Add(gapDiv50, "20");
		
		dialog.KC_Show();
	}
	
	public static void Error(java.lang.Exception e, Object aa_message, Object aa_errorcode, Object aa_checkpoint, Object aa_objectname)
	{
		// The overloads below fill the trailing arguments with null, so those Parameter lines are
		// left out; aa_checkpoint lands in the Parameter_3 slot.
		Error(e, aa_message, aa_errorcode, aa_checkpoint, aa_objectname, null);
	}

	public static void Error(java.lang.Exception e, Object aa_message, Object aa_errorcode, Object aa_checkpoint)
	{
		Error(e, aa_message, aa_errorcode, aa_checkpoint, null, null);
	}

	public static void Error(java.lang.Exception e, Object aa_message, Object aa_errorcode)
	{
		Error(e, aa_message, aa_errorcode, null, null, null);
	}

	public static void Error(java.lang.Exception e, Object aa_message)
	{
		Error(e, aa_message, null, null, null, null);
	}
	
	public static void Error(java.lang.Exception e)
	{
		Error(e, null, null, null, null, null);
	}
	
	public static boolean Confirm(String as_message)
	{
		// The Ok caption is at index 0 and Cancel at index 1, and Ok is also the initially focused
		// choice.
		Object[] options = {GetLanguage(LangKey_Ok), GetLanguage(LangKey_Cancel)};
		int ll_click = JOptionPane.showOptionDialog(null, as_message
													        , GetLanguage(LangKey_ConfirmOperation)
													        , JOptionPane.DEFAULT_OPTION
													        , JOptionPane.QUESTION_MESSAGE
													        , null
													        , options
													        , options[0]);
		// Cancel returns 1 and closing the window returns JOptionPane.CLOSED_OPTION (-1), so only
		// Ok gives true.
		return ll_click == 0;
	}
	
	/**
	 *
	 * title				对话框标题
	 * as_message			提示信息
	 * as_operation			操作列表
	 * as_buttons			按钮列表
	 * ab_applytoall		是否显示“应用到所有”
	 *
	 * -1					表示输入错误（没有提供提示信息，或者无按钮，或者按钮超过9个，或者操作超过9个）
	 * 其余返回值按位组合：
	 * 第0~8位表示选择了第1~9个操作，
	 * 第9~17位表示点击了第1~9个按钮，
	 * 第18位表示勾选了“应用到所有”
	 *
	 */
	public static int SelectOperation(String title, String as_message, String[] as_operation, String[] as_buttons, boolean ab_applytoall)
	{
		// Returns -1 before any dialog is built when the message is null or empty, the button
		// array is null or empty, or either array has more than 9 entries. Only 9 bits exist for each
		// group.
		if(as_message == null || as_message.length() == 0)
		{
			return -1;
		}

		if(as_buttons == null || as_buttons.length == 0)
		{
			return -1;
		}
		
		if(as_buttons != null && as_buttons.length > 9)
		{
			return -1;
		}
		
		if(as_operation != null && as_operation.length > 9)
		{
			return -1;
		}
		
		// text_buttonindex is never added to the layout; it holds the clicked button's index as
		// text, because the click listeners can only write through captured final objects.
		final KCDialog dialog = new KCDialog();
		final KCCheckbox operation_applytoall;
		final KCRadioGroup group;
		final KCText text_buttonindex;
		
		String ls_applytoall = GetLanguage(LangKey_ApplyToAll);
		operation_applytoall = new KCCheckbox(ls_applytoall);
		group = new KCRadioGroup();
		text_buttonindex = new KCText();
		
		dialog.KC_SetTitle(title);
		// Closing by the window's close button does nothing, so a button click always records an
		// index before disposal.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		KCDiv div = dialog.KC_GetRootDiv();
		div.KC_SetLayout_Top();
		div.KC_SetMargin(10, 10, 0, 0);
		
		KCDiv GapDiv01 = new KCDiv();
		div.KC_Add(GapDiv01, "10");
		
		KCDiv IconDiv = new KCDiv();
		IconDiv.KC_SetLayout_Left();
		div.KC_Add(IconDiv, "-1");
		
		KCDiv icondiv = new KCDiv();
		icondiv.KC_SetLayout_Top();
		
		KCLabel lableicon = new KCLabel(UIManager.getIcon("OptionPane.questionIcon"));
		icondiv.KC_Add(lableicon, "50");
		IconDiv.KC_Add(icondiv, "50");

		KCDiv icontxtdiv = new KCDiv();
		IconDiv.KC_Add(icontxtdiv, "10");
	
		KCTextarea Text_area = new KCTextarea(as_message);
		Text_area.KC_SetEditable(false);
		Text_area.KC_SetBorder(null);
		IconDiv.KC_Add(Text_area, "-2");
		
		KCDiv gapDiv30 = new KCDiv();
		div.KC_Add(gapDiv30, "20");

		KCDiv optiondiv = new KCDiv();

		if(as_operation != null)
		{
			//显示操作选择区域
			
			div.KC_Add(optiondiv, "-1");
			optiondiv.KC_SetLayout_Top();
			optiondiv.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder(GetLanguage(LangKey_SelectOperation)));
			
			for(int li_i = 0; li_i < as_operation.length; li_i ++)
			{
				// Radio ids are "RadioIndex_" plus the array position; the prefix is cut off again
				// after the dialog closes to recover the index.
				optiondiv.KC_Add(group.KC_NewRadio("RadioIndex_" + String.valueOf(li_i), as_operation[li_i]), "-1");
			}
			
			// Preselecting the first radio means a selection always exists when the result is
			// built.
			group.KC_SetSelectedRadio("RadioIndex_0");
		}

		KCDiv gapDiv40 = new KCDiv();
		div.KC_Add(gapDiv40, "5");

		KCDiv gapDiv50 = new KCDiv();
		
		KCDiv optionbuttondiv = new KCDiv();
		div.KC_Add(optionbuttondiv, "-1");
		optionbuttondiv.KC_SetLayout_Left();
		
		if(ab_applytoall)
		{
			// The checkbox is added only when requested, and it is read only under the same flag.
			optionbuttondiv.KC_Add(operation_applytoall, "-1");
		}
		
		optionbuttondiv.KC_Add(gapDiv50, "20");

		
		KCDiv buttondiv = new KCDiv();
		optionbuttondiv.KC_Add(buttondiv, "-2");
		buttondiv.KC_SetLayout_Right();
		buttondiv.KC_SetGap(5);


		for(int li_i = 0; li_i < as_buttons.length; li_i ++)
		{
			final int ButtonIndex = li_i;
			KCButton button_close = new KCButton(as_buttons[li_i]);
			buttondiv.KC_Add(button_close, "-1");
			
			//KC_OnClick
			button_close.KC_OnClick(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					text_buttonindex.KC_SetText(String.valueOf(ButtonIndex));
					dialog.KC_Dispose();
				}
			});
		}
		
		KCDiv gapDiv60 = new KCDiv();
		div.KC_Add(gapDiv60, "20");

		// This option pane is never shown; it only gives a preferred width for the message to
		// compare with the layout's own.
		JOptionPane jOptionPane = new JOptionPane(as_message, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION);
		
		// Takes the wider of the two preferred widths plus 40. Example: div 300 and option pane
		// 350 give 390, which the minimum below raises to 400.
		int w = (jOptionPane.getPreferredSize().width > div.getPreferredSize().width) ? (jOptionPane.getPreferredSize().width + 40) : (div.getPreferredSize().width + 40);
		int h = div.getPreferredSize().height + 30;
		
		if(w < 400) w = 400;
		if(h < 200) h = 200;
		
		int x = (Toolkit.getDefaultToolkit().getScreenSize().width - w) / 2;
		int y = (Toolkit.getDefaultToolkit().getScreenSize().height - h) / 2;

		dialog.KC_SetSize(w, h);
		dialog.KC_SetLocation(x, y);
		dialog.KC_Show();
		
		// Adding distinct single bits equals OR-ing them.
		int li_RetCode = 0;
		
		if(ab_applytoall)
		{
			if(operation_applytoall.KC_IsSelected())
			{
				li_RetCode += SelectType_ApplyToAll;
			}
		}
		
		if(as_operation != null)
		{
			// Example: choosing the second radio gives id "RadioIndex_1", index 1, and adds
			// SelectType_Operation_2 (2).
			int ll_OperationIndex = KStringTools.toInt(group.KC_GetSelectedRadioId().substring("RadioIndex_".length()));
			
			if(ll_OperationIndex == 0) li_RetCode += SelectType_Operation_1;
			else if(ll_OperationIndex == 1) li_RetCode += SelectType_Operation_2;
			else if(ll_OperationIndex == 2) li_RetCode += SelectType_Operation_3;
			else if(ll_OperationIndex == 3) li_RetCode += SelectType_Operation_4;
			else if(ll_OperationIndex == 4) li_RetCode += SelectType_Operation_5;
			else if(ll_OperationIndex == 5) li_RetCode += SelectType_Operation_6;
			else if(ll_OperationIndex == 6) li_RetCode += SelectType_Operation_7;
			else if(ll_OperationIndex == 7) li_RetCode += SelectType_Operation_8;
			else if(ll_OperationIndex == 8) li_RetCode += SelectType_Operation_9;
		}
		
		KStringTools.toInt(text_buttonindex.KC_GetText());
		
		if(as_buttons != null)
		{
			// Example: second operation, first button and apply-to-all give 2 + 0x200 + 0x40000 =
			// 262658.
			int ll_ButtonIndex = KStringTools.toInt(text_buttonindex.KC_GetText());

			if(ll_ButtonIndex == 0) li_RetCode += SelectType_Button_1;
			else if(ll_ButtonIndex == 1) li_RetCode += SelectType_Button_2;
			else if(ll_ButtonIndex == 2) li_RetCode += SelectType_Button_3;
			else if(ll_ButtonIndex == 3) li_RetCode += SelectType_Button_4;
			else if(ll_ButtonIndex == 4) li_RetCode += SelectType_Button_5;
			else if(ll_ButtonIndex == 5) li_RetCode += SelectType_Button_6;
			else if(ll_ButtonIndex == 6) li_RetCode += SelectType_Button_7;
			else if(ll_ButtonIndex == 7) li_RetCode += SelectType_Button_8;
			else if(ll_ButtonIndex == 8) li_RetCode += SelectType_Button_9;
		}
		
		return li_RetCode;
	}
	
	/**
	 * Returns the index of the lowest set operation bit, or -1 if none is set; (x | bit) == x
	 * holds only when that bit is already in x. Example: 262658 has bit 1 set, giving 1. A -1
	 * result from SelectOperation has every bit set and decodes to 0 here, so callers must check
	 * for -1 first.
	 */
	public static int getSelectOperationIndex(int ai_type)
	{
		int li_return = -1;
		
		if((ai_type | SelectType_Operation_1) == ai_type)
		{
			li_return = 0;
		}
		else if((ai_type | SelectType_Operation_2) == ai_type)
		{
			li_return = 1;
		}
		else if((ai_type | SelectType_Operation_3) == ai_type)
		{
			li_return = 2;
		}
		else if((ai_type | SelectType_Operation_4) == ai_type)
		{
			li_return = 3;
		}
		else if((ai_type | SelectType_Operation_5) == ai_type)
		{
			li_return = 4;
		}
		else if((ai_type | SelectType_Operation_6) == ai_type)
		{
			li_return = 5;
		}
		else if((ai_type | SelectType_Operation_7) == ai_type)
		{
			li_return = 6;
		}
		else if((ai_type | SelectType_Operation_8) == ai_type)
		{
			li_return = 7;
		}
		else if((ai_type | SelectType_Operation_9) == ai_type)
		{
			li_return = 8;
		}
		
		return li_return;
	}
	
	/**
	 * Same test over bits 9 to 17: 262658 has bit 9 (0x200) set, giving 0. An input of -1 likewise
	 * decodes to 0.
	 */
	public static int getSelectButtonIndex(int ai_type)
	{
		int li_return = -1;
		
		if((ai_type | SelectType_Button_1) == ai_type)
		{
			li_return = 0;
		}
		else if((ai_type | SelectType_Button_2) == ai_type)
		{
			li_return = 1;
		}
		else if((ai_type | SelectType_Button_3) == ai_type)
		{
			li_return = 2;
		}
		else if((ai_type | SelectType_Button_4) == ai_type)
		{
			li_return = 3;
		}
		else if((ai_type | SelectType_Button_5) == ai_type)
		{
			li_return = 4;
		}
		else if((ai_type | SelectType_Button_6) == ai_type)
		{
			li_return = 5;
		}
		else if((ai_type | SelectType_Button_7) == ai_type)
		{
			li_return = 6;
		}
		else if((ai_type | SelectType_Button_8) == ai_type)
		{
			li_return = 7;
		}
		else if((ai_type | SelectType_Button_9) == ai_type)
		{
			li_return = 8;
		}
		
		return li_return;
	}
	
	/**
	 * True when bit 18 is set; 262658 includes 0x40000, so it gives true, and -1 also gives true.
	 */
	public static boolean isSelectApplyToAll(int ai_type)
	{
		boolean lb_return = false;
		
		if((ai_type | SelectType_ApplyToAll) == ai_type)
		{
			lb_return = true;
		}
		
		return lb_return;
	}
	
	/**
	 * 在Windows下使用系统外观创建JFileChooser，其他系统使用当前外观
	 * @param currentDirectoryPath
	 * @return
	 */
	private static JFileChooser getJFileChooser(String currentDirectoryPath)
	{
		// The os.name match ignores case, so any name containing "windows" takes this branch.
		if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0)
		{
			JFileChooser dlgFileOpen = null;
			try
			{
				LookAndFeel oldLookAndFeel = UIManager.getLookAndFeel();
				// The chooser takes its UI from the look and feel in force when it is constructed,
				// so the system one is set only around the constructor and the previous one is
				// then restored.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				dlgFileOpen = new JFileChooser(currentDirectoryPath);
				UIManager.setLookAndFeel(oldLookAndFeel);
			}
			catch(Exception e)
			{
				// If switching fails, the chooser is built again under whatever look and feel is
				// then current.
				dlgFileOpen = new JFileChooser(currentDirectoryPath);
			}
			return dlgFileOpen;
		}
		else
		{
			return new JFileChooser(currentDirectoryPath);
		}
	}
	
	/**
	 * 选择本地文件或文件夹，并返回绝对路径的文件名
	 * @param currentDirectoryPath	指定对话框弹出时的初始路径，如果不存在或未指定，则按照默认值显示
	 * @return						选择的文件或文件夹的绝对路径。如果未选择文件或文件夹，或选择“取消”，则返回""
	 */
	public static String SelectLocalPath(String currentDirectoryPath)
	{
		String	ls_return	= "";
		
		// The empty branch keeps a usable start path; a null, empty or nonexistent path becomes
		// "".
		if(currentDirectoryPath != null && currentDirectoryPath.length() != 0 && new File(currentDirectoryPath).exists())
		{
		}
		else
		{
			currentDirectoryPath	= "";
		}
		JFileChooser dlgFileOpen	= getJFileChooser(currentDirectoryPath);
		// The title joins the folder and file captions with a slash, since both kinds can be
		// picked.
		dlgFileOpen.setDialogTitle(GetLanguage(LangKey_SelectFolder) + "/" + GetLanguage(LangKey_SelectFile));
		dlgFileOpen.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		
		// showOpenDialog blocks and returns APPROVE_OPTION only when the user confirms a choice.
		int li_ret			= dlgFileOpen.showOpenDialog(null);
		dlgFileOpen.setVisible(true);
		
		if(li_ret	== JFileChooser.APPROVE_OPTION)
		{
			// The absolute path goes through KStringTools.parsePath before it is returned.
			ls_return	= KStringTools.parsePath(dlgFileOpen.getSelectedFile().getAbsolutePath());
		}
		else
		{
			ls_return	= "";
		}
		
		return ls_return;
	}

	/**
	 * 选择本地文件夹，并返回绝对路径的文件名
	 * @param currentDirectoryPath	指定对话框弹出时的初始路径，如果不存在或未指定，则按照默认值显示
	 * @return						选择的文件或文件夹的绝对路径。如果未选择文件或文件夹，或选择“取消”，则返回""
	 */
	public static String SelectLocalFolder(String currentDirectoryPath)
	{
		String	ls_return	= "";
		
		// Same start-path rule as SelectLocalPath.
		if(currentDirectoryPath != null && currentDirectoryPath.length() != 0 && new File(currentDirectoryPath).exists())
		{
		}
		else
		{
			currentDirectoryPath	= "";
		}
		JFileChooser dlgFileOpen	= getJFileChooser(currentDirectoryPath);
		dlgFileOpen.setDialogTitle(GetLanguage(LangKey_SelectFolder));
		// Only directories can be chosen, so the result is always a folder path or "".
		dlgFileOpen.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		int li_ret			= dlgFileOpen.showOpenDialog(null);
		dlgFileOpen.setVisible(true);
		
		if(li_ret	== JFileChooser.APPROVE_OPTION)
		{
			ls_return	= KStringTools.parsePath(dlgFileOpen.getSelectedFile().getAbsolutePath());
		}
		else
		{
			ls_return	= "";
		}
		
		return ls_return;
	}

	/**
	 * 选择本地文件，并返回绝对路径的文件名
	 * @param currentDirectoryPath	指定对话框弹出时的初始路径，如果不存在或未指定，则按照默认值显示
	 * @return						选择的文件或文件夹的绝对路径。如果未选择文件或文件夹，或选择“取消”，则返回""
	 */
	public static String SelectLocalFile(String currentDirectoryPath)
	{
		String	ls_return	= "";
		
		// Same start-path rule as SelectLocalPath.
		if(currentDirectoryPath != null && currentDirectoryPath.length() != 0 && new File(currentDirectoryPath).exists())
		{
		}
		else
		{
			currentDirectoryPath	= "";
		}
		JFileChooser dlgFileOpen	= getJFileChooser(currentDirectoryPath);
		dlgFileOpen.setDialogTitle(GetLanguage(LangKey_SelectFile));
		// Only files can be chosen; folders can still be opened to browse.
		dlgFileOpen.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		int li_ret			= dlgFileOpen.showOpenDialog(null);
		dlgFileOpen.setVisible(true);
		
		if(li_ret	== JFileChooser.APPROVE_OPTION)
		{
			ls_return	= KStringTools.parsePath(dlgFileOpen.getSelectedFile().getAbsolutePath());
		}
		else
		{
			ls_return	= "";
		}
		
		return ls_return;
	}

	/**
	 * 选择本地文件，并返回绝对路径的文件名
	 * @param currentDirectoryPath	指定对话框弹出时的初始路径，如果不存在或未指定，则按照默认值显示
	 * @param ab_files				是否允许选择文件
	 * @param ab_folders			是否允许选择文件夹
	 * @return						选择的文件或文件夹的绝对路径。如果未选择文件或文件夹，或选择“取消”，则返回NULL
	 */
	public static String[] SelectLocalFiles(String currentDirectoryPath, boolean ab_files, boolean ab_folders)
	{
		File[] lf					= null;
		String	ls_return[]			= null;
		
		// Same start-path rule as the single-selection choosers.
		if(currentDirectoryPath != null && currentDirectoryPath.length() != 0 && new File(currentDirectoryPath).exists())
		{
		}
		else
		{
			currentDirectoryPath	= "";
		}
		JFileChooser dlgFileOpen	= getJFileChooser(currentDirectoryPath);
		
		// Both flags allow files and folders and ab_files alone allows files; every other case,
		// including both flags false, allows directories only.
		if(ab_folders && ab_files)
		{
			dlgFileOpen.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		}
		else if(ab_files)
		{
			dlgFileOpen.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		else
		{
			dlgFileOpen.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Multi-selection is on, so the result is read with getSelectedFiles.
		dlgFileOpen.setMultiSelectionEnabled(true);
		
		int li_ret			= dlgFileOpen.showOpenDialog(null);
		dlgFileOpen.setVisible(true);
		
		if(li_ret	== JFileChooser.APPROVE_OPTION)
		{
			lf	= dlgFileOpen.getSelectedFiles();
			
			// Returns null rather than an empty array when nothing is selected, so callers must
			// check for null.
			if(lf != null && lf.length > 0)
			{
				ls_return	= new String[lf.length];
				for(int li_i = 0; li_i < lf.length; li_i ++)
				{
					// Each entry goes through KStringTools.parsePath, keeping the selection order.
					ls_return[li_i]	= KStringTools.parsePath(lf[li_i].getAbsolutePath());
				}
			}
			else
			{
				ls_return	= null;
			}
		}
		else
		{
			ls_return	= null;
		}
		
		return ls_return;
	}
	
	/**
	 * 打开单选对话框
	 * @param as_title			标题
	 * @param ai_with			对话框初始宽度（像素）
	 * @param ai_height			对话框初始高度（像素）
	 * @param as_message		提示语
	 * @param as_columnname		列名
	 * @param as_strings		列表文字
	 * @return					""					：表示未选择任何选项，或者选择“取消”按钮
	 * 							其他				：表示选择某选项之后选择“确定”按钮
	 */
	public static String SelectOneItem(String as_title, final int ai_with, final int ai_height, String as_message, String as_columnname, String[] as_strings)
	{
		// Returns the text of the row whose radio is selected when OK is pressed, or "" on Cancel.
		final KCDialog dialog = new KCDialog(as_title, ai_with, ai_height);
		final KCButton button_ok, button_cancel;

		final KCRadioGroup group		= new KCRadioGroup();
		// Column 0 holds a radio and column 1 the item text; the header of the radio column is
		// empty.
		final KCDatagrid datagrid		= new KCDatagrid(new String[][]{{"", "15%"},{as_columnname, "85%"}});
		// A one-element list serves as a result holder that the OK listener can fill through a
		// final reference.
		final ArrayList	ar_return		= new ArrayList();
		
		//RootDiv
		KCDiv div = dialog.KC_GetRootDiv();
		div.KC_SetLayout_Top();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(5);
		div.KC_Add(new KCLabel(as_message), "-1");
		div.KC_Add(datagrid, "-2");

		//ButtonDiv
		KCDiv buttonDiv = new KCDiv();
		buttonDiv.KC_SetLayout_Right();
		buttonDiv.KC_SetGap(5);
		div.KC_Add(buttonDiv, "-1");
		
		button_ok = new KCButton(GetLanguage(LangKey_Ok));
		//KC_OnClick ButtonOK
		button_ok.KC_OnClick(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// With no rows, OK does nothing and the dialog stays open.
				if(datagrid.KC_GetRowCount() <= 0)
				{
					return;
				}

				// The radios share one group, so at most one is selected; the loop stops at the
				// first.
				for(int li_i = 0; li_i < datagrid.KC_GetRowCount(); li_i ++)
				{
					KCRadio radio	= (KCRadio)datagrid.KC_GetValueAt(li_i, 0);
					
					if(radio.KC_IsSelected())
					{
						String	ls	= (String)datagrid.KC_GetValueAt(li_i, 1);
						ar_return.add(ls);
						break;
					}
				}
				
				// With no radio selected, OK leaves the dialog open instead of closing with an
				// empty result.
				if(ar_return.size() > 0)
				{
					dialog.KC_Dispose();
				}
			}
		});
		
		buttonDiv.KC_Add(button_ok, "-1");
		
		button_cancel = new KCButton(GetLanguage(LangKey_Cancel));
		//KC_OnClick ButtonCancel
		button_cancel.KC_OnClick(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dialog.KC_Dispose();
			}
		});
		
		buttonDiv.KC_Add(button_cancel, "-1");
		
		if(as_strings != null)
		{
			for(int li_i = 0; li_i < as_strings.length; li_i ++)
			{
				if(as_strings[li_i] != null && as_strings[li_i].length() != 0)
				{
					// Null or empty strings are skipped, so a grid row number need not match the
					// array index. Radios get random ids because they are matched by row, not by
					// name.
					datagrid.KC_AddRow(new Object[]{group.KC_NewRadio(KStringTools.getRandomId()), as_strings[li_i]});
				}
			}
		}
		
		dialog.KC_Show();
		
		// A non-empty holder means OK succeeded; otherwise Cancel disposed the dialog.
		if(ar_return.size() > 0)
		{
			return (String)ar_return.get(0);
		}
		else
		{
			return "";
		}
	}
	/**
	 * 打开多选对话框
	 * @param as_title			标题
	 * @param ai_with			对话框初始宽度（像素）
	 * @param ai_height			对话框初始高度（像素）
	 * @param as_message		提示语
	 * @param as_columnname		列名
	 * @param as_strings		列表文字
	 * @return					null				：表示未选择任何选项，或者选择“取消”按钮
	 * 							not null			：表示选择某（几）选项之后选择“确定”按钮
	 */
	public static String[] SelectMultiItems(String as_title, final int ai_with, final int ai_height, String as_message, String as_columnname, String[] as_strings)
	{
		// Returns the texts of all checked rows when OK is pressed, or null on Cancel.
		final KCDialog dialog = new KCDialog(as_title, ai_with, ai_height);
		final KCButton button_ok, button_cancel;

		// Column 0 holds an independent checkbox per row, with no group, so any number can be
		// checked.
		final KCDatagrid datagrid		= new KCDatagrid(new String[][]{{"", "15%"},{as_columnname, "85%"}});
		final ArrayList	ar_return		= new ArrayList();
		
		//RootDiv
		KCDiv div = dialog.KC_GetRootDiv();
		div.KC_SetLayout_Top();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(5);
		div.KC_Add(new KCLabel(as_message), "-1");
		div.KC_Add(datagrid, "-2");

		//ButtonDiv
		KCDiv buttonDiv = new KCDiv();
		buttonDiv.KC_SetLayout_Right();
		buttonDiv.KC_SetGap(5);
		div.KC_Add(buttonDiv, "-1");
		
		button_ok = new KCButton(GetLanguage(LangKey_Ok));
		//KC_OnClick ButtonOK
		button_ok.KC_OnClick(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(datagrid.KC_GetRowCount() <= 0)
				{
					return;
				}

				// Collects every checked row's text in row order.
				for(int li_i = 0; li_i < datagrid.KC_GetRowCount(); li_i ++)
				{
					KCCheckbox checkbox	= (KCCheckbox)datagrid.KC_GetValueAt(li_i, 0);
					
					if(checkbox.KC_IsSelected())
					{
						String	ls	= (String)datagrid.KC_GetValueAt(li_i, 1);
						ar_return.add(ls);
					}
				}
				
				// With nothing checked, OK leaves the dialog open, so the holder is non-empty only
				// after a successful OK.
				if(ar_return.size() > 0)
				{
					dialog.KC_Dispose();
				}
			}
		});
		
		buttonDiv.KC_Add(button_ok, "-1");
		
		button_cancel = new KCButton(GetLanguage(LangKey_Cancel));
		//KC_OnClick ButtonCancel
		button_cancel.KC_OnClick(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dialog.KC_Dispose();
			}
		});
		
		buttonDiv.KC_Add(button_cancel, "-1");
		
		if(as_strings != null)
		{
			for(int li_i = 0; li_i < as_strings.length; li_i ++)
			{
				if(as_strings[li_i] != null && as_strings[li_i].length() != 0)
				{
					// Null or empty strings are skipped, the same as in SelectOneItem.
					datagrid.KC_AddRow(new Object[]{new KCCheckbox(), as_strings[li_i]});
				}
			}
		}
		
		dialog.KC_Show();
		
		if(ar_return.size() > 0)
		{
			// The list is converted to an array with KStringTools.list2strings; the empty case
			// returns null rather than an empty array.
			return KStringTools.list2strings(ar_return);
		}
		else
		{
			return null;
		}
	}
}

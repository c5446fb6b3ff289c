/*
 * Converts between the first sheet of a legacy binary Excel workbook and a String[][] grid through
 * Apache POI's HSSF classes. writeData stores every array entry as a string cell in a new sheet.
 * readData treats row 0 as a header that fixes the column count and returns only the rows below
 * it. main writes a small sample and reads another workbook back.
 */
package com.calrovik.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelTools {

	public static void main(String[] args) throws Exception {
		String[][] data = { { "名称", "档号", "测试" }, { "名称1", "档号1", "测试1" },
				{ "名称2", "档号2", "测试2" } };
		com.calrovik.util.ExcelTools.writeData("d:\\poi.xls", data);
		data = com.calrovik.util.ExcelTools.readData("c:\\juannei.xls");
		for (int i = 0; i < data.length; i++) {
			System.out.println(i + ":" + data[i][5]);
		}
	}

	public static String[][] readData(String xlsx) throws Exception {
		FileInputStream is = new FileInputStream(xlsx);
		HSSFWorkbook wk;
		try {
			wk = new HSSFWorkbook(is);
		} finally {
			is.close();
		}
		HSSFSheet st = wk.getSheetAt(0);
		// getLastRowNum is the zero-based index of the last row, so it equals the number of rows
		// after the header (rows 0..10 give 10 data rows); row i of the array is read from sheet
		// row i + 1.
		String[][] data = new String[st.getLastRowNum()][st
				.getRow(0).getPhysicalNumberOfCells()];
		for (int i = 0; i < st.getLastRowNum(); i++) {
			HSSFRow row = st.getRow(i + 1);
			if (row == null) {
				Arrays.fill(data[i], "");
				continue;
			}
			for (int j = 0; j < row.getPhysicalNumberOfCells(); j++) {
				HSSFCell cell = row.getCell(j);
				if (cell == null)
					data[i][j] = "";
				else {
					try {
						data[i][j] = cell.getStringCellValue();
					} catch (Exception e) {
						if (cell.getCellType() == 0) {
							if (HSSFDateUtil.isCellDateFormatted(cell))
								data[i][j] = com.calrovik.commons.utils.KTimeTools.parseDate(com.calrovik.commons.utils.KTimeTools
										.Long2String(cell.getDateCellValue()
												.getTime()));
							else
								data[i][j] = String.valueOf((int) cell
										.getNumericCellValue());
						}
					}
				}
			}
		}
		return data;
	}

	public static void writeData(String xlsx, String[][] data)
			throws Exception {
		FileOutputStream out = null;
		try {
			HSSFWorkbook wk = new HSSFWorkbook();
			HSSFSheet sheet = wk.createSheet();
			HSSFRow row = null;
			HSSFCell cell = null;
			for (int i = 0; i < data.length; i++) {
				row = sheet.createRow(i);
				if (row != null) {
					for (int j = 0; j < data[i].length; j++) {
						cell = row.createCell(j);
						if (data[i][j] == null || data[i][j].length() == 0) {
							cell.setCellValue("");
						} else {
							cell.setCellValue(data[i][j]);
						}
					}
				}
			}
			// The file is opened only after the whole workbook is built, so a failure while
			// filling cells creates no file.
			out = new FileOutputStream(xlsx);
			wk.write(out);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}

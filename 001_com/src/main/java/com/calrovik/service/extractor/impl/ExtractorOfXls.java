/*
 * Extracts text from an .xls workbook through POI's HSSF model, walking every sheet, every row
 * from rowIterator and every cell from cellIterator in order. Numeric and string cells are written
 * trimmed and followed by a space. Cells of any other type fall through the switch and are
 * skipped.
 */
package com.calrovik.service.extractor.impl;

import com.calrovik.commons.utils.KLog;
import com.calrovik.service.extractor.ExtractorInterface;

import java.io.CharArrayWriter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExtractorOfXls implements ExtractorInterface
{
	public String getContent(String formatUrl)
	{
		if(formatUrl==null || formatUrl.length()==0)
		{
			return "";
		}
		InputStream is = null;
		String str = "";
		try{
			is = new FileInputStream(formatUrl);
			CharArrayWriter cw = new CharArrayWriter();
			POIFSFileSystem fs = new POIFSFileSystem(is);
			HSSFWorkbook wb = new HSSFWorkbook(fs);
			for(int numSheet=0; numSheet<wb.getNumberOfSheets(); numSheet++)
			{
				HSSFSheet sheet = wb.getSheetAt(numSheet);
				Iterator rows = sheet.rowIterator();
				while (rows.hasNext())	//row
				{
					HSSFRow hssfRow = (HSSFRow)rows.next();
					Iterator columns = hssfRow.cellIterator();
					while (columns.hasNext()) //column
					{
						HSSFCell cell = (HSSFCell) columns.next();
						switch(cell.getCellType()){
						case HSSFCell.CELL_TYPE_NUMERIC:
							// Numbers are formatted with Double.toString. A cell holding 3 is
							// written as "3.0 ", and one holding 10000000 as "1.0E7 ".
							String numeric = Double.toString(cell.getNumericCellValue()).trim();
							if(numeric.length() > 0){
								cw.write(numeric + " ");
							}
							break;
						case HSSFCell.CELL_TYPE_STRING:
							String value = cell.getStringCellValue().trim();
							// Blank or whitespace-only strings are dropped, so they add no extra
							// spaces.
							if(value.length() > 0){
								cw.write(value + " ");
							}
							break;
						}
					}
				}
			}
			str = new String(cw.toCharArray());
		}catch(Exception e){
			KLog.error(e);
			// Any failure, including a file that is not a valid .xls, discards all collected text
			// and returns "".
			str = "";
		}finally{
			if(is!=null){
				try{
					is.close();
				}catch(Exception e){}
			}
		}
		return str;
	}
}

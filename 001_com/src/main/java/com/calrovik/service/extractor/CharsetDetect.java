package com.calrovik.service.extractor;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;

/**
 * 检测文本文件的编码
 */
public class CharsetDetect
{
	/**
	 * A UTF-16 byte order mark gives "UTF-16". Otherwise the first of UTF-8 and GBK that decodes
	 * the whole file without error is taken, and "ISO-8859-1" when neither does.
	 */
	public String detectEncoding(String file) throws Exception
	{
		byte[] data = Files.readAllBytes(new File(file).toPath());
		if(data.length >= 2 && ((data[0] == (byte)0xFE && data[1] == (byte)0xFF) || (data[0] == (byte)0xFF && data[1] == (byte)0xFE))) return "UTF-16";
		String[] charsets = {"UTF-8", "GBK"};
		for(int i = 0; i < charsets.length; i++)
		{
			try
			{
				Charset.forName(charsets[i]).newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data));
				return charsets[i];
			}
			catch(Exception ex)
			{
			}
		}
		return "ISO-8859-1";
	}
}

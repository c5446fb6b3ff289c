/*
 * Helpers around a Lucene Analyzer. They check a text against a token limit, sum token byte
 * lengths up to that limit, and pick a highlighted fragment. For long text, the highlighter
 * encodes it in a given charset, cuts the bytes into fixed-size chunks and returns the fragment of
 * the first chunk that yields one. divide supplies the chunk count as the rounded-up quotient.
 * main prints the chunk offsets and sizes for sample inputs.
 */
package com.calrovik.service.index;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.search.highlight.Highlighter;

	/**
		文本分词统计与分段高亮处理工具
	*/
	public class StringAnalyzer{
		
		public static void main(String[] args){
			try{
				String sText = "adferasdlkf912398102k3llk129中华人民共和国国旗是五星红旗标记的每个图标都有他的含义";
				byte[] bs = sText.getBytes("GBK");
				
				System.out.println(bs.length);
				int iTotalLen = bs.length;
				int iItemLen = 4;
				int iLoop = divide(iTotalLen,iItemLen);
				int iOffset=0;
				for(int i=0;i<iLoop;i++){
					// The last chunk shrinks to the remaining bytes.
					if(iOffset+iItemLen>iTotalLen)iItemLen=iTotalLen-iOffset;
					
					System.out.println(iOffset + ","+iItemLen);
					System.out.println(new String(bs,iOffset,iItemLen));
					
					iOffset+=iItemLen;
				}
				
				
			// 19015535 bytes in 1048576-byte chunks gives 19 chunks, the last one 141167 bytes.
			int iTotalSize = 19015535;
			int iSize = 1024*1024;
			int iTotalLoop = divide(iTotalSize,iSize);
			int start=0;
			for(int j=0;j<iTotalLoop;j++){
				if(start+iSize>iTotalSize)iSize=iTotalSize-start;
				System.out.println(start + ","+iSize);
				start+=iSize;
			}
			
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	
		/**
			将文本串输出成文件流
			
			@return 	文本串的UTF-8字节流
		*/
		private static InputStream toStream(String sText) throws Exception {
			try{
				// UTF-8 matches the charset the callers use when wrapping this stream in a reader.
				return new ByteArrayInputStream(sText.getBytes("UTF-8"));
			} catch (Exception ex) {
				throw ex;
			}
		}
		
		/**
			设置分析器参数，分析文本是否超过tokens数值
			
			@param
			sText						给出的文本
			Analyzer				根据配置的Analyzer分词引擎
			
			@return 				true为没有超过tokens数值 false为已超过tokens值
		*/
		public static boolean tokenAnalyzer(String sText, Analyzer analyzer,int iTokenNum) throws Exception {
			try {
				InputStream iStream = toStream(sText);
				TokenStream ts = analyzer.tokenStream(null, new BufferedReader(new InputStreamReader(iStream, "UTF-8")));
				
				int iTmpCount=0;
				// This TokenStream API returns null once the stream is exhausted.
				Token token = ts.next();
				while(token!=null){
					iTmpCount++;
					// Stops as soon as the count passes the limit: with a limit of 3 the fourth
					// token returns false. An IOException also counts as over the limit.
					if(iTmpCount>iTokenNum)return false;
					token = ts.next();
					
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		
		
		/**
		 取文本超过tokens数值时前面各token的字节长度
		 
		 @param
		 sText             给出的文本
		 Analyzer 		 根据配置的Analyzer分词引擎
		 
		 @return 		 超过tokens数值时为已读token的字节长度之和,否则为整个文本的字节长度
		 */
		
		public static int tokenBinaryLength(String sText, Analyzer analyzer,int iTokenNum) throws Exception {
			try {
				InputStream iStream = toStream(sText);
				TokenStream ts = analyzer.tokenStream(null, new BufferedReader(new InputStreamReader(iStream, "UTF-8")));
		
				
				int iTmpCount=0;
				int iTmpLen=0;
				Token token = ts.next();
				while(token!=null){
					iTmpCount++;
					String sTxt =  token.termText();
					
					// Byte lengths here use the platform default charset, not the UTF-8 used to
					// feed the analyzer.
					iTmpLen += sTxt.getBytes().length;
					
					// The token that crosses the limit is included: with limit 2 and tokens
					// "ab","cd","ef" the result is 6.
					if(iTmpCount>iTokenNum)return iTmpLen;
					
					token = ts.next();
				}
				// Under the limit the whole text's byte length is returned, including characters
				// the analyzer dropped.
				return sText.getBytes().length;
			} catch (Exception e) {
				throw e;
			}
		}
		
		
		
		/**
		分高亮显示的词汇
		
		@param
		sText           要切分的词汇
		Analyzer        分词器
		iFactorSize     每个长度
		sCharset        字集
		
		@return
		String          要显示的串
		*/
		public static String highlighterAnalyzer(Highlighter highlighter, String sText,Analyzer analyzer,long iFactorSize,String sCharset){
			
			if(highlighter==null)return "";
			if(analyzer==null)return "";
			if(sText==null || sText.length()==0)return "";
			
			// A non-positive chunk size means no splitting.
			if(iFactorSize<=0)return highlighterAnalyzer(highlighter,sText,analyzer);
			
			byte[] bs=null;
			try{
				bs = sText.getBytes(sCharset);
			}catch(Exception e){};
			
			if(bs==null) return "";
			long iTotalLen = bs.length;
			if(iTotalLen<=iFactorSize) return highlighterAnalyzer(highlighter,sText,analyzer);
			
			int iLoop = divide(iTotalLen,iFactorSize);
			
			try{
				long iOffset=0;
				for(int i=0;i<iLoop;i++){
					// For 10 bytes with chunk size 4, divide gives 3 chunks at offsets 0, 4, 8
					// with sizes 4, 4, 2.
					if(iOffset+iFactorSize>iTotalLen)
					iFactorSize=iTotalLen-iOffset;
				
					// Offset and size go through their decimal strings to become ints; values
					// outside int range throw and the catch returns "".
					String s = new String(bs,Integer.parseInt(String.valueOf(iOffset)),Integer.parseInt(String.valueOf(iFactorSize)),sCharset);
					s = highlighterAnalyzer(highlighter,s,analyzer);
					// The first chunk with a fragment wins; later chunks are never examined.
					if(s!=null&&s.length()>0)return s;
					
					iOffset=iOffset+iFactorSize;
				}
				return "";
			}catch(Exception e){
				return "";
			}
		}
	
		/**
		分高亮显示的词汇
		
		@param
			Highlighter 	在Highlighter中设置高亮前后标签
			sText           要切分的词汇
			Analyzer        分词器
		
		@return
			String          要显示的串
		*/
		public static String highlighterAnalyzer(Highlighter highlighter, String sText,Analyzer analyzer){
			String iStr = "";
			if(highlighter==null)return "";
			if(analyzer==null)return "";
			if(sText==null || sText.length()==0)return "";
			
			Reader reader = null;
			TokenStream tokenStream = null;
			// Any exception during analysis or highlighting leaves the empty string as the result.
			try {
				reader = new StringReader(sText);
				tokenStream = analyzer.tokenStream("", reader);
				iStr =  highlighter.getBestFragment(tokenStream, sText);
			} catch (Exception e) {					
			}finally{
				// Each close has its own try so a failure closing the reader still lets the token
				// stream close.
				try{
					if(reader!=null)reader.close();
				}catch(Exception ex){}
				try{
					if(tokenStream!=null)tokenStream.close();
				}catch(Exception ex){}
			}
			return iStr;
		}
		
		/**
		 * 除法，若有余数，返回值递增1。该计算用于不定长度循环
		 */
		private static int divide(long iTotalLen,long iItemLen){
			// Dividing at scale 1 with ROUND_UP makes any remainder show as a non-zero tenths
			// digit: 10/4 gives 2.5, so 2 becomes 3; 10/3 gives 3.4, so 4; 8/4 gives 2.0, so 2. A
			// zero divisor throws ArithmeticException.
			int iLoop = new BigDecimal(iTotalLen).divide(new BigDecimal(iItemLen),1,BigDecimal.ROUND_UP).intValue();
			String sResult = new BigDecimal(iTotalLen).divide(new BigDecimal(iItemLen),1,BigDecimal.ROUND_UP).toString();
			int iFlag=Integer.parseInt(sResult.substring(sResult.indexOf(".")+1,sResult.length()));
			//有余数
			if(iFlag>0)iLoop++;
			return iLoop;
		}
		
}//class

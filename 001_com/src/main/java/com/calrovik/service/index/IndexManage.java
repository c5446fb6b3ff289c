/*
 * Reads and writes a Lucene index split across the store directories listed in
 * _Constants.Index_StoreList under _Constants.Index_RootDir. Most read methods open every store
 * with a read-only IndexSearcher, join them in a MultiSearcher, run one query, and close searchers
 * and directories in a finally block. updateIndex and removeIndex are serialized twice, by the
 * synchronized class monitor and by the static indexLock. updateIndex looks up the record by its
 * key term, rebuilds the Document, deletes the old copies from every store, then adds the result
 * to _Constants.Index_CurrentStore. getSearch and getSearchCount turn condition rows into an AND
 * of per-field ORs, and rebuild the query as query plus filter when the plain query throws a
 * RuntimeException.
 */
package com.calrovik.service.index;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.document.MapFieldSelector;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanFilter;
import org.apache.lucene.search.FilterClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

// Search index management
class IndexManage
{
	/**
	 * Shared by updateIndex and removeIndex; each takes it after its argument checks and releases
	 * it in finally, so a failed write cannot leave it held and block later writers.
	 */
	private static final ReentrantLock indexLock = new ReentrantLock();
	
	
	/**
	 * Sample run: initialise, search one fulltext condition, print the first two requested fields
	 * of each row, and report the elapsed time.
	 */
	public static void main(String[] args)
    {
		try
		{
			// Both init calls run before any index access; getSearch reads the store list and root
			// directory from _Constants.
			Server_Init.doInit();
			
			long lBeginTime = System.currentTimeMillis();
			
			FSOperation.initIndexDir();
			
			// search condition: [][0] index type (char, int, fulltext), [][1] field name, [][2] value
			String[][] s = IndexManage.getSearch(new String[][]{{"fulltext","Tx_Content","\u5e95\u76d8\u6210\u672c"}},  // search conditions
												 new String[]{"Tx_Path","Tx_Content"},  // fields to return
												 "Tx_Content",   // field to highlight
												  "Tx_Name", // sort field
												  true,   // reverse sort order
												  0,      // start position
												  10      // number of results
											      );  
			for(int i=0;i<s.length;i++)
			{
				System.out.println(s[i][0] + " --> " + s[i][1]);
			}
			
			long lEndTime = System.currentTimeMillis();
			
			// Integer division gives whole seconds, e.g. 1500 ms prints "1 s.".
			System.out.println((lEndTime - lBeginTime) / 1000 + " s.");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
    }
	
	
	
	// Closes the combined searcher, the per-store searchers and their directories
	private static void closeSearchers(MultiSearcher searcher, IndexSearcher[] searchers, Directory[] ds)
	{
		// One try covers every close, so an exception from one close is logged and the closes
		// after it are not attempted.
		try
		{
			if(searcher != null) searcher.close();
			for(int i=0;i<searchers.length;i++)
			{
				if(searchers[i] != null) searchers[i].close();
			}
			for(int i=0;i<ds.length;i++)
			{
				if(ds[i] != null) ds[i].close();
			}
		}
		catch(Exception e)
		{
			KLog.error(e);
		}
	}
	
	// Checks whether a record exists, looked up by its key field
	public static boolean isExist(String sKeyField,String sKeyValue)
	{
		// A null or empty key or value counts as not found, before any store is opened.
		if(sKeyField == null || sKeyField.length()==0) return false;
		if(sKeyValue == null || sKeyValue.length()==0) return false;
		
		boolean bIsExist = false;
		
		// One searcher and one directory per configured store; the arrays are indexed the same way
		// so the finally block can close both.
		IndexSearcher[] searchers = new IndexSearcher[_Constants.Index_StoreList.length];
		Directory[] ds = new Directory[_Constants.Index_StoreList.length];
		MultiSearcher searcher = null;
		
		try
		{
			for(int i=0;i<_Constants.Index_StoreList.length;i++)
			{
				// Each store path is Index_RootDir plus "/" plus the store name, passed through
				// parsePath; the same pattern is used by every method here.
				ds[i] = FSDirectory.open(new File(KStringTools.parsePath(_Constants.Index_RootDir + "/" + _Constants.Index_StoreList[i])));
				searchers[i] = new IndexSearcher(ds[i],true);
			}
			
			// combine the IndexSearchers into one
			searcher = new MultiSearcher(searchers);       		
			
			Sort sort = null;
			
			// build the query from the given key
			Query query = null;
			// An exact term match, not parsed, so the value must equal the stored unanalyzed key
			// (updateIndex writes keys NOT_ANALYZED).
			query = new TermQuery(new Term(sKeyField,sKeyValue));
			
			// Ten slots are plenty since only the presence of any hit matters.
			TopScoreDocCollector collector = TopScoreDocCollector.create(10, false);
			
			searcher.search(query,collector);
			
			ScoreDoc[] docs = collector.topDocs().scoreDocs;
			
			// Any hit in any store means the key exists.
			if(docs!=null && docs.length>0)  bIsExist = true;

		} 
		catch (Exception e) 
		{
			// A store that cannot be opened or searched makes the whole answer false, so "missing"
			// and "failed" look the same to callers.
			KLog.error(e);
			bIsExist = false;
		} 
		finally
		{			
			try
			{
				if(searcher != null)
				{
					searcher.close();
				}

				for(int i=0;i<searchers.length;i++)
				{
					if(searchers[i] != null)
					{
						searchers[i].close();
					}
				}
				
				for(int i=0;i<ds.length;i++)
				{
					if(ds[i] != null)
					{
						ds[i].close();
					}
				}			
			}
			catch(Exception e)
			{
				KLog.error(e);
			}
		}
		
		return bIsExist;
	}
	
	// Returns the highest document id over all index stores, -1 on failure
	public static int getDocumentNumber()
	{
		IndexSearcher[] searchers = new IndexSearcher[_Constants.Index_StoreList.length];
		Directory[] ds = new Directory[_Constants.Index_StoreList.length];
		MultiSearcher searcher = null;
		
		// Stays -1 if any store fails to open; otherwise it becomes MultiSearcher.maxDoc, the sum
		// of every store's maxDoc, which counts deleted slots too, so stores of 120 and 30 give
		// 150.
		int iDocumentNumber = -1;
		
		try
		{
			for(int i=0;i<_Constants.Index_StoreList.length;i++)
			{
				ds[i] = FSDirectory.open(new File(KStringTools.parsePath(_Constants.Index_RootDir + "/" + _Constants.Index_StoreList[i])));
				searchers[i] = new IndexSearcher(ds[i],true);
			}
			
			// combine the IndexSearchers into one
			searcher = new MultiSearcher(searchers);
			
			// highest document id
			iDocumentNumber = searcher.maxDoc();          		
			
		} 
		catch (Exception e) 
		{
			KLog.error(e);
			iDocumentNumber = -1;
		} 
		finally
		{			
			try
			{
				if(searcher != null)
				{
					searcher.close();
				}

				for(int i=0;i<searchers.length;i++)
				{
					if(searchers[i] != null)
					{
						searchers[i].close();
					}
				}
				
				for(int i=0;i<ds.length;i++)
				{
					if(ds[i] != null)
					{
						ds[i].close();
					}
				}			
			}
			catch(Exception e)
			{
				KLog.error(e);
			}
		}
		
		return iDocumentNumber;
	}
	
	
	/***********************************************************
	 * Returns one field of the documents in a document id range
	 * as {document id, value} rows
	 * sField field name
	 * iMinDoc lowest document id (inclusive)
	 * iMaxDoc highest document id (exclusive)
	 ***********************************************************/
	public static String[][] getDocumentFieldValues(String sField, int iMinDoc, int iMaxDoc)
	{
		String[][] sResult = null;
		
		// Null field or an empty or reversed range returns null, e.g. iMinDoc 5 and iMaxDoc 5
		// yields nothing.
		if(sField == null) return sResult;
		if(iMinDoc >= iMaxDoc ) return sResult;
		
		// Readers and directories are kept in separate lists because a directory is opened even
		// when its store has no index and must still be closed.
		ArrayList<IndexReader> readers = new ArrayList<IndexReader>();
		ArrayList<Directory> indexStores = new ArrayList<Directory>();
		
		for(int i=0;i<_Constants.Index_StoreList.length;i++)
		{
			FSDirectory fd;
			
			try
			{
				fd = FSDirectory.open(new File(KStringTools.parsePath(_Constants.Index_RootDir + "/" + _Constants.Index_StoreList[i])));
				indexStores.add(fd);
				
				// Stores without an index get no reader; a failure here is logged and that store
				// is skipped, not the whole call.
				if(IndexReader.indexExists(fd))
				{
					// Opened writable (readOnly false), though this method only reads.
					readers.add(IndexReader.open(fd, false));
				}
			}
			catch(Exception e)
			{
				KLog.error(e);
			}
		}
		
		// No readable store at all returns null; the directories opened above are not closed on
		// this path.
		if(readers.size()<= 0)
		{
			return sResult;
		}
		
		
		List<String[]> listResult = new ArrayList<String[]>();
		
		// Document ids are per reader, not offset across stores; each id in [iMinDoc, iMaxDoc) is
		// looked up in the readers in list order.
		for(int iDocumentID=iMinDoc;iDocumentID<iMaxDoc;iDocumentID++)
		{
			for(int i=0;i<readers.size();i++)
			{
				try
				{
					IndexReader reader = readers.get(i);
					// A deleted slot in this reader ends the lookup for this id, so a later store
					// with a live document at the same id is not consulted.
					if(iDocumentID < reader.maxDoc() && reader.isDeleted(iDocumentID)) break;  // deleted here, not looked up in later stores
					// Any exception for this reader, such as an id beyond its range, is logged by
					// the catch and the loop moves to the next reader.
					Document doc = reader.document(iDocumentID);
					
					if(doc != null)
					{
						// A deleted document yields no row but still ends the lookup for this id
						// through the break below.
						if(!reader.isDeleted(iDocumentID))  // skip deleted documents
						{
							String sValue = doc.get(sField);
							
							// Row is {id as text, field value}; the value is null when the
							// document lacks the field.
							String[] row = {String.valueOf(iDocumentID), sValue};
							listResult.add(row);
						}
						
						// The first reader that returns a document wins; later stores are not read
						// for this id.
						break;
					}
				}
				catch(Exception e)
				{
					KLog.error(e);
				}
			}
		}
		
		try
		{
			// Each close has its own try so one failing store does not stop the rest from closing.
			for(int i=0;i<indexStores.size();i++)
			{
				try
				{
					indexStores.get(i).close();
				}
				catch(Exception e1)
				{
					KLog.error(e1);
				}
			}
			
			for(int ii=0;ii<readers.size();ii++)
			{
				try
				{
					readers.get(ii).close();
				}
				catch(Exception e1)
				{
					KLog.error(e1);
				}
			}
		}
		catch(Exception e)
		{
			KLog.error(e);
		}
		
		// An empty result list becomes null, not an empty array.
		sResult = listToStringArrays(listResult);
		
		return sResult;
	}
	
	
	
	// List<String[]> to String[][], null for an empty list
	private static String[][] listToStringArrays(List list)
	{
		String[][] sResult = null;	

		
		// Null and empty lists both give null; otherwise each element is cast to String[] in
		// order.
		if(list==null || list.size()==0)
		{
		}
		else
		{
			sResult = new String[list.size()][];
					
			for(int ii=0;ii<list.size();ii++)
			{
				sResult[ii] = (String[])list.get(ii);
			}
		}
		
		return sResult;
	}	
	
	
	/***********************************************************
	 * Deletes index documents
	 * sKeyField key field name
	 * sKeyValue key values of the documents to delete
	 ***********************************************************/
	public static synchronized void deleteDocuments(String sKeyField,String[] sKeyValue)
	{
		// An empty key field or value list does nothing and takes no lock.
		if(sKeyField==null || sKeyField.length()==0) return;
		
		if(sKeyValue ==null || sKeyValue.length==0) return;
 
		// Each value is removed separately through removeIndex, which locks per call.
		for(int i=0;i<sKeyValue.length;i++)
		{
			try
			{
				removeIndex(sKeyField,sKeyValue[i]);				
			}
			catch(Exception e)
			{
				// One failing value is logged and the remaining values are still removed.
				KLog.error(e);
			}
		}
	}
	
	
	
	// Checks whether the record with the given key contains a field
	public static boolean isExistField(String sKeyField,String sKeyValue,String sCheckField)
	{
		if(sKeyField == null || sKeyField.length()==0) return false;
		if(sKeyValue == null || sKeyValue.length()==0) return false;
		
		boolean bIsExist = false;
		
		IndexSearcher[] searchers = new IndexSearcher[_Constants.Index_StoreList.length];
		Directory[] ds = new Directory[_Constants.Index_StoreList.length];
		MultiSearcher searcher = null;
		
		try
		{
			for(int i=0;i<_Constants.Index_StoreList.length;i++)
			{
				ds[i] = FSDirectory.open(new File(KStringTools.parsePath(_Constants.Index_RootDir + "/" + _Constants.Index_StoreList[i])));
				searchers[i] = new IndexSearcher(ds[i],true);
			}
			
			// combine the IndexSearchers into one
			searcher = new MultiSearcher(searchers);       		
			
			Sort sort = null;
			
			// build the query from the given key
			Query query = null;
			query = new TermQuery(new Term(sKeyField,sKeyValue));

			TopScoreDocCollector collector = TopScoreDocCollector.create(10, false);
			
			searcher.search(query,collector);
			
			ScoreDoc[] docs = collector.topDocs().scoreDocs;
			
			// Only the first hit is inspected even if the key matched several documents.
			if(docs!=null && docs.length>0)
			{
				// the key is unique, so only the first hit is used
				Document doc = searcher.doc(docs[0].doc);
				
				// True only when the loaded document carries a field named sCheckField; only
				// stored fields come back from searcher.doc.
				if(doc !=null && doc.getField(sCheckField) != null)
				{
					bIsExist = true;
				}
			}
		} 
		catch (Exception e) 
		{
			KLog.error(e);
			bIsExist = false;
		} 
		finally
		{			
			try
			{
				if(searcher != null)
				{
					searcher.close();
				}

				for(int i=0;i<searchers.length;i++)
				{
					if(searchers[i] != null)
					{
						searchers[i].close();
					}
				}
				
				for(int i=0;i<ds.length;i++)
				{
					if(ds[i] != null)
					{
						ds[i].close();
					}
				}			
			}
			catch(Exception e)
			{
				KLog.error(e);
			}
		}
		
		return bIsExist;
	}
	
	
	// Returns all fields of the record with the given key as {name, value} rows
	public static String[][] getFields(String sKeyField,String sKeyValue)
	{
		if(sKeyField == null || sKeyField.length()==0) return (String[][]) null;
		if(sKeyValue == null || sKeyValue.length()==0) return (String[][]) null;
		
		String[][] sResult = null;
		
		IndexSearcher[] searchers = new IndexSearcher[_Constants.Index_StoreList.length];
		Directory[] ds = new Directory[_Constants.Index_StoreList.length];
		MultiSearcher searcher = null;
		
		try
		{
			for(int i=0;i<_Constants.Index_StoreList.length;i++)
			{
				ds[i] = FSDirectory.open(new File(KStringTools.parsePath(_Constants.Index_RootDir + "/" + _Constants.Index_StoreList[i])));
				searchers[i] = new IndexSearcher(ds[i],true);
			}
			
			// combine the IndexSearchers into one
			searcher = new MultiSearcher(searchers);       		
			
			Sort sort = null;
			
			// build the query from the given key
			Query query = null;
			query = new TermQuery(new Term(sKeyField,sKeyValue));
			
			TopScoreDocCollector collector = TopScoreDocCollector.create(10, false);
			
			searcher.search(query,collector);
			
			ScoreDoc[] docs = collector.topDocs().scoreDocs;
			
			if(docs!=null && docs.length>0)
			{
				// the key is unique, so only the first hit is used
				Document doc = searcher.doc(docs[0].doc);
				
				// With no hit, or on any exception, the result stays or becomes null.
				if(doc !=null)
				{
					// getFields returns every field instance, so a field added twice under one
					// name produces two rows.
					java.util.List fields = doc.getFields();
					
					if(fields.size()>0)
					{
						for(int ii=0;ii<fields.size();ii++)
						{		
							Fieldable fField = (Fieldable)fields.get(ii);    						
							
							// Each field becomes a one-row {name, value} array; stringValue is
							// null for binary fields.
							String[][] sFieldInfo = new String[][]{{fField.name(),fField.stringValue()}};
							
							// sResult starts as null and is passed back into stringsAdd with each
							// new row.
							sResult = KStringTools.stringsAdd(sResult,sFieldInfo);
						}						
					}
				}
			}
		} 
		catch (Exception e) 
		{
			KLog.error(e);	
			sResult = (String[][]) null;
		} 
		finally
		{			
			try
			{
				if(searcher != null)
				{
					searcher.close();
				}

				for(int i=0;i<searchers.length;i++)
				{
					if(searchers[i] != null)
					{
						searchers[i].close();
					}
				}
				
				for(int i=0;i<ds.length;i++)
				{
					if(ds[i] != null)
					{
						ds[i].close();
					}
				}			
			}
			catch(Exception e)
			{
				KLog.error(e);
			}
		}
		
		return sResult;
	}	
	
		
	/******************************************************************
	 * Adds or updates the index document with the given key
	 * sKeyField key field name
	 * sKeyValue key value
	 * sDataForSearch data to index:
	 * [0] type: int, char, datetime, fulltext
	 * [1] field name
	 * [2] value
	 ******************************************************************/	
	public static synchronized void updateIndex(String sKeyField,String sKeyValue,String[][] sDataForSearch) throws Exception
	{
		// These checks return before indexLock is taken, so no unlock is needed on these paths.
		if(sKeyField==null || sKeyField.length()==0 ) return;
		if(sKeyValue==null || sKeyValue.length()==0 ) return;
		if(sDataForSearch==null) return;		
    
        indexLock.lock();
        
        // Any failure is held here and rethrown only after resources are closed and the lock is
        // released.
        Exception ex = null;
		
        // True when an existing record with this key was found, so the rest of the method edits
        // that record instead of creating one.
        boolean bIsAdd = false;
        
        // Either the stored copy of the existing record or a new Document built below.
        Document doc = null;
        
 		Directory d = null; 
 		Directory[] ds = new Directory[_Constants.Index_StoreList.length];
		IndexSearcher[] searchers = new IndexSearcher[_Constants.Index_StoreList.length];
		MultiSearcher s = null;
		
		IndexWriter writer = null; 
			
		try
		{
			// A failed lookup is logged and treated as "no record", so the method goes on to add a
			// fresh document.
			try
			{					
				for(int i=0;i<_Constants.Index_StoreList.length;i++)
				{
					ds[i] = FSDirectory.open(new File(KStringTools.parsePath(_Constants.Index_RootDir + "/" + _Constants.Index_StoreList[i])));
					searchers[i] = new IndexSearcher(ds[i],true);
				}					
				
				// combine the IndexSearchers into one
				s = new MultiSearcher(searchers);
				
				Sort sort = null;			

				// build the query from the given key
				Query query = null;
				query = new TermQuery(new Term(sKeyField,sKeyValue));
		        
				TopScoreDocCollector collector = TopScoreDocCollector.create(10, false);
				s.search(query,collector);
				
				ScoreDoc[] docs = collector.topDocs().scoreDocs;
				
				if(docs!=null && docs.length>0)
				{
					// the key is unique, so the first hit is the existing record
					doc = s.doc(docs[0].doc);
				}
			}
			catch(Exception e)
			{
				KLog.error(e);
				
				// Clearing doc here makes bIsAdd false on the next line.
				doc = null;
			}
			
			bIsAdd = (doc!=null);			
			

			try
			{
				if(doc==null)
				{
					doc = new Document(); 
				}
				
				// A new record gets the key field once, unanalyzed and stored; an existing record
				// already carries it.
				if(!bIsAdd) doc.add(new Field(sKeyField,sKeyValue,Field.Store.YES,Field.Index.NOT_ANALYZED));
				
				// For an existing record the listed field is removed before the empty-value check,
				// so passing an empty value clears that field; removeField drops only the first
				// field of that name.
				for(int i=0;i<sDataForSearch.length;i++)
				{
					// updating an existing record: drop the old field value first
					if(bIsAdd) doc.removeField(sDataForSearch[i][1]);
					
					String sIndexType = sDataForSearch[i][0];
					String sFieldName = sDataForSearch[i][1];
					// Rows are {type, field, value}; an unrecognised type adds nothing, while an
					// existing field of that name has already been removed.
					String sFieldValue = sDataForSearch[i][2];
					
					// empty values are not indexed
					if(sFieldValue==null || sFieldValue.length()==0) continue;
						
					// int fields are zero-padded to 10 characters so they sort as strings
					if(sIndexType.equalsIgnoreCase("int"))
					{
						// Values shorter than 10 digits are left-padded with zeros so that string
						// order matches numeric order for non-negative values.
						long lValue = KStringTools.toLong(sFieldValue);
						
						if(String.valueOf(lValue).length() < 10)
						{
							// Negative values keep the sign and pad the digits to 9, giving 10
							// characters in total: -42 gives "42", 7 zeros, then "-000000042".
							if(lValue < 0)
							{
								String str = String.valueOf(-lValue);
								
								int iRepeatBit = 9 - str.length();
								
								for(int ii=0;ii<iRepeatBit;ii++)
								{
									str = "0" + str;
								}
								
								sFieldValue = "-" + str;							
							}
							else
							{
								// Non-negative values pad to 10: 42 becomes "0000000042"; a value
								// already of 10 or more digits skips the padding block.
								sFieldValue = String.valueOf(lValue);
								
								int iRepeatBit = 10 - sFieldValue.length();
								
								for(int ii=0;ii<iRepeatBit;ii++)
								{
									sFieldValue = "0" + sFieldValue;
								}													
							}					
						}
					}
					
					// int, char and datetime fields are stored unanalyzed
					if(sIndexType.equalsIgnoreCase("int") || 
					   sIndexType.equalsIgnoreCase("char") || 
					   sIndexType.equalsIgnoreCase("datetime"))
					{
						// Stored and not analyzed, so searches must match the exact string (or a
						// wildcard pattern) and getSearch can sort on it.
						doc.add(new Field(sFieldName,sFieldValue,Field.Store.YES,Field.Index.NOT_ANALYZED));
					}
					else if(sIndexType.equalsIgnoreCase("fulltext")) // large text, truncated when it has too many tokens
					{
						// When the analyzer check passes against IndexFieldMaxToKenNumber, the
						// full text is indexed analyzed and stored.
						if(StringAnalyzer.tokenAnalyzer(sFieldValue,new StandardAnalyzer(Version.LUCENE_CURRENT), _Constants.IndexFieldMaxToKenNumber))
						{
							doc.add(new Field(sFieldName,sFieldValue,Field.Store.YES,Field.Index.ANALYZED));
						}
						else
						{
							// Otherwise the text is cut to the byte length reported by
							// tokenBinaryLength, clipped to the value's real byte length.
							int iSetByte = StringAnalyzer.tokenBinaryLength(sFieldValue,new StandardAnalyzer(Version.LUCENE_CURRENT),_Constants.IndexFieldMaxToKenNumber);
							
							byte[] bFieldValue = sFieldValue.getBytes();
							
							if(iSetByte>bFieldValue.length) iSetByte = bFieldValue.length;
							
							// The cut is by bytes in the platform default charset, then decoded
							// back with the same charset.
							String sFieldValue1 = new String(bFieldValue,0,iSetByte);
							
							doc.add(new Field(sFieldName,sFieldValue1,Field.Store.YES,Field.Index.ANALYZED));					
						}
					}
				}
			}
			catch(Exception e)
			{
				throw e;
			}
			
			// The old copy must be deleted from every store before the rebuilt document is added,
			// or the key would match two documents.
			if(bIsAdd)
			{
				// remove the old document from every store before adding the new one
				IndexReader reader = null;
				
				try
				{
					for(int i=0;i<ds.length;i++)
					{
						// Writable reader; deletions by term are committed when the reader is
						// closed on the next lines.
						reader = IndexReader.open(ds[i],false);    // not read-only
						
						reader.deleteDocuments(new Term(sKeyField,sKeyValue));
						
						reader.close();
						reader = null;
					}
				}
				catch(Exception e)
				{
					if(reader != null)
					{	
						reader.close();	
					}
						
					// If any store fails, the open reader is closed and the method aborts without
					// adding the new document.
					throw e;  // abort if the old document could not be deleted
				}				
			}
			
			// New and updated documents always go into the single current store, whichever store
			// held the old copy.
			d = FSDirectory.open(new File(KStringTools.parsePath(_Constants.Index_RootDir + "/" + _Constants.Index_CurrentStore)));
			
			// wait briefly for the index lock, then force it open
			if(IndexWriter.isLocked(d))
			{			
				// Waits up to 10 polls of 100 ms, about one second, for an existing write lock to
				// clear.
				int i=0;
				while (IndexWriter.isLocked(d) && i<10) 
				{
					try
					{
						Thread.sleep(100); 
					} 
					catch (InterruptedException e) 
					{
					}
					
					i++;
				}									
				
				if(IndexWriter.isLocked(d))
				{
					// A lock still held after the wait is forcibly removed so the writer below can
					// open.
					IndexWriter.unlock(d);
				}
			}			
			
			try
			{
				// create is false, so the current store must already hold an index; the writer
				// appends to it.
				writer = new IndexWriter(d, new StandardAnalyzer(Version.LUCENE_CURRENT), false, IndexWriter.MaxFieldLength.UNLIMITED);
				
				// Up to 100 documents buffered in memory and merge factor 100 before segments are
				// merged.
				writer.setMaxBufferedDocs(100);
				
    			writer.setMergeFactor(100);
    		
    			writer.addDocument(doc);
    			
    			// Static counter shared by every call in this JVM; every 1000th add resets it and
    			// optimizes the current store.
    			_Constants.Index_WriteIndexCount++;
    			
    			if(_Constants.Index_WriteIndexCount>=1000) // optimize every 1000 writes
    			{
    				_Constants.Index_WriteIndexCount = 0;
    				
    				try
    				{
    					// An IOException from optimize or the refresh is logged only, so the added
    					// document still stands.
    					writer.optimize();
    					FSOperation.refreshIndexDir();
    				}
    				catch(IOException e)
    				{
    					KLog.error(e);
    				}
    			}
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		catch(Exception e)
		{
			// Catching here lets the finally block close everything before the failure is
			// rethrown.
			ex = e;
		}
		finally
		{
			try
			{
				// Closing the writer commits the added document; the writer and d are closed
				// before the lookup directories and searchers.
				if( writer!=null)
				{
					writer.close();
					writer = null;
				}
				
				if(d != null)
				{
					d.close();
					d = null;
				}				
				
				for(int i=0;i<ds.length;i++)
				{			
					if(ds[i] != null)
					{
						ds[i].close();
					}
				}
				
				if(s != null)
				{
					s.close();
					s = null;
				}
			
				for(int i=0;i<searchers.length;i++)
				{
					if(searchers[i] != null)
					{
						searchers[i].close();
					}
				}	
			}
			catch(Exception e1)
			{
				KLog.error(e1);
			}
			
			// Released before rethrowing so a failed update never leaves the lock held.
			indexLock.unlock();
			
			if(ex != null) throw ex;
		}
	}

	// Deletes the documents with the given key from every index store
	public static synchronized void removeIndex(String sKeyField,String sKeyValue) throws Exception
	{
		// Empty arguments return before taking indexLock.
		if(sKeyField==null || sKeyField.length()==0) return;
		if(sKeyValue==null || sKeyValue.length()==0) return;
		
		// Same lock as updateIndex, so a delete never runs while an update is writing.
		indexLock.lock();
		
		Exception ex = null;		
		
		try
		{
			// Stores are processed in list order; the first failing store stops the loop, leaving
			// later stores untouched while earlier deletions stay committed.
			for(int i=0;i<_Constants.Index_StoreList.length;i++)
			{
				Exception ex_ = null;
				
				Directory ds = null;				

				IndexReader reader = null;
				
				try
				{
					String sIndexStorePath = _Constants.Index_RootDir + "/" + _Constants.Index_StoreList[i];
					
					sIndexStorePath = KStringTools.parsePath(sIndexStorePath);
					
					ds = FSDirectory.open(new File(sIndexStorePath));
					
					// Stores with no index yet are skipped without error.
					if(IndexReader.indexExists(ds))
					{
						reader = IndexReader.open(ds,false);    // not read-only

						Term t = new Term(sKeyField,sKeyValue);
						
						// Deletes every document whose term matches exactly; closing the reader in
						// finally commits the deletions.
						reader.deleteDocuments(t); 
					}
				}
				catch(Exception e)
				{
					// The failure is held so this store's reader and directory close before it is
					// rethrown.
					ex_ = e;
				}
				finally
				{
					try
					{
						if(reader != null)
						{
							reader.close();
							reader = null;
						}
						
						if(ds != null)
						{
							ds.close();
							ds = null;
						}
					}
					catch(Exception e)
					{
						KLog.error(e);
					}
				}
				
				// Rethrown after cleanup, ending the loop at this store.
				if(ex_ != null) throw ex_;
			}
		}
		catch(Exception e1)
		{
			// Passed out through the outer finally so indexLock is released first.
			ex = e1;
		}
		finally
		{
			indexLock.unlock();
			
			if(ex != null) throw ex;
		}
	}	
	
	
	
	/************************************************************************************ 
	 * Searches the index, with sorting, paging and highlighting
	 * String[][] sUseForSearch search conditions
	 * [0] index type: char, int, fulltext
	 * [1] field name
	 * [2..] values (several values are OR-ed)
	 *  
	 * String[] sResultField fields to return
	 * String sTokenHighlighterField field to highlight
	 * String sSortField sort field
	 * boolean bIsOrder reverse the sort order when true
	 * int iBegin start position
	 * int iCount number of results (all when <= 0)
	 ************************************************************************************/  	
	public static String[][] getSearch(String[][] sUseForSearch, 
					   			  	   String[] sResultField,
					   			  	   String sTokenHighlighterField,
					   			  	   String sSortField, 
					   			       boolean bIsOrder, 
					   			       int iBegin, 
					   			       int iCount) 
	{
        // Null conditions or null result fields return null before any store is opened.
        if(sUseForSearch == null) return (String[][]) null;
        if(sResultField == null) return (String[][]) null;
        
        String sQuery = "";
        
        for(int i=0;i<sUseForSearch.length;i++)
        {
        	// Builds a log line of bracketed rows, e.g. {"char","Tx_Name","a*"} becomes
        	// "[char,Tx_Name,a*]".
        	sQuery = sQuery + "[";
			
			for(int j=0;j<sUseForSearch[i].length;j++)
			{
				if(j==0)
				{
					sQuery = sQuery + sUseForSearch[i][j];
				}
				else
				{
					sQuery = sQuery + "," + sUseForSearch[i][j];
				}
			}
			
			sQuery = sQuery + "]";
        }
        
        // The condition string is logged together with the start, count, sort field and order
        // flag.
        KLog.info("\u641c\u7d22\u6761\u4ef6\uff1a" + sQuery,String.valueOf(iBegin),String.valueOf(iCount),sSortField,String.valueOf(bIsOrder) );
        
        String[][] sResult = null;	
        
        IndexSearcher[] searchers = new IndexSearcher[_Constants.Index_StoreList.length];
        Directory[] ds = new Directory[_Constants.Index_StoreList.length];
        MultiSearcher searcher = null;
        
        try
        {
            for(int i=0;i<_Constants.Index_StoreList.length;i++)             
            {                 
            	ds[i] = FSDirectory.open(new File(KStringTools.parsePath(_Constants.Index_RootDir + "/" + _Constants.Index_StoreList[i])));                 
                searchers[i] = new IndexSearcher(ds[i],true);             
            }
            
            // combine the IndexSearchers into one
            searcher = new MultiSearcher(searchers);         
        } 
        catch(Exception e)
        {
        	KLog.error(e); 
        	// If any store fails to open, whatever was opened is closed and the search returns
        	// null.
        	closeSearchers(searcher, searchers, ds);
        	return (String[][]) null;
        }
        
    	TopFieldDocs docs = null; 

		// sort by field
		SortField sf = new SortField(sSortField,SortField.STRING, bIsOrder);
		// Results are ordered by the sort field as strings, which is why updateIndex pads int
		// values to a fixed width; bIsOrder true reverses the order.
		SortField[] fs = new SortField[] { sf };
		Sort sort = new Sort(fs);

		// query used for highlighting
		Query query = null;
		
		try
		{			
			// Each condition row is one MUST clause, so rows are AND-ed together.
			BooleanQuery bq = new BooleanQuery();
			
			for(int i=0;i<sUseForSearch.length;i++)
			{
				String sIndexType = sUseForSearch[i][0];
				String sField	  = sUseForSearch[i][1];
				
				String[] sValue = null;
				
				// Values start at index 2; a row with only type and field leaves sValue null and
				// is skipped below.
				if(sUseForSearch[i].length>2)   
				{
					String[] sValue1 = new String[sUseForSearch[i].length-2];
					
					for(int ii=2;ii<sUseForSearch[i].length;ii++)
					{
						sValue1[ii-2] = sUseForSearch[i][ii];
					}
					
					sValue = KStringTools.stringsClear(sValue1);					
				}
				
				// Rows with an empty type, empty field or no values are ignored, not treated as
				// errors.
				if(sIndexType == null || sIndexType.length()==0 ) continue;
				if(sField == null || sField.length()==0 )		  continue;
				if(sValue == null)                              continue;
				
				if(sValue.length == 1)  // single value
				{
					QueryParser qp = new QueryParser(Version.LUCENE_CURRENT,sField,new StandardAnalyzer(Version.LUCENE_CURRENT));
					
					// The type is compared case-sensitively here; "char" fields are stored
					// unanalyzed, so wildcards may lead and keep their case to match the stored
					// text.
					if(sIndexType.equals("char")) // wildcard search
					{
						qp.setAllowLeadingWildcard(true);  // allow leading wildcards
						qp.setLowercaseExpandedTerms(false); // keep the case of wildcard terms
					}
					
					// The value goes through QueryParser, so query syntax such as wildcards,
					// quotes or OR inside the value is interpreted.
					query = qp.parse(sValue[0]);
					bq.add(query,BooleanClause.Occur.MUST);
				}
				else  // OR of several values
				{
					// Several values for one field become SHOULD clauses inside one MUST clause,
					// e.g. field A with x and y plus field B with z gives +(A:x A:y) +B:z.
					BooleanQuery bq_ = new BooleanQuery();  					 
					
					for(int j=0;j<sValue.length;j++)
					{
						QueryParser qp = new QueryParser(Version.LUCENE_CURRENT,sField,new StandardAnalyzer(Version.LUCENE_CURRENT));
						
						if(sIndexType.equals("char"))
						{
							qp.setAllowLeadingWildcard(true);  // allow leading wildcards
							qp.setLowercaseExpandedTerms(false); // keep the case of wildcard terms
						}
						
						query = qp.parse(sValue[j]);
						bq_.add(query,BooleanClause.Occur.SHOULD);
					}
					
					bq.add(bq_,BooleanClause.Occur.MUST);
				}					
			}
			
    		KLog.info("\u7eafQuery\u67e5\u8be2\u6761\u4ef6",bq.toString());
    		
			// Fetches enough top hits to cover the page, e.g. iBegin 20 and iCount 10 fetch 30; a
			// count of 0 or less fetches maxDoc hits, at least 1.
			docs = searcher.search(bq,null, iCount<=0 ? Math.max(1, searcher.maxDoc()) : iBegin+iCount, sort);
			// The final query is kept for the highlighter below.
			query = (Query)bq.clone();
 		}
		catch(RuntimeException ru)  // query too complex, fall back to query + filter
		{
			// A RuntimeException, such as Lucene's BooleanQuery.TooManyClauses from a wildcard
			// expanding to many terms, triggers a rebuild where wildcard conditions become
			// filters.
			KLog.info("\u7eafQuery\u67e5\u8be2\u6761\u4ef6\u8fc7\u957f. \u6539\u7528Query+Filter\u7ec4\u5408\u67e5\u8be2",ru.getMessage()); 
			
			try
			{
				BooleanQuery bq = new BooleanQuery();  
				BooleanFilter bf = new BooleanFilter();
				
				// Records whether any condition went into the query; if none did, every document
				// is matched and only the filter restricts results.
				boolean bIsQuery = false;
				
				for(int i=0;i<sUseForSearch.length;i++)
				{
					String sIndexType = sUseForSearch[i][0];
					String sField	  = sUseForSearch[i][1];
					
					String[] sValue = null;
					
					if(sUseForSearch[i].length>2)   
					{
						String[] sValue1 = new String[sUseForSearch[i].length-2];
						
						for(int ii=2;ii<sUseForSearch[i].length;ii++)
						{
							sValue1[ii-2] = sUseForSearch[i][ii];
						}
						
						sValue = KStringTools.stringsClear(sValue1);					
					}
					
					if(sIndexType == null || sIndexType.length()==0 ) continue;
					if(sField == null || sField.length()==0 )		  continue;
					if(sValue == null)                              continue;
					
					if(sValue.length == 1)  // single value
					{
						String sValue1 = sValue[0];
							
						// Only "char" values containing "*" become a WildcardFilter; other values
						// are parsed as in the first attempt.
						if(sIndexType.equals("char") && sValue1.indexOf("*")>=0) // wildcards go into the filter
						{
							WildcardFilter f = new WildcardFilter(new Term(sField,sValue1));
							bf.add(new FilterClause(f,BooleanClause.Occur.MUST));
						}
						else
						{
							QueryParser qp = new QueryParser(Version.LUCENE_CURRENT,sField,new StandardAnalyzer(Version.LUCENE_CURRENT));					
							query = qp.parse(sValue1);
							bq.add(query,BooleanClause.Occur.MUST);
							
							bIsQuery = true;
						}						
					}
					else  // OR of several values
					{
						// For several values the choice of filter or query is made from the first
						// value alone, then applied to every value of the row.
						if(sIndexType.equals("char") && sValue[0].indexOf("*")>=0) // wildcards go into the filter
						{
							BooleanFilter bf_ = new BooleanFilter();
							
							for(int ii=0;ii<sValue.length;ii++)
							{
								WildcardFilter f = new WildcardFilter(new Term(sField,sValue[ii]));
								bf_.add(new FilterClause(f,BooleanClause.Occur.SHOULD));
							}
							
							bf.add(new FilterClause(bf_,BooleanClause.Occur.MUST));
						}
						else
						{
							BooleanQuery bq_ = new BooleanQuery();  					 
							
							for(int j=0;j<sValue.length;j++)
							{
								QueryParser qp = new QueryParser(Version.LUCENE_CURRENT,sField,new StandardAnalyzer(Version.LUCENE_CURRENT));
								
								query = qp.parse(sValue[j]);
								bq_.add(query,BooleanClause.Occur.SHOULD);
							}
							
							bq.add(bq_,BooleanClause.Occur.MUST);
							bIsQuery = true;
						}				
					}					
				}				
				
				// The same fetch size and sort apply as in the first attempt.
				if(bIsQuery)
				{
					KLog.info("Query+Filter\u7ec4\u5408\u67e5\u8be2\u6761\u4ef6",bq.toString(),bf.toString());
					
					docs = searcher.search(bq,bf, iCount<=0 ? Math.max(1, searcher.maxDoc()) : iBegin+iCount, sort);
					query = (Query)bq.clone();
				}
				else
				{
					KLog.info("Query+Filter\u7ec4\u5408\u67e5\u8be2\u6761\u4ef6","\u5339\u914d\u6240\u6709\u7d22\u5f15",bf.toString());
					
					// With filters only, MatchAllDocsQuery lets the filter decide the hits;
					// highlighting then uses this match-all query.
					Query matchAllDocs = new MatchAllDocsQuery();   
					docs = searcher.search(matchAllDocs,bf, iCount<=0 ? Math.max(1, searcher.maxDoc()) : iBegin+iCount, sort);
					query = (Query)matchAllDocs.clone();
				}				
			}
			catch(Exception e)
			{
				KLog.error(e);
			}
		}
		catch(Exception e)
		{
			KLog.error(e);
		}
		
		// Both attempts failed or threw, so the call returns null after closing the stores.
		if(docs == null)
		{
			closeSearchers(searcher, searchers, ds);
			return null;
		}
        
		try 
		{
			ScoreDoc[] scoreDocs = docs.scoreDocs;
			
			int iLength = 0;
			
			if(scoreDocs!=null)iLength = scoreDocs.length;
			
			// Paging worked example: iBegin 20, iCount 10 and 25 hits give begin 20 and end 29,
			// clipped to 24, so five rows.
			int iBeginIndex = iBegin;
			
			if(iBegin<=0) iBeginIndex= 0;
			
			// With iCount 0 or less the end becomes the last hit, returning everything from iBegin
			// on.
			int iEndIndex = iBeginIndex+iCount-1;
			
			if(iCount<=0) iEndIndex = iLength-1;
			
			// Negative iBegin is treated as 0 above; an iBegin past the last hit makes end less
			// than begin, so no rows are built and the result stays null.
			if(iEndIndex > iLength-1) iEndIndex = iLength-1;
			
			// the requested range holds results
			if(iEndIndex >= iBeginIndex)
			{
				// One row per hit in the page and one column per requested field, in sResultField
				// order.
				sResult = new String[iEndIndex-iBeginIndex+1][sResultField.length];
				
		        // highlighter wrapping the matched keywords in the configured HTML tags
				Highlighter highlighter = null;
				
		        try
		        {
		            // Matched terms are wrapped in the configured begin and end tags, and
		            // fragments are sized by HighLight_ContentLength.
		            SimpleHTMLFormatter shf=new SimpleHTMLFormatter(_Constants.HighLight_HTML_Begin, _Constants.HighLight_HTML_End);      
			        highlighter = new Highlighter(shf,new QueryScorer(query));     
			        highlighter.setTextFragmenter(new SimpleFragmenter(_Constants.HighLight_ContentLength));         		
		        }
		        catch(Exception e)
		        {
		        	KLog.error(e);
		        }        
		        
		        // load only the requested fields
		        MapFieldSelector fieldSelector = new MapFieldSelector(sResultField);
		        
		        // Removes all whitespace, tabs, line breaks and both quote characters from the
		        // value before highlighting.
		        Pattern p = Pattern.compile("\\s*|\t|\r|\n|\"|'"); // strips whitespace, line breaks and quotes
			
				for(int i=iBeginIndex;i<=iEndIndex;i++)
				{
		        	Document sDoc = null;
		        	
		        	// Only the requested fields are loaded for each hit.
		        	sDoc = searcher.doc(scoreDocs[i].doc,fieldSelector);
		        	
					for(int j=0;j<sResultField.length;j++)
					{
						String sValue = sDoc.get(sResultField[j]);
						
						// A missing field gives an empty string, never null.
						if(sValue == null) sValue = "";
						
						// Non-highlighted fields keep their raw stored value; only the highlight
						// field is replaced below.
						sResult[i-iBeginIndex][j] = sValue;
						
						// highlight the matched keywords
						String sResultValue = p.matcher(sValue).replaceAll("");
						
						// The highlight field is matched case-insensitively, and only when its
						// stripped value is non-empty.
						if(sResultField[j].equalsIgnoreCase(sTokenHighlighterField) &&
						   sResultValue != null &&
						   sResultValue.length() > 0 
						   )
						{							
							// Highlighting is limited by TokenHighlighterLimitByte with UTF-8 as
							// the charset passed in.
							String sResultValue_ = StringAnalyzer.highlighterAnalyzer(highlighter, 
							   									    				  sResultValue,
							   																  new StandardAnalyzer(Version.LUCENE_CURRENT),
							   																  _Constants.TokenHighlighterLimitByte, 
							   																  "UTF-8");
							
							// With no highlighted text, the stripped value is used, cut to
							// HighLight_ContentLength characters; with a length of 100 a
							// 250-character value keeps its first 100.
							if(sResultValue_== null || sResultValue_.length()==0)
							{
								if(sResultValue.length() < _Constants.HighLight_ContentLength )
								{
									sResultValue_ = sResultValue;
								}
								else
								{
									sResultValue_ = sResultValue.substring(0,_Constants.HighLight_ContentLength);
								}
							}
							
							sResultValue = sResultValue_;  
					      
		                    // drop quotes and escape backslashes
		            		String sFieldReplace = sResultValue;  
		            		// Removes double quotes, then the next line turns each backslash into
		            		// two.
		            		sFieldReplace = sFieldReplace.replaceAll("\"", ""); 
		            		sFieldReplace = sFieldReplace.replaceAll("\\\\", "\\\\\\\\"); 	            			            		
					      
					        sResult[i-iBeginIndex][j] = sFieldReplace;
					        
					        // Drops the processed field from the loaded document once its text is
					        // in the result.
					        sDoc.removeField(sResultField[j]);
						}							
					}
				}
			}			
		}	
        catch(Exception e)
		{
			KLog.error(e);
			// A failure while building rows discards the partial page and returns null.
			sResult = null;
		}
    	finally
		{
			try
			{
				if(searcher != null)
				{
					searcher.close();
				}
			
				for(int i=0;i<searchers.length;i++)
				{
					if(searchers[i] != null)
					{
						searchers[i].close();
					}
				}
				
				for(int i=0;i<ds.length;i++)
				{
					if(ds[i] != null)
					{
						ds[i].close();
					}
				}				
			}
			catch(Exception e)
			{
				KLog.error(e);
			}
		}		
		
		return sResult;
	}
	
	/************************************************************************************ 
	 * Returns the number of hits of a search
	 * String[][] sUseForSearch search conditions
	 * [0] index type: char, int, fulltext
	 * [1] field name
	 * [2..] values (several values are OR-ed)
	 ************************************************************************************/  
	public static int getSearchCount(String[][] sUseForSearch) 
	{
        // Null conditions count as zero hits; zero also results from any failure, so callers
        // cannot tell the two apart.
        if(sUseForSearch == null) return 0;
        
        // Logs the conditions in the same bracketed form as getSearch, without paging or sort
        // arguments.
        String sQuery = "";
        
        for(int i=0;i<sUseForSearch.length;i++)
        {
        	sQuery = sQuery + "[";
			
			for(int j=0;j<sUseForSearch[i].length;j++)
			{
				if(j==0)
				{
					sQuery = sQuery + sUseForSearch[i][j];
				}
				else
				{
					sQuery = sQuery + "," + sUseForSearch[i][j];
				}
			}
			
			sQuery = sQuery + "]";
        }
        
        KLog.info("\u641c\u7d22\u6761\u4ef6\uff1a" + sQuery);
        
        int iCount = 0 ;	
        
        IndexSearcher[] searchers = new IndexSearcher[_Constants.Index_StoreList.length];
        Directory[] ds = new Directory[_Constants.Index_StoreList.length];
        MultiSearcher searcher = null;
        
        try
        {
            for(int i=0;i<_Constants.Index_StoreList.length;i++)             
            {                 
            	ds[i] = FSDirectory.open(new File(KStringTools.parsePath(_Constants.Index_RootDir + "/" + _Constants.Index_StoreList[i])));                 
                searchers[i] = new IndexSearcher(ds[i],true);             
            }
            
            // combine the IndexSearchers into one
            searcher = new MultiSearcher(searchers);         
        } 
        catch(Exception e)
        {
        	KLog.error(e); 
        	closeSearchers(searcher, searchers, ds);
        	// Zero when any store fails to open.
        	return 0;
        }                
		
		try
		{
			try 
			{
				// The query is built exactly as in getSearch: rows AND-ed, values within a row
				// OR-ed, "char" rows allowing leading wildcards with case kept.
				BooleanQuery bq = new BooleanQuery();
				
				for(int i=0;i<sUseForSearch.length;i++)
				{
					String sIndexType = sUseForSearch[i][0];
					String sField	  = sUseForSearch[i][1];
					
					String[] sValue = null;
					
					if(sUseForSearch[i].length>2)   
					{
						String[] sValue1 = new String[sUseForSearch[i].length-2];
						
						for(int ii=2;ii<sUseForSearch[i].length;ii++)
						{
							sValue1[ii-2] = sUseForSearch[i][ii];
						}
						
						sValue = KStringTools.stringsClear(sValue1);					
					}
					
					if(sIndexType == null || sIndexType.length()==0 ) continue;
					if(sField == null || sField.length()==0 )		  continue;
					if(sValue == null)                              continue;
					
					if(sValue.length == 1)  // single value
					{
						QueryParser qp = new QueryParser(Version.LUCENE_CURRENT,sField,new StandardAnalyzer(Version.LUCENE_CURRENT));
						
						if(sIndexType.equals("char"))
						{
							qp.setAllowLeadingWildcard(true);  // allow leading wildcards
							qp.setLowercaseExpandedTerms(false); // keep the case of wildcard terms
						}
						
						bq.add(qp.parse(sValue[0]),BooleanClause.Occur.MUST);
					}
					else  // OR of several values
					{
						BooleanQuery bq_ = new BooleanQuery();  					 
						
						for(int j=0;j<sValue.length;j++)
						{
							QueryParser qp = new QueryParser(Version.LUCENE_CURRENT,sField,new StandardAnalyzer(Version.LUCENE_CURRENT));
							
							if(sIndexType.equals("char"))
							{
								qp.setAllowLeadingWildcard(true);  // allow leading wildcards
								qp.setLowercaseExpandedTerms(false); // keep the case of wildcard terms
							}
							
							bq_.add(qp.parse(sValue[j]),BooleanClause.Occur.SHOULD);
						}					
						
						bq.add(bq_,BooleanClause.Occur.MUST);
					}						
				}
				
	    		KLog.info("\u7eafQuery\u67e5\u8be2\u6761\u4ef6",bq.toString());
	    		
		        // The collector keeps only 10 hits, but getTotalHits counts every match, so no
		        // paging or sort is needed.
		        TopScoreDocCollector tsdc = TopScoreDocCollector.create(10, false);  
		          
		        searcher.search(bq,tsdc);  
		          
		        // total number of hits
		        iCount = tsdc.getTotalHits();  
		       	        
	 		}
			catch(RuntimeException ru)  // query too complex, fall back to query + filter
			{
				// Same fallback as getSearch: "char" values with "*" become WildcardFilters and
				// the rest stay in the query.
				KLog.info("\u7eafQuery\u67e5\u8be2\u6761\u4ef6\u8fc7\u957f. \u6539\u7528Query+Filter\u7ec4\u5408\u67e5\u8be2",ru.getMessage()); 
				
				try
				{
					BooleanQuery bq = new BooleanQuery();  
					BooleanFilter bf = new BooleanFilter();
					
					boolean bIsQuery = false;
					
					for(int i=0;i<sUseForSearch.length;i++)
					{
						String sIndexType = sUseForSearch[i][0];
						String sField	  = sUseForSearch[i][1];
						
						String[] sValue = null;
						
						if(sUseForSearch[i].length>2)   
						{
							String[] sValue1 = new String[sUseForSearch[i].length-2];
							
							for(int ii=2;ii<sUseForSearch[i].length;ii++)
							{
								sValue1[ii-2] = sUseForSearch[i][ii];
							}
							
							sValue = KStringTools.stringsClear(sValue1);					
						}
						
						if(sIndexType == null || sIndexType.length()==0 ) continue;
						if(sField == null || sField.length()==0 )		  continue;
						if(sValue == null)                              continue;
						
						if(sValue.length == 1)  // single value
						{
							String sValue1 = sValue[0];
								
							if(sIndexType.equals("char") && sValue1.indexOf("*")>=0) // wildcards go into the filter
							{
								WildcardFilter f = new WildcardFilter(new Term(sField,sValue1));
								bf.add(new FilterClause(f,BooleanClause.Occur.MUST));
							}
							else
							{
								QueryParser qp = new QueryParser(Version.LUCENE_CURRENT,sField,new StandardAnalyzer(Version.LUCENE_CURRENT));					
								Query query = qp.parse(sValue1);
								bq.add(query,BooleanClause.Occur.MUST);
								
								bIsQuery = true;
							}						
						}
						else  // OR of several values
						{
							// As in getSearch, only the first value decides whether a multi-value
							// row becomes a filter.
							if(sIndexType.equals("char") && sValue[0].indexOf("*")>=0) // wildcards go into the filter
							{
								BooleanFilter bf_ = new BooleanFilter();
								
								for(int ii=0;ii<sValue.length;ii++)
								{
									WildcardFilter f = new WildcardFilter(new Term(sField,sValue[ii]));
									bf_.add(new FilterClause(f,BooleanClause.Occur.SHOULD));
								}
								
								bf.add(new FilterClause(bf_,BooleanClause.Occur.MUST));
							}
							else
							{
								BooleanQuery bq_ = new BooleanQuery();  					 
								
								for(int j=0;j<sValue.length;j++)
								{
									QueryParser qp = new QueryParser(Version.LUCENE_CURRENT,sField,new StandardAnalyzer(Version.LUCENE_CURRENT));
									
									Query query = qp.parse(sValue[j]);
									bq_.add(query,BooleanClause.Occur.SHOULD);
								}
								
								bq.add(bq_,BooleanClause.Occur.MUST);
								bIsQuery = true;
							}				
						}					
					}				
					
					// When no condition went into the query, MatchAllDocsQuery with the filter is
					// counted instead.
					if(bIsQuery)
					{
						KLog.info("Query+Filter\u7ec4\u5408\u67e5\u8be2\u6761\u4ef6",bq.toString(),bf.toString());
						
						TopScoreDocCollector tsdc = TopScoreDocCollector.create(10, false);  
				          
				        searcher.search(bq,bf,tsdc);  
				          
				        // total number of hits
				        iCount = tsdc.getTotalHits();
					}
					else
					{
						KLog.info("Query+Filter\u7ec4\u5408\u67e5\u8be2\u6761\u4ef6","\u5339\u914d\u6240\u6709\u7d22\u5f15",bf.toString());
						
						
				        Query matchAllDocs = new MatchAllDocsQuery();   
				        TopScoreDocCollector tsdc = TopScoreDocCollector.create(10, false);  
				        
				        searcher.search(matchAllDocs,bf,tsdc);  
				        
				        // total number of hits
				        iCount = tsdc.getTotalHits();				        
					}				
				}
				catch(Exception e)
				{
					KLog.error(e);
				}
			}
			catch(Exception e)
			{
				KLog.error(e);
			}
		}
    	finally
		{
			try
			{
				if(searcher != null)
				{
					searcher.close();
				}
			
				for(int i=0;i<searchers.length;i++)
				{
					if(searchers[i] != null)
					{
						searchers[i].close();
					}
				}
				
				for(int i=0;i<ds.length;i++)
				{
					if(ds[i] != null)
					{
						ds[i].close();
					}
				}				
			}
			catch(Exception e)
			{
				KLog.error(e);
			}
		}		
		
		// Total hits over all stores, or 0 when the query could not be built or run.
		return iCount;
	}	
	
}

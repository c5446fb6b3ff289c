/*
 * Keeps the Lucene index stores under Index_RootDir. initIndexDir makes sure each store folder
 * holds an index and picks the highest-numbered one as the write store. refreshIndexDir rolls over
 * to a new store once that store outgrows Index_StoreMaxSize. Both methods write the shared
 * _Constants fields that the rest of the service reads.
 */
package com.calrovik.service.index;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;

import java.io.File;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * 索引库目录: 根目录下每个子目录是一个索引库 (store1, store2, ...), 编号最大的一个用于写入
 */
class FSOperation
{
	// 读出根目录下的索引库, 没有时建立第一个; 每个库都要有索引, 否则搜索时打不开
	public static void initIndexDir() throws Exception
	{
		new File(_Constants.Index_RootDir).mkdirs();
		String[] sStores = new File(_Constants.Index_RootDir).list();
		// An empty or unreadable root starts with store1, which createIndex then builds.
		if(sStores == null || sStores.length == 0) sStores = new String[]{"store1"};
		int iMax = 0;
		for(int i = 0; i < sStores.length; i++)
		{
			createIndex(sStores[i]);
			// The names are compared as numbers, so store10 beats store9 whatever order list()
			// returns them in.
			int iNo = KStringTools.toInt(sStores[i].substring("store".length()));
			if(iNo >= iMax)
			{
				iMax = iNo;
				_Constants.Index_CurrentStore = sStores[i];
			}
		}
		_Constants.Index_StoreList = sStores;
		KLog.info("索引库", _Constants.Index_RootDir, String.join(",", sStores), _Constants.Index_CurrentStore);
	}

	// 写入库超过 Index_StoreMaxSize 时新建下一个库并改为写入它
	public static void refreshIndexDir() throws Exception
	{
		if(_Constants.Index_StoreMaxSize <= 0) return;
		File[] files = new File(_Constants.Index_RootDir + "/" + _Constants.Index_CurrentStore).listFiles();
		long lSize = 0;
		for(int i = 0; files != null && i < files.length; i++) lSize += files[i].length();
		if(lSize < _Constants.Index_StoreMaxSize) return;
		int iNo = KStringTools.toInt(_Constants.Index_CurrentStore.substring("store".length()));
		// For example, store3 at or over the limit creates store4, and the rescan then picks
		// store4 as the highest.
		createIndex("store" + (iNo + 1));
		initIndexDir();
	}

	private static void createIndex(String sStore) throws Exception
	{
		Directory d = FSDirectory.open(new File(KStringTools.parsePath(_Constants.Index_RootDir + "/" + sStore)));
		try
		{
			// Opening a writer with create=true and closing it at once leaves an empty index where
			// there was none.
			if(IndexReader.indexExists(d) == false) new IndexWriter(d, new StandardAnalyzer(Version.LUCENE_CURRENT), true, IndexWriter.MaxFieldLength.UNLIMITED).close();
		}
		finally
		{
			d.close();
		}
	}
}

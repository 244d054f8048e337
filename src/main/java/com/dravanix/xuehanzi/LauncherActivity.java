/*
 * Start-up activity that takes the shared download, taken and pending queues from MyApplication
 * and gives the download queue this context. It then starts LauncherInitTask on a background
 * thread when the resource version changes. loadWords fills allWords from the word table and then
 * matchedWords from this module's study records, matched by pinyin.
 */
package com.dravanix.xuehanzi;

import android.database.Cursor;
import android.os.Bundle;

import com.dravanix.common.utils.DbQueryUtils;
import com.dravanix.common.utils.PreferenceUtils;
import com.dravanix.common.zhenum.MODULE_ID;
import com.dravanix.xuehanzi.app.download.DownloadQueue;
import com.dravanix.xuehanzi.app.download.ObjectQueue;
import com.dravanix.xuehanzi.db.StudyProvider;
import com.dravanix.xuehanzi.db.store.CharRecord;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends BaseActivity{
	
	public DownloadQueue downloadQueue;

	public ObjectQueue takenQueue;
	
	public ObjectQueue pendingQueue;
	
	//加载的汉字表
	public List allWords = new ArrayList();
	
	//匹配到学习记录的字
	public ArrayList matchedWords = new ArrayList();
	
	public ArrayList pendingWords = new ArrayList();
	
	public ArrayList matchedKeys = new ArrayList();
	
	/**
	 * This is private, so it does not override BaseActivity's initResources: the base version runs
	 * inside super.onCreate and this one runs afterwards.
	 */
	private void initResources() {
		//模块资源版本
		int resVersion = PreferenceUtils.getInt(this,PreferenceUtils.RES_VERSION_KEY);
		//资源版本与本地记录不同时启动后台任务
		if (MyApplication.getInstance().getResVersion()!= 0 
				&& MyApplication.getInstance().getResVersion() != resVersion) {
			// Runs only when the application's version is nonzero and differs from the stored one:
			// stored 3 with version 4 starts the task, while version 0 never does.
			new Thread(
					new LauncherInitTask(this, this,MODULE_ID.MODID_ShiZiMiaoHong.getValue())).start();
		}
	}
	
	private void loadMatchedWords() {
		matchedWords.clear();
		matchedKeys.clear();
		
		//查询本模块的学习记录
		String condition = " and " + DbQueryUtils.whereEquals(
				"class",
				String.valueOf(4));
		String str = String.valueOf(MODULE_ID.MODID_ShiZiMiaoHong.getValue());
		String sql = DbQueryUtils.whereEquals("modID",str) 
				+"";
		
		Cursor cursor = getContentResolver().query(
				StudyProvider.STUDY_DATA_URI,
				StudyProvider.STUDY_DATA_PROJECTION,
				sql,
				null, null);
		
		// With no study rows both lists stay empty after the clears above.
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}
		
		int size = allWords.size();
		
		while (cursor.moveToNext()) {
			//用来匹配
			String pinyin = cursor.getString(0);
			
			for (int i = 0; i < size; ++i) {
				CharRecord record = (CharRecord) allWords.get(i);
				
				// The matchedKeys check adds only the first record with each pinyin: if records A
				// and B both have "ma", A is added and B is skipped, and later rows with "ma" add
				// nothing.
				if (record.getPinyin().equals(pinyin)
						&& !matchedKeys.contains(pinyin)) {
					
					matchedWords.add(record);
					matchedKeys.add(pinyin);
				}
			}
		}
		
		cursor.close();
	}
	
	//加载汉字表
	private void loadAllWords() {
		allWords.clear();
		
		// Rows arrive sorted by title, and columns 0 to 4 are read by position, so they must
		// follow WORD_PROJECTION's order.
		Cursor cursor = getContentResolver().query(
				StudyProvider.WORD_URI,
				StudyProvider.WORD_PROJECTION, 
				null, 
				null, "title");
		
		while (cursor.moveToNext()) {
			CharRecord rd = new CharRecord(cursor.getString(0),
					cursor.getString(1), 
					cursor.getInt(2));
			
			//标志位
			rd.setFlag(cursor.getInt(3));
			rd.setType(cursor.getInt(4));
			
			allWords.add(rd);
		}
		cursor.close();
	}
	
	/**
	 * Loads the word table, then the records of this module's books among them.
	 */
	void loadWords() {
		loadAllWords();
		loadMatchedWords();
	}

	String getOnlineMenuVersion() {
		return MyApplication.getInstance().getRemoteResVersion();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化数据管理器
		takenQueue = MyApplication.getInstance().getTakenQueue();
		pendingQueue = MyApplication.getInstance().getPendingQueue();
		downloadQueue = MyApplication.getInstance().getDownloadQueue();
		// The download queue gets this context before initResources may start the background task.
		downloadQueue.setContext(this);
		initResources();
	}
	
}

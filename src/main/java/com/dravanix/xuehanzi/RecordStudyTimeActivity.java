/*
 * Times a study session from onCreate to onDestroy and stores it, but only when
 * isAccessStudyHistory is set. A screen receiver tracks time spent with the screen off so that it
 * can be taken out of the total. On destroy, a session longer than one minute with non-null
 * studyRecord text is saved as a row of whole minutes. Each entry in timeSlots then marks its
 * matching schedule row as learned.
 */
package com.dravanix.xuehanzi;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dravanix.common.utils.DbQueryUtils;
import com.dravanix.xuehanzi.db.StudyProvider;
import com.dravanix.xuehanzi.db.store.TextHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class RecordStudyTimeActivity extends BaseActivity {

	long startTime = 0;
	protected TextHolder studyRecord = new TextHolder();
	private boolean isAccessStudyHistory = false;
	HashMap timeSlots = new HashMap();
	long totalTime = 0;
	long resumeTime = 0;
	long pausedTime = 0;
	/**
	 * On screen off, the span since resumeTime is added to totalTime; on screen on, pausedTime
	 * becomes the time elapsed since startTime minus that total.
	 */
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				totalTime += System.currentTimeMillis() - resumeTime;
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				resumeTime = System.currentTimeMillis();
				pausedTime = (resumeTime - startTime) - totalTime;
			}
		}
	};

	private void saveStudyRecord(long differance) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		String timeString = dateFormat.format(new Date());

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

		String sTime = timeFormat.format(new Date());
		ContentValues values = new ContentValues();
		values.put("date", timeString);
		values.put("time", sTime);
		values.put("name", studyRecord.getText());
		// Minutes are rounded up, so 90000 ms gives 1.5 and is stored as 2.0.
		values.put("count", Math.ceil(differance / 60000f));
		DbQueryUtils.insert(this, StudyProvider.studyTimeUri, values);
	}

	private void initResources() {
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(Intent.ACTION_SCREEN_OFF);
		filter1.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.startTime = System.currentTimeMillis();
		if (isAccessStudyHistory) {
			initResources();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isAccessStudyHistory) {
			unregisterReceiver(screenReceiver);
			if (this.studyRecord.getText() != null) {
				// The difference must be above 60000 ms, so a session of exactly one minute is not
				// saved.
				long differance = System.currentTimeMillis() - this.startTime - pausedTime;
				if (differance > 60000) {
					saveStudyRecord(differance);
				}
				if (timeSlots != null && timeSlots.size() > 0 && differance > 60000) {
					Iterator iterator = timeSlots.keySet().iterator();
					while (iterator.hasNext()) {
						String timeSlot = (String) iterator.next();
						// Each key is a time string, and its value holds the week at index 0 and
						// the name at index 1; a schedule row is marked only when all three match.
						String[] courses = (String[]) timeSlots.get(timeSlot);

						String whereClause4Sc = DbQueryUtils.whereEquals("name", courses[1]);
						String whereClause4St = DbQueryUtils.whereEquals("week", courses[0]);
						String whereClause4Cs = DbQueryUtils.whereEquals("time", timeSlot);
						ContentValues values = new ContentValues();
						values.put("alreadylearn", 1);
						DbQueryUtils.update(this, StudyProvider.scheduleUri, values, whereClause4Sc + " and " + whereClause4St + " and " + whereClause4Cs);
					}
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String fileName = intent.getStringExtra("FileName");

		if (fileName != null) {
			File file = new File(fileName);

			// A FileName extra that names a missing file closes the activity; without the extra,
			// the activity stays open.
			if (!file.exists()) {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}

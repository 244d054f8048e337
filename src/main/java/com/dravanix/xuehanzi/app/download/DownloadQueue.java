package com.dravanix.xuehanzi.app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dravanix.xuehanzi.db.store.CharRecord;

/**
 * Keeps up to taskCount DownloadTask slots fed from pendingQueue; every record polled from it is
 * also appended to takenQueue.
 */
public class DownloadQueue {
    private String serverBase;
    private int taskCount;
    Context hostContext;
    private ObjectQueue pendingQueue;
    private ObjectQueue takenQueue;
    private DownloadTask[] tasks;
    long lastSendTime = 0;
    int minInterval = 0;
    Intent broadcastIntent = new Intent("zhihuihanzi");
    private Context appContext;
    private Handler messageHandler = new ProgressHandler(this);
    private DownloadListener listener = new BroadcastDownloadListener(this);
    private Handler callbackHandler = null;

    public DownloadQueue(Context context, int size, ObjectQueue pendingQueue, ObjectQueue takenQueue, String serverBase) {
        this.taskCount = size;
        this.hostContext = context;
        this.pendingQueue = pendingQueue;
        this.takenQueue = takenQueue;
        tasks = new DownloadTask[size];
        this.serverBase = serverBase;
    }

    /**
     * Matches on the record's pinyin and skips empty slots; null means no slot holds that name.
     */
    public DownloadTask findTaskByName(String name) {
        for (DownloadTask task : tasks) {
            if (task == null) {
                continue;
            }
            if (task.getRecord().getPinyin().equals(name)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Fills empty or finished slots in order, stopping after the last slot or when pendingQueue is
     * empty.
     */
    public void fillTasks() {
        int index = 0;
        while (index < taskCount && !pendingQueue.isEmpty()) {
            if (tasks[index] == null || tasks[index].isFinished()) {
                CharRecord info = (CharRecord) pendingQueue.poll();
                takenQueue.add(info);

                // Only flag 0, or flag 1 with type 1, gets a task. Any other record is still moved
                // to takenQueue, and the same slot waits for the next record.
                if (getsTask(info)) {
                    tasks[index] = new DownloadTask(hostContext, serverBase);
                    // Tasks get whatever setContext stored, which is null until it is first
                    // called.
                    tasks[index].setContext(appContext);
                    tasks[index].prepare(info, listener, messageHandler);
                    index++;
                }
            } else
                index++;
        }
    }

    /**
     * Only flag 0, or flag 1 with type 1, gets a download task.
     */
    private static boolean getsTask(CharRecord info) {
        return info.getFlag() == 0 || (info.getFlag() == 1 && info.getType() == 1);
    }

    public void setContext(Context context) {
        appContext = context;
    }

    /**
     * Queues the record, fills empty slots, then reuses finished ones.
     */
    public void addBook(CharRecord info) {
        pendingQueue.add(info);
        fillTasks();
        refillTasks();
    }

    public void restartTasks() {
        for (DownloadTask task : tasks) {
            if (task != null)
                task.reload(task.getName());
        }
    }

    /**
     * Finished slots take the next pending record that fillTasks would take and restart; with
     * nothing pending they get finish() instead. Empty slots are left to fillTasks.
     */
    public void refillTasks() {
        for (int index = 0; index < taskCount; ++index) {
            if (tasks[index] != null && tasks[index].isFinished()) {
                if (!pendingQueue.isEmpty()) {
                    CharRecord info = (CharRecord) pendingQueue.poll();
                    takenQueue.add(info);

                    // The same records as in fillTasks get the slot; for any other the slot
                    // waits for the next record.
                    if (getsTask(info)) {
                        tasks[index].prepare(info, listener, messageHandler);
                        tasks[index].restart();
                    } else
                        index--;
                } else {
                    tasks[index].finish();
                }
            }
        }
    }

    private static final char codeChars[] = "91258976455555550abcdef".toCharArray();
    public static String appKey = "204046330839890";
    public static String version = "0";
    public static String channel = "demoUser";
    public static String encodedTag = "%E8%94%B5%E9%AD%ED";

    static String logTag = "DownloadHelper";
    static boolean logEnabled = true;
}

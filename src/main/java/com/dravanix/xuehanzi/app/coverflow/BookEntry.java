package com.dravanix.xuehanzi.app.coverflow;

/**
 * Holder for one shelf book, from its row's isdownload, isupdata and openmethod. The adapter treats
 * download flag 1 as downloaded, the click listener takes update flag 1 as an update on offer, and
 * open method 4 selects a different launch action.
 */
public class BookEntry {
    private String bookKey;
    private String filePath;
    private int downloadFlag;
    private int updateFlag;
    private int openMethod;

    public String getBookKey() {
        return bookKey;
    }

    public void setDownloadFlag(int downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public void setOpenMethod(int openMethod) {
        this.openMethod = openMethod;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public int getOpenMethod() {
        return openMethod;
    }
}

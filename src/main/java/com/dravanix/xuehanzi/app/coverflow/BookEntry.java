package com.dravanix.xuehanzi.app.coverflow;

/**
 * Holder for one shelf book. The adapter treats state 1 as downloaded, the click listener checks
 * kind 1, and category 4 selects a different launch action.
 */
public class BookEntry {
    private String bookKey;
    private String filePath;
    private int state;
    private int kind;
    private int category;

    public String getBookKey() {
        return bookKey;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getState() {
        return state;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getKind() {
        return kind;
    }

    public int getCategory() {
        return category;
    }
}

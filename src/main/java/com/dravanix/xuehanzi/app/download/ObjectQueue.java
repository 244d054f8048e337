/*
 * A growable FIFO of objects, kept in an array between headIndex and tailIndex. add writes at the
 * tail, poll and removeAt advance the head, and size, get and isEmpty work on offsets from the
 * head. Slots before the head are never reused, so the array keeps growing by initialCapacity as
 * items pass through.
 */
package com.dravanix.xuehanzi.app.download;

import android.util.Log;

public class ObjectQueue {

    private static String logTag = "DynamicArray";
    private static boolean logEnabled = false;

    public ObjectQueue() {
        initialCapacity = 12;
        items = new Object[initialCapacity];
    }

    public Object poll() {
        if (headIndex == tailIndex) {
            if (logEnabled)
                Log.i(logTag, "Poll error");
        } else {
            int index = headIndex;
            Object object = items[index];
            // Nulling the slot drops the queue's reference to the item. An empty queue returns
            // null, and so does a stored null.
            items[headIndex++] = null;
            return object;
        }
        return null;
    }

    /**
     * Removes the item at offset from the head by shifting the earlier items up one slot.
     * headIndex advances even when the offset is out of range.
     */
    public void removeAt(int offset) {
        int begin = headIndex + offset;

        if (begin < tailIndex) {
            // The earlier items shift one slot toward the tail to cover the gap. With a b c d and
            // offset 2, c is overwritten by b and b by a, so the queue becomes a b d.
            for (int index = begin; index > headIndex; --index) {
                items[index] = items[index - 1];
            }
            items[headIndex] = null;
        } else {
            if (logEnabled)
                Log.i(logTag, "Don't delete index");
        }
        headIndex++;
    }

    public void add(Object item) {
        // The array grows even when polled slots at the front are free: after 12 adds and 5 polls,
        // the 13th add copies into a 24-slot array.
        if (tailIndex >= items.length) {
            Object[] objects = new Object[items.length + initialCapacity];
            for (int i = 0; i < items.length; ++i) {
                objects[i] = items[i];
            }
            items = objects;
        }

        items[tailIndex++] = item;
    }

    public int size() {
        return tailIndex - headIndex;
    }

    public Object get(int offset) {
        int index = headIndex + offset;
        if (index >= tailIndex) {
            if (logEnabled)
                Log.i(logTag, "Don't find index");
        } else
            return items[index];
        return null;
    }

    public boolean isEmpty() {
        if (tailIndex <= headIndex)
            return true;
        else
            return false;
    }

    private int initialCapacity;
    private int headIndex = 0;
    private Object[] items;
    private int tailIndex = 0;

    private static final char codeChars[] = "91258976455555550abcdef".toCharArray();
    public static String appKey = "204046330839890";
    public static String version = "0";
    public static String channel = "demoUser";
    public static String encodedTag = "%E8%94%B5%E9%AD%ED";
}

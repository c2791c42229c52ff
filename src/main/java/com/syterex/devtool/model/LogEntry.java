/*
 * Holds one logged record: a fixed type, event name, time, event description and raw values, plus
 * title, detail, extra text and status, which stay mutable so the entry can be updated after it is
 * created.
 */
package com.syterex.devtool.model;

import android.content.ContentValues;

/**
 * 日志条目
 */
public class LogEntry {
    public final String type, event;
    public final long time;
    public final EventInfo info;
    public final ContentValues values;

    public String title, detail, extra;
    /**
     * 0 成功, -1 失败, 1 等待
     */
    public int status;

    public LogEntry(String type, String event, long time, EventInfo info, ContentValues values) {
        this.type = type;
        this.event = event;
        this.time = time;
        this.info = info;
        this.values = values;
    }
}

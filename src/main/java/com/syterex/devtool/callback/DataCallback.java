/*
 * Single-method listener that is handed one LogEntry per onClick call.
 */
package com.syterex.devtool.callback;

import com.syterex.devtool.model.LogEntry;

/**
 * 日志条目回调
 */
public interface DataCallback {

    void onClick(LogEntry entry);
}

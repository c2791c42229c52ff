/*
 * Describes one kind of logged event by its name, its description and the names of the events that
 * end it, with an optional callback set fluently.
 */
package com.syterex.devtool.model;

import com.syterex.devtool.callback.DataCallback;

/**
 * 事件介绍
 */
public class EventInfo {
    public final String name, desc;
    /**
     * 结束事件
     */
    public final String[] ends;
    private DataCallback callback;

    public EventInfo(String name, String desc, String... ends) {
        this.name = name;
        this.desc = desc;
        // The varargs array is kept as passed, so a call with no end names leaves an empty array
        // rather than null.
        this.ends = ends;
    }

    public EventInfo setCallback(DataCallback callback) {
        this.callback = callback;
        return this;
    }
}

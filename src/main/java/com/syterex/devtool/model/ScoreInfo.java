/*
 * Describes one scoring point: the event it belongs to, a display name, a point value and a doc
 * reference, with an optional hint set fluently.
 */
package com.syterex.devtool.model;

/**
 * 得分点
 */
public class ScoreInfo {
    public final String event, name, doc;
    public final int score;
    public String hint;

    public ScoreInfo(String event, String name, int score, String doc) {
        this.event = event;
        this.name = name;
        this.score = score;
        this.doc = doc;
    }

    public ScoreInfo setHint(String hint) {
        this.hint = hint;
        return this;
    }
}

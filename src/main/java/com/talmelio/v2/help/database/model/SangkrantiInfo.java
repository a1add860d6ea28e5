/*
 * An immutable pair fixed at construction; neither value is range-checked, so any int, including a
 * negative seconds, is kept.
 */
package com.talmelio.v2.help.database.model;

/**
 * A sangkranti of a day: its index and its time in seconds.
 */
public class SangkrantiInfo {
    private final int index;
    private final int seconds;

    public SangkrantiInfo(int index, int seconds) {
        this.index = index;
        this.seconds = seconds;
    }

    public int getIndex() {
        return index;
    }

    public int getSeconds() {
        return seconds;
    }
}

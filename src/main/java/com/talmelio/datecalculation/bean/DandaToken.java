/*
 * A mutable holder for one stored element of a day, filled through setters; an unset token reads
 * index 0, 0 seconds and not ahoratro.
 */
package com.talmelio.datecalculation.bean;

/**
 * A stored panchang element of a day: its index and the seconds after sunrise at which it ends.
 * An ahoratro token has no end that day.
 */
public class DandaToken {
    private int index;
    /**
     * Seconds are counted from sunrise: 5400 means the element ends 1 h 30 min after sunrise.
     */
    private int seconds;
    private boolean ahoratro;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public boolean isAhoratro() {
        return ahoratro;
    }

    public void setAhoratro(boolean ahoratro) {
        this.ahoratro = ahoratro;
    }
}

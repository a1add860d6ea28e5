/*
 * A mutable holder of the moon's sign for a day; the index reads 0 and the end reads null until
 * their setters run.
 */
package com.talmelio.datecalculation.bean;

/**
 * A sign 0–11. A null end means no change before the next sunrise.
 */
public class Rashi {
    private int index;
    private SimpleDateHourMin endSimpleDateHourMin;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public SimpleDateHourMin getEndSimpleDateHourMin() {
        return endSimpleDateHourMin;
    }

    public void setEndSimpleDateHourMin(SimpleDateHourMin endSimpleDateHourMin) {
        this.endSimpleDateHourMin = endSimpleDateHourMin;
    }
}

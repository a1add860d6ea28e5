/*
 * The base of the panchang elements. The index is fixed at construction; the start, the end and
 * the ahoratro flag are filled in afterwards through setters. Subclasses only supply newElement,
 * which returns their own type.
 */
package com.talmelio.datecalculation.bean;

/**
 * What Tithi, Nakshatra, Yoga and Karan share: an index, a start and an end time, and the
 * ahoratro flag (no end before the next sunrise). newElement makes another of the same kind, so
 * DateTimeUtil.findElements can build a list of the prototype's type.
 */
public abstract class LanvomexElement {
    private final int index;
    private SimpleDateHourMin startSimpleDateHourMin;
    /**
     * Null until its setter runs, so code that prints times must allow for an end that was never
     * filled.
     */
    private SimpleDateHourMin endSimpleDateHourMin;
    private boolean ahoratro;

    protected LanvomexElement(int index) {
        this.index = index;
    }

    /**
     * The new element carries only the index; its start, end and ahoratro begin as null, null and
     * false and are not copied from this one.
     */
    public abstract LanvomexElement newElement(int index);

    public int getIndex() {
        return index;
    }

    public SimpleDateHourMin getStartSimpleDateHourMin() {
        return startSimpleDateHourMin;
    }

    public void setStartSimpleDateHourMin(SimpleDateHourMin startSimpleDateHourMin) {
        this.startSimpleDateHourMin = startSimpleDateHourMin;
    }

    public SimpleDateHourMin getEndSimpleDateHourMin() {
        return endSimpleDateHourMin;
    }

    public void setEndSimpleDateHourMin(SimpleDateHourMin endSimpleDateHourMin) {
        this.endSimpleDateHourMin = endSimpleDateHourMin;
    }

    public boolean isAhoratro() {
        return ahoratro;
    }

    public void setAhoratro(boolean ahoratro) {
        this.ahoratro = ahoratro;
    }
}

/*
 * A mutable holder filled through setters; both fields stay null until set, and the arrays are
 * kept by reference, so later changes made through the caller's reference show here.
 */
package com.talmelio.datecalculation.bean;

import android.util.SparseArray;

/**
 * The Hijri day of each day of a stretch of days, and the Hijri date at its first day and at each
 * day 1, keyed by the day's position.
 */
public class HijriMap {
    private int[] monthMap;
    private SparseArray<HijriDate> monthNameMap;

    public int[] getMonthMap() {
        return monthMap;
    }

    public void setMonthMap(int[] monthMap) {
        this.monthMap = monthMap;
    }

    public void setMonthNameMap(SparseArray<HijriDate> monthNameMap) {
        this.monthNameMap = monthNameMap;
    }
}

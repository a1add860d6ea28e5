/*
 * An immutable pair fixed at construction; the key is kept as given with no format check, and
 * count may be any int.
 */
package com.talmelio.v2.help.database.model;

/**
 * The first month key of a month table and how many months it holds.
 */
public class CalMeta {
    private final String firstKey;
    private final int count;

    public CalMeta(String firstKey, int count) {
        this.firstKey = firstKey;
        this.count = count;
    }

    public String getFirstKey() {
        return firstKey;
    }

    public int getCount() {
        return count;
    }
}

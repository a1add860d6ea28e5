/*
 * Read-only, with no setters; an absent key leaves id and pnj at 0 and inf null.
 */
package com.talmelio.v2.help.database.model;

/**
 * Extra text of an event for one day: id the day, pnj the panjika it applies to (6 for all), inf
 * the text.
 */
public class CellExtra {
    private int id;
    private int pnj;
    private String inf;

    public int getId() {
        return id;
    }

    public int getPnj() {
        return pnj;
    }

    public String getInf() {
        return inf;
    }
}

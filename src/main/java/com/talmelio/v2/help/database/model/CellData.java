/*
 * A read-only holder with no constructor or setters, so its fields are filled only by field-level
 * mapping of the JSON. A key absent from the JSON leaves Java's default. For the ints that is 0,
 * which by the key list means always, not mandatory, not hidden and no wiki link, and for t, i, wk
 * and ex it is null.
 */
package com.talmelio.v2.help.database.model;

import java.util.List;

/**
 * One event or holiday of obj_store_data, mapped from its short JSON keys: t title, i drawable
 * name, ct category index, y first year (0 or less means always), mn 1 when mandatory, mu 1 when
 * hidden, hc holiday category index, wk wiki key, w 1 when the wiki link shows, ex per-day extras.
 */
public class CellData {
    private String t;
    private String i;
    private int ct;
    private int y;
    private int mn;
    private int mu;
    private int hc;
    private String wk;
    private int w;
    private List<CellExtra> ex;

    public String getT() {
        return t;
    }

    public String getI() {
        return i;
    }

    public int getCt() {
        return ct;
    }

    public int getY() {
        return y;
    }

    public int getMn() {
        return mn;
    }

    public int getMu() {
        return mu;
    }

    public int getHc() {
        return hc;
    }

    public String getWk() {
        return wk;
    }

    public int getW() {
        return w;
    }

    public List<CellExtra> getEx() {
        return ex;
    }
}

/*
 * Read-only, with no setters or constructor, so values come only from the mapped JSON, and missing
 * keys leave 0, 0f or null. The contact times stay strings: nothing here parses them or checks
 * their range, so an hour past 24 is kept as written.
 */
package com.talmelio.v2.help.database.model;

/**
 * An eclipse of a day, mapped from the "ecl" JSON: ty type index, sl and pl 0/1 flags, the contact
 * times pst, ust, uen, pen and ge as "HH:mm:ss" (the hour may pass 24), em the magnitude.
 */
public class EclipseInfo {
    private int ty;
    private int sl;
    private int pl;
    private String pst;
    private String ust;
    private String uen;
    private String pen;
    private String ge;
    private float em;

    public int getTy() {
        return ty;
    }

    public int getSl() {
        return sl;
    }

    public int getPl() {
        return pl;
    }

    public String getPst() {
        return pst;
    }

    public String getUst() {
        return ust;
    }

    public String getUen() {
        return uen;
    }

    public String getPen() {
        return pen;
    }

    public String getGe() {
        return ge;
    }

    public float getEm() {
        return em;
    }
}

/*
 * A plain row with public fields and no checks; mid 144509 splits as mid / 100 = 1445 and mid %
 * 100 = 9.
 */
package com.talmelio.datecalculation.bean;

/**
 * A row of mhdtx: yid is year * 1000 + day of year of a Hijri month's first day, mid the Hijri
 * month as year * 100 + month.
 */
public class HijriTuple {
    public int yid;
    public int mid;
    public int _id;
}

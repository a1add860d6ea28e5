/*
 * The half-tithi element; newElement returns a Karan, so copies built from a Karan stay Karans.
 */
package com.talmelio.datecalculation.bean;

/**
 * Index 0–59, the half-tithis.
 */
public class Karan extends LanvomexElement {
    public Karan(int index) {
        super(index);
    }

    @Override
    public Karan newElement(int index) {
        return new Karan(index);
    }
}

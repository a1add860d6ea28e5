/*
 * The nakshatra element; newElement returns a Nakshatra, so copies built from one stay Nakshatras.
 */
package com.talmelio.datecalculation.bean;

/**
 * Index 0–26.
 */
public class Nakshatra extends LanvomexElement {
    public Nakshatra(int index) {
        super(index);
    }

    @Override
    public Nakshatra newElement(int index) {
        return new Nakshatra(index);
    }
}

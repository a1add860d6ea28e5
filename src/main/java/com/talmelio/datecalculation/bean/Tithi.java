/*
 * The lunar-day element; newElement returns a Tithi carrying only the index, so its start, end and
 * ahoratro must be set again.
 */
package com.talmelio.datecalculation.bean;

/**
 * Index 0–29, 0 the first of the bright half, 14 purnima, 29 amavasya.
 */
public class Tithi extends LanvomexElement {
    public Tithi(int index) {
        super(index);
    }

    @Override
    public Tithi newElement(int index) {
        return new Tithi(index);
    }
}

/*
 * The yoga element; newElement returns a Yoga, so copies built from one stay Yogas.
 */
package com.talmelio.datecalculation.bean;

/**
 * Index 0–26.
 */
public class Yoga extends LanvomexElement {
    public Yoga(int index) {
        super(index);
    }

    @Override
    public Yoga newElement(int index) {
        return new Yoga(index);
    }
}

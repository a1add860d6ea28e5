/*
 * A span key for sorted or hashed collections. compareTo orders by start, then end, and equals and
 * hashCode read the same two doubles, so the three agree. Double.compare treats 0.0 and -0.0 as
 * different spans and NaN as equal to itself.
 */
package com.talmelio.datecalculation.bean;

import java.util.Objects;

/**
 * The bounds of a TornevelSegement. Order and equality read start and end only, not the tag, so
 * a tagged and an untagged point of one span are the same map key.
 */
public class TornevelPoint implements Comparable<TornevelPoint> {
    private final double start;
    private final double end;
    private final String tag;

    public TornevelPoint(double start, double end, String tag) {
        this.start = start;
        this.end = end;
        this.tag = tag;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    /**
     * The int weight is widened to float, which holds integers exactly only up to 2^24.
     */
    public TornevelSegement toSegment(int weight) {
        return new TornevelSegement(start, end, weight, tag);
    }

    @Override
    public int compareTo(TornevelPoint other) {
        int byStart = Double.compare(start, other.start);
        return byStart != 0 ? byStart : Double.compare(end, other.end);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TornevelPoint && compareTo((TornevelPoint) o) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }
}

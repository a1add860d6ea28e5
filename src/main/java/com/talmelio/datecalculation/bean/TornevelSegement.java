/*
 * A weighted, tagged span of the day. toPoint drops the tag and toTagPoint keeps it. Ordering
 * reads only start and end, so a sorted set or map of segments keeps just one segment per span,
 * whatever its weight or tag.
 */
package com.talmelio.datecalculation.bean;

import java.util.Objects;

/**
 * A span of the day, start and end as fractions of 24 h after sunrise, with a weight and a tag
 * naming its source. Ordered by start, then end; equal only when all four fields are.
 */
public class TornevelSegement implements Comparable<TornevelSegement> {
    private final double start;
    private final double end;
    private final float weight;
    private final String tag;

    public TornevelSegement(double start, double end, float weight, String tag) {
        this.start = start;
        this.end = end;
        this.weight = weight;
        this.tag = tag;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    public float getWeight() {
        return weight;
    }

    public String getTag() {
        return tag;
    }

    public TornevelPoint toPoint() {
        return new TornevelPoint(start, end, null);
    }

    public TornevelPoint toTagPoint() {
        return new TornevelPoint(start, end, tag);
    }

    @Override
    public int compareTo(TornevelSegement other) {
        int byStart = Double.compare(start, other.start);
        return byStart != 0 ? byStart : Double.compare(end, other.end);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TornevelSegement)) {
            return false;
        }
        TornevelSegement other = (TornevelSegement) o;
        // Weight and tag must match as well as the span, so two segments can compare as 0 yet be
        // unequal.
        return start == other.start && end == other.end && weight == other.weight
                && Objects.equals(tag, other.tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end, weight, tag);
    }
}

/*
 * An immutable bundle built in one constructor call. Nothing is checked, so any part may be null,
 * and the ids list is stored as given rather than copied, so later changes to the caller's list
 * show through getIds.
 */
package com.talmelio.v2.help.database.model;

import java.util.List;

/**
 * The event ids of a day with its extra text, eclipse and sangkranti.
 */
public class EventListWrap {
    private final List<String> ids;
    private final String extraInfo;
    private final EclipseInfo eclipseInfo;
    private final SangkrantiInfo sangkrantiInfo;

    public EventListWrap(List<String> ids, String extraInfo, EclipseInfo eclipseInfo, SangkrantiInfo sangkrantiInfo) {
        this.ids = ids;
        this.extraInfo = extraInfo;
        this.eclipseInfo = eclipseInfo;
        this.sangkrantiInfo = sangkrantiInfo;
    }

    public List<String> getIds() {
        return ids;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public EclipseInfo getEclipseInfo() {
        return eclipseInfo;
    }

    public SangkrantiInfo getSangkrantiInfo() {
        return sangkrantiInfo;
    }
}

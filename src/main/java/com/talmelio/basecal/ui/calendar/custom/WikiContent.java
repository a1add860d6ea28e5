/*
 * Shows an article title as a tappable line. loadContent builds both the address and the visible
 * text from one key, and a tap passes the address to the ResultListener that was set.
 */
package com.talmelio.basecal.ui.calendar.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.callback.ResultListener;
import app.resources.ResourceIds;

/**
 * The wiki line of an event row: the title of the event's Wikipedia article. A tap hands the
 * article's address to the link listener, which opens it.
 */
public class WikiContent extends AppCompatTextView {
    private ResultListener linkListener;

    public WikiContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkListener(ResultListener linkListener) {
        this.linkListener = linkListener;
    }

    /**
     * key is the article's name, with underscores for spaces.
     */
    public void loadContent(String key) {
        // The address is built from the raw key and keeps its underscores, while the text shows
        // spaces. For example, key "Full_moon" gives the base plus "Full_moon" and the text "Full
        // moon".
        final String url = getContext().getString(ResourceIds.wikiBaseUrl) + key;
        setText(key.replace('_', ' '));
        setOnClickListener(v -> {
            // The listener is read at tap time, so it may be set after loadContent; while it is
            // null, a tap does nothing.
            if (linkListener != null) {
                linkListener.onSuccess(url);
            }
        });
    }
}

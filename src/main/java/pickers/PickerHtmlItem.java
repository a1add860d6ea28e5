/*
 * A card whose HTML is rebuilt from a PickerSunTimesItem on every call, so replacing content
 * changes the next htmlText. The title is blank and the icon is off.
 */
package pickers;

import android.view.View;

import dataitems.DataItem;

/**
 * A card of an HTML text for the place in the caption (type 3003); this one shows the moon's rise
 * and set and has no title.
 */
public class PickerHtmlItem implements PickerItem {
    private PickerSunTimesItem content;
    private String label;
    private PickerItemListener clickListener;

    public PickerHtmlItem(PickerSunTimesItem content, String label, PickerItemListener clickListener) {
        this.content = content;
        this.label = label;
        this.clickListener = clickListener;
    }

    @Override
    public int getType() {
        return 3003;
    }

    public String getTitle() {
        return "";
    }

    public String htmlText() {
        // content must be non-null here; a subclass that passes null overrides this method.
        return content.toHtml();
    }

    /**
     * Picker cards show no bar.
     */
    public boolean showIcon() {
        return false;
    }

    @Override
    public String getCaption() {
        return label;
    }

    @Override
    public void onClick(View view, DataItem item) {
        // The listener may be null or set later through setClickListener, so taps made before then
        // are dropped.
        if (clickListener != null) {
            clickListener.onClick(view, item);
        }
    }

    public void setContent(PickerSunTimesItem content) {
        this.content = content;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setClickListener(PickerItemListener clickListener) {
        this.clickListener = clickListener;
    }
}

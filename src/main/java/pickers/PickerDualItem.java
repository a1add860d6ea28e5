/*
 * A mutable two-line card: the setters replace content and caption in place, while the listener
 * stays fixed. Taps go straight to the listener with no null check, so a non-null one must be
 * passed in. getLabels returns whichever pair is held at the time of the call.
 */
package pickers;

import android.view.View;

import dataitems.DataItem;

/**
 * The sunrise and sunset card (type 6000): two lines for the place in the caption.
 */
public class PickerDualItem implements PickerTwoLabelItem {
    private PickerLabelPair content;
    private String label;
    private final PickerItemListener clickListener;

    public PickerDualItem(PickerLabelPair content, String label, PickerItemListener clickListener) {
        this.content = content;
        this.label = label;
        this.clickListener = clickListener;
    }

    @Override
    public int getType() {
        return 6000;
    }

    @Override
    public String getCaption() {
        return label;
    }

    @Override
    public PickerLabelPair getLabels() {
        return content;
    }

    @Override
    public void onClick(View view, DataItem item) {
        clickListener.onClick(view, item);
    }

    public void setContent(PickerLabelPair content) {
        this.content = content;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

/*
 * The card's single button hands its taps to the listener returned here.
 */
package dataitems;

import android.view.View;

/**
 * A card with one button (types 6001 and 6004).
 */
public interface ButtonDataItem extends DataItem {
    View.OnClickListener getClickListener();
}

/*
 * The card holds no layout of its own; getView supplies the finished view.
 */
package dataitems;

import android.view.View;

/**
 * A card that shows a view built by its owner (type 2000).
 */
public interface ViewDataItem extends DataItem {
    View getView();
}

/*
 * Adds the PageContainerLink to open to the card's fixed type code.
 */
package pickers;

import com.talmelio.azr.model.PageContainerLink;

import dataitems.DataItem;

/**
 * A card that opens a cloud page container (type 9000).
 */
public interface PageLinkItem extends DataItem {
    PageContainerLink getLink();
}

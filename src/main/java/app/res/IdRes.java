/*
 * Each field copies the R.id value it names, so code outside the resource package finds the ad
 * card's views through these. Renaming a view id means changing its reference here.
 */
package app.res;

import com.talmelio.basecal.R;

/**
 * View ids of the native ad card.
 */
public final class IdRes {
    public static final int adMedia = R.id.adMedia;
    public static final int headline = R.id.headline;
    public static final int body = R.id.body;
    public static final int callToAction = R.id.callToAction;
    public static final int icon = R.id.icon;
    public static final int price = R.id.price;
    public static final int starRating = R.id.starRating;
    public static final int store = R.id.store;
    public static final int advertiser = R.id.advertiser;
}

/*
 * Its single field holds the same id as R.layout.ad_unified.
 */
package app.res;

import com.talmelio.basecal.R;

/**
 * Layout ids.
 */
public final class LayoutRes {
    public static final int adUnified = R.layout.ad_unified;
}

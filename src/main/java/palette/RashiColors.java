/*
 * A lookup table of twelve colour resource ids; an index outside 0 to 11 throws
 * ArrayIndexOutOfBoundsException, and the private constructor prevents instances.
 */
package palette;

import com.talmelio.basecal.R;

/**
 * The colour resource of each rashi, by the rashi's index (0 Mesha to 11 Meena).
 */
public final class RashiColors {
    public static final int[] COLORS = {R.color.rashi_0, R.color.rashi_1, R.color.rashi_2,
            R.color.rashi_3, R.color.rashi_4, R.color.rashi_5, R.color.rashi_6, R.color.rashi_7,
            R.color.rashi_8, R.color.rashi_9, R.color.rashi_10, R.color.rashi_11};

    private RashiColors() {
    }
}

/*
 * Gathers the ColorPickerPill attribute array and its colour and label indexes for the view that
 * reads its styled attributes.
 */
package widgetstyles;

import com.talmelio.basecal.R;

/**
 * The ColorPickerPill styleable and its attribute indexes.
 */
public final class PillStyles {
    public static final int[] styleableColorPill = R.styleable.ColorPickerPill;
    public static final int colorAttr = R.styleable.ColorPickerPill_pillColor;
    public static final int labelAttr = R.styleable.ColorPickerPill_pillLabel;
}

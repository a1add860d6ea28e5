/*
 * Single-method callback that receives the picked date as a Calendar.
 */
package callbacks;

import java.util.Calendar;

/**
 * Told the date picked in the date picker.
 */
public interface DateChangeListener {
    void onDateChanged(Calendar calendar);
}

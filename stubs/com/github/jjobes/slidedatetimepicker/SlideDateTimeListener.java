/* Stand-in for SlideDateTimePicker's com.github.jjobes.slidedatetimepicker.SlideDateTimeListener (a source module,
 * not served): written from this project's callers. */
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {
    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}

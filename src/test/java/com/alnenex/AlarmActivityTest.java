package com.alnenex;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class AlarmActivityTest extends AppTest {

    private static int rows(AlarmActivity a) {
        waitForRequests();
        ListView list = a.findViewById(R.id.lstAlarm);
        // A hidden list counts as zero rows, whatever its adapter still holds, so a result that
        // hides the list reads as 0.
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() : 0;
    }

    private static void pickPeriod(AlarmActivity a, int position) {
        a.findViewById(R.id.lnrHistoricalSelection).performClick();
        // The period choices open in a popup window, not a dialog, so the list is found in the
        // latest popup's content view.
        ListView periods = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.List);
        periods.performItemClick(null, position, position);
    }

    /** Opens the date dialog of the button, picks the day that many days back and sets it. */
    private static void pickDate(AlarmActivity a, int button, int daysBack) {
        a.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so going 10 days back from the 3rd lands in
        // the previous month.
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        ((DatePicker) d.findViewById(R.id.dpDate)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.btnSet).performClick();
    }

    @Test
    public void currentAndHistoricalAlarmsOverPeriodsAndACustomRange() {
        signIn("ben", "lake2");
        AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        assertEquals(2, rows(a));

        ((ToggleButton) a.findViewById(R.id.toggleBtnControl)).setChecked(true);
        // Right after the toggle no rows show; picking period 1 then shows one.
        assertEquals(0, rows(a));
        pickPeriod(a, 1);
        assertEquals(1, rows(a));

        // a custom range 10 to 4 days back: the alarm of 3 days ago is not in it
        pickPeriod(a, 5);
        pickDate(a, R.id.imgBtnFrom, 10);
        pickDate(a, R.id.imgBtnTo, 4);
        // The range counts only after View is pressed; picking the two dates alone sends no
        // request.
        a.findViewById(R.id.btnView).performClick();
        assertEquals(0, rows(a));
    }
}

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
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() : 0;
    }

    private static void pickPeriod(AlarmActivity a, int position) {
        a.findViewById(R.id.lnrHistoricalSelection).performClick();
        ListView periods = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.List);
        periods.performItemClick(null, position, position);
    }

    @Test
    public void currentAndHistoricalAlarmsOverPeriodsAndACustomRange() {
        signIn("ben", "lake2");
        AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        assertEquals(2, rows(a));

        ((ToggleButton) a.findViewById(R.id.toggleBtnControl)).setChecked(true);
        assertEquals(0, rows(a));
        pickPeriod(a, 1);
        assertEquals(1, rows(a));

        pickPeriod(a, 5);
        a.findViewById(R.id.imgBtnFrom).performClick();
        Dialog from = ShadowDialog.getLatestDialog();
        Calendar fourDaysAgo = Calendar.getInstance();
        fourDaysAgo.add(Calendar.DAY_OF_MONTH, -4);
        ((DatePicker) from.findViewById(R.id.dpDate)).updateDate(fourDaysAgo.get(Calendar.YEAR), fourDaysAgo.get(Calendar.MONTH),
                fourDaysAgo.get(Calendar.DAY_OF_MONTH));
        from.findViewById(R.id.btnSet).performClick();
        a.findViewById(R.id.imgBtnTo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSet).performClick();
        a.findViewById(R.id.btnView).performClick();
        assertEquals(1, rows(a));
    }
}

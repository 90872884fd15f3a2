package com.alnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AlarmDetailActivityTest extends AppTest {

    private static String text(AlarmDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void adminSeesTheDetailAndDismissesTheAlarm() {
        signIn("anna", "river1");
        AlarmActivity list = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        waitForRequests();
        ListView alarms = list.findViewById(R.id.lstAlarm);
        alarms.performItemClick(null, 0, 0);
        // Robolectric records the started intent instead of launching the activity, so the intent
        // is passed to buildActivity and the detail screen gets the same extras.
        Intent detail = shadowOf(list).getNextStartedActivity();

        AlarmDetailActivity a = Robolectric.buildActivity(AlarmDetailActivity.class, detail).setup().get();
        waitForRequests();
        assertEquals("Riverside", text(a, R.id.txtSiteName));
        assertEquals("Water level", text(a, R.id.txtSensorName));
        assertEquals("VRH", text(a, R.id.txtSeverity));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.txtSeverity)).getCurrentTextColor());

        a.findViewById(R.id.ivHeaderCheckedAlaram).performClick();
        type(a, R.id.etxtComment, "gate opened & checked");
        a.findViewById(R.id.btnDismiss).performClick();
        waitForRequests();
        assertEquals("Alarm dismissed", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // A new activity is built instead of reusing list, so the count comes from a new request
        // made after the dismissal.
        AlarmActivity after = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        waitForRequests();
        assertEquals(1, ((ListView) after.findViewById(R.id.lstAlarm)).getAdapter().getCount());
    }
}

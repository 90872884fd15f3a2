/*
 * Checks that choosing one station in the station settings screen saves it as the only selected
 * station, and that the station list shrinks to one group once that result is passed back. The
 * settings screen is the one started from the station list's header.
 */
package com.alnenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.alnenex.common.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class StationsSettingActivityTest extends AppTest {

    @Test
    public void favouriteStationsFilterTheStationList() throws Exception {
        signIn("anna", "river1");
        StationActivity st = Robolectric.buildActivity(StationActivity.class).setup().get();
        ExpandableListView stations = st.findViewById(R.id.elStations);
        // The adapter is set only after the station data has loaded, so reading it earlier would
        // fail.
        waitUntil(() -> stations.getExpandableListAdapter() != null);
        waitForRequests();
        st.findViewById(R.id.ivHeaderLogout).performClick();
        // Clicking the header icon starts the settings screen, and its intent is kept both to
        // build that screen and later to answer it.
        Intent choose = shadowOf(st).getNextStartedActivity();

        StationsSettingActivity s = Robolectric.buildActivity(StationsSettingActivity.class, choose).setup().get();
        ExpandableListView list = s.findViewById(R.id.elStations);
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.cbBattery).performClick();
        s.findViewById(R.id.tvHeaderAdd).performClick();
        assertEquals(Collections.singletonList(11), Preferences.getSelectedStation());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        // Delivers the OK result to the first screen under the intent it started, as Android would
        // when the settings screen returns.
        shadowOf(st).receiveResult(choose, Activity.RESULT_OK, null);
        assertEquals(1, stations.getExpandableListAdapter().getGroupCount());
    }
}

/*
 * One long Robolectric scenario of the station screen, signed in as anna. The station list loads
 * two groups and a search for "river" narrows it to one. Selecting that station fills the header
 * and the info pager's live-image and photo pages. A sensor row then shows its latest value and
 * the expand button. The last part checks that a period picked for one sensor is not used when
 * another sensor is opened.
 */
package com.alnenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StationActivityTest extends AppTest {

    @Test
    public void searchedStationShowsLatestValuesInfoLiveImagesAndSensorGraph() {
        signIn("anna", "river1");
        StationActivity st = Robolectric.buildActivity(StationActivity.class).setup().get();
        ExpandableListView list = st.findViewById(R.id.elStations);
        // waitForRequests would return at once if no progress dialog were shown yet, so the
        // adapter is waited for first.
        waitUntil(() -> list.getExpandableListAdapter() != null);
        waitForRequests();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        type(st, R.id.edtSearch, "river");
        // Filtering happens right away: the adapter is read just after setText, with no wait.
        ExpandableListAdapter found = list.getExpandableListAdapter();
        assertEquals(1, found.getGroupCount());
        list.performItemClick(new View(st), 0, 0);
        waitForRequests();
        assertEquals("Riverside", ((TextView) st.findViewById(R.id.txtSelectedStation)).getText().toString());
        ViewPager info = st.findViewById(R.id.vpStationInfo);
        // The pages are built straight into a throwaway FrameLayout; page 2 holds the live images
        // and page 1 the station photo.
        View liveImagesPage = (View) info.getAdapter().instantiateItem(new FrameLayout(st), 2);
        assertEquals(2, ((RecyclerView) liveImagesPage.findViewById(R.id.rv_live_images)).getAdapter().getItemCount());
        // the station photo (riverside.jpg beside the data file, 64 x 48) comes from the stand-in
        ImageView photo = ((View) info.getAdapter().instantiateItem(new FrameLayout(st), 1)).findViewById(R.id.ivStation);
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

        // In the test data, child 1 of group 0 is the water-level sensor. A null convertView makes
        // the adapter inflate a new row.
        View waterLevel = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
        assertEquals("Water level", ((TextView) waterLevel.findViewById(R.id.tvStationName)).getText().toString());
        assertEquals("3.6", ((TextView) waterLevel.findViewById(R.id.txtItemValue)).getText().toString());
        waterLevel.performClick();
        waitForRequests();
        assertEquals(View.VISIBLE, st.findViewById(R.id.tvExpand).getVisibility());

        // a week picked for one sensor does not carry over: another sensor opens expanded on one day
        st.findViewById(R.id.tvWeek).performClick();
        waitForRequests();
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        waitForRequests();
        st.findViewById(R.id.tvExpand).performClick();
        // The extra reads "1D" even though tvWeek was clicked for the previous sensor.
        assertEquals("1D", shadowOf(st).getNextStartedActivity().getStringExtra("type"));
    }
}

/*
 * Opens the expanded view of the first sensor in the station list, then checks the graph data
 * loaded into its WebView for the default and five-day periods. It then shows the table, rotates
 * to portrait through a configuration change and shares. That must write a CSV file under external
 * storage and start a chooser.
 */
package com.alnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class StationSensorExpandedActivityTest extends AppTest {

    private static String plotted(WebView web) {
        // Robolectric's WebView runs no pages, so onPageFinished is called by hand. The URL loaded
        // last after that call is the plot call, and it is returned.
        ShadowWebView shadow = shadowOf(web);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        return shadow.getLastLoadedUrl();
    }

    @Test
    public void expandedSensorShowsEachPeriodAndSharesTheTableAsCsv() throws Exception {
        signIn("anna", "river1");
        StationActivity st = Robolectric.buildActivity(StationActivity.class).setup().get();
        ExpandableListView list = st.findViewById(R.id.elStations);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        waitForRequests();
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        waitForRequests();
        st.findViewById(R.id.tvExpand).performClick();
        Intent expand = shadowOf(st).getNextStartedActivity();

        ActivityController<StationSensorExpandedActivity> c = Robolectric.buildActivity(StationSensorExpandedActivity.class, expand).setup();
        StationSensorExpandedActivity a = c.get();
        WebView web = a.findViewById(R.id.llGraphDetail);
        // The default view plots two values; after tvFiveDay the array has three, beginning with
        // 0.0.
        assertTrue(plotted(web), plotted(web).startsWith("javascript:plot([4.5,12.0],"));
        a.findViewById(R.id.tvFiveDay).performClick();
        waitForRequests();
        assertTrue(plotted(web), plotted(web).startsWith("javascript:plot([0.0,4.5,12.0],"));

        a.findViewById(R.id.ivTable).performClick();
        Configuration portrait = new Configuration(a.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // The share happens after the rotation, so the file is written in the new configuration.
        c.configurationChange(portrait);
        a.findViewById(R.id.ivShare).performClick();
        List<String> csv = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "GalroRio/Station.csv").toPath());
        assertEquals("DATE/TIME,Sensor Value", csv.get(0));
        // Seven lines in all: the header checked above plus six more.
        assertEquals(1 + 3 + 3, csv.size());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }
}

/*
 * Charts a saved predefined plot over two site and sensor pairs, and checks the call made into the
 * chart page. The plot goes through ChartActivity.openChartActivity, and the started intent builds
 * the chart screen, which loads a local HTML page into its WebView. Once the page reports
 * finished, the data is passed as a javascript:plot(...) URL whose series are named site-sensor. A
 * second run with one value emptied shows that series dropped.
 */
package com.alnenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alnenex.AppTest;
import com.alnenex.R;
import com.alnenex.dbBean.PanelDbBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ChartActivityTest extends AppTest {

    @Test
    public void savedPlotIsChartedOverItsRange() throws Exception {
        signIn("anna", "river1");
        PanelDbBean plot = new PanelDbBean();
        plot.setPanelName("North plot");
        plot.setSensorId("101,201");
        plot.setSiteId("11,12");
        plot.setPredefined(true);
        plot.setStartDate("2-day");
        // A predefined plot gives its range as a relative start such as "2-day", with no end date.
        plot.setEndDate("");
        // A bare activity serves only as the launcher whose started intent is captured.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChartActivity.openChartActivity(from, plot);

        ChartActivity c = Robolectric.buildActivity(ChartActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        waitForRequests();
        WebView web = c.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/MultiGraph.html", shadow.getLastLoadedUrl());
        // The shadow WebView runs no page, so the finished event is raised by hand. The plot call
        // is loaded as a URL at that point, so the last loaded URL becomes the javascript call.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        String call = shadow.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:plot([{\"name\":\"Riverside-Water level\",\"data\":[2.4,2.6,2.9,3.2,3.6]},"
                + "{\"name\":\"Hill lake-Rain\",\"data\":[4.5,12.0]}]"));

        // a series with an empty value is left out; the other series is still charted
        Path data = Files.createTempFile("webservice", ".json");
        // Edits a copy of the test data so the reading 12.0 at now-2h becomes an empty string, and
        // startService is then given that copy.
        Files.writeString(data, Files.readString(Paths.get("src/test/resources/webservice-data.json")).replace("[\"now-2h\", 12.0]", "[\"now-2h\", \"\"]"));
        startService(data);
        // Reuses the first chart's intent, so the same plot is requested against the edited data.
        ChartActivity blank = Robolectric.buildActivity(ChartActivity.class, c.getIntent()).setup().get();
        waitForRequests();
        WebView blankWeb = blank.findViewById(R.id.webview);
        shadowOf(blankWeb).getWebViewClient().onPageFinished(blankWeb, "file:///android_asset/MultiGraph.html");
        // The "}]," right after the first series shows that the array holds that series alone.
        assertTrue(shadowOf(blankWeb).getLastLoadedUrl(), shadowOf(blankWeb).getLastLoadedUrl()
                .startsWith("javascript:plot([{\"name\":\"Riverside-Water level\",\"data\":[2.4,2.6,2.9,3.2,3.6]}],"));
    }
}

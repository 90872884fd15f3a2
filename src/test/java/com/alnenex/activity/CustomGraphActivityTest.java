/*
 * Exercises the custom graph screen end to end. One test ticks the first node of the by-station
 * tree, previews it, saves it under a name, reopens it from the My Plots list and deletes it. It
 * then switches to the by-sensor tree and previews one sensor. Each preview or open is checked
 * through the PanelDbBean passed as the "Chart" extra of the started intent. The other test stops
 * the server so no tree is built, then checks that preview and save only show the sensor
 * validation toast.
 */
package com.alnenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alnenex.AppTest;
import com.alnenex.R;
import com.alnenex.dbBean.PanelDbBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomGraphActivityTest extends AppTest {

    @Test
    public void byStationPreviewSaveOpenAndDeleteInMyPlotsThenBySensor() {
        signIn("anna", "river1");
        CustomGraphActivity c = Robolectric.buildActivity(CustomGraphActivity.class).setup().get();
        ViewGroup container = c.findViewById(R.id.container);
        // The tree view is added to the container only after the data loads.
        waitUntil(() -> container.getChildCount() > 0);
        waitForRequests();
        ViewGroup tree = (ViewGroup) container.getChildAt(0);
        // First node at the top level of the tree; the preview below shows that ticking it selects
        // three sensors.
        ViewGroup north = (ViewGroup) ((ViewGroup) tree.getChildAt(0)).getChildAt(0);
        ((CheckBox) north.findViewById(R.id.node_selector)).performClick();

        c.findViewById(R.id.btnPreview).performClick();
        Intent chart = shadowOf(c).getNextStartedActivity();
        PanelDbBean preview = (PanelDbBean) chart.getSerializableExtra("Chart");
        // Sensor ids travel as one comma-separated string, so three ids give three parts after the
        // split.
        assertEquals(3, preview.getSensorId().split(",").length);
        // With no range chosen, the preview uses a one-day relative start.
        assertEquals("1-day", preview.getStartDate());

        c.findViewById(R.id.btnSave).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etPanelTitle)).setText("North plot");
        name.findViewById(R.id.btnok).performClick();
        RecyclerView plots = c.findViewById(R.id.rvMyPlot);
        // The saved plot reaches the list asynchronously, so the count is polled.
        waitUntil(() -> plots.getAdapter().getItemCount() == 1);

        // Builds and binds row 0 by hand with a throwaway parent, so its views can be clicked
        // without laying out the list.
        RecyclerView.ViewHolder row = plots.getAdapter().createViewHolder(new FrameLayout(c), 0);
        plots.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.tvSensor).performClick();
        // A one-element array lets the lambda below store the intent it finds, since a lambda can
        // capture only effectively final locals.
        Intent[] opened = new Intent[1];
        // The chart intent is not started at once, so the test polls for it instead of reading it
        // directly.
        waitUntil(() -> (opened[0] = shadowOf(c).getNextStartedActivity()) != null);
        assertEquals("North plot", ((PanelDbBean) opened[0].getSerializableExtra("Chart")).getPanelName());

        row.itemView.findViewById(R.id.ibDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted after the confirmation, so the adapter reflects the deletion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, plots.getAdapter().getItemCount());

        // Back on the custom plot tab, rbSensor switches the tree to sensors; each step may
        // request data, hence the waits.
        c.findViewById(R.id.rlCustomPlotTab).performClick();
        waitForRequests();
        c.findViewById(R.id.rbSensor).performClick();
        waitForRequests();
        // Three levels down reaches the first sensor leaf, whose id alone is then charted.
        ViewGroup battery = (ViewGroup) ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getChildAt(0);
        ((CheckBox) battery.findViewById(R.id.node_selector)).performClick();
        c.findViewById(R.id.btnPreview).performClick();
        PanelDbBean bySensor = (PanelDbBean) shadowOf(c).getNextStartedActivity().getSerializableExtra("Chart");
        assertEquals("102", bySensor.getSensorId());
    }

    @Test
    public void previewAndSaveWithoutTheSiteTreeAskForASensor() {
        signIn("anna", "river1");
        // With the server stopped the site tree never loads, so nothing can be selected.
        server.stop();
        CustomGraphActivity c = Robolectric.buildActivity(CustomGraphActivity.class).setup().get();
        waitForRequests();
        c.findViewById(R.id.btnPreview).performClick();
        c.findViewById(R.id.btnSave).performClick();
        // Only the latest toast can be read; the null check shows that neither click started a
        // screen.
        assertEquals(c.getString(R.string.sensor_validation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c).getNextStartedActivity());
    }
}

/*
 * Follows a tap on a live image thumbnail into the full-screen pager. Three image beans feed a
 * LiveImageAdapter, and binding and clicking row 1 starts LiveImagesActivity, whose title shows
 * the current image's name. The right arrow moves one image forward, and a broadcast carrying a
 * position jumps straight to that image.
 */
package com.alnenex.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnenex.AppTest;
import com.alnenex.R;
import com.alnenex.activity.LiveImagesActivity;
import com.alnenex.bean.LiveImageBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class LiveImagesTest extends AppTest {

    @Test
    public void tappedLiveImageOpensThePagerThatArrowsAndThumbnailsMove() {
        ArrayList<LiveImageBean> images = new ArrayList<>();
        for (String name : new String[]{"cam11_0600", "cam11_1200", "cam11_1800"}) {
            LiveImageBean bean = new LiveImageBean();
            bean.setImage(name + ".jpg");
            bean.setPath("http://127.0.0.1:9/img/" + name + ".jpg");
            images.add(bean);
        }
        Activity station = Robolectric.buildActivity(Activity.class).setup().get();
        LiveImageAdapter grid = new LiveImageAdapter(station, images);
        LiveImageAdapter.ViewHolder row = grid.createViewHolder(new FrameLayout(station), 0);
        // Binding position 1 makes the click open the pager at the second image.
        grid.bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.ll).performClick();
        Intent open = shadowOf(station).getNextStartedActivity();

        LiveImagesActivity a = Robolectric.buildActivity(LiveImagesActivity.class, open).setup().get();
        TextView title = a.findViewById(R.id.tv_title);
        // The title is the file name with ".jpg" removed, so cam11_1200.jpg shows as cam11_1200.
        assertEquals("cam11_1200", title.getText().toString());
        a.findViewById(R.id.iv_right).performClick();
        assertEquals("cam11_1800", title.getText().toString());
        // The action and the extra key both come from string resources, so the test uses the same
        // keys as the app.
        a.sendBroadcast(new Intent(a.getString(R.string.live_image_intent)).putExtra(a.getString(R.string.live_image_pos), 0));
        // Broadcasts are delivered on the main looper, so it is run before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cam11_0600", title.getText().toString());
    }
}

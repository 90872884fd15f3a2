/*
 * Shows a full-size pager of live images with a horizontal thumbnail strip kept in step with it.
 * The image list and starting position arrive as Intent extras, and the pager's page-change
 * listener updates currentIndex, the title and the strip's highlighted item. While the screen is
 * resumed, a broadcast receiver can move the pager to a given position, and the arrow icons step
 * it by one.
 */
package com.alnenex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.adapter.CustomFragmentPagerAdapter;
import com.alnenex.adapter.CustomLIveImageHorizontalAdapter;
import com.alnenex.bean.LiveImageBean;

import java.util.ArrayList;

public class LiveImagesActivity extends Activity implements View.OnClickListener {
    private RecyclerView recyclerViewHorizontal;
    private ViewPager largeViewPager;
    /**
     * Starts as an empty list so both adapters still work when no extras are passed.
     */
    private ArrayList<LiveImageBean> liveImageList = new ArrayList<LiveImageBean>();
    private CustomLIveImageHorizontalAdapter lIveImageHorizontalAdapter;
    /**
     * Index of the image on screen; the page-change listener keeps it current and the arrow
     * buttons step from it.
     */
    private int currentIndex;
    private BroadcastReceiver mReceiver;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_images);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The position is read only when the list extra is present; otherwise currentIndex
            // stays 0.
            if (bundle.getParcelableArrayList(getString(R.string.live_images)) != null) {
                liveImageList = bundle.getParcelableArrayList(getString(R.string.live_images));
                currentIndex = bundle.getInt(getString(R.string.live_image_pos));
            }
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);
        largeViewPager = (ViewPager) findViewById(R.id.large_image);
        CustomFragmentPagerAdapter fragmentAdapter = new CustomFragmentPagerAdapter(LiveImagesActivity.this, liveImageList);
        // Keeps up to three pages on each side of the current one alive.
        largeViewPager.setOffscreenPageLimit(3);
        largeViewPager.setAdapter(fragmentAdapter);

        recyclerViewHorizontal = (RecyclerView) findViewById(R.id.recyclerViewHorizontal);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerViewHorizontal.setLayoutManager(mLayoutManager);
        LinearLayoutManager layoutManager = new LinearLayoutManager(LiveImagesActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewHorizontal.setLayoutManager(layoutManager);
        lIveImageHorizontalAdapter = new CustomLIveImageHorizontalAdapter(this, liveImageList);
        recyclerViewHorizontal.setAdapter(lIveImageHorizontalAdapter);
        largeViewPager.setCurrentItem(currentIndex);
        lIveImageHorizontalAdapter.setSelectedPos(currentIndex);
        recyclerViewHorizontal.scrollToPosition(currentIndex);
        lIveImageHorizontalAdapter.notifyDataSetChanged();
        // The guard is needed because get(currentIndex) would fail on an empty list.
        if (!liveImageList.isEmpty()) {
            tv_title.setText(setImageTitle(liveImageList.get(currentIndex).getPath()));
        }
        largeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                tv_title.setText(setImageTitle(liveImageList.get(position).getPath()));
                lIveImageHorizontalAdapter.setSelectedPos(currentIndex);
                recyclerViewHorizontal.scrollToPosition(currentIndex);
                lIveImageHorizontalAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Strips folders and extension: backslashes become slashes, the text after the last slash is
     * kept, and everything from its first dot is dropped. For example, "a\b\cam1.jpg" gives
     * "cam1", and "cam.1.jpg" gives "cam".
     */
    private String setImageTitle(String path) {
        path = path.replace("\\", "/");
        String url = path.substring(path.lastIndexOf("/") + 1);
        return url.split("\\.")[0];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so a fresh receiver acts only while the
        // screen is in front.
        IntentFilter filter = new IntentFilter(getResources().getString(R.string.live_image_intent));
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the position extra moves to the first image.
                currentIndex = intent.getIntExtra(getResources().getString(R.string.live_image_pos),0);
                largeViewPager.setCurrentItem(currentIndex);
            }
        };
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }else if(v.getId() == R.id.iv_left){
            // ViewPager clamps the target to the adapter's range, so left on the first image or
            // right on the last leaves the page unchanged. When the page does change,
            // onPageSelected updates currentIndex.
            largeViewPager.setCurrentItem(currentIndex -1);
        }else if(v.getId() == R.id.iv_right){
            largeViewPager.setCurrentItem(currentIndex +1);
        }
    }
}

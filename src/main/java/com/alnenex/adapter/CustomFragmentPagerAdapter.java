/*
 * ViewPager adapter that shows one full-size image page per LiveImageBean, loaded with Picasso and
 * resized to 500 by 500. Each page's view is itself the key object returned from instantiateItem.
 * That is why isViewFromObject compares by identity and destroyItem removes the object directly.
 */
package com.alnenex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnenex.R;
import com.alnenex.bean.LiveImageBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomFragmentPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private ArrayList<LiveImageBean> largeImages;

    public CustomFragmentPagerAdapter(Context ctx, ArrayList<LiveImageBean> largeImages) {
        this.largeImages = largeImages;
        mContext = ctx;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return largeImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.image_display, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.display_image);


        // Backslashes in the stored path become forward slashes before loading, so img\a.jpg is
        // requested as img/a.jpg.
        String path = largeImages.get(position).getPath().replace("\\", "/");
        Picasso.with(mContext).load(path).resize(500,500).into(imageView);


// Add the page view to the ViewPager
        container.addView(itemView);


        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of image_display to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

}

package com.alnenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.activity.LiveImagesActivity;
import com.alnenex.bean.LiveImageBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of live images. Each cell shows a thumbnail and its bare file name, and tapping it opens
 * the image viewer at that position.
 */
class LiveImageAdapter extends RecyclerView.Adapter<LiveImageAdapter.ViewHolder> {

    private ArrayList<LiveImageBean> liveImageList;
    private Context mContext;


    LiveImageAdapter(Context mContext, ArrayList<LiveImageBean> liveImageList) {
        this.liveImageList = liveImageList;
        this.mContext = mContext;
    }

    //inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.raw_live_image, parent, false);
        return new ViewHolder(view);
    }

    //binds the data from corresponding object in dataset
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        String url = liveImageList.get(position).getPath().replace("\\", "/");
        Log.e("URL:", url + "");
        Picasso.with(mContext)
                .load(url)
                .resize(200, 200)
                .into(holder.ivLiveImage);
        // The name is the text between the last slash and the first dot, e.g. ".../cam/site1.jpg"
        // gives "site1". With no slash, the whole string up to its first dot is used.
        String fileName = url.substring(url.lastIndexOf("/") + 1).split("\\.")[0];
        holder.tvLiveImage.setText(fileName);

        holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole list is sent so the viewer can start at the tapped position. It goes
                // in as a Parcelable list extra. The extra keys come
                // from string resources, and the reader must use the same ones.
                Intent intent = new Intent(mContext, LiveImagesActivity.class);
                intent.putParcelableArrayListExtra(mContext.getString(R.string.live_images), liveImageList);
                intent.putExtra(mContext.getString(R.string.live_image_pos), position);
                mContext.startActivity(intent);
            }
        });
    }

    //gets the number of elements in dataset
    @Override
    public int getItemCount() {
        return liveImageList.size();
    }


    //Viewholder class provides reference to the views in layout

    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLinearLayout;
        private ImageView ivLiveImage;
        private TextView tvLiveImage;

        ViewHolder(View view) {
            super(view);
            ivLiveImage = view.findViewById(R.id.iv_live_image);
            tvLiveImage = view.findViewById(R.id.tv_live_image);
            mLinearLayout = view.findViewById(R.id.ll);
        }
    }
}

/*
 * Horizontal RecyclerView adapter of thumbnails for a list of LiveImageBean, each loaded at 200 by
 * 200 with Picasso. The row at selectedPos gets a border background and every other row gets none.
 * Tapping a row does not change the selection itself. Instead it sends a broadcast whose action
 * and extra key come from string resources, carrying the tapped position for a receiver to act on.
 */
package com.alnenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnenex.R;
import com.alnenex.bean.LiveImageBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomLIveImageHorizontalAdapter extends RecyclerView.Adapter<CustomLIveImageHorizontalAdapter.ViewHolder> {
    private ArrayList<LiveImageBean> liveImageList;
    private Context mContext;
    private int selectedPos = 0;

    public CustomLIveImageHorizontalAdapter(Context context, ArrayList<LiveImageBean> liveImageList) {
        this.liveImageList = liveImageList;
        this.mContext = context;
    }

    /**
     * Only changes the field; rows show the new border the next time they are bound.
     */
    public void setSelectedPos(int pos) {
        selectedPos = pos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.image_view,
                parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        String path = liveImageList.get(position).getPath().replace("\\", "/");
        Picasso.with(mContext).load(path).resize(200, 200).into(holder.imageViewThumb);


        // Both branches set the background, so a recycled holder never keeps a border from an
        // earlier position.
        if (selectedPos == position) {
            holder.rlImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_live_image));

        } else {

            holder.rlImageView.setBackgroundDrawable(null);

        }


        holder.rlImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext.getString(R.string.live_image_intent));
                // Sends the position this holder was bound with.
                intent.putExtra(mContext.getString(R.string.live_image_pos), position);
                mContext.sendBroadcast(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return liveImageList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewThumb;
        RelativeLayout rlImageView;

        ViewHolder(View view) {
            super(view);

            imageViewThumb = (ImageView) view.findViewById(R.id.imageViewThumb);
            rlImageView = (RelativeLayout) view.findViewById(R.id.rl_image_view);
        }
    }
}

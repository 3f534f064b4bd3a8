/*
 * Shows each URL of imgList as a 160-pixel square, center-cropped picture in a RecyclerView row,
 * with the same drawable shown while loading and on failure.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;

import java.util.ArrayList;

/**
 * The pictures of one product comment, in a row.
 */
public class CommentImgAdapter extends RecyclerView.Adapter<CommentImgAdapter.ViewHolder> {
    /**
     * Held as given, not copied, so the caller's later changes show after a notify call; there is
     * one row per entry.
     */
    private ArrayList<String> imgList;
    /**
     * Glide requests are tied to this activity's lifecycle.
     */
    private Activity context;

    public CommentImgAdapter(ArrayList<String> imgList, Activity context) {
        this.imgList = imgList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_img, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // override(160, 160) has Glide decode to that size, so a large photo is not kept in memory
        // at full resolution for a small tile.
        Glide.with(context)
                .load(imgList.get(position))
                .centerCrop()
                .override(160, 160)
                .placeholder(R.drawable.yatulogo)
                .error(R.drawable.yatulogo)
                .into(holder.comment_img);
    }

    @Override
    public int getItemCount() {
        return imgList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView comment_img;

        public ViewHolder(View itemView) {
            super(itemView);
            comment_img = (ImageView) itemView.findViewById(R.id.comment_img);
        }
    }
}

/*
 * Keeps its own copy of the chosen pictures in mData and, while there is room, appends a blank
 * ImageItem to act as the add tile; isAdded records whether that last entry is the tile. Binding
 * loads each picture from its local file path at 200 pixels, and shows the "add" text in place of
 * an image for the tile. For example, with two pictures and a limit of 3, mData holds three
 * entries: positions 0 and 1 report 0 and 1, and position 2 reports -1.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;
import com.mivono.charge.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures chosen so far, followed by an "add" tile while fewer than maxImgCount are chosen.
 * A tap reports the picture's position, or -1 for the add tile.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ViewHolder> {
    public static final int IMAGE_ITEM_ADD = -1;
    private Activity context;
    private int maxImgCount;
    private List<ImageItem> mData;
    /**
     * Whether the last entry of mData is the add tile rather than a chosen picture.
     */
    private boolean isAdded;
    private OnRecyclerViewItemClickListener listener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public ImagePickerAdapter(Activity context, List<ImageItem> data, int maxImgCount) {
        this.context = context;
        this.maxImgCount = maxImgCount;
        // setImages reads maxImgCount, so that field must be assigned first; if the order were
        // swapped the limit would be 0 and the tile never added.
        setImages(data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a copy of data, with the add tile after it if there is room for more.
     */
    public void setImages(List<ImageItem> data) {
        // Because of the copy, later changes to the caller's list do not show until setImages is
        // called again, and adding the tile never touches the caller's list.
        mData = new ArrayList<>(data);
        // With a limit of 3, 0, 1 or 2 pictures give 1, 2 or 3 rows including the tile; 3 or more
        // give exactly that many rows and no tile.
        if (mData.size() < maxImgCount) {
            mData.add(new ImageItem());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    /**
     * The chosen pictures, without the add tile.
     */
    public List<ImageItem> getImages() {
        if (isAdded) {
            // Drops the tile and returns a new list; when there is no tile, mData itself is
            // returned.
            return new ArrayList<>(mData.subList(0, mData.size() - 1));
        }
        return mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_picker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final int clickPosition;
        // The tile is always last, so it is found by its position rather than by inspecting the
        // ImageItem.
        if (isAdded && position == getItemCount() - 1) {
            holder.tv_add.setVisibility(View.VISIBLE);
            // Clears any load still pending for a picture this recycled holder showed, so that
            // picture cannot arrive on the tile after the drawable is cleared.
            Glide.clear(holder.iv_img);
            holder.iv_img.setImageDrawable(null);
            clickPosition = IMAGE_ITEM_ADD;
        } else {
            holder.tv_add.setVisibility(View.GONE);
            Glide.with(context)
                    .load(new File(mData.get(position).path))
                    .centerCrop()
                    .override(200, 200)
                    .error(R.drawable.img_error)
                    .into(holder.iv_img);
            // Captured at bind time. setImages calls notifyDataSetChanged, which rebinds every row
            // and refreshes these values when the list changes.
            clickPosition = position;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, clickPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img;
        TextView tv_add;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            tv_add = (TextView) itemView.findViewById(R.id.tv_add);
        }
    }
}

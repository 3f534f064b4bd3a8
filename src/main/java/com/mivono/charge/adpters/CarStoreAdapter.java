/*
 * Binds CarStoreMode items to grid cells. onBindViewHolder fills the title, the price and a Glide
 * thumbnail, then attaches a click listener that forwards to the OnItemClickLitener when one is
 * set. CarLikesAdapter subclasses it and swaps only the layout.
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
import com.mivono.charge.R;
import com.mivono.charge.mode.CarStoreMode;

import java.util.ArrayList;

/**
 * Product cells of the store grids: picture, name and price. A tap goes to the listener with the
 * cell's position.
 */
public class CarStoreAdapter extends RecyclerView.Adapter<CarStoreAdapter.ViewHolder> {
    private ArrayList<CarStoreMode> list;
    private Activity context;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * The list is held by reference, not copied, so changes to it need a notify call before they
     * show.
     */
    public CarStoreAdapter(ArrayList<CarStoreMode> list, Activity context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_store, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.title.setText(list.get(position).getTitle());
        // The price follows a yuan sign and a space; for example, a price of 128 shows as ¥ 128.
        holder.price.setText("¥ " + list.get(position).getPrice());
        // The thumbnail is cropped to fill the cell and decoded at 300 by 300 pixels, which keeps
        // the size of each cell's bitmap bounded. The logo shows while loading and on failure.
        Glide.with(context)
                .load(list.get(position).getSmall_pic())
                .centerCrop()
                .override(300, 300)
                .placeholder(R.drawable.yatulogo)
                .error(R.drawable.yatulogo)
                .into(holder.small_pic);
        // The listener field and getAdapterPosition are both read at tap time, so a listener set
        // after binding still gets taps and the index stays right after items move. During an
        // adapter update the position can be NO_POSITION (-1).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Views are found once when a cell is created and reused on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView small_pic;
        TextView title;
        TextView price;

        public ViewHolder(View itemView) {
            super(itemView);
            small_pic = (ImageView) itemView.findViewById(R.id.small_pic);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
        }
    }
}

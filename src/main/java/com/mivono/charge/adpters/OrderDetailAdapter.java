/*
 * Binds an order's product lines into RecyclerView rows built from item_order_goods, showing
 * title, color, price with a yen sign, quantity as "x" plus count, and a Glide thumbnail. Each
 * ViewHolder looks up its views once when created, and onBindViewHolder only fills them, so rows
 * can be recycled.
 */
package com.mivono.charge.adpters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.mode.OrderDetailMode;

import java.util.List;

/**
 * 订单详情商品列表
 */
public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> {

    Context context;
    List<OrderDetailMode> orderDetailModeList;

    public OrderDetailAdapter(Context context, List<OrderDetailMode> orderDetailModeList) {
        this.context = context;
        this.orderDetailModeList = orderDetailModeList;
    }

    @Override
    public OrderDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false keeps the layout's own size parameters
        // while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_goods, parent, false);
        OrderDetailAdapter.ViewHolder holder = new OrderDetailAdapter.ViewHolder(view);
        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, color, goods_price, num;
        ImageView small_pic;
        Button btn_pay, btn_cancel;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            color = (TextView) itemView.findViewById(R.id.color);
            goods_price = (TextView) itemView.findViewById(R.id.goods_price);
            num = (TextView) itemView.findViewById(R.id.num);
            small_pic = (ImageView) itemView.findViewById(R.id.small_pic);
            btn_pay = (Button) itemView.findViewById(R.id.btn_pay);
            btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(orderDetailModeList.get(position).getPro_title());
        holder.color.setText(orderDetailModeList.get(position).getPro_color());
        // A price of 12.5 shows as "¥ 12.5", and a quantity of 3 as "x3".
        holder.goods_price.setText("¥ " + orderDetailModeList.get(position).getPro_price());
        holder.num.setText("x" + orderDetailModeList.get(position).getPro_num());
        // The image is requested at 90x90 and center-cropped; a failed load shows the logo, and no
        // placeholder is set for loading.
        Glide
                .with(context)
                .load(orderDetailModeList.get(position).getPro_pic())
                .override(90, 90)
                .error(R.drawable.yatulogo)
                .centerCrop()
                .into(holder.small_pic);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor, whose reference is stored as
        // is.
        return orderDetailModeList.size();
    }
}

/*
 * Shows after-sale refund records in a list: store name, a refund-status label, a product image
 * loaded with Glide, title, color and refund price. Each row's btn_look opens
 * AfterSaleDetailActivity with that record's id as the "refund_id" extra. The Activity passed to
 * the constructor serves both the Glide loads and startActivity.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.AfterSaleDetailActivity;
import com.mivono.charge.mode.AfterSaleMode;

import java.util.List;

public class AfterSaleAdapter extends RecyclerView.Adapter<AfterSaleAdapter.ViewHolder> {
    List<AfterSaleMode> saleModeList;

    private Activity context;

    public AfterSaleAdapter(Activity context, List<AfterSaleMode> saleModeList) {
        this.context = context;
        this.saleModeList = saleModeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_after_sale, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_store_name.setText(saleModeList.get(position).getStore_name());
        // Maps status codes to labels: 1 退款申请中, 2 已退款, 3 退款取消, 4 申请失败. Any other code leaves the
        // label untouched.
        if (saleModeList.get(position).getRefund_status() == 1) {
            holder.tv_refund_status.setText("退款申请中");
        } else if (saleModeList.get(position).getRefund_status() == 2) {
            holder.tv_refund_status.setText("已退款");
        } else if (saleModeList.get(position).getRefund_status() == 3) {
            holder.tv_refund_status.setText("退款取消");
        } else if (saleModeList.get(position).getRefund_status() == 4) {
            holder.tv_refund_status.setText("申请失败");
        }

        // Requests the image at 90x90, center-crops it and shows yatulogo if loading fails.
        // Glide.with(Activity) ties the request to that Activity's lifecycle.
        Glide.with(context).load(saleModeList.get(position).getPro_pic()).override(90, 90).
                error(R.drawable.yatulogo).centerCrop().into(holder.pro_pic);
        holder.pro_title.setText(saleModeList.get(position).getPro_title());
        holder.pro_color.setText(saleModeList.get(position).getPro_color());
        // The price is prefixed with "¥ ", so a refund price of 12.5 shows as "¥ 12.5".
        holder.tv_refund_price.setText("¥ " + saleModeList.get(position).getRefund_price());

        // The click reads the list at tap time with the position captured here at bind.
        holder.btn_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AfterSaleDetailActivity.class);
                // The id becomes a String by concatenation, for example 42 becomes "42", so the
                // detail screen must read "refund_id" as a String extra.
                intent.putExtra("refund_id", "" + saleModeList.get(position).getId());
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return saleModeList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_store_name;
        TextView tv_refund_status;
        ImageView pro_pic;
        TextView pro_title;
        TextView pro_color;
        TextView tv_refund_price;
        Button btn_look;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_store_name = (TextView) itemView.findViewById(R.id.tv_store_name);
            tv_refund_status = (TextView) itemView.findViewById(R.id.tv_refund_status);
            pro_pic = (ImageView) itemView.findViewById(R.id.pro_pic);
            pro_title = (TextView) itemView.findViewById(R.id.pro_title);
            pro_color = (TextView) itemView.findViewById(R.id.pro_color);
            tv_refund_price = (TextView) itemView.findViewById(R.id.tv_refund_price);
            btn_look = (Button) itemView.findViewById(R.id.btn_look);
        }

    }


}

/*
 * Shows the goods of an order being confirmed, one nested ConfirmOrderMode ResBean per row, with
 * title, color, price, quantity and a Glide-loaded thumbnail. Binding only fills views; no click
 * handling is attached.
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
import com.mivono.charge.mode.ConfirmOrderMode;

import java.util.List;

public class ConfirmOrderGoodsAdapter  extends RecyclerView.Adapter<ConfirmOrderGoodsAdapter.ViewHolder> {
    List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean>goodsList;
    Context context;
    String order_id;
    public ConfirmOrderGoodsAdapter(Context context, List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean>goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_goods, parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.title.setText(goodsList.get(position).getTitle());
        holder.color.setText(goodsList.get(position).getColor());
        // Price and quantity get fixed prefixes: a price of 99 shows as "¥ 99", and num 2 shows as
        // "x2".
        holder.goods_price.setText("¥ "+goodsList.get(position).getPrice());
        holder.num.setText("x"+goodsList.get(position).getNum());
        // Requests the thumbnail at 90x90, center-cropped, with yatulogo if loading fails.
        Glide.with(context).load(goodsList.get(position).getPro_pic()).override(90,90).error(R.drawable.yatulogo).centerCrop().into(holder.small_pic);
    }

    @Override
    public int getItemCount() {
        // The count comes from the list passed to the constructor, so that list must not be null.
        return goodsList.size();
    }

    /**
     * Looks up the child views of item_order_goods once per inflation so that binding reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView color;
        TextView goods_price;
        TextView num;
        ImageView small_pic;
        Button btn_pay;
        Button btn_cancel;

        public ViewHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.title);
            color=(TextView)itemView.findViewById(R.id.color);
            goods_price=(TextView)itemView.findViewById(R.id.goods_price);
            num=(TextView)itemView.findViewById(R.id.num);

            small_pic=(ImageView) itemView.findViewById(R.id.small_pic);
            btn_pay=(Button)itemView.findViewById(R.id.btn_pay);
            btn_cancel=(Button)itemView.findViewById(R.id.btn_cancel);


        }

    }
}

/*
 * Shows the goods of confirmed orders, one RecyclerView row per item with title, color, price,
 * quantity and thumbnail. Button and bottom-bar visibility come from three passes in
 * onBindViewHolder: a reset, a pass on refund status, then a pass on order status that may show
 * the bar and turn the pay button into a refund button. That refund button starts RefundActivity
 * with the item's details and a computed total.
 */
package com.mivono.charge.adpters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.RefundActivity;
import com.mivono.charge.mode.ConfirmOrderMode;

import java.util.List;

public class OrderGoodsAdapter extends RecyclerView.Adapter<OrderGoodsAdapter.ViewHolder> {

    List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean> goodsList;
    Context context;

    public OrderGoodsAdapter(Context context, List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, color, goods_price, num, tv01, tv_all_sum;
        ImageView small_pic;
        Button btn_pay, btn_cancel;
        RelativeLayout rl_bottom;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            color = (TextView) itemView.findViewById(R.id.color);
            goods_price = (TextView) itemView.findViewById(R.id.goods_price);
            num = (TextView) itemView.findViewById(R.id.num);
            small_pic = (ImageView) itemView.findViewById(R.id.small_pic);
            btn_pay = (Button) itemView.findViewById(R.id.btn_pay);
            btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
            rl_bottom = (RelativeLayout) itemView.findViewById(R.id.rl_bottom);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(goodsList.get(position).getTitle());
        holder.color.setText(goodsList.get(position).getColor());
        holder.goods_price.setText("¥ " + goodsList.get(position).getPrice());
        holder.num.setText("x" + goodsList.get(position).getNum());
        Glide
                .with(context)
                .load(goodsList.get(position).getPro_pic())
                .override(90, 90)
                .error(R.drawable.yatulogo)
                .centerCrop()
                .into(holder.small_pic);

        // A reused row starts as the layout does: bar hidden, pay button shown.
        holder.rl_bottom.setVisibility(View.GONE);
        holder.btn_pay.setVisibility(View.VISIBLE);
        // Statuses 4 and 2 hide both buttons, and the bar stays hidden from the reset because no
        // later pass shows it for them.
        if (goodsList.get(position).getOrder_status() == 4) {//订单已失效状态
            holder.btn_pay.setVisibility(View.GONE);
            holder.btn_cancel.setVisibility(View.GONE);
        } else if (goodsList.get(position).getOrder_status() == 2) {//待取货
            holder.btn_pay.setVisibility(View.GONE);
            holder.btn_cancel.setVisibility(View.GONE);
        }

        // Refund statuses 1, 2 and 3 hide the pay button, and no later line makes it visible
        // again.
        if (goodsList.get(position).getRefund_status() == 1) {//退款中
            holder.btn_pay.setVisibility(View.GONE);
        } else if (goodsList.get(position).getRefund_status() == 2) {//退款失败
            holder.btn_pay.setVisibility(View.GONE);
        } else if (goodsList.get(position).getRefund_status() == 3) {//退款完成
            holder.btn_pay.setVisibility(View.GONE);
        }
        //后判断订单状态 （确保退款状态生效）
        if (goodsList.get(position).getOrder_status() == 0) {//待支付,
            // Waiting for payment shows the bar but neither button.
            holder.rl_bottom.setVisibility(View.VISIBLE);
            holder.btn_pay.setVisibility(View.GONE);
            holder.btn_cancel.setVisibility(View.GONE);
        } else if (goodsList.get(position).getOrder_status() == 1) {//已支付
            holder.rl_bottom.setVisibility(View.VISIBLE);
            holder.btn_cancel.setVisibility(View.GONE);
            holder.btn_pay.setText("退款");
            // The listener reads goodsList at click time with the captured position, so it sends
            // whatever item is at that index then.
            holder.btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RefundActivity.class);
                    intent.putExtra("title", goodsList.get(position).getTitle());
                    intent.putExtra("color", goodsList.get(position).getColor());
                    intent.putExtra("price", "" + goodsList.get(position).getPrice());
                    intent.putExtra("pro_pic", goodsList.get(position).getPro_pic());
                    intent.putExtra("pro_no", goodsList.get(position).getPro_no());
                    intent.putExtra("order_id", goodsList.get(position).getOrder_id());
                    // The total is quantity times unit price as a double, e.g. num 2 and price 3.5
                    // give "7.0".
                    intent.putExtra("sum", "" + Double.valueOf(goodsList.get(position).getNum()) * (Double.valueOf(goodsList.get(position).getPrice())));
                    context.startActivity(intent);
                }
            });
        } else if (goodsList.get(position).getOrder_status() == 2) {//待取货
        } else if (goodsList.get(position).getOrder_status() == 3) {//待发货
            holder.rl_bottom.setVisibility(View.VISIBLE);
            holder.btn_cancel.setVisibility(View.GONE);
            holder.btn_pay.setText("退款");
            holder.btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RefundActivity.class);
                    intent.putExtra("title", goodsList.get(position).getTitle());
                    intent.putExtra("color", goodsList.get(position).getColor());
                    intent.putExtra("price", "" + goodsList.get(position).getPrice());
                    intent.putExtra("pro_pic", goodsList.get(position).getPro_pic());
                    intent.putExtra("pro_no", goodsList.get(position).getPro_no());
                    intent.putExtra("order_id", goodsList.get(position).getOrder_id());
                    intent.putExtra("sum", "" + Double.valueOf(goodsList.get(position).getNum()) * (Double.valueOf(goodsList.get(position).getPrice())));
                    context.startActivity(intent);
                }
            });
        }
        // Status 5 matches no branch above, so the bar is still hidden from the reset; this keeps
        // received goods without the bar.
        if (goodsList.get(position).getOrder_status() == 5) {//已收货
            holder.rl_bottom.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }
}

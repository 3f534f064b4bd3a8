/*
 * Binds each store order to a row with its name, status text, total and a nested vertical list of
 * its goods through OrderGoodsAdapter. It then picks which of two buttons to show from
 * order_status and is_comment. Actions handed to the two listeners carry the row's current adapter
 * position, so the caller looks the order up in shopList. Viewing logistics and evaluating open
 * activities directly, passing order_id as a string extra. The button bar's visibility follows the
 * right button.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivono.charge.R;
import com.mivono.charge.actvitys.LogisticsActivty;
import com.mivono.charge.actvitys.MallEvaluateActivity;
import com.mivono.charge.mode.ConfirmOrderMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Mall orders, one row per store order: status, goods (with their own refund buttons), total and the
 * actions that fit order_status.
 * <ul>
 * <li>0 unpaid: "取消订单" goes to the second listener, "去支付" to the first.</li>
 * <li>2 shipped: "查看物流" opens LogisticsActivty, "确认收货" goes to the first listener.</li>
 * <li>4 expired: "删除订单" goes to the first listener.</li>
 * <li>5 received and not yet evaluated: "评价" opens MallEvaluateActivity.</li>
 * </ul>
 * Other statuses show no action.
 */
public class MallOrderShopAdapter extends RecyclerView.Adapter<MallOrderShopAdapter.ViewHolder> {
    private Activity context;
    /**
     * Binding and the positions given to the listeners both index into this list, so it must match
     * the rows the adapter was last notified about.
     */
    private ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> shopList;
    /**
     * The goods list the caller held when creating the adapter; each row shows its own order's
     * goods (getRes()).
     */
    private List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean> goodsList;
    /**
     * Either listener may be null; a tap on its button then does nothing.
     */
    private OnItemClickLitener mOnItemClickLitener;
    private OnItemClickLitener1 mOnItemClickLitener1;

    public MallOrderShopAdapter(Activity context, ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> shopList,
                                List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean> goodsList) {
        this.context = context;
        this.shopList = shopList;
        this.goodsList = goodsList;
    }

    /**
     * Pay, confirm receipt or delete, by order status.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Cancel an unpaid order.
     */
    public void setOnItemClickLitener1(OnItemClickLitener1 mOnItemClickLitener1) {
        this.mOnItemClickLitener1 = mOnItemClickLitener1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ConfirmOrderMode.ListBean.ProMsgBean order = shopList.get(position);
        holder.store_name.setText(order.getStore_name());
        holder.order_status_msg.setText(order.getOrder_status_msg());
        holder.tv_sum.setText("合计：¥ " + order.getSum());

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.rv_goods.setLayoutManager(manager);
        holder.rv_goods.setNestedScrollingEnabled(false);
        // Built anew on each bind, since a recycled holder may have shown another order's goods.
        // Nested scrolling is off so the inner list moves with the outer one.
        holder.rv_goods.setAdapter(new OrderGoodsAdapter(context, order.getRes()));

        // Every branch sets both buttons, as holders are reused across statuses.
        holder.btn_left.setVisibility(View.GONE);
        holder.btn_right.setVisibility(View.GONE);
        // Clearing the listeners too means a hidden button on a reused holder cannot still run the
        // previous order's action.
        holder.btn_left.setOnClickListener(null);
        holder.btn_right.setOnClickListener(null);
        // Shared by the pay, confirm-receipt and delete buttons, so the listener tells them apart
        // by the status of the order at the reported position.
        View.OnClickListener toListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // The position is read at tap time, not bind time; it is -1 (NO_POSITION) if
                    // the row has just been removed, and it is passed on as it is.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        };
        if (order.getOrder_status() == 0) {//待支付
            holder.btn_left.setVisibility(View.VISIBLE);
            holder.btn_left.setText("取消订单");
            holder.btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener1 != null) {
                        mOnItemClickLitener1.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                }
            });
            holder.btn_right.setVisibility(View.VISIBLE);
            holder.btn_right.setText("去支付");
            holder.btn_right.setOnClickListener(toListener);
        } else if (order.getOrder_status() == 2) {//待收货
            holder.btn_left.setVisibility(View.VISIBLE);
            holder.btn_left.setText("查看物流");
            holder.btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LogisticsActivty.class);
                    // String.valueOf turns the id into the string form the extra carries.
                    intent.putExtra("order_id", String.valueOf(order.getOrder_id()));
                    context.startActivity(intent);
                }
            });
            holder.btn_right.setVisibility(View.VISIBLE);
            holder.btn_right.setText("确认收货");
            holder.btn_right.setOnClickListener(toListener);
        } else if (order.getOrder_status() == 4) {//已失效
            holder.btn_right.setVisibility(View.VISIBLE);
            holder.btn_right.setText("删除订单");
            holder.btn_right.setOnClickListener(toListener);
        } else if (order.getOrder_status() == 5 && order.getIs_comment() == 0) {//已收货，待评价
            holder.btn_right.setVisibility(View.VISIBLE);
            holder.btn_right.setText("评价");
            holder.btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MallEvaluateActivity.class);
                    // Same extra key and string format as the logistics screen.
                    intent.putExtra("order_id", String.valueOf(order.getOrder_id()));
                    context.startActivity(intent);
                }
            });
        }
        // Every status with an action shows the right button, and only statuses 0 and 2 also show
        // the left one, so copying the right button's visibility hides the whole bar when there is
        // nothing to do. For example, status 4 leaves the left button GONE and the right VISIBLE,
        // so the bar is VISIBLE; status 1 leaves both GONE, so the bar is GONE.
        holder.ll_buttons.setVisibility(holder.btn_right.getVisibility());
    }

    @Override
    public int getItemCount() {
        return shopList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView store_name;
        TextView order_status_msg;
        RecyclerView rv_goods;
        TextView tv_sum;
        LinearLayout ll_buttons;
        Button btn_left;
        Button btn_right;

        public ViewHolder(View itemView) {
            super(itemView);
            store_name = (TextView) itemView.findViewById(R.id.store_name);
            order_status_msg = (TextView) itemView.findViewById(R.id.order_status_msg);
            rv_goods = (RecyclerView) itemView.findViewById(R.id.rv_goods);
            tv_sum = (TextView) itemView.findViewById(R.id.tv_sum);
            ll_buttons = (LinearLayout) itemView.findViewById(R.id.ll_buttons);
            btn_left = (Button) itemView.findViewById(R.id.btn_left);
            btn_right = (Button) itemView.findViewById(R.id.btn_right);
        }
    }
}

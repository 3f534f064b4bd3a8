/*
 * Binds a list of coupons to a ListView, one row per coupon showing its amount after a yuan sign
 * and its expiry date. getView inflates item_my_coupon only when there is no row to recycle, and
 * keeps the two TextViews in a ViewHolder stored as the view's tag. The adapter holds the caller's
 * list itself, so after changing that list the caller must call notifyDataSetChanged.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivono.charge.R;
import com.mivono.charge.mode.MyCouponMode;

import java.util.ArrayList;

/**
 * Coupons: value and expiry time.
 */
public class MyCouponAdpter extends BaseAdapter {
    private ArrayList<MyCouponMode> list;
    private Activity context;

    public MyCouponAdpter(ArrayList<MyCouponMode> list, Activity context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.item_my_coupon, null);
            holder = new ViewHolder();
            holder.money = (TextView) view.findViewById(R.id.money);
            holder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both texts are set on every bind, because a recycled row still shows the coupon it was
        // last bound to.
        holder.money.setText("¥" + list.get(i).getMoney());
        holder.time.setText("有效期至：" + list.get(i).getTime());
        return view;
    }

    static class ViewHolder {
        TextView money;
        TextView time;
    }
}

/*
 * Fills invoice rows from a list of MyBillMode, reusing each row view together with its tagged
 * ViewHolder. Each row shows the order number and the amount with fixed prefixes, the station, and
 * a status word whose text and color come from the state code.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivono.charge.R;
import com.mivono.charge.mode.MyBillMode;

import java.util.ArrayList;

/**
 * Invoices: order number, station, amount and review status (0 under review, 1 issued,
 * 2 rejected).
 */
public class MyBillAdpter extends BaseAdapter {
    private ArrayList<MyBillMode> list;
    private Activity context;

    public MyBillAdpter(ArrayList<MyBillMode> list, Activity context) {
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
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only a null view is inflated and given a holder; a recycled view hands its holder back
        // through the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.item_my_bill, null);
            holder = new ViewHolder();
            holder.orderno = (TextView) view.findViewById(R.id.orderno);
            holder.station = (TextView) view.findViewById(R.id.station);
            holder.money = (TextView) view.findViewById(R.id.money);
            holder.state = (TextView) view.findViewById(R.id.state);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // All fields are set on every call, because a recycled view keeps the previous row's
        // values.
        holder.orderno.setText("订单编号：" + list.get(i).getOrderno());
        holder.station.setText(list.get(i).getStation());
        // "¥" is put before the amount as the model returns it; no formatting or rounding happens
        // here.
        holder.money.setText("¥" + list.get(i).getMoney());
        // Any state other than 1 or 2, including unknown codes, shows as under review.
        if (list.get(i).getState() == 1) {
            holder.state.setText("已开票");
            // The color is set in every branch as well; otherwise a reused view would keep the
            // color of the status it showed before.
            holder.state.setTextColor(ContextCompat.getColor(context, R.color.ok_btn));
        } else if (list.get(i).getState() == 2) {
            holder.state.setText("未通过");
            holder.state.setTextColor(ContextCompat.getColor(context, R.color.text_pay));
        } else {
            holder.state.setText("审核中");
            holder.state.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
        return view;
    }

    static class ViewHolder {
        TextView orderno;
        TextView station;
        TextView money;
        TextView state;
    }
}

/*
 * Lists charging orders as rows built fresh on every call, each showing order number, start time,
 * duration, address, fee and a colored payment state, plus an invoice badge or a "未申请" label. A
 * static edit flag, flipped by changeIsEdit, decides whether rows with is_invoice 0 show an
 * animated check box. Each box reads and writes the caller's checkeds list at its row index, then
 * passes the whole list to the registered OnCheckekChangeListener. Tapping a row's invoice-state
 * label starts BillApply with that one order number.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.charge.R;
import com.mivono.charge.actvitys.BillApply;
import com.mivono.charge.mode.MyOrderMode;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdpter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<MyOrderMode> list;
    private Activity context;
    private OnCheckekChangeListener listener;
    /**
     * Static, so the edit mode is shared by every instance of this adapter and is kept when a new
     * one is created.
     */
    public static boolean isEditing = false ;
    Animation anim;
    /**
     * Indexed like list; it must be at least as long as list, since getView reads checkeds.get(i)
     * for any invoicable row in edit mode.
     */
    private List<Boolean> checkeds ;
    public MyOrderAdpter(ArrayList<MyOrderMode> list, Activity context ,List<Boolean> checkeds){
        this.checkeds=checkeds;
        this.list=list;
        this.context=context;
        // One Animation object is loaded once and started on every visible check box.
        anim = AnimationUtils.loadAnimation(context, R.anim.left_in);
    }
    public void setCheckeds(List<Boolean> checkeds){
        this.checkeds = checkeds;
    }
    public List<Boolean> getCheckeds(){
        return checkeds ;
    }
    /**
     * Toggles the shared flag and redraws so every row shows or hides its check box; returns the
     * new state, e.g. false becomes true on the first call.
     */
    public boolean changeIsEdit(){
        isEditing=!isEditing;
        this.notifyDataSetChanged();
        return isEditing ;
    }
    public boolean IsEdit(){
        return isEditing ;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bill_state://申请发票
                // The row index was stored under this key in getView; BillApply receives
                // "selectedList" holding only this order's number.
                int i = (Integer) view.getTag(R.id.bill_state);
                Intent intent = new Intent(context, BillApply.class);
                ArrayList<String> selectedList = new ArrayList<String>();
                selectedList.add(list.get(i).getOrder_no());
                intent.putExtra("selectedList", selectedList);
                context.startActivity(intent);
                break;
        }
    }

    public interface OnCheckekChangeListener {
        void OncheckChange(List<Boolean> checkeds);
    }

    /**
     * Registers the single receiver for check changes, and a later call replaces it; it must be
     * set before any box is toggled, because the change handler calls it directly.
     */
    public void OnCheckChange(OnCheckekChangeListener listener) {
        this.listener = listener;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Every call inflates a new row and ignores the recycled view, so no earlier listener or
        // checked state carries over.
        view = View.inflate(context, R.layout.item_myorder, null);
        TextView orderno = (TextView) view.findViewById(R.id.order_no);
        TextView time = (TextView) view.findViewById(R.id.order_time);
        TextView address = (TextView) view.findViewById(R.id.order_address);
        TextView money = (TextView) view.findViewById(R.id.order_fee);
        TextView timelong = (TextView) view.findViewById(R.id.order_long);
        TextView bill_state = (TextView) view.findViewById(R.id.bill_state);
        TextView paystate = (TextView) view.findViewById(R.id.order_pay);
        ImageView billimg = (ImageView) view.findViewById(R.id.billimg);
        CheckBox check = (CheckBox) view.findViewById(R.id.check);
        orderno.setText("订单编号" + list.get(i).getOrder_no());
        time.setText(list.get(i).getStart_time());
        timelong.setText(list.get(i).getOrder_time());
        address.setText(list.get(i).getAddress());
        money.setText("¥" + list.get(i).getPay_money());
        // Statuses other than 0, 1 and 2 leave the pay label with the layout's own text and color.
        if (list.get(i).getOrder_status() == 0) {
            paystate.setText("使用中");
            paystate.setTextColor(ContextCompat.getColor(context,R.color.text_s_new));

        } else if (list.get(i).getOrder_status() == 1) {
            paystate.setText("已支付");
            paystate.setTextColor(ContextCompat.getColor(context,R.color.text_pay));

        } else if (list.get(i).getOrder_status() == 2) {
            paystate.setTextColor(ContextCompat.getColor(context,R.color.text_s_new));
            paystate.setText("未支付");
        }

        // Only rows not yet invoiced (is_invoice 0) can be selected; in edit mode the box shows
        // the stored flag, e.g. checkeds [false, true] shows row 1 checked.
        if (isEditing && list.get(i).getIs_invoice()==0) {
            check.setVisibility(View.VISIBLE);
            check.setChecked(checkeds.get(i));
            check.startAnimation(anim);
        } else {
            check.setVisibility(View.GONE);
        }
        // Values 1 and 2 show a badge image instead; the label text is set only for 0.
        if (list.get(i).getIs_invoice() == 0) {
            bill_state.setText("未申请");
            billimg.setVisibility(View.GONE);
        } else if (list.get(i).getIs_invoice() == 1) {
            billimg.setVisibility(View.VISIBLE);
            billimg.setBackgroundResource(R.drawable.bill_open);
        } else if (list.get(i).getIs_invoice() == 2) {
            billimg.setVisibility(View.VISIBLE);
            billimg.setBackgroundResource(R.drawable.bill_ok);
        }
        bill_state.setTag(R.id.bill_state, i);
        bill_state.setOnClickListener(this);
        // Attached after setChecked so setting the initial state neither writes back nor fires the
        // callback; toggling row 2 sets checkeds[2] and passes the same shared list object.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkeds.set(i, b);
                listener.OncheckChange(checkeds);
            }
        });
        return view;
    }
}

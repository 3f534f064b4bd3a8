/*
 * Binds each store of an order to a row showing its name, delivery type, subtotal and note, and
 * nests a vertical list of that store's goods through ConfirmOrderGoodsAdapter. The note field
 * writes back: each holder's watcher copies every edit into the message of the store at the
 * holder's current adapter position. shopList therefore ends up holding what the user typed, and
 * the caller can read it from there. The labels are fixed Chinese prefixes placed before the model
 * values.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivono.charge.R;
import com.mivono.charge.mode.ConfirmOrderMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The stores of an order being confirmed: each with its goods, delivery type and total, and a note
 * to the store that is kept in the store's message as it is typed.
 */
public class ConfirmOrderShopAdapter extends RecyclerView.Adapter<ConfirmOrderShopAdapter.ViewHolder> {
    private Activity context;
    /**
     * Read both by binding and by the note watcher, so its order must match the rows shown.
     */
    private ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> shopList;
    /**
     * The goods of the last store parsed; each row shows its own store's goods (getRes()).
     */
    private List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean> goodsList;

    public ConfirmOrderShopAdapter(Activity context, ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> shopList,
                                   List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean> goodsList) {
        this.context = context;
        this.shopList = shopList;
        this.goodsList = goodsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_confirm_shop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConfirmOrderMode.ListBean.ProMsgBean shop = shopList.get(position);
        holder.store_name.setText(shop.getStore_name());
        holder.distribution_type.setText("配送方式：" + shop.getDistribution_type());
        holder.tv_sum.setText("小计：¥ " + shop.getSum());
        // The watcher writes to the row's current store, so the text set here goes back to the same
        // store.
        holder.et_message.setText(shop.getMessage());

        // A new layout manager and goods adapter are made on each bind, since a recycled holder
        // may have shown another store.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.rv_goods.setLayoutManager(manager);
        // With nested scrolling off, the inner list does not scroll on its own inside the outer
        // list.
        holder.rv_goods.setNestedScrollingEnabled(false);
        holder.rv_goods.setAdapter(new ConfirmOrderGoodsAdapter(context, shop.getRes()));
    }

    @Override
    public int getItemCount() {
        return shopList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView store_name;
        RecyclerView rv_goods;
        TextView distribution_type;
        EditText et_message;
        TextView tv_sum;

        public ViewHolder(View itemView) {
            super(itemView);
            store_name = (TextView) itemView.findViewById(R.id.store_name);
            rv_goods = (RecyclerView) itemView.findViewById(R.id.rv_goods);
            distribution_type = (TextView) itemView.findViewById(R.id.distribution_type);
            et_message = (EditText) itemView.findViewById(R.id.et_message);
            tv_sum = (TextView) itemView.findViewById(R.id.tv_sum);
            // The watcher is attached once per holder, not once per bind, so reusing a holder does
            // not stack several watchers on one field.
            et_message.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // getAdapterPosition gives the row's current position, not the one it had at
                    // bind time. It is NO_POSITION while the row is being removed or before
                    // layout, and the edit is then dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        shopList.get(position).setMessage(s.toString());
                    }
                }
            });
        }
    }
}

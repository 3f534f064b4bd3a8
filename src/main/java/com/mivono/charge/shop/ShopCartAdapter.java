/*
 * Shows shopping-cart products in a RecyclerView, with one store header above each run of
 * consecutive rows that share a store id. Selection lives on the beans in the shared list. Ticking
 * a product toggles its flag, then recomputes the store flag kept on each store's first row.
 * Ticking a store header copies the new store flag to all of that store's products. Deleting a row
 * notifies the delete listener, removes the bean, passes the shortened list to
 * ShopCartActivity.isSelectFirst and redraws everything. Each bind also tells the refresh listener
 * whether every product is selected.
 */
package com.mivono.charge.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.adpters.OnItemClickLitener;
import com.mivono.charge.ui.SwipeListLayout;

import java.util.List;

public class ShopCartAdapter extends RecyclerView.Adapter<ShopCartAdapter.MyViewHolder> {

    private Context context;
    /**
     * The click handlers change this list in place, and the header logic compares neighbours in
     * it, so its order decides the grouping by store.
     */
    private List<ShopCartBean.ProMsgBean> data;
    /**
     * When this is non-null, getItemCount reports one extra item.
     */
    private View headerView;
    private OnItemClickListener mOnItemClickListener;
    private OnDeleteClickListener mOnDeleteClickListener;
    private OnItemClickLitener mOnItemClickLitener;
    private OnResfreshListener mOnResfreshListener;
    /**
     * Written on each delete with the cart id of the removed product.
     */
    int cart_id;


    public ShopCartAdapter(Context context, List<ShopCartBean.ProMsgBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflating with the parent and false applies the parent's layout params without attaching
        // the view, which RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_shopcart, parent, false);
        return new MyViewHolder(view);

    }

    public void setOnItemClickLitener(final OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The header shows only where the store changes. For example, store ids [5, 5, 7] give
        // headers on rows 0 and 2. Rows of one store must therefore be adjacent in the list.
        if (position > 0) {//第一个之后的数据进行判断
            if (data.get(position).getStore_id() == data.get(position - 1).getStore_id()) {
                holder.rl_ShopCartHeader.setVisibility(View.GONE);
            } else {//不同则显示布局
                holder.rl_ShopCartHeader.setVisibility(View.VISIBLE);
            }
        } else {//第一个则显示
            holder.rl_ShopCartHeader.setVisibility(View.VISIBLE);
        }

        // The fix-button handler is attached only if a listener was set before this bind. It reads
        // the position at click time through getAdapterPosition.
        if (mOnItemClickLitener != null) {
            holder.iv_fix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(holder.iv_fix, holder.getAdapterPosition());
                }
            });
        }

        holder.store_name.setText(data.get(position).getStore_name());
        holder.title.setText(data.get(position).getPro_title());
        holder.color.setText(data.get(position).getPro_color());
        holder.goods_price.setText("¥ " + data.get(position).getPro_price());
        holder.num.setText("x" + data.get(position).getPro_num());
        Glide.with(context).load(data.get(position).getPro_pic()).placeholder(R.drawable.yatulogo).override(90, 90).centerCrop().into(holder.small_pic);

        if (mOnResfreshListener != null) {
            // The loop stops at the first unselected product. For example, [true, false, true]
            // stops at index 1 and gives false, and an empty list also gives false. The check runs
            // on every bind, so one redraw can call the listener many times.
            boolean isSelect = false;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isSelect()) {
                    isSelect = true;
                } else {
                    //===有一个没选中，直接退出最外层循环
                    isSelect = false;
                    break;
                }
            }
            mOnResfreshListener.onResfresh(isSelect);
        }

        /**
         * 删除item事件----
         */
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's current position. cart_id keeps the id of the last deleted item.
                int position = holder.getAdapterPosition();
                cart_id = data.get(position).getCart_id();
                // The swipe layout is closed before the data changes, so the reused holder is not
                // shown in its open state.
                holder.sll_main.setStatus(SwipeListLayout.Status.Close, true);
                if (mOnDeleteClickListener != null) {
                    // The listener runs before the removal, so position and cart id still describe
                    // the deleted product.
                    mOnDeleteClickListener.onDeleteClick(view, position, data.get(position).getCart_id());
                }
                data.remove(position);
                ShopCartActivity.isSelectFirst(data);
                // A full redraw rebinds every row, so header visibility and positions follow the
                // shortened list.
                notifyDataSetChanged();
            }
        });

        //===============复选框未选中，选中===================================
        if (data.get(position).isSelect()) {
            holder.ivShopCartClothSel.setImageDrawable(context.getResources().getDrawable(R.drawable.shopcart_selected));
        } else {
            holder.ivShopCartClothSel.setImageDrawable(context.getResources().getDrawable(R.drawable.shopcart_unselected));
        }
        if (data.get(position).isShopSelect()) {
            holder.ivShopCartShopSel.setImageDrawable(context.getResources().getDrawable(R.drawable.shopcart_selected));
        } else {
            holder.ivShopCartShopSel.setImageDrawable(context.getResources().getDrawable(R.drawable.shopcart_unselected));
        }
        //============清单选择===================
        holder.ivShopCartClothSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //==============商品选择点击===================
                data.get(position).setSelect(!data.get(position).isSelect());
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getIsFirst() == 1) {//所属商家销第一个，判断是否选中
                        for (int j = 0; j < data.size(); j++) {
                            if (data.get(j).getStore_id() == data.get(i).getStore_id()) {//同一商家
                                if (data.get(j).isSelect() == false) {//有一个clothselect没有选中时，所属商家也不chenck,直接跳出当前循环
                                    data.get(i).setShopSelect(false);
                                    break;
                                } else {//被选中直接走else
                                    data.get(i).setShopSelect(true);
                                }
                            }
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });
        //商铺选择点击
        holder.ivShopCartShopSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the store's first row reacts. Its toggled store flag is copied to the
                // select flag of every row with the same store id, including itself.
                if (data.get(position).getIsFirst() == 1) {
                    data.get(position).setShopSelect(!data.get(position).isShopSelect());
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getStore_id() == data.get(position).getStore_id()) {
                            data.get(i).setSelect(data.get(position).isShopSelect());
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        int count = (data == null ? 0 : data.size());
        if (headerView != null) {
            count++;
        }
        return count;
    }


    public View getHeaderView() {
        return headerView;
    }

    /**
     * Looks up each view of a cart row once, so later binds reuse them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_ShopCartHeader;
        private ImageView ivShopCartShopSel;
        private TextView store_name;//店铺名称
        private ImageView ivShopCartClothSel;
        private ImageView small_pic;
        private TextView title;
        private TextView color;
        private TextView goods_price;
        private TextView num;
        private TextView tv_delete;
        private SwipeListLayout sll_main;
        private ImageView iv_fix;

        public MyViewHolder(View view) {
            super(view);
            rl_ShopCartHeader = (RelativeLayout) view.findViewById(R.id.rl_ShopCartHeader);
            ivShopCartShopSel = (ImageView) view.findViewById(R.id.iv_item_shopcart_shopselect);
            store_name = (TextView) view.findViewById(R.id.store_name);
            ivShopCartClothSel = (ImageView) view.findViewById(R.id.tv_item_shopcart_clothselect);
            title = (TextView) view.findViewById(R.id.title);
            color = (TextView) view.findViewById(R.id.color);
            goods_price = (TextView) view.findViewById(R.id.goods_price);
            num = (TextView) view.findViewById(R.id.num);
            tv_delete = (TextView) view.findViewById(R.id.tv_delete);
            sll_main = (SwipeListLayout) view.findViewById(R.id.sll_main);
            iv_fix = (ImageView) view.findViewById(R.id.iv_fix);
            small_pic = (ImageView) view.findViewById(R.id.small_pic);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * Receives the tapped view, the position before removal and the cart id of the deleted
     * product.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick(View view, int position, int cart_id);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener mOnDeleteClickListener) {
        this.mOnDeleteClickListener = mOnDeleteClickListener;
    }

    public void setResfreshListener(OnResfreshListener mOnResfreshListener) {
        this.mOnResfreshListener = mOnResfreshListener;
    }

    /**
     * The flag is true only when the list is non-empty and every product in it is selected.
     */
    public interface OnResfreshListener {
        void onResfresh(boolean isSelect);
    }

}

/*
 * Lists ItemModel amounts with toggleable single selection. A tap updates lastPressIndex, rebinds
 * all rows so that only the matching row is drawn selected with white text, and passes the tapped
 * position to ChongPositionListener. Data enters only through replaceAll. Holder implements the
 * BaseViewHolder.setData bind hook.
 */
package com.mivono.charge.adpters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivono.charge.R;
import com.mivono.charge.mode.ItemModel;

import java.util.ArrayList;

public class ChongzhingAdapter extends RecyclerView.Adapter<ChongzhingAdapter.BaseViewHolder>{

    /**
     * Called on every tap without a null check, so SetPositionListener must run before any row can
     * be tapped.
     */
    ChongPositionListener listener;
   private ArrayList<ItemModel> dataList =new ArrayList<ItemModel>();
    public void SetPositionListener (ChongPositionListener mlistener){
        listener=mlistener;
    }


    // 使用click index记录按下的位置,以实现背景色的设置
    private  int lastPressIndex = -1;

    public void replaceAll(ArrayList<ItemModel> list) {
       // Copies into the adapter's own list rather than keeping the caller's; null or empty input
       // leaves it empty, and the full refresh redraws every row.
       dataList.clear();
       if(list!=null && list.size()>0) {
           dataList.addAll(list);
       }
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chongzhi_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.setData(dataList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so onCreateViewHolder always builds a Holder whatever
        // viewType is.
        return -1;
    }

    @Override
    public int getItemCount() {
        return dataList !=null?dataList.size():0;
    }


    private class Holder extends BaseViewHolder{
        private TextView tv;
        private TextView tv1;
        private LinearLayout lay;
       public  Holder(View view){
            super(view);
            tv = (TextView)view.findViewById(R.id.txt);
            tv1 = (TextView)view.findViewById(R.id.txt1);
            lay=(LinearLayout)view.findViewById(R.id.lay);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row again clears the selection to -1, and tapping
                    // another row moves it. For example, tap 2 gives 2, tap 2 again gives -1, tap
                    // 0 gives 0. The listener still gets the tapped position when the tap
                    // deselects.
                    int position = getAdapterPosition();
                    if (lastPressIndex == position) {
                        lastPressIndex = -1;
                    } else
                        lastPressIndex = position;
                    // A full refresh is needed because the previously selected row, anywhere in
                    // the list, must be redrawn unselected.
                    notifyDataSetChanged();
                    listener.getposition(position);
                }
            });
        }
        @Override
        void setData(ItemModel data) {
            if(data != null) {
                // Amounts show as "<money1>元" and "到账:<money2>元".
                tv.setText(data.getMoney1()+"元");
                tv1.setText("到账:"+data.getMoney2()+"元");

                // Both branches set all three selected flags and both text colors because a
                // recycled holder may carry the other state.
                if (getAdapterPosition() == lastPressIndex) {
                    tv.setSelected(true);
                    tv1.setSelected(true);
                    lay.setSelected(true);
                    tv.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.white));
                    tv1.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.white));
                } else {
                    lay.setSelected(false);
                    tv.setSelected(false);
                    tv1.setSelected(false);
                    tv.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.text_m_black));
                    tv1.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.ok_btn));
                }
            }
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        void setData(ItemModel data) {
            // 交给子类去实现
        }
    }

}

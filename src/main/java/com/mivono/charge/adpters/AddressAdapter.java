/*
 * Shows a list of AddressMode entries, each row with addressee, phone, address and a
 * default-address button that is visible only when is_default is "1". Two listener slots drive
 * interaction. The OnItemClickLitener is attached to the rl_all row area when each row is created.
 * The OnItemClickLitener1 is attached to the delete view inside the SwipeListLayout at every bind.
 * A delete tap reports the row and then closes the swiped row.
 */
package com.mivono.charge.adpters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.charge.R;
import com.mivono.charge.mode.AddressMode;
import com.mivono.charge.ui.SwipeListLayout;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder>{
 List<AddressMode> addressModes;
    /**
     * Row-tap listener; it is read only in onCreateViewHolder, so it must be set before rows are
     * created, or those rows never get a tap handler.
     */
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Delete listener; it is read at each bind, so setting it affects rows bound from then on.
     */
    private OnItemClickLitener1 mOnItemClickLitener1;
 Context context;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public void setOnItemClickLitener1(OnItemClickLitener1 mOnItemClickLitener)
    {
        this.mOnItemClickLitener1 = mOnItemClickLitener;
    }

 public AddressAdapter(List<AddressMode> addressModes, Context context){
  this.addressModes =addressModes;
     this.context=context;


}

 @Override
 public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
  View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shipping_address, parent,false);
     final ViewHolder viewHolder = new ViewHolder(view);
     if (mOnItemClickLitener != null) {
         // The tap reads getAdapterPosition when it happens, so the reported index follows the row
         // even if items have shifted since creation.
         viewHolder.rl_all.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 mOnItemClickLitener.onItemClick(viewHolder.rl_all,  viewHolder.getAdapterPosition());
             }
         });
     }
  return viewHolder;
 }

 @Override
 public void onBindViewHolder(final ViewHolder holder, final int position) {
     if (mOnItemClickLitener1 != null)
     {
         holder.tv_delete.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v)
             {
                 // Reports the delete tap first, then closes the swiped row through
                 // SwipeListLayout.setStatus(Close, true).
                 mOnItemClickLitener1.onItemClick(holder.tv_delete, position);
                 holder.sll_main.setStatus(SwipeListLayout.Status.Close,true);
             }
         });
     }
     // Only the exact string "1" shows the default button; "0" or any other value hides it. The
     // else branch is needed because a recycled holder may still show it from an earlier row.
     // getIs_default must not return null, or equals throws.
     if (addressModes.get(position).getIs_default().equals("1")){
         holder.btn_def.setVisibility(View.VISIBLE);
     }else{holder.btn_def.setVisibility(View.GONE);}
  holder.tv_name.setText(addressModes.get(position).getAddressee());
         holder.tv_phone.setText(addressModes.get(position).getPhone());
         holder.tv_address.setText(addressModes.get(position).getAddress());

 }
 @Override
 public int getItemCount() {
     return addressModes.size();
 }
    /**
     * Looks up the row's child views once per inflation so that binding reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
     SwipeListLayout sll_main;
     TextView tv_delete;
     Button btn_def;
     TextView tv_name;
     TextView tv_phone;
     TextView tv_address;
     RelativeLayout rl_all;
     public ViewHolder(View itemView) {
         super(itemView);
         sll_main = (SwipeListLayout) itemView.findViewById(R.id.sll_main);
         tv_delete=(TextView)itemView.findViewById(R.id.tv_delete);
         btn_def=(Button)itemView.findViewById(R.id.btn_def);
         tv_name=(TextView)itemView.findViewById(R.id.tv_name);
         tv_phone=(TextView)itemView.findViewById(R.id.tv_phone);
         tv_address=(TextView)itemView.findViewById(R.id.tv_address);
         rl_all=(RelativeLayout) itemView.findViewById(R.id.rl_all);
     }
    }
}

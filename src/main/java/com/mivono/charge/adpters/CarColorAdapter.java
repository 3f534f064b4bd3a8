/*
 * Shows color swatches built from color strings, with one selected index drawn with select_color
 * and every other swatch drawn with btn_gray222. Taps are reported to OnItemClickLitener with the
 * current adapter position. A tap does not change the selection; setSelection does, and it rebinds
 * every row so the marker moves.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivono.charge.R;

import java.util.List;

public class CarColorAdapter extends RecyclerView.Adapter<CarColorAdapter.ViewHolder>{
List<String>ColorList;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Starts at 0, so the first swatch appears selected before any setSelection call.
     */
    private int selected=0;
    Activity mcomtext;
public CarColorAdapter(List<String> colorList,Activity context){
    ColorList=colorList;
    mcomtext=context;
}
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public void setSelection(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_color, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each string must be one that Color.parseColor accepts, such as "#FF0000"; otherwise
        // binding throws IllegalArgumentException.
        holder.color_img.setBackgroundColor(Color.parseColor(ColorList.get(position)));
        if(selected==position){
            holder.color_img.setImageResource(R.drawable.select_color);
        }
        else{holder.color_img.setImageResource(R.drawable.btn_gray222);}
        // The handler is attached only if a listener is already set at bind time; rows bound
        // earlier get one on their next bind.
        if (mOnItemClickLitener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return ColorList.size();
    }
     class ViewHolder extends RecyclerView.ViewHolder{
         ImageView color_img;
        public ViewHolder(View itemView) {
            super(itemView);
            color_img=(ImageView)itemView.findViewById(R.id.color_img);
        }
    }
}

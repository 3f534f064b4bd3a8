/*
 * Lists product parameters as text rows whose background alternates between two colors, chosen by
 * the parity of each entry's type.
 */
package com.mivono.charge.adpters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivono.charge.R;
import com.mivono.charge.entity.ParaInfo;

import java.util.List;

/**
 * 产品参数
 */
public class ParaAdapter extends RecyclerView.Adapter<ParaAdapter.ViewHolder> {

    List<ParaInfo> paraList;
    Context context;

    public ParaAdapter(List<ParaInfo> paraList, Context context) {
        this.paraList = paraList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_para, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_para;
        LinearLayout ll_para;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_para = (TextView) itemView.findViewById(R.id.tv_para);
            ll_para = (LinearLayout) itemView.findViewById(R.id.ll_para);

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Even types get beijing1 and odd ones beijing2, e.g. types 0, 1, 2 give beijing1,
        // beijing2, beijing1; a negative odd type such as -1 gives -1 % 2 = -1, which is not 0, so
        // it also gets beijing2.
        int type = paraList.get(position).getType();
        if (type % 2 == 0) {
            holder.tv_para.setBackgroundColor(context.getResources().getColor(R.color.beijing1));
        } else {
            holder.tv_para.setBackgroundColor(context.getResources().getColor(R.color.beijing2));
        }
        // Only the parameter name is written; the color is set before it on the same TextView.
        holder.tv_para.setText(paraList.get(position).getParaName());

    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, whose reference is stored as is.
        return paraList.size();
    }
}

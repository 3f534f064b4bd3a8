/*
 * Shows logistics records as a vertical timeline in a RecyclerView, one row per record in list
 * order. Each row has a dot, a line segment above and below it, the message and the time. The bind
 * step picks the dot image and the message colour from the record's type. It hides the outer
 * segment of the first and last rows, so the timeline starts and ends at a dot.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.charge.R;
import com.mivono.charge.mode.LogisticsData;

import java.util.ArrayList;

/**
 * An order's logistics trace as a timeline, in the server's order. The first node (type 0) is the
 * current one and is marked in green.
 */
public class TraceAdapter extends RecyclerView.Adapter<TraceAdapter.ViewHolder> {
    private Activity context;
    private ArrayList<LogisticsData> list;

    public TraceAdapter(Activity context, ArrayList<LogisticsData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trace, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LogisticsData data = list.get(position);
        holder.tv_message.setText(data.getMessage());
        holder.tv_time.setText(data.getAdd_time());
        // Type 0 gets the current-node dot and the ok_btn colour, and every other type gets the
        // plain dot and black text. Both branches set both values, because a recycled holder may
        // still carry the other style.
        if (data.getType() == 0) {
            holder.iv_dot.setImageResource(R.drawable.mo_trace_dot_now);
            holder.tv_message.setTextColor(ContextCompat.getColor(context, R.color.ok_btn));
        } else {
            holder.iv_dot.setImageResource(R.drawable.mo_trace_dot);
            holder.tv_message.setTextColor(ContextCompat.getColor(context, R.color.text_m_black));
        }
        // The line runs from the first node down to the last.
        holder.line_top.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        // With a single record, position 0 is also the last, so both segments are hidden and only
        // the dot shows.
        holder.line_bottom.setVisibility(position == list.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View line_top;
        ImageView iv_dot;
        View line_bottom;
        TextView tv_message;
        TextView tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            line_top = itemView.findViewById(R.id.line_top);
            iv_dot = (ImageView) itemView.findViewById(R.id.iv_dot);
            line_bottom = itemView.findViewById(R.id.line_bottom);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}

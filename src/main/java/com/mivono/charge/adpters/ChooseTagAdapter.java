/*
 * Draws tags whose look follows a selection map. Subclasses say how to read a tag's id and name,
 * onBindViewHolder colours each tag from isSelected by that id, and taps go to the
 * OnItemClickLitener with the adapter position. After construction the adapter itself never writes
 * to isSelected.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivono.charge.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tags of the product filter (brands, colours). Several may be selected; the caller toggles them in
 * isSelected and redraws the tag.
 */
public abstract class ChooseTagAdapter<T> extends RecyclerView.Adapter<ChooseTagAdapter.ViewHolder> {
    private List<T> list;
    private Activity context;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Selection by tag id. Every id of the list starts out unselected.
     */
    public Map<Integer, Boolean> isSelected = new HashMap<>();

    /**
     * id is called here, from the superclass constructor, so a subclass's id must use only the tag
     * passed in and no subclass fields, which are not yet set.
     */
    ChooseTagAdapter(List<T> list, Activity context) {
        this.list = list;
        this.context = context;
        // Tags that share an id share one entry. For example, two brands with id 3 are selected or
        // cleared together.
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(id(list.get(i)), false);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_tag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tv_tag.setText(name(list.get(position)));
        // The lookup expects an entry for every bound tag's id, so a tag added to the list after
        // construction needs a put into isSelected before it is drawn. Selected tags use ok_btn
        // with white text; the rest use beijing1 with text_m_black.
        if (isSelected.get(id(list.get(position)))) {
            holder.tv_tag.setBackgroundColor(ContextCompat.getColor(context, R.color.ok_btn));
            holder.tv_tag.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.tv_tag.setBackgroundColor(ContextCompat.getColor(context, R.color.beijing1));
            holder.tv_tag.setTextColor(ContextCompat.getColor(context, R.color.text_m_black));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * These are package-private, so every subclass has to live in this package.
     */
    abstract int id(T tag);

    abstract String name(T tag);

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tag;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }
}

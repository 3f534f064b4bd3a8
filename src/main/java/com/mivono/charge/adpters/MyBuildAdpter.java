/*
 * Fills the list of station applications from MybuildMode entries, reusing each row view together
 * with its tagged ViewHolder. Each row shows the name, the address and the application time with a
 * fixed prefix. It also shows a status word and color chosen from the status code, and a picture
 * that Glide loads center-cropped at 300 pixels square, with the same drawable shown while loading
 * and on error.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.mode.MybuildMode;

import java.util.ArrayList;

/**
 * Stations applied for: picture, name, address, application time and review status (0 under
 * review, 1 passed, 2 rejected).
 */
public class MyBuildAdpter extends BaseAdapter {
    private ArrayList<MybuildMode> list;
    private Activity context;

    public MyBuildAdpter(ArrayList<MybuildMode> list, Activity context) {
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
        // The position doubles as the id, so ids do not stay the same when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only a null view is inflated and given a holder; a recycled view hands its holder back
        // through the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.item_my_build, null);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.status = (TextView) view.findViewById(R.id.status);
            holder.address = (TextView) view.findViewById(R.id.address);
            holder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every field is set on each call, since a recycled row still shows the previous
        // application's values.
        holder.name.setText(list.get(i).getName());
        holder.address.setText(list.get(i).getAddress());
        holder.time.setText("申请时间：" + list.get(i).getTime());
        // Only 1 and 2 have their own text; 0 and any other code show as under review.
        if (list.get(i).getStatus() == 1) {
            holder.status.setText("已通过");
            // Text and color are both set in every branch, so a recycled row never keeps the
            // previous application's color.
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.ok_btn));
        } else if (list.get(i).getStatus() == 2) {
            holder.status.setText("未通过");
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.text_pay));
        } else {
            holder.status.setText("审核中");
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
        // Glide replaces a pending request on the same image view, so the picture of a row
        // scrolled away earlier does not land here.
        Glide
                .with(context)
                .load(list.get(i).getImgurl())
                .centerCrop()
                .override(300, 300)
                .placeholder(R.drawable.yatulogo)
                .error(R.drawable.yatulogo)
                .into(holder.img);
        return view;
    }

    static class ViewHolder {
        ImageView img;
        TextView name;
        TextView status;
        TextView address;
        TextView time;
    }
}

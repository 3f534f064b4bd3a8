/*
 * Binds invitation records to a ListView with the usual holder pattern. item_share_detail is
 * inflated only when no row is recycled, and its five views are cached in the tag. Each bind
 * copies the record's mobile, type, message and time as they are and starts a Glide load for the
 * avatar.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.mode.ShareDetailMode;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Invitation history: the invited user's avatar and mobile, what the invitation earned, why and
 * when.
 */
public class ShareDetailAdpter extends BaseAdapter {
    private ArrayList<ShareDetailMode> list;
    private Activity context;

    public ShareDetailAdpter(ArrayList<ShareDetailMode> list, Activity context) {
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.item_share_detail, null);
            holder = new ViewHolder();
            holder.head_img = (CircleImageView) view.findViewById(R.id.head_img);
            holder.mobile = (TextView) view.findViewById(R.id.mobile);
            holder.type = (TextView) view.findViewById(R.id.type);
            holder.message = (TextView) view.findViewById(R.id.message);
            holder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The text fields are shown without formatting, and a null value shows as empty text.
        holder.mobile.setText(list.get(i).getMobile());
        holder.type.setText(list.get(i).getType());
        holder.message.setText(list.get(i).getMessage());
        holder.time.setText(list.get(i).getTime());
        // The avatar is decoded at 100 by 100 pixels and cropped to fill the round view, and a
        // failed load shows the logo. Starting a new load into the same view on every bind lets
        // Glide replace the request left over from the row's previous record.
        Glide.with(context).load(list.get(i).getImgurl()).override(100, 100)
                .error(R.drawable.yatulogo).centerCrop().into(holder.head_img);
        return view;
    }

    static class ViewHolder {
        CircleImageView head_img;
        TextView mobile;
        TextView type;
        TextView message;
        TextView time;
    }
}

/*
 * Fills home page news rows from a list of HomeNewsMode, reusing each row view together with the
 * ViewHolder stored in its tag, so the child views are looked up only once per inflated view. Each
 * row gets its title, summary and time, and a picture that Glide loads center-cropped at 300 by
 * 220 pixels, with the same drawable shown while loading and on error.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.mode.HomeNewsMode;

import java.util.ArrayList;

/**
 * News items of the home page: picture, title, summary and time.
 */
public class HomeNewsAdpter extends BaseAdapter {
    private ArrayList<HomeNewsMode> list;
    private Activity context;

    public HomeNewsAdpter(ArrayList<HomeNewsMode> list, Activity context) {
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
        // A null view means there is no row to recycle: one is inflated and its child views are
        // kept in a holder set as its tag. Otherwise the holder is taken back from the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.item_home_news, null);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.intro = (TextView) view.findViewById(R.id.intro);
            holder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every field is set on each call, since a recycled view still shows the previous row's
        // values.
        holder.title.setText(list.get(i).getTitle());
        holder.intro.setText(list.get(i).getIntro());
        holder.time.setText(list.get(i).getTime());
        // Glide replaces any pending request on this image view, so during a fast scroll a picture
        // meant for an earlier row does not land here.
        Glide
                .with(context)
                .load(list.get(i).getImgur())
                .centerCrop()
                .override(300, 220)
                .placeholder(R.drawable.yatulogo)
                .error(R.drawable.yatulogo)
                .into(holder.img);
        return view;
    }

    static class ViewHolder {
        ImageView img;
        TextView title;
        TextView intro;
        TextView time;
    }
}

/*
 * Fills a grid with pictures of glasses from a list of URLs. A row view is inflated only when none
 * is recycled. Each bind starts a new Glide load into the row's glass_img view, with the logo
 * while loading and an error image if the load fails.
 */
package com.mivono.charge.glass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;

import java.util.ArrayList;

/**
 * The glasses that can be tried on, as a grid of pictures; ShowPicActivity puts the tapped one on
 * the photo.
 */
public class GlassImgShowAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> list;

    public GlassImgShowAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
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
        if (view == null) {
            view = View.inflate(context, R.layout.item_glass_img, null);
        }
        // No holder is kept, so findViewById runs on every bind.
        Glide.with(context)
                .load(list.get(i))
                .fitCenter()
                .placeholder(R.drawable.yatulogo)
                .error(R.drawable.img_error)
                .into((ImageView) view.findViewById(R.id.glass_img));
        return view;
    }
}

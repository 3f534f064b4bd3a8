/*
 * Lays out a post's picture URLs in a grid of 300-pixel, center-cropped thumbnails. Each
 * thumbnail's tag holds its position, and a tap passes the whole list plus that position to
 * ListImageActivity under the extras "list" and "position".
 */
package com.mivono.charge.adpters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.ListImageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one community post, in a grid. Tapping a picture opens all of them full screen
 * in ListImageActivity, at the tapped one.
 */
public class CommutyGridAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<String> list;

    public CommutyGridAdapter(Context context, List<String> list) {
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
        // The position doubles as the id, so ids do not stay the same when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A recycled view is reused as it is, and only a null view is inflated; the image view
            // is looked up again on every call.
            view = View.inflate(context, R.layout.item_commuty_grid, null);
        }
        ImageView img = (ImageView) view.findViewById(R.id.grid_img);
        // Set again on each call because a reused view still carries the position of the row it
        // showed before.
        img.setTag(R.id.grid_img, i);
        img.setOnClickListener(this);
        Glide.with(context)
                .load(list.get(i))
                .centerCrop()
                .override(300, 300)
                .placeholder(R.drawable.yatulogo)
                .error(R.drawable.yatulogo)
                .into(img);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The tag is stored as an Integer under the key R.id.grid_img and unboxed here.
        int i = (int) view.getTag(R.id.grid_img);
        Intent intent = new Intent(context, ListImageActivity.class);
        // The extra needs an ArrayList and the list may be any List, so it is copied.
        intent.putStringArrayListExtra("list", new ArrayList<>(list));
        intent.putExtra("position", i);
        context.startActivity(intent);
    }
}

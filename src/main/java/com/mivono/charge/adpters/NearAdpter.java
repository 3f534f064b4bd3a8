/*
 * Shows nearby charging stations with name, distance in km, last charge time, address and a
 * Glide-loaded photo, reusing rows through a ViewHolder. Tapping a row's navigation area stores
 * that station's coordinates in static fields and opens a bottom dialog. The dialog's click
 * handler later reads those fields to start NaviActivity or to pass them to PressUtil.invokingGD.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.mode.NearMode;
import com.mivono.charge.navi.NaviActivity;
import com.mivono.charge.ui.BottomDialogBuilder;
import com.mivono.charge.utils.PressUtil;

import java.util.ArrayList;

public class NearAdpter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<NearMode> list;
    private Activity context;
    /**
     * Static, written by onClick and read by click; they hold the last tapped station and are
     * shared by all instances.
     */
    private static double near_lat3, near_lng3;

    public NearAdpter(ArrayList<NearMode> list, Activity context) {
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
        // First use inflates the row and caches its child views in a holder on the row's tag;
        // recycled rows fetch the holder back and skip the findViewById calls.
        if (view == null) {
            view = View.inflate(context, R.layout.item_nearstation, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.distance = (TextView) view.findViewById(R.id.dis);
            holder.addtime = (TextView) view.findViewById(R.id.addtime);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.address = (TextView) view.findViewById(R.id.address);
            holder.navilay = (LinearLayout) view.findViewById(R.id.navi);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Reset on every bind because a recycled row may still carry another position.
        holder.navilay.setTag(R.id.navi, i);
        holder.navilay.setOnClickListener(this);
        holder.title.setText(list.get(i).getName());
        holder.distance.setText(list.get(i).getDistance() + "km");
        holder.addtime.setText("上次充电时间:" + list.get(i).getAddtime());
        holder.address.setText(list.get(i).getAddress());

        // Requests a 300x300 center-cropped image, showing the logo while loading and when loading
        // fails; loading into a recycled ImageView replaces the earlier request for it.
        Glide
                .with(context)
                .load(list.get(i).getImage())
                .centerCrop()
                .override(300, 300)
                .placeholder(R.drawable.yatulogo)
                .error(R.drawable.yatulogo)
                .into(holder.img);
        return view;
    }

    static class ViewHolder {
        TextView title;
        TextView distance;
        TextView addtime;
        TextView address;
        ImageView img;
        LinearLayout navilay;

    }

    /**
     * The three dialog buttons share one handler; str is the prompt passed to show.
     */
    private void shownavi(String str) {
        new BottomDialogBuilder(context)
                .setLayoutId(R.layout.bottom_navi_dialog)
                .setOnClickListener(R.id.localnavi, click)
                .setOnClickListener(R.id.gaode, click)
                .setOnClickListener(R.id.cancel, click)
                .show(str);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navi://导航
                // The coordinates are saved before the dialog opens, because the dialog buttons
                // carry no position and click reads only the static fields.
                int i = (int) view.getTag(R.id.navi);
                near_lat3 = list.get(i).getLat();
                near_lng3 = list.get(i).getLng();
                String str = "将导航至: " + list.get(i).getName();
                shownavi(str);
                break;

        }
    }

    /**
     * Cancel matches neither branch, so it starts nothing here.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.localnavi) {
                Intent intent = new Intent(context, NaviActivity.class);
                intent.putExtra("lat", near_lat3);
                intent.putExtra("lng", near_lng3);
                context.startActivity(intent);
            } else if (view.getId() == R.id.gaode) {
                PressUtil.invokingGD(context, near_lat3, near_lng3);
            }
        }
    };
}

/*
 * Fills a list view with StationMode rows, reusing each row's child views through a ViewHolder
 * kept in the row's tag. Each row's navigation area stores its list position as a tag under
 * R.id.navi and uses the adapter itself as its click listener. A tap copies that station's
 * latitude and longitude into two static fields and opens a bottom dialog titled with the station
 * name. The dialog buttons share one listener that reads those fields either to start NaviActivity
 * with "lat" and "lng" extras or to pass them to PressUtil.invokingGD.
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
import com.mivono.charge.mode.StationMode;
import com.mivono.charge.navi.NaviActivity;
import com.mivono.charge.ui.BottomDialogBuilder;
import com.mivono.charge.utils.PressUtil;

import java.util.ArrayList;

public class StationListAdpter extends BaseAdapter implements View.OnClickListener {
    private Activity context;
    private ArrayList<StationMode> list;
    /**
     * Static, so one pair of coordinates is shared by every instance of this adapter; onClick must
     * write it before the dialog's buttons read it.
     */
    private static double near_lat1;
    private static double near_lng1;
    /**
     * Picks the action by the clicked button's id; a cancel tap matches neither branch, so this
     * listener does nothing for it.
     */
    View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.localnavi) {
                Intent intent = new Intent(context, NaviActivity.class);
                intent.putExtra("lat", near_lat1);
                intent.putExtra("lng", near_lng1);
                context.startActivity(intent);
            } else if (view.getId() == R.id.gaode) {
                PressUtil.invokingGD(context, near_lat1, near_lng1);

            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi:
                // Reads the position that getView stored under the R.id.navi key; the int cast
                // relies on an Integer being there.
                int pos = (int) v.getTag(R.id.navi);
                near_lat1 = list.get(pos).getLat();
                near_lng1 = list.get(pos).getLng();
                String title = "将导航至: " + list.get(pos).getName();
                shownavi(title);
                break;
        }
    }
    public StationListAdpter(ArrayList<StationMode> list, Activity context) {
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
        ViewHolder viewHolder=null;
        if(view==null){
            view=View.inflate(context, R.layout.item_station, null);
            viewHolder=new ViewHolder();
            viewHolder.title=view.findViewById(R.id.title);
            viewHolder.distance=view.findViewById(R.id.dis);
            viewHolder.price=view.findViewById(R.id.dushu);
            viewHolder.img=view.findViewById(R.id.img);
            viewHolder.address=view.findViewById(R.id.address);
            viewHolder.navilay=(LinearLayout) view.findViewById(R.id.navi);
            view.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)view.getTag();
        }
        // Set on every call, not only when inflating, because a recycled row still carries its old
        // position and a tap would otherwise pick the wrong station.
        viewHolder.navilay.setTag(R.id.navi, i);
        viewHolder.navilay.setOnClickListener(StationListAdpter.this);
        viewHolder.title.setText(list.get(i).getName());
        viewHolder.distance.setText(PressUtil.doubleToString(list.get(i).getDistance())+"km");
        viewHolder.price.setText(list.get(i).getPrice());
        viewHolder.address.setText(list.get(i).getAddress());
        // Glide replaces any image left from a recycled row, shows the logo drawable while loading
        // and on error, and requests the image at 300 by 300, center-cropped.
        Glide.with(context).load(list.get(i).getImage()).centerCrop().placeholder(R.drawable.yatulogo).override(300,300).error(R.drawable.yatulogo).into(viewHolder.img);
        return view;
    }
    static class ViewHolder{
        TextView title;
        TextView price;
        TextView distance;
        TextView address;
        ImageView img;
        LinearLayout navilay;
    }
    private void shownavi(String s) {
        new BottomDialogBuilder(context).setLayoutId(R.layout.bottom_navi_dialog)
                .setOnClickListener(R.id.localnavi, click)
                .setOnClickListener(R.id.gaode, click)
                .setOnClickListener(R.id.cancel, click)
                .show(s);
    }

}

/*
 * Shows StationMode entries in a list, inflating item_wash_car rows once and then reusing their
 * child views through a ViewHolder stored as the row's tag. Tapping a row's navigation area looks
 * up the position tagged under R.id.navi, saves that entry's coordinates in two static fields and
 * opens a bottom dialog named after the entry. The dialog's shared listener then either starts
 * NaviActivity with the coordinates as "lat" and "lng" extras or hands them to
 * PressUtil.invokingGD.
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

public class WashCarListAdpter extends BaseAdapter implements View.OnClickListener {
    private Activity context;
    private ArrayList<StationMode> list;
    /**
     * Class-level, so all instances of this adapter share the last chosen destination; it is
     * written in onClick and read later when a dialog button is tapped.
     */
    private static double near_lat1;
    private static double near_lng1;
    /**
     * One listener serves all three dialog buttons and chooses by view id; the cancel id reaches
     * neither branch here.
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
                // The position comes from the tag that getView sets under R.id.navi and is unboxed
                // from Integer by the cast.
                int pos = (int) v.getTag(R.id.navi);
                near_lat1 = list.get(pos).getLat();
                near_lng1 = list.get(pos).getLng();
                // The dialog title is a fixed prefix followed by the entry's name.
                String title = "将导航至: " + list.get(pos).getName();
                shownavi(title);
                break;
        }
    }
    public WashCarListAdpter(ArrayList<StationMode> list, Activity context) {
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
            view=View.inflate(context, R.layout.item_wash_car, null);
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
        // Recycled rows keep the previous position in this tag, so it is rewritten on each bind to
        // point at row i.
        viewHolder.navilay.setTag(R.id.navi, i);
        viewHolder.navilay.setOnClickListener(WashCarListAdpter.this);
        viewHolder.title.setText(list.get(i).getName());
        viewHolder.distance.setText(PressUtil.doubleToString(list.get(i).getDistance())+"km");
        viewHolder.price.setText(list.get(i).getPrice());
        viewHolder.address.setText(list.get(i).getAddress());
        // Loads the entry's image into the reused ImageView, replacing whatever a recycled row
        // showed, with the logo drawable as placeholder and error image, at 300 by 300,
        // center-cropped.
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

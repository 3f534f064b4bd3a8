/*
 * Reuses CarStoreAdapter's data, binding and click handling, and changes only the inflated cell
 * layout.
 */
package com.mivono.charge.adpters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivono.charge.R;
import com.mivono.charge.mode.CarStoreMode;

import java.util.ArrayList;

/**
 * Products of the horizontal "you may also like" row. Binds like CarStoreAdapter, in narrower
 * cells of a fixed width.
 */
public class CarLikesAdapter extends CarStoreAdapter {

    public CarLikesAdapter(ArrayList<CarStoreMode> list, Activity context) {
        super(list, context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The ViewHolder is CarStoreAdapter's, so item_car_like must contain the small_pic, title
        // and price ids that the inherited binding looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_like, parent, false);
        return new ViewHolder(view);
    }
}

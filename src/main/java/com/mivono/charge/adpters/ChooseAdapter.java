/*
 * Supplies a brand's id and brand_name to ChooseTagAdapter, where the id keys the selection map
 * and the name is the tag text.
 */
package com.mivono.charge.adpters;

import android.app.Activity;

import com.mivono.charge.mode.BrandMode;

import java.util.List;

/**
 * Brand tags of the product filter.
 */
public class ChooseAdapter extends ChooseTagAdapter<BrandMode> {

    public ChooseAdapter(List<BrandMode> list, Activity context) {
        super(list, context);
    }

    @Override
    int id(BrandMode tag) {
        return tag.getId();
    }

    @Override
    String name(BrandMode tag) {
        return tag.getBrand_name();
    }
}

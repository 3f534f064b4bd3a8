/*
 * Supplies a colour's id and color_name to ChooseTagAdapter; the id keys the shared selection map
 * and the name becomes the tag's text.
 */
package com.mivono.charge.adpters;

import android.app.Activity;

import com.mivono.charge.mode.ColorMode;

import java.util.List;

/**
 * Colour tags of the product filter.
 */
public class ChooseColorAdapter extends ChooseTagAdapter<ColorMode> {

    public ChooseColorAdapter(List<ColorMode> list, Activity context) {
        super(list, context);
    }

    @Override
    int id(ColorMode tag) {
        return tag.getId();
    }

    @Override
    String name(ColorMode tag) {
        return tag.getColor_name();
    }
}

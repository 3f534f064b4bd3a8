/*
 * Reuses MyBuildAdpter unchanged for invested stations, so any change to the rows there applies
 * here as well.
 */
package com.mivono.charge.adpters;

import android.app.Activity;

import com.mivono.charge.mode.MybuildMode;

import java.util.ArrayList;

/**
 * Stations invested in. The rows are the same as those of the stations applied for.
 */
public class MyIvestAdpter extends MyBuildAdpter {

    public MyIvestAdpter(ArrayList<MybuildMode> list, Activity context) {
        super(list, context);
    }
}

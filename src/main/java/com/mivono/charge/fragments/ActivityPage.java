/*
 * A page with no logic of its own. It inflates act_activity for the container without attaching
 * it, so the fragment manager adds it, and it inherits the BaseFragment helpers.
 */
package com.mivono.charge.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivono.charge.R;

/**
 * The activity tab: a title and a note that there are no activities at present.
 */
public class ActivityPage extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_activity, container, false);
    }
}

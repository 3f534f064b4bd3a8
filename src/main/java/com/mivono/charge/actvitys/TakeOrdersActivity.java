/*
 * An empty screen whose onCreate only shows the activity_take_orders layout.
 */
package com.mivono.charge.actvitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mivono.charge.R;

public class TakeOrdersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_orders);
    }
}

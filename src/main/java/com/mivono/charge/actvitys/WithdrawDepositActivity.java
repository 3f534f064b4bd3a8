/*
 * An empty screen whose onCreate only shows the activity_withdraw_deposit layout and does nothing
 * else.
 */
package com.mivono.charge.actvitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mivono.charge.R;

public class WithdrawDepositActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit);
    }
}

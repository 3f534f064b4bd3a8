/*
 * Shows one charging station's details and offers navigation, a phone call and the invite screen.
 * onCreate reads the station id and the destination coordinates from the intent and starts
 * Asynstationdetail. The task requests station/station-detail with the app's current position and
 * the id, then fills the views from the list object of the reply. The navigation and phone actions
 * read back what those views show, so they do nothing until the reply has filled them. Both
 * navigation choices head for the intent's coordinates, which are held in static fields that the
 * click listener reads.
 */
package com.mivono.charge.actvitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.mivono.charge.ChargeApp;
import com.mivono.charge.R;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.navi.NaviActivity;
import com.mivono.charge.ui.BottomDialogBuilder;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.PressUtil;

import org.json.JSONObject;

public class StationDetail extends BaseActivity {

    /**
     * Static, like the coordinates below, so each new StationDetail replaces the values set by the
     * one before; onDestroy cancels and clears the task.
     */
    private static Asynstationdetail as1;
    private static double near_lat2;
    private static double near_lng2;
    private int id;

    @BindView(R.id.sname)
    TextView sname;
    @BindView(R.id.saddres)
    TextView saddres;
    @BindView(R.id.dis)
    TextView dis;
    @BindView(R.id.dushu)
    TextView dushu;
    @BindView(R.id.opentime)
    TextView opentime;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.owner)
    TextView owner;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.navilay)
    LinearLayout navilay;

    @Override
    public void initViews() {
        setContentView(R.layout.station_detail);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an id extra, station 1 is requested; a missing lat or lng becomes 0.
        id = getIntent().getIntExtra("id", 1);
        near_lat2 = getIntent().getDoubleExtra("lat", 0);
        near_lng2 = getIntent().getDoubleExtra("lng", 0);

        setPageTitle("电站详情");
        setPageBack(null);
        as1 = new Asynstationdetail();
        as1.execute();


    }

    @OnClick({R.id.navilay, R.id.actlay, R.id.moblie,R.id.line_img})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.navilay:
                // The name is empty until the detail reply succeeds, which keeps the navigation
                // dialog closed before then.
                if (!sname.getText().toString().equals("")) {
                    shownavi("将导航至: " + sname.getText().toString());
                }
                break;
            case R.id.actlay:
                // Opens Share only for a logged-in user, otherwise the login screen.
                isIntent(this, Share.class);
                break;
            case R.id.moblie:
                if (!phone.getText().toString().equals("")) {
                    phonedialog(phone.getText().toString());
                }
                break;
        }
    }

    private void shownavi(String text) {
        // The same listener serves all three dialog buttons.
        new BottomDialogBuilder(this).setLayoutId(R.layout.bottom_navi_dialog).setOnClickListener(R.id.localnavi, click).setOnClickListener(R.id.gaode, click).setOnClickListener(R.id.cancel, click).show(text);
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both choices use near_lat2 and near_lng2 from the launching intent, not coordinates
            // from the detail reply. The cancel button also reaches this listener but matches
            // neither branch.
            if (view.getId() == R.id.localnavi) {
                Intent intent = new Intent(StationDetail.this, NaviActivity.class);
                intent.putExtra("lat", near_lat2);
                intent.putExtra("lng", near_lng2);
                startActivity(intent);
            } else if (view.getId() == R.id.gaode) {
                // PressUtil.invokingGD receives the same destination as the NaviActivity option.
                PressUtil.invokingGD(StationDetail.this, near_lat2, near_lng2);
            }
        }
    };


    /**
     * Example: with no login, tapping actlay opens LoginActivity instead of Share; once logged in,
     * the same tap opens Share.
     */
    private void isIntent(Context cxt, Class cls) {
        if (!LoginManager.isLogin()) {
            Intent intent = new Intent(cxt, LoginActivity.class);
            cxt.startActivity(intent);
        } else {
            Intent intent = new Intent(cxt, cls);
            cxt.startActivity(intent);
        }
    }

    private void phonedialog(final String number) {
        new MaterialDialog.Builder(this)
                .title("拨打")
                .content(number)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only POSITIVE acts. ACTION_DIAL with a tel: URI opens the dialer with
                        // the number filled in and does not place the call itself.
                        switch (which) {
                            case NEUTRAL:
                                break;
                            case POSITIVE:
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + number);
                                intent.setData(data);
                                startActivity(intent);
                                break;
                            case NEGATIVE:
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        if (as1 != null) {
            as1.cancel(true);
            as1 = null;
        }
        super.onDestroy();
    }

    public class Asynstationdetail extends GCAsyncTask<String, Void, JSONObject> {

        public Asynstationdetail() {
            super(StationDetail.this, null);
        }

        private String msg = "";

        @Override
        protected JSONObject doInBackground(String... str) {
            JSONObject o = null;
            // The query string is built by hand from ChargeApp's current latitude and longitude
            // and the station id; no body is sent.
            String path = "station/station-detail?lat=" + ChargeApp.getLat() + "&lon=" + ChargeApp.getLang() + "&id=" + id;
            try {
                o = HttpProxy.excuteRequest(path, null, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else
                    msg = "暂无网络，请检测网络连接";
                e.printStackTrace();
            }
            return o;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            System.out.println(result + "ddddddddd");
            if (result == null) {
                toastMessage(msg);
            } else {
                // Any status other than 1 leaves every view empty, so the navigation and phone
                // guards stay off.
                if (result.optInt("status") == 1) {
                    JSONObject list = result.optJSONObject("list");
                    sname.setText(list.optString("name"));
                    saddres.setText(list.optString("address"));
                    // distance is taken from the reply, formatted by PressUtil.doubleToString and
                    // given a km suffix.
                    dis.setText(PressUtil.doubleToString(list.optDouble("distance")) + "km");
                    dushu.setText(list.optString("price"));
                    opentime.setText(list.optString("open_time"));
                    phone.setText(list.optString("tel"));
                    owner.setText(list.optString("owner"));
                    // If the image fails to load, the yatulogo drawable is shown instead.
                    Glide.with(StationDetail.this).load(list.optString("image")).crossFade().error(R.drawable.yatulogo).into(img);
                }
            }
        }

    }

}

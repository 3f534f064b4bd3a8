/*
 * Shows the details of one refund. onCreate reads the "refund_id" extra and starts an
 * AsynRefundDetail task. Its background step posts the session id and that id to
 * "mall-order/get-refund-detail" through HttpProxy, and its onPostExecute fills the bound views
 * from the reply's "list" object. The task is kept in a field so that onDestroy can cancel it. The
 * phone row dials whatever text the tel view holds, so it has the shop's number only after a
 * successful load.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.mivono.charge.R;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.ui.GCAsyncTask;

import org.json.JSONObject;

public class AfterSaleDetailActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.refund_time)
    TextView refund_time;
    @BindView(R.id.refund_sum)
    TextView refund_sum;
    @BindView(R.id.refund_reason)
    TextView refund_reason;
    @BindView(R.id.apply_time)
    TextView apply_time;
    @BindView(R.id.refund_status)
    TextView refund_status;
    @BindView(R.id.order_no_group)
    TextView order_no_group;
    @BindView(R.id.tel)
    TextView tel;
    @BindView(R.id.store_name)
    TextView store_name;
    @BindView(R.id.iv_small_pic)
    ImageView iv_small_pic;
    @BindView(R.id.tv_type)
    TextView tv_type;
    @BindView(R.id.pro_price)
    TextView pro_price;
    /**
     * Read from the launching Intent in onCreate before the task starts, because doInBackground
     * reads this field on the worker thread.
     */
    String refund_id;
    /**
     * The detail request of this screen, cancelled in onDestroy.
     */
    private AsynRefundDetail as;

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, for example "tel:" + "12345".
     * It does not place the call.
     */
    @OnClick({R.id.rl_phone})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_phone:
                Intent localIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:"
                                + tel.getText().toString()));
                startActivity(localIntent);
                break;
        }

    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_after_sale_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("退款详情");
        // This must come before execute(), or the request would be sent with a null refund id.
        refund_id = getIntent().getStringExtra("refund_id");
        as = new AsynRefundDetail();
        as.execute();
    }

    @Override
    protected void onDestroy() {
        // Stops a request that is still running when the screen goes away, and drops the reference
        // to it.
        if (as != null) {
            as.cancel(true);
            as = null;
        }
        super.onDestroy();
    }
    /**
     * Takes no arguments. A null result tells onPostExecute that the request threw, and msg then
     * says why.
     */
    public class AsynRefundDetail extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynRefundDetail() {
            super(AfterSaleDetailActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject result = null;
            String tag = "mall-order/get-refund-detail";
            try {
                // request parameters are sent as keyN / valueN pairs
                JSONObject json = new JSONObject();
                json.put("key1", "session_id");
                // accumulate on a key that is not yet present stores the value just as put would.
                json.accumulate("value1", LoginManager.getUser().getSession_id());

                json.put("key2", "refund_id");
                json.accumulate("value2", refund_id);
                result = HttpProxy.excuteRequest(tag, json, false);
            } catch (Exception e) {
                // A MyException's own text is shown to the user. Any other exception, including a
                // failure to get the logged-in user's session, gets the generic network message.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Only a thrown exception leaves result null here, so msg holds the message set in the
            // catch block.
            if (result == null) {
                toastMessage(msg);
            } else {
                // Only status 1 counts as success. A missing status reads as 0 through optInt, so
                // it lands in the "no data" branch.
                if (result.optInt("status") == 1) {
                    JSONObject json = result.optJSONObject("list");
                    refund_time.setText(json.optString("refund_time"));
                    // optString returns "" for a missing key, so an absent price shows as just "¥
                    // ".
                    refund_sum.setText("¥ " + json.optString("refund_price"));
                    refund_reason.setText(json.optString("refund_reason"));
                    apply_time.setText(json.optString("apply_time"));
                    order_no_group.setText(json.optString("order_no_group"));
                    tel.setText(json.optString("tel"));
                    store_name.setText(json.optString("store_name"));
                    // Only codes 1 to 4 have a label. Any other value leaves refund_status with
                    // the text it already had.
                    if (json.optInt("refund_status")== 1) {
                        refund_status.setText("退款申请中");
                    }else if (json.optInt("refund_status")== 2) {
                        refund_status.setText("已退款");
                    }else if (json.optInt("refund_status")== 3) {
                        refund_status.setText("退款取消");
                    }else if (json.optInt("refund_status")== 4) {
                        refund_status.setText("申请失败");
                    }
                    // Loads the product picture at 90x90, center-cropped, and shows the yatulogo
                    // drawable if loading fails.
                    Glide.with(AfterSaleDetailActivity.this).load(json.optString("pro_pic"))
                           .override(90, 90).error(R.drawable.yatulogo).centerCrop().into(iv_small_pic);
                    tv_title.setText(json.optString("pro_title"));
                    tv_type.setText(json.optString("pro_color"));
                    pro_price.setText("¥ " + json.optString("pro_price"));
               } else {
                    toastMessage("暂无数据");
                }
            }

        }
    }
}

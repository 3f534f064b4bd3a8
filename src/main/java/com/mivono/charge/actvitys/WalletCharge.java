/*
 * Runs a wallet top-up with payment. On start, Asynmoneydata loads the amounts from
 * "user/recharge-detail" into a three-column grid. The radio buttons set pay_state, and tapping a
 * grid cell sets p_id and selectmoney. The pay button needs both to be nonzero before
 * AsynyaijnTask posts "user/recharge", stores the returned log_id through DcManager and hands off
 * to pay or WeChatPay. When zhifuFinish is called, AsyPayState queries "user/query-pay-status"
 * with that stored order number and closes the screen on success. Requests send parameters as
 * pairs, where keyN names a field and valueN holds its value.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivono.charge.R;
import com.mivono.charge.adpters.ChongPositionListener;
import com.mivono.charge.adpters.ChongzhingAdapter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.DcManager;
import com.mivono.charge.mode.ItemModel;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletCharge extends BaseActivity {
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static WalletCharge instance = null;

    @BindView(R.id.radio_wei)
    RadioButton radioWei;
    @BindView(R.id.radio_zhi)
    RadioButton radioZhi;
    @BindView(R.id.btn_pay)
    Button btnPay;
    @BindView(R.id.tips)
    TextView tips;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.recylerview)
    RecyclerView recylerview;
    private ChongzhingAdapter adapter;
    /**
     * A value of 0 means no amount is chosen. Otherwise it is the grid position plus one, so the
     * first cell gives 1.
     */
    private int p_id = 0;
    /**
     * A value of 0 means no choice, 1 comes from radio_zhi and 2 from radio_wei; the same number
     * is sent as paytype.
     */
    private int pay_state;
    private String selectmoney;//选中充值的金额
    /**
     * Held so that onDestroy can cancel the amount load.
     */
    private Asynmoneydata as1;
    private ArrayList<ItemModel> list;//充值列表

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setPageBack(null);
        setPageTitle("钱包充值");
        progressBar.setVisibility(View.VISIBLE);
        recylerview.setHasFixedSize(true);
        recylerview.setLayoutManager(new GridLayoutManager(this, 3));
        list = new ArrayList<>();
        as1 = new Asynmoneydata();
        as1.execute();

    }

    @Override
    public void initViews() {
        setContentView(R.layout.walletcharge);

    }

    @OnClick({R.id.btn_pay, R.id.radio_zhi, R.id.radio_wei})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                // The payment type is checked first, so with neither type nor amount chosen only
                // the payment-type toast is shown.
                if (pay_state == 0) {
                    toastMessage("请选择支付方式");
                } else if (p_id == 0) {
                    toastMessage("请选择充值金额");
                } else {
                    new AsynyaijnTask().execute();
                }
                break;
            case R.id.radio_zhi:
                pay_state = 1;
                break;
            case R.id.radio_wei:
                pay_state = 2;
                break;

        }
    }

    /**
     * A new adapter is built on each call. The listener reads back from the list field, so items
     * must be that same list or the money looked up will not match the cell. For example, tapping
     * position 2 sets p_id to 3 and selectmoney to list.get(2).getMoney1().
     */
    private void SetList(ArrayList<ItemModel> items) {
        recylerview.setAdapter(adapter = new ChongzhingAdapter());
        adapter.replaceAll(items);
        adapter.SetPositionListener(new ChongPositionListener() {
            @Override
            public void getposition(int position) {
                p_id = position + 1;
                selectmoney = list.get(position).getMoney1();

            }
        });
    }

    @Override
    public void zhifuFinish() {
        super.zhifuFinish();
        // The payment status is queried each time zhifuFinish is called, after the base class
        // handling.
        new AsyPayState().execute();
    }

    /**
     * Asks the server whether the order saved in DcManager was paid. It finishes the screen on
     * success and sends the user to login when the reply code is nonzero.
     */
    public class AsyPayState extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsyPayState() {
            super(WalletCharge.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;

            // 接口
            String requestTag = "user/query-pay-status";
            JSONObject myJson = new JSONObject();
            try {
                // 参数
                myJson.put("key1", "session_id");
                myJson.put("key2", "log_id");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                // The order number is the log_id that AsynyaijnTask saved, so this query is only
                // meaningful after a recharge order was created.
                myJson.accumulate("value2", DcManager.getOrder_no());

                object = HttpProxy.excuteRequest(requestTag, myJson, null);
            } catch (Exception e) {
                // A MyException supplies its own text; any other failure is reported as no
                // network. msg is shown only when no reply object came back.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);
            } else {
                // With code 0, status 1 means paid and closes the screen, 0 means failed, and any
                // other value means no such order. Any nonzero code is treated as an expired
                // session.
                if (result.optInt("code") == 0) {
                    if (result.optInt("status") == 1) {
                        toastMessage("支付成功");
                        finish();
                    } else if (result.optInt("status") == 0) {
                        toastMessage("支付失败");
                    } else {
                        toastMessage("没有此单据");
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent3 = new Intent(WalletCharge.this, LoginActivity.class);
                    startActivity(intent3);
                    finish();
                }
            }
        }
    }

    /**
     * Creates the recharge order from pay_state and selectmoney, then starts the payment flow that
     * matches pay_state.
     */
    public class AsynyaijnTask extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynyaijnTask() {
            super(WalletCharge.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;

            // 接口
            String requestTag = "user/recharge";
            JSONObject myJson = new JSONObject();
            try {
                // 参数
                myJson.put("key1", "session_id");
                myJson.put("key2", "paytype");
                myJson.put("key3", "money");
                myJson.put("key4", "for_use");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                myJson.accumulate("value2", pay_state);
                myJson.accumulate("value3", selectmoney);
                myJson.accumulate("value4", "1");
                object = HttpProxy.excuteRequest(requestTag, myJson, null);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);
            } else {
                // The code is read from the nested "data" object, or from the top level when there
                // is none, as the status query reply carries it; the status from the top level.
                JSONObject data = result.optJSONObject("data");
                if ((data != null ? data : result).optInt("code") == 0) {
                    if (result.optInt("status") == 1) {
                        // The order number is saved before payment starts so that AsyPayState can
                        // query it when zhifuFinish arrives.
                        DcManager.setOrder_no(result.optString("log_id"));
                        DcManager.setPay_position(1);
                        // For pay_state 1 the "str" field is passed as a plain string to pay.
                        // Otherwise "str" is read as an object, and its prepayid, sign, noncestr,
                        // partnerid, appid and timestamp go to WeChatPay.
                        if (pay_state == 1) {
                            pay(result.optString("str"));
                        } else {
                            JSONObject str = result.optJSONObject("str");
                            WeChatPay(str.optString("prepayid"), str.optString("sign"), str.optString("noncestr"), str.optString("partnerid"), str.optString("appid"), str.optString("timestamp"));
                        }
                    } else {
                        toastMessage("生成订单失败");
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent3 = new Intent(WalletCharge.this, LoginActivity.class);
                    startActivity(intent3);
                    finish();
                }
            }
        }
    }

    /**
     * Fetches the list of selectable amounts and fills the grid through SetList.
     */
    public class Asynmoneydata extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public Asynmoneydata() {
            super(WalletCharge.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject myJson = null;

            // 接口
            String requestTag = "user/recharge-detail";
            try {
                myJson = HttpProxy.excuteRequest(requestTag, null, null);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return myJson;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The spinner is hidden whether or not the load succeeded.
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                toastMessage(msg);
            } else {
                JSONArray array = result.optJSONArray("recharge_val");
                // Each element of recharge_val is a two-number array. For example, [100, 110]
                // gives money1 "100", which is the amount sent as money, and money2 "110"; a
                // missing number reads as 0.
                for (int i = 0; i < array.length(); i++) {
                    JSONArray array1 = array.optJSONArray(i);
                    ItemModel itemModel = new ItemModel();
                    itemModel.setMoney1(array1.optInt(0) + "");
                    itemModel.setMoney2(array1.optInt(1) + "");
                    // Items are appended to the list field, which the grid listener also reads
                    // from.
                    list.add(itemModel);
                }
                SetList(list);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Only the amount-loading task is held in a field, so it is the only one cancelled here.
        if (as1 != null) {
            as1.cancel(true);
            as1 = null;
        }
        super.onDestroy();
    }
}

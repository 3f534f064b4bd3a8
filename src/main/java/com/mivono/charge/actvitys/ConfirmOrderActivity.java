/*
 * Runs a checkout screen as a chain of background requests that share this activity's fields. When
 * the intent's flag is 1, the purchase request sends the selected product lists and fills in the
 * address, the total and the per-shop goods list. Confirming sends the shop order ids, the address
 * id and each shop's message, then opens the payment popup and keeps the returned order numbers.
 * Paying sends the chosen method, the total and those order numbers. When zhifuFinish runs, a
 * status query uses the log_id saved from the payment reply, so the order is purchase, confirm,
 * pay, query.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivono.charge.R;
import com.mivono.charge.adpters.ConfirmOrderShopAdapter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.ConfirmOrderMode;
import com.mivono.charge.mode.DcManager;
import com.mivono.charge.ui.GCAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends BaseActivity {

    /**
     * Holds the most recently created instance of this screen; it is set in onCreate.
     */
    public static ConfirmOrderActivity instance = null;
    /**
     * The three task fields are static and are replaced with a new task each time their request
     * starts.
     */
    private static AsyPurchase as;
    private static AsyConfirmOrder as1;
    private static AsynyaijnTask as2;
    @BindView(R.id.rl_address_info)
    RelativeLayout rl_address_info;
    @BindView(R.id.rv_shop)
    RecyclerView rv_shop;
    @BindView(R.id.tv_all_sum)
    TextView tv_all_sum;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.tv_add_address)
    TextView tv_add_address;
    ConfirmOrderShopAdapter adapter;
    List<ConfirmOrderMode.ListBean.ProMsgBean.ResBean> goodsList;
    /**
     * Both lists are replaced in onCreate by the intent's lists and are sent in their order as
     * pro_num[] and pro_no[] entries.
     */
    ArrayList<String> selectedPro_numList = new ArrayList<>();
    ArrayList<String> selectedPro_noList = new ArrayList<>();
    /**
     * One entry per shop from the purchase reply; the confirm click reads each entry's message
     * from it.
     */
    ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> shopList = new ArrayList<>();
    /**
     * One order id per shop, added in the same loop as shopList, so index k in both lists is the
     * same shop.
     */
    List<String> oder_idList = new ArrayList<>();
    /**
     * Rebuilt from shopList on every confirm click, so message k belongs to order id k.
     */
    List<String> messageList = new ArrayList<>();
    /**
     * Order numbers from the confirm reply; the payment request sends them.
     */
    List<String> oder_noList = new ArrayList<>();
    /**
     * Set from the purchase reply's address or from the address picker; it stays 0 if neither
     * gives one, and is -1 if the picker's result lacks the extra.
     */
    int address_id;
    /**
     * The total from the purchase reply; it is shown on screen and sent as the payment amount.
     */
    double all_sum;
    /**
     * 0 means no method chosen; the popup's radio buttons set 1, 2 or 3, and the payment reply
     * uses this value to pick its branch.
     */
    private int pay_state = 0;
    /**
     * With any other value no request is made and the shop list stays empty.
     */
    int flag=0;//为1时加载订单数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setPageBack(null);
        setPageTitle("确认订单");
        selectedPro_numList.clear();
        selectedPro_noList.clear();
        // The lists built in the field initialisers are discarded here in favour of the lists the
        // intent carries.
        selectedPro_numList = getIntent().getStringArrayListExtra("selectedPro_numList");
        selectedPro_noList = getIntent().getStringArrayListExtra("selectedPro_noList");
        flag=getIntent().getIntExtra("flag",0);
        // Only flag 1 starts the purchase request that fills the screen.
        if (flag==1) {
            as = new AsyPurchase();
            as.execute();
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_confirm_order);
    }

    /**
     * The address row and the add-address link both open the address picker with request code 1,
     * which onActivityResult handles.
     */
    @OnClick({R.id.btn_confirm, R.id.rl_address_info, R.id.tv_add_address})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm://确认订单
                // Cleared first so that repeated clicks do not append the messages a second time.
                messageList.clear();
                for (int i = 0; i < shopList.size(); i++) {
                    messageList.add(shopList.get(i).getMessage());
                }
                // The address row is the gate: it is hidden when the purchase reply has no address
                // and shown again once the picker returns one.
                if(rl_address_info.getVisibility() == View.VISIBLE) {
                    as1 = new AsyConfirmOrder();
                    as1.execute();
                }else {
                    toastMessage("请先添加收货地址");
                }
                break;
            case R.id.rl_address_info:
                //地址
                Intent intent = new Intent(this, HarvestAddressActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_add_address:
                Intent intent1 = new Intent(this, HarvestAddressActivity.class);
                startActivityForResult(intent1, 1);
                break;
        }
    }

    /**
     * Creates the adapter only once, using list1 and whatever goodsList refers to at that moment;
     * later calls only call notifyDataSetChanged and ignore the argument.
     */
    private void SetList(ArrayList<ConfirmOrderMode.ListBean.ProMsgBean> list1) {
        if (adapter == null) {
            adapter = new ConfirmOrderShopAdapter(this, list1, goodsList);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_shop.setLayoutManager(manager);
            rv_shop.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 购买
     */
    public class AsyPurchase extends GCAsyncTask<String, Void, JSONObject> {
        /**
         * Error text that onPostExecute shows when the request returns no result.
         */
        private String msg = "";

        public AsyPurchase() {
            super(ConfirmOrderActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                String pathString = "mall-order/purchase";
                JSONObject myJSON = new JSONObject();
                // Each request body pairs a keyN name with a valueN value; accumulate on a key
                // that is not yet present simply stores the value.
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                // Product numbers take slots from 2 onward; with 2 numbers and 2 nos, key2 and
                // key3 are pro_num[] and key4 and key5 are pro_no[].
                for (int i = 0; i < selectedPro_numList.size(); i++) {
                    myJSON.put("key" + (i + 2), "pro_num[]");
                    myJSON.accumulate("value" + (i + 2), selectedPro_numList.get(i));
                }
                for (int k = 0; k < selectedPro_noList.size(); k++) {
                    // The offset skips past the pro_num[] slots so that the two loops never reuse
                    // a key.
                    myJSON.put("key" + (k + 2 + selectedPro_numList.size()), "pro_no[]");
                    myJSON.accumulate("value" + (k + 2 + selectedPro_numList.size()), selectedPro_noList.get(k));
                }
                object = HttpProxy.excuteRequest(pathString, myJSON, false);
            } catch (Exception e) {
                // A MyException's own text is shown; any other failure is reported as having no
                // network.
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
                // A status other than 1 is ignored without any message.
                if (result.optInt("status") == 1) {
                    JSONObject list = result.optJSONObject("list");
                    JSONObject obj = list.optJSONObject("address");
                    all_sum = list.optDouble("all_sum");
                    tv_all_sum.setText("¥ " + all_sum);
                    // With no address the add-address link replaces the address row, which also
                    // makes the confirm click ask for an address.
                    if (obj != null){
                        address_id = obj.optInt("id");
                        tv_name.setText(obj.optString("addressee"));
                        tv_phone.setText(obj.optString("phone"));
                        tv_address.setText(obj.optString("region")+ obj.optString("address"));
                    }else {
                        tv_add_address.setVisibility(View.VISIBLE);
                        rl_address_info.setVisibility(View.GONE);
                    }
                    JSONArray array_pro_msg;
                    try {
                        // getJSONArray, getDouble and getString throw if their field is missing.
                        // The catch below then skips SetList, drops the shops parsed before the
                        // failure from shopList and oder_idList, and says there is no data.
                        array_pro_msg = list.getJSONArray("pro_msg");
                        for (int i = 0; i < array_pro_msg.length(); i++) {
                            ConfirmOrderMode.ListBean.ProMsgBean shopMode = new ConfirmOrderMode.ListBean.ProMsgBean();
                            JSONObject obj1 = (JSONObject) array_pro_msg.get(i);
                            shopMode.setStore_name(obj1.optString("store_name"));
                            shopMode.setSum(obj1.getDouble("sum"));
                            shopMode.setDistribution_type(obj1.optString("distribution_type"));
                            JSONArray array2 = obj1.getJSONArray("res");
                            // The order id is read in the same pass as the shop, which keeps its
                            // position aligned with shopList.
                            oder_idList.add(obj1.optString("order_id"));
                            // A new goods list is made for each shop, so after the loop goodsList
                            // refers to the last shop's goods, and that is the list SetList hands
                            // to a newly created adapter.
                            goodsList = new ArrayList<>();
                            goodsList.clear();
                            for (int j = 0; j < array2.length(); j++) {

                                JSONObject obj2 = array2.optJSONObject(j);
                                ConfirmOrderMode.ListBean.ProMsgBean.ResBean goodsMode = new ConfirmOrderMode.ListBean.ProMsgBean.ResBean();
                                goodsMode.setColor(obj2.optString("color"));
                                goodsMode.setTitle(obj2.optString("title"));
                                goodsMode.setNum(obj2.optString("num"));
                                goodsMode.setPrice(obj2.optDouble("price"));
                                goodsMode.setPro_pic(obj2.getString("pro_pic"));
                                goodsList.add(goodsMode);
                            }
                            shopMode.setRes(goodsList);
                            shopList.add(shopMode);
                        }
                        // The adapter is filled only after every shop has been parsed without
                        // error.
                        SetList(shopList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        shopList.clear();
                        oder_idList.clear();
                        toastMessage("暂无数据");
                    }
                }
            }
        }
    }

    //确认订单
    public class AsyConfirmOrder extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsyConfirmOrder() {
            super(ConfirmOrderActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                String pathString = "mall-order/confirm-order";
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.put("key2", "address_id");
                // This may be 0 or -1 when no address was set, as described at the field.
                myJSON.accumulate("value2", address_id);
                // Order ids start at slot 3; with 2 ids and 2 messages, key3 and key4 are
                // order_id[] and key5 and key6 are message[].
                for (int i = 0; i < oder_idList.size(); i++) {
                    myJSON.put("key" + (i + 3), "order_id[]");
                    myJSON.accumulate("value" + (i + 3), oder_idList.get(i));
                }
                Log.e("order_id", String.valueOf(oder_idList));
                for (int k = 0; k < messageList.size(); k++) {
                    // The offset places the messages directly after the last order id slot.
                    myJSON.put("key" + (oder_idList.size()+3+k ), "message[]");
                    myJSON.accumulate("value" + (oder_idList.size()+3+k), messageList.get(k));
                }
                object = HttpProxy.excuteRequest(pathString, myJSON, false);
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
                // A status other than 1 shows nothing and does not open the popup.
                if (result.optInt("status") == 1) {
                    // The popup opens before oder_noList is refilled; its pay button can only be
                    // pressed afterwards, once this callback has finished filling the list.
                    showPayment();
                    oder_noList.clear();
                    JSONArray array = result.optJSONArray("order_no");
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            // String.valueOf turns numeric entries into strings, matching the
                            // list's type.
                            oder_noList.add(String.valueOf(array.get(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * 支付
     */
    private void showPayment() {
        //创建对象
        final PopupWindow popupWindow = new PopupWindow();
        // The layout is inflated with no parent, and the popup's own width and height settings are
        // applied to it.
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.pop_payment, null, false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        // Touching outside the popup closes it, and making it focusable lets it take input and the
        // back key.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        //开始显示
        popupWindow.showAtLocation(
                (View) findViewById(R.id.ll_order), Gravity.BOTTOM, 0, 0);
        // Each radio button only records its method in pay_state; the field is not reset, so a
        // later popup starts with the previous choice.
        contentView.findViewById(R.id.radio_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_state = 3;
            }
        });
        contentView.findViewById(R.id.radio_wei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_state = 2;
            }
        });
        contentView.findViewById(R.id.radio_zhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay_state = 1;
            }
        });

        contentView.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paying is refused until a method has been chosen.
                if (pay_state == 0) {
                    toastMessage("请选择支付方式");
                }else {
                    //支付方式
                    popupWindow.dismiss();
                    // The popup is closed before the payment request starts.
                    as2 = new AsynyaijnTask();
                    as2.execute();
                }
            }
        });
    }

    //按所选方式支付订单
    public class AsynyaijnTask extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynyaijnTask() {
            super(ConfirmOrderActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                String pathString = "user/recharge";
                JSONObject myJson = new JSONObject();
                myJson.put("key1", "session_id");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                myJson.put("key2", "paytype");
                // pay_state goes to the server as the paytype value.
                myJson.accumulate("value2", pay_state);
                myJson.put("key3", "money");
                myJson.accumulate("value3", all_sum);
                myJson.put("key4", "for_use");
                myJson.accumulate("value4", 2);
                // Order numbers take slots 5 onward; with 3 numbers they fill key5 to key7.
                for (int i = 0; i < oder_noList.size(); i++) {
                    myJson.put("key" + (i + 5), "order_no[]");
                    myJson.accumulate("value" + (i + 5), oder_noList.get(i));
                }
                object = HttpProxy.excuteRequest(pathString, myJson, null);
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
                //网络连接不成功
                toastMessage(msg);
            } else {
                // data.code (the top-level code when there is no data) other than 0 is treated as
                // an expired session: the login screen opens and this screen closes.
                JSONObject data = result.optJSONObject("data");
                if ((data != null ? data : result).optInt("code") == 0) {
                    if (result.optInt("status") == 1) {
                        // The log_id is stored through DcManager so that AsyPayState can query it
                        // later, and the pay position is set to 2.
                        DcManager.setOrder_no(result.optString("log_id"));
                        DcManager.setPay_position(2);
                        // For method 1 the reply's str field is passed as a string to pay; for
                        // method 2 the same field is read as an object with the parameters
                        // WeChatPay needs; any other method is treated as a balance payment that
                        // has already succeeded.
                        if (pay_state == 1) {
                            pay(result.optString("str"));
                        } else if (pay_state == 2) {
                            //生成微信订单
                            JSONObject object = result.optJSONObject("str");
                            WeChatPay(object.optString("prepayid"), object.optString("sign"), object.optString("noncestr"), object.optString("partnerid"), object.optString("appid"),object.optString("timestamp"));
                        } else {
                            toastMessage("余额支付成功");
                        }
                    } else {
                        // When code is 0 but status is not 1, the server's info text is shown.
                        toastMessage(result.optString("info"));
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent3 = new Intent(ConfirmOrderActivity.this, LoginActivity.class);
                    startActivity(intent3);
                    finish();
                }
            }
        }
    }

    /**
     * 支付完成后查询支付状态
     */
    @Override
    public void zhifuFinish() {
        super.zhifuFinish();
        // After the base handling this starts a status query for the log_id saved by the payment
        // task.
        new AsyPayState().execute();
    }

    public class AsyPayState extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsyPayState() {
            super(ConfirmOrderActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                String pathString = "user/query-pay-status";
                JSONObject myJson = new JSONObject();
                myJson.put("key1", "session_id");
                myJson.put("key2", "log_id");
                myJson.accumulate("value1", LoginManager.getUser().getSession_id());
                // This is the log_id stored by AsynyaijnTask through DcManager.setOrder_no.
                myJson.accumulate("value2", DcManager.getOrder_no());
                object = HttpProxy.excuteRequest(pathString, myJson, null);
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
                //网络连接不成功
                toastMessage(msg);
            } else {
                // With code 0, status 1 means paid, 2 means no such record and anything else means
                // failure, and the screen closes in all three cases. Code 1 only shows a message,
                // code 2 opens the login screen without closing this one, and any other code does
                // nothing.
                if(result.optInt("code")==0) {
                    if (result.optInt("status") == 1) {
                        toastMessage("支付成功");
                    } else if (result.optInt("status") == 2) {
                        toastMessage("没有此单据");
                    } else {
                        toastMessage("支付失败");
                    }
                    finish();
                }else if (result.optInt("code") == 1) {
                    toastMessage("账号不存在");
                } else if (result.optInt("code") == 2) {
                    toastMessage("账号已过期");
                    Intent intent3 = new Intent(ConfirmOrderActivity.this, LoginActivity.class);
                    startActivity(intent3);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from both address clicks in onViewClicked.
        switch (requestCode) {
            case 1:
                // A cancelled picker or a result without data leaves the current address as it is.
                if (resultCode == RESULT_OK) {
                    if(data !=null){
                        tv_add_address.setVisibility(View.GONE);
                        rl_address_info.setVisibility(View.VISIBLE);
                        // -1 is used when the picker's result has no address_id.
                        address_id = data.getIntExtra("address_id", -1);
                        tv_name.setText(data.getStringExtra("addressee"));
                        tv_phone.setText(data.getStringExtra("phone"));
                        tv_address.setText(data.getStringExtra("address"));
                        Log.e("addressee", data.getStringExtra("addressee") + "~~~~" + data.getStringExtra("phone"));
                    }
                }
                break;
            default:
              break;
        }

    }
}

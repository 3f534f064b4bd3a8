/*
 * Invoice request form for the orders passed in through the selectedList extra: the user switches
 * between a personal form (name and ID number) and a company form (name, tax number, address,
 * phone, bank, bank account), and billtype records which form is showing. Tapping apply reads and
 * trims every field, checks that the active form is filled and that its ID or phone number passes
 * CheckUtil, then starts Asynstationdata and closes the screen. The task posts the chosen fields,
 * the session id and the order numbers to order/apply-invoice and reports the outcome with a
 * toast.
 */
package com.mivono.charge.actvitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivono.charge.R;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.CheckUtil;
import com.mivono.charge.widgets.MClearEditText;

import java.util.ArrayList;

import org.json.JSONObject;

public class BillApply extends BaseActivity {

    /**
     * 1 means personal and 2 company; it starts at 1, so the personal fields are validated unless
     * bill_company was tapped, and it picks the invoice_type value sent.
     */
    private int billtype = 1;

    //个人增票
    @BindView(R.id.pname)
    MClearEditText pname;//姓名
    @BindView(R.id.idcard)
    MClearEditText idcard;//身份证号

    //企业增票
    @BindView(R.id.cname)
    MClearEditText cname;//公司名

    @BindView(R.id.shuihao)
    MClearEditText shuihao;//纳税人识别号
    @BindView(R.id.caddress)
    MClearEditText caddress;//地址
    @BindView(R.id.cphone)
    MClearEditText cphone;//电话号码
    @BindView(R.id.cbank)
    MClearEditText cbank;//银行
    @BindView(R.id.cbankuser)
    MClearEditText cbankuser;//银行账号

    @BindView(R.id.company)
    LinearLayout company;
    @BindView(R.id.person)
    LinearLayout person;
    /**
     * Replaced in onCreate by the list from the intent; each entry becomes one order_no[] pair in
     * the request.
     */
    ArrayList<String> selectedList = new ArrayList<>();

    /**
     * Snapshots of the form taken when apply is tapped; the background task reads these fields,
     * not the views.
     */
    String pnametext;
    String id_card;
    String company_name;
    String tax_num;
    String address;
    String phone;
    String bank;
    String bank_account;

    @BindView(R.id.apply)
    Button apply;

    //接口请求
    private static Asynstationdata as;

    /**
     * Error text set during the background request and shown when no response is returned.
     */
    String msg ;

    @Override
    public void initViews() {
        setContentView(R.layout.billapply);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("发票抬头");
        selectedList.clear();
        selectedList = getIntent().getStringArrayListExtra("selectedList");

    }

    @OnClick({R.id.bill_person, R.id.bill_company, R.id.apply})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bill_person:
                company.setVisibility(View.GONE);
                person.setVisibility(View.VISIBLE);
                billtype = 1;
                break;
            case R.id.bill_company:
                person.setVisibility(View.GONE);
                company.setVisibility(View.VISIBLE);
                billtype = 2;
                break;
            case R.id.apply:
                // All eight fields are read whichever form is showing, but only the active form's
                // values are validated and sent.
                pnametext = pname.getText().toString().trim();
                id_card = idcard.getText().toString().trim();
                company_name = cname.getText().toString().trim();
                tax_num = shuihao.getText().toString().trim();
                address = caddress.getText().toString().trim();
                phone = cphone.getText().toString().trim();
                bank = cbank.getText().toString().trim();
                bank_account = cbankuser.getText().toString().trim();

                if (billtype == 1) {

                    if (TextUtils.isEmpty(pnametext) || TextUtils.isEmpty(id_card)) {
                        toastMessage("请补全正确信息");
                    } else {
                        // A valid form starts the task and closes this screen at once; the result
                        // toast comes from the task afterwards.
                        if (CheckUtil.isIDCard(id_card)) {
                            //提交申请
                            as = new Asynstationdata();
                            as.execute();
                            finish();
                        } else {
                            toastMessage("身份证号码格式不正确");
                        }
                    }
                } else {//企业增票
                    if (TextUtils.isEmpty(company_name) || TextUtils.isEmpty(tax_num)
                            || TextUtils.isEmpty(address) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(bank)
                            || TextUtils.isEmpty(bank_account)) {
                        toastMessage("请补全正确信息");
                    } else {
                        // In the company form only the phone number gets a format check; the other
                        // fields just need to be non-empty.
                        if (CheckUtil.isMobile(phone)) {
                            //提交申请
                            as = new Asynstationdata();
                            as.execute();
                            finish();

                        } else {
                            toastMessage("手机号码格式不正确");
                        }
                    }
                }
                break;
        }
    }

    public class Asynstationdata extends GCAsyncTask<String, Void, JSONObject> {


        public Asynstationdata() {
            super(BillApply.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            String requestTag = "order/apply-invoice";
            JSONObject myJSON = new JSONObject();
            JSONObject object = null;
            try {

                // The request is built as numbered pairs, keyN naming a parameter and valueN
                // holding its value; accumulate on a key not yet present simply stores the value.
                if (billtype == 1) {
                    myJSON.put("key1", "session_id");
                    myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                    myJSON.put("key2", "invoice_type");
                    myJSON.accumulate("value2", "1");
                    myJSON.put("key3", "truename");
                    myJSON.accumulate("value3", pnametext);
                    myJSON.put("key4", "id_card");
                    myJSON.accumulate("value4", id_card);
                    // 每个订单号各占一组 key/value
                    for (int i = 0; i < selectedList.size(); i++) {
                        // Order pairs come after the four fixed pairs, so with two orders they are
                        // key5/value5 and key6/value6.
                        myJSON.put("key" + (i + 5), "order_no[]");
                        myJSON.accumulate("value" + (i + 5), selectedList.get(i));
                        Log.e("key", (i + 5) + "~~~~" + selectedList.get(i));
                    }
                } else {
                    myJSON.put("key1", "session_id");
                    myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                    myJSON.put("key2", "invoice_type");
                    myJSON.accumulate("value2", "2");

                    myJSON.put("key3", "company");
                    myJSON.accumulate("value3", company_name);

                    myJSON.put("key4", "tax_num");
                    myJSON.accumulate("value4", tax_num);

                    myJSON.put("key5", "address");
                    myJSON.accumulate("value5", address);

                    myJSON.put("key6", "phone");
                    myJSON.accumulate("value6", phone);

                    myJSON.put("key7", "bank");
                    myJSON.accumulate("value7", bank);

                    myJSON.put("key8", "bank_account");
                    myJSON.accumulate("value8", bank_account);

                    // Company requests use eight fixed pairs, so orders start at key9; three
                    // orders fill key9 to key11.
                    for (int i = 0; i < selectedList.size(); i++) {
                        myJSON.put("key" + (i + 9), "order_no[]");
                        myJSON.accumulate("value" + (i + 9), selectedList.get(i));
                        Log.e("key", (i + 9) + "~~~~" + selectedList.get(i));
                    }
                }

                object = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // A MyException's text is shown as it is; any other failure is reported as having
                // no network.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                    Log.e("eee", msg.toString());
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

                // Status 1 counts as success and any other status shows the no-data message; the
                // list object is only logged.
                if (result.optInt("status") == 1) {
                    JSONObject obj = result.optJSONObject("list");
                    Log.e("obj", String.valueOf(obj));
                    toastMessage("申请成功");

                } else {

                    toastMessage("暂无数据");

                }
            }

        }

    }
}

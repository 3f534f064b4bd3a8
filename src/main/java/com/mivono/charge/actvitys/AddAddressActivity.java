/*
 * Adds, edits or deletes one shipping address. The address_id extra selects the mode: -1 means a
 * new address, with delete hidden and save running the add task. Any other value loads the address
 * into the form, and save then runs the edit task while delete runs the delete task. The region
 * comes from a three-level picker built from province_data.json at startup. Each of the four tasks
 * builds a JSON body of keyN/valueN pairs and calls HttpProxy.excuteRequest in the background. If
 * the call throws, onPostExecute shows the stored error message; otherwise it checks code and
 * status, and a non-zero code sends the user to LoginActivity. The three text fields drop emoji
 * and single special characters as they are typed.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.mivono.charge.R;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.JsonBean;
import com.mivono.charge.mode.JsonFileReader;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.PressUtil;
import com.mivono.charge.utils.UtilTool;
import com.mivono.charge.widgets.MClearEditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity {

    @BindView(R.id.name)
    MClearEditText name;
    @BindView(R.id.address)
    MClearEditText address;
    @BindView(R.id.phone)
    MClearEditText phone;

    @BindView(R.id.t_region)
    TextView t_region;
    @BindView(R.id.rl_region)
    RelativeLayout rl_region;

    @BindView(R.id.iv_def)
    ImageView iv_def;
    /**
     * Each field holds the most recently started task of its kind; every click creates and runs a
     * new one.
     */
    private AsynAddressTask as;
    private AsynDel as3;
    private AsynAddressDetailTask as1;


    private AsynAddressEditTask as2;

    /**
     * Parallel picker data: options2Items.get(p) holds the city names of province p, and
     * options3Items.get(p).get(c) holds the areas of city c in that province. The indexes must
     * line up with options1Items for the picker selection to resolve.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    @BindView(R.id.tv_delete)
    TextView tv_delete;
    /**
     * Either "1" or "0"; set from the selected state of iv_def when save is tapped and sent as
     * is_default.
     */
    String defFlag = "0";
    ArrayList<String> selectedPro_numList = new ArrayList<>();
    ArrayList<String> selectedPro_noList = new ArrayList<>();
    String title;
    int address_id;
    int isMe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEtFilter(name);
        setEtFilter(phone);
        setEtFilter(address);
        initJsonData();
        iv_def.setSelected(false);
        // -1 is the default when the extra is missing and marks add mode; it is also the value the
        // edit, detail and delete tasks send as address_id.
        address_id = getIntent().getIntExtra("address_id", -1);
        title = getIntent().getStringExtra("title");
        selectedPro_numList = getIntent().getStringArrayListExtra("selectedPro_numList");
        selectedPro_noList = getIntent().getStringArrayListExtra("selectedPro_noList");
        isMe = getIntent().getIntExtra("isMe",-1);
        setPageBack(null);
        setPageTitle(title);
        setskip("保存", false);
        // The saved address is fetched only in edit mode; in add mode the form starts empty and
        // the delete text is hidden.
        if (address_id != -1) {
            as1 = new AsynAddressDetailTask();
            as1.execute();
        }
        if (address_id == -1) {
            tv_delete.setVisibility(View.GONE);
        }
    }


    @Override
    public void initViews() {
        setContentView(R.layout.activity_add_address);
    }


    @OnClick({R.id.rl_region, R.id.iv_def, R.id.tv_delete, R.id.page_skip_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_region:
                // The keyboard is hidden before the picker opens.
                UtilTool.hideKeyboard(this, rl_region);
                showPickerView();
                break;
            case R.id.iv_def:
                // Toggles the default flag; the state is read only when save is tapped.
                if (iv_def.isSelected()) {
                    iv_def.setSelected(false);
                } else {
                    iv_def.setSelected(true);
                }
                break;
            case R.id.tv_delete:
                as3 = new AsynDel();
                as3.execute();
                break;
            // page_skip_button acts as save. The name, address and phone are trimmed; the region
            // text is whatever the picker or the detail task set, and it stays empty until one of
            // them does.
            case R.id.page_skip_button:
                String ss1 = name.getText().toString().trim();
                String ss2 = address.getText().toString().trim();
                String ss3 = phone.getText().toString().trim();
                String ss4 = t_region.getText().toString();


                if (iv_def.isSelected()) {
                    defFlag = "1";
                } else {
                    defFlag = "0";
                }

                // All four values are required, and the phone must pass PressUtil.isPhone.
                // address_id then picks the task: with -1 the add task runs, and with, say, 12 the
                // edit task sends address_id 12.
                if (!TextUtils.isEmpty(ss1) && !TextUtils.isEmpty(ss2)
                        && !TextUtils.isEmpty(ss3) && !TextUtils.isEmpty(ss4)) {
                    if(!PressUtil.isPhone(ss3)){
                        toastMessage("请输入正确手机号");
                        return;
                    }
                    if (address_id == -1) {
                        as = new AsynAddressTask(ss1, ss2, ss3, ss4, defFlag);
                        as.execute();
                    } else {
                        as2 = new AsynAddressEditTask(ss1, ss2, ss3, ss4, defFlag);
                        as2.execute();
                    }

                } else {
                    toastMessage("请补全正确信息");
                }
                break;
        }
    }

    /**
     * Installs an emoji filter and a special-character filter on the field. setFilters replaces
     * the whole filter array, so any filter set earlier on the field, such as a maxLength, no
     * longer applies.
     */
    public static void setEtFilter(EditText et) {
        if (et != null) {
            InputFilter emojiFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Matches characters in the two surrogate-pair ranges and in U+2600 to U+27FF.
                    // One match anywhere in the inserted text drops all of it, because returning
                    // "" replaces the insertion and returning null keeps it unchanged.
                    Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    Matcher emojiMatcher = emoji.matcher(source);
                    if (emojiMatcher.find()) {
                        return "";
                    }
                    return null;
                }
            };
            InputFilter specialCharFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // matches() requires the whole inserted text to be a single character from
                    // this class. Typing "@" alone is therefore dropped, while pasting "a@" is
                    // kept.
                    String regexStr = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                    Pattern pattern = Pattern.compile(regexStr);
                    Matcher matcher = pattern.matcher(source.toString());
                    if (matcher.matches()) {
                        return "";
                    }
                    return null;
                }
            };
            et.setFilters(new InputFilter[]{emojiFilter, specialCharFilter});
        }
    }

    /**
     * Joins the three selected names with no separator into the region text. When a city has no
     * areas, the third part is the empty string added by initJsonData, so the text ends with the
     * city name.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String text = options1Items.get(options1).getPickerViewText() +
                        options2Items.get(options1).get(options2) +
                        options3Items.get(options1).get(options2).get(options3);
                t_region.setText(text);
            }
        })
                .setTitleText("请选择您所在的地区")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY)
                .setContentTextSize(18)
                .setOutSideCancelable(false)
                .build();
        // The three lists passed here must follow the index alignment built by initJsonData.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Rebuilds the three picker levels from the parsed provinces. If parsing yields nothing, all
     * levels stay empty and the picker has no options.
     */
    private void initJsonData() {//解析数据

        String JsonData = JsonFileReader.getJson(this, "province_data.json");//读取json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的City列表（第二极）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //无地区数据时添加空字符串
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Parses the text as a JSON array and converts each element to a JsonBean with Gson. Any
     * exception is caught and printed, and the method returns the beans built before it, possibly
     * none.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
    /**
     * Edit task: sends the form values plus the session id and address_id to
     * mall-order/edit-address, then closes the screen on success.
     */
    private class AsynAddressEditTask extends GCAsyncTask<JSONObject, Void, JSONObject> {


        private String msg = "";
        private String addressee = "";
        private String address = "";
        private String phone = "";
        private String region = "";
        private String is_default = "";
        public AsynAddressEditTask(String name1, String address1, String phone1, String region1, String defFlag) {
            super(AddAddressActivity.this, null);
            this.addressee = name1;
            this.address = address1;
            this.phone = phone1;
            this.region = region1;
            this.is_default = defFlag;
        }


        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            String requestTag = "mall-order/edit-address";
            JSONObject obj = null;
            try {
                JSONObject myJSON = new JSONObject();
                // The request names each field under keyN and puts its value under the matching
                // valueN; accumulate on a key not yet present stores the value as put would.
                myJSON.put("key1", "addressee");
                myJSON.put("key2", "phone");
                myJSON.put("key3", "address");
                myJSON.put("key4", "region");
                myJSON.put("key5", "is_default");
                myJSON.put("key6", "session_id");
                myJSON.put("key7", "address_id");

                myJSON.accumulate("value1", addressee);
                myJSON.accumulate("value2", phone);
                myJSON.accumulate("value3", address);
                myJSON.accumulate("value4", region);

                myJSON.accumulate("value5", is_default);
                // The session id is read inside the try block, so any exception there ends up in
                // the catch block as well.
                myJSON.accumulate("value6", LoginManager.getUser().getSession_id());
                myJSON.accumulate("value7", address_id);


                obj = HttpProxy.excuteRequest(requestTag, myJSON, false);

            } catch (Exception e) {
                // A MyException's text is shown to the user as is; any other exception produces
                // the generic no-network message.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A null result means the request threw, and msg holds the text set in the catch
            // block.
            if (result == null) {
                toastMessage(msg);

            } else {
                // A non-zero data.code (the top-level code when there is no data) is treated as
                // an expired session and opens the login screen. Only code 0 with status 1 counts
                // as success.
                JSONObject data = result.optJSONObject("data");
                if ((data != null ? data : result).optInt("code") == 0) {
                    if (result.optInt("status") == 1) {
                        toastMessage("修改成功");
                        finish();
                    } else {
                        toastMessage("提交失败");
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent3 = new Intent(AddAddressActivity.this, LoginActivity.class);
                    startActivity(intent3);
                    finish();
                }
            }
        }
    }
        /**
         * Add task: the same body as the edit task without address_id, sent to
         * mall-order/add-address, and it uses the same code and status checks.
         */
        private class AsynAddressTask extends GCAsyncTask<JSONObject, Void, JSONObject> {


        private String msg = "";
        private String addressee = "";
        private String address = "";
        private String phone = "";
        private String region = "";
        private String is_default = "";
        public AsynAddressTask(String name1, String address1, String phone1, String region1, String defFlag) {
            super(AddAddressActivity.this, null);
            this.addressee = name1;
            this.address = address1;
            this.phone = phone1;
            this.region = region1;
            this.is_default = defFlag;
        }


        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            String requestTag = "mall-order/add-address";
            JSONObject obj = null;
            try {
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "addressee");
                myJSON.put("key2", "phone");
                myJSON.put("key3", "address");
                myJSON.put("key4", "region");
                myJSON.put("key5", "is_default");
                myJSON.put("key6", "session_id");
                myJSON.accumulate("value1", addressee);
                myJSON.accumulate("value2", phone);
                myJSON.accumulate("value3", address);
                myJSON.accumulate("value4", region);

                myJSON.accumulate("value5", is_default);
                myJSON.accumulate("value6", LoginManager.getUser().getSession_id());



                obj = HttpProxy.excuteRequest(requestTag, myJSON, false);

            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);

            } else {
                JSONObject data = result.optJSONObject("data");
                // The same rule as the edit task: a non-zero code opens login, and success needs
                // code 0 with status 1.
                if ((data != null ? data : result).optInt("code") == 0) {
                    if (result.optInt("status") == 1) {
                        toastMessage("保存成功");
                        finish();
                    } else {
                        toastMessage("提交失败");
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent3 = new Intent(AddAddressActivity.this, LoginActivity.class);
                    startActivity(intent3);
                    finish();
                }
            }
        }
    }

    /**
     * Loads the address for address_id and copies its fields into the form.
     */
    private class AsynAddressDetailTask extends GCAsyncTask<JSONObject, Void, JSONObject> {


        private String msg = "";

        public AsynAddressDetailTask() {
            super(AddAddressActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            String requestTag = "mall-order/get-address-detail";
            JSONObject obj = null;

            try {

                JSONObject myJSON = new JSONObject();

                myJSON.put("key1", "address_id");
                myJSON.put("key2", "session_id");

                myJSON.accumulate("value1", address_id);
                myJSON.accumulate("value2", LoginManager.getUser().getSession_id());


                obj = HttpProxy.excuteRequest(requestTag, myJSON, false);

            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);

            } else {
                JSONObject data = result.optJSONObject("data");
                if ((data != null ? data : result).optInt("code") == 0) {
                    if (result.optInt("status") == 1) {
                        // The fields are read from the "list" object in the response. is_default
                        // "1" selects the default toggle; any other value leaves it unselected, as
                        // set in onCreate.
                        JSONObject list1=result.optJSONObject("list");
                        String addressee=list1.optString("addressee");
                        name.setText(addressee);
                        String address1=list1.optString("address");
                         address.setText(address1);
                        String region=list1.optString("region");
                       t_region.setText(region);
                        String phone1=list1.optString("phone");
                      phone.setText(phone1);
                        String is_default=list1.optString("is_default");
                        if(is_default.equals("1")){
                           iv_def.setSelected(true);
                        }
                    } else {
                        toastMessage("提交失败");
                    }
                } else {
                    toastMessage("账号已过期");
                    Intent intent3 = new Intent(AddAddressActivity.this, LoginActivity.class);
                    startActivity(intent3);
                    finish();
                }
            }
        }
    }
    /**
     * Delete task: sends the session id and address_id to mall-order/del-address.
     */
    public class AsynDel extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynDel() {
            super(AddAddressActivity.this, null);

        }

        @Override
        protected JSONObject doInBackground(String... userInfo) {
            String requestTag = "mall-order/del-address";
            JSONObject obj = null;
            try {

                JSONObject myJSON = new JSONObject();

                myJSON.put("key1", "session_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.put("key2", "address_id");
                myJSON.accumulate("value2",address_id);
                obj = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);
            } else {
                // Only status is checked here, with no code check. Status 1 closes the screen; any
                // other status shows the server's info text.
                if (result.optInt("status") == 1) {
                    toastMessage("删除成功");
                    finish();
                } else {
                    toastMessage(result.optString("info"));
                }
            }

        }
    }
}

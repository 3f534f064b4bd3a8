/*
 * Collects a station-building cooperation request, made up of name, phone, address and an optional
 * note, and sends it to the server. Pressing ok validates the fields, cancels any submission still
 * running and starts AsynbuildeTask, which posts the fields and the session id in the background.
 * On the UI thread the task then hides the progress bar and shows success or failure, or sends the
 * user to login. The running task sits in a static field shared across instances, and onDestroy
 * cancels it. Each input field gets filters that reject emoji and lone special characters.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivono.charge.R;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.PressUtil;
import com.mivono.charge.widgets.MClearEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BuildStation extends BaseActivity {

    @BindView(R.id.name)
    MClearEditText name;
    @BindView(R.id.phone)
    MClearEditText phone;
    @BindView(R.id.address)
    MClearEditText address;
    @BindView(R.id.othertext)
    EditText othertext;
    /**
     * Static, so it outlives a single activity instance; it holds the in-flight submission so a
     * new submit or onDestroy can cancel it.
     */
    private static AsynbuildeTask as;
    @BindView(R.id.bar)
    ProgressBar bar;

    @Override
    public void initViews() {
        setContentView(R.layout.buildstation);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("建站合作");
        setEtFilter(name);
        setEtFilter(phone);
        setEtFilter(address);
        setEtFilter(othertext);
    }

    /**
     * Only ok has a case; clicks on the four text fields fall through to default and do nothing.
     */
    @OnClick({R.id.name, R.id.phone, R.id.address, R.id.othertext, R.id.ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ok:
                String ss1 = name.getText().toString().trim();
                String ss2 = phone.getText().toString().trim();
                String ss3 = address.getText().toString().trim();
                String ss4 = othertext.getText().toString().trim();
                // The note may be empty; only name, phone and address are required, and blanks
                // count as empty after trim.
                if (TextUtils.isEmpty(ss1) || TextUtils.isEmpty(ss2) || TextUtils.isEmpty(ss3)) {
                    toastMessage("请补全正确信息");
                } else {
                    if (!PressUtil.isPhone(ss2)) {
                        toastMessage("请输入正确手机号");
                        return;
                    }
                    // Only one submission runs at a time: the earlier one is cancelled and the bar
                    // is shown again just below.
                    if (as != null) {
                        as.cancel(true);
                        as = null;
                        bar.setVisibility(View.GONE);
                    }
                    as = new AsynbuildeTask(ss1,ss2,ss3,ss4);
                    as.execute();
                    bar.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    private class AsynbuildeTask extends GCAsyncTask<JSONObject, Void, JSONObject> {

        /**
         * Filled in the background only on failure and shown by onPostExecute when the result is
         * null.
         */
        private String msg = "";
        private String name,phone,address,note;

        public AsynbuildeTask(String s1, String s2, String s3, String s4) {
            super(BuildStation.this, null);
            this.name = s1;
            this.phone=s2;
            this.address=s3;
            this.note=s4;
        }

        @Override
        protected JSONObject doInBackground(JSONObject... arg0) {
            String requestTag = "station/apply-station";
            JSONObject json = null;
            try {
                JSONObject myJSON = new JSONObject();

                // The body pairs keyN with valueN; on a fresh object, accumulate stores each value
                // as a plain entry.
                myJSON.put("key1", "username");
                myJSON.put("key2", "phone");
                myJSON.put("key3", "address");
                myJSON.put("key4", "note");
                myJSON.put("key5", "session_id");
                myJSON.accumulate("value1", name);
                myJSON.accumulate("value2", phone);
                myJSON.accumulate("value3", address);
                myJSON.accumulate("value4", note);
                myJSON.accumulate("value5", LoginManager.getUser().getSession_id());
                json = HttpProxy.excuteRequest(requestTag, myJSON, false);

            } catch (Exception e) {
                // A MyException's text is shown to the user; every other exception, including a
                // failed session lookup, becomes the generic no-network message.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            // Null on any failure, which onPostExecute turns into a toast of msg.
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The bar is hidden whatever the outcome.
            bar.setVisibility(View.GONE);
            if (result == null) {
                toastMessage(msg);
            } else {
                JSONObject datajson = result.optJSONObject("data");
                // A nonzero data.code is treated as an expired session and sends the user to
                // login; a reply without data gives its top-level code. status decides success
                // only when code is 0.
                if((datajson != null ? datajson : result).optInt("code")==0){
                    // For example, data {code:0} with status 1 closes the page, while data
                    // {code:0} with status 0 leaves the form open for another try.
                    if (result.optInt("status") == 1) {
                        toastMessage("提交成功");
                        BuildStation.this.finish();
                    } else {
                        toastMessage("提交失败");
                    }
                }else{
                    toastMessage("账号已过期");
                    // Login opens and this page finishes, so Back does not return to the stale
                    // form.
                    Intent intent3 = new Intent(BuildStation.this, LoginActivity.class);
                    startActivity(intent3);
                    BuildStation.this.finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A task cancelled with cancel(true) does not get onPostExecute, so it won't touch this
        // destroyed activity's views.
        if (as != null) {
            as.cancel(true);
            as = null;
        }
        super.onDestroy();
    }

    /**
     * Static and usable on any EditText; a null field is ignored.
     */
    public static void setEtFilter(EditText et) {
        if (null != et) {
            // 输入框过滤条件
            InputFilter emojiFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    // The class covers two supplementary-plane ranges written as surrogate pairs
                    // plus U+2600–U+27FF; the pattern is compiled again on every keystroke or
                    // paste.
                    Pattern emoji = Pattern.compile(
                            "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    Matcher emojiMatcher = emoji.matcher(source);
                    // find() rejects the whole insertion if any character matches, so pasting "ab"
                    // plus an emoji drops all three; null keeps the source as typed.
                    if (emojiMatcher.find()) {
                        return "";
                    }
                    return null;
                }
            };

            // 输入框过滤条件
            InputFilter specialCharFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    String regexStr = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                    Pattern pattern = Pattern.compile(regexStr);
                    Matcher matcher = pattern.matcher(source.toString());
                    // matches() needs the whole inserted text to be one listed character, so
                    // typing "!" alone is dropped but pasting "a!" passes.
                    if (matcher.matches()) {
                        return "";
                    }
                    return null;
                }
            };

            // setFilters replaces any filters already on the field; the emoji filter runs before
            // the special-character filter.
            et.setFilters(new InputFilter[]{emojiFilter, specialCharFilter});
        }
    }
}

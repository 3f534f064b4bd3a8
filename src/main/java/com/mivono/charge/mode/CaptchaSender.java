/*
 * Static helpers that post captcha requests through HttpProxy and return one field of the JSON
 * reply.
 */
package com.mivono.charge.mode;

import android.util.Log;

import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.login.LoginManager;

import org.json.JSONObject;

/**
 * 功能：服务器验证码
 */
public class CaptchaSender {
    // 验证码发送类型
    public static final String SEND_TYPE_REGISTER = "1";
    public static final String SEND_TYPE_FORGET_PWD = "2";
    public static final String SEND_TYPE_OPERATION = "3";
    /**
     * Sends the number as a key1/value1 pair and returns the reply's "info" string; getString
     * throws if that key is absent, and so does any failure inside excuteRequest.
     */
    public static String sendMobileVCode(String mobile, String type) throws Exception {
        String requestTag = "user/get-phone-code";
        JSONObject myJSON = new JSONObject();
        myJSON.put("key1","mobile");
        myJSON.accumulate("value1",mobile);
        myJSON = HttpProxy.excuteRequest(requestTag, myJSON, false);
        Log.v("发送验手机验证码", myJSON.toString());
        System.out.println(myJSON+"yyy");
        return myJSON.getString("info");
    }
    /**
     * Posts the email and type as plain keys and returns "info" in the same way.
     */
    public static String sendEmailVCode(String email, String type) throws Exception {
        String requestTag = "m=system&a=sendcaptchabyemail";
        JSONObject myJSON = new JSONObject();
        myJSON.accumulate("email", email);
        myJSON.accumulate("type", type);
        myJSON = HttpProxy.excuteRequest(requestTag, myJSON, false);
        Log.v("发送验邮箱验证码", myJSON.toString());
        return myJSON.getString("info");
    }
    /**
     * Uses the logged-in user's session id from LoginManager and returns the reply's "code", or 0
     * when it is missing or not a number.
     */
    public static int sendVCode() throws Exception {
        String requestTag = "bike-store/send-code";
        JSONObject myJSON = new JSONObject();
        myJSON.put("key1","session_id");
        myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
        myJSON = HttpProxy.excuteRequest(requestTag, myJSON, false);
        Log.v("发送验手机验证码", myJSON.toString());
        return myJSON.optInt("code");
    }
}

/*
 * Keeps the signed-in user for the whole process in a static People reference and mirrors the
 * login data in a private SharedPreferences file named after this class. login and login1 send a
 * user/login request through HttpProxy. setLoginMsg then either stores the returned session,
 * avatar, names and type and sets the user, or clears the user; both paths record the server's
 * info text in DcManager. lastLogin rebuilds the user from the stored preferences, and logout
 * blanks them. init must run first, because every preference access goes through the stored
 * context. Requests are built as numbered pairs, where keyN names a parameter and valueN carries
 * its value.
 */
package com.mivono.charge.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mivono.charge.android.util.HashUtils;
import com.mivono.charge.android.util.Utils;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.mode.DcManager;
import com.mivono.charge.mode.People;
import com.mivono.charge.utils.UploadUtil;
import com.mivono.charge.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user login/register manager.
 */
public class LoginManager {
    /**
     * Also used as the name of the preferences file, so renaming the class would point every read
     * and write at a different file.
     */
    public static final String TAG = LoginManager.class.getName();
    private static final String KEY_VALIDATE = "kValidate";
    private static final String MOBILE = "mobile";
    private static final String PWD = "pwd";
    private static final String AVATAR_SRC = "avatar_src";
    private static final String USER_NAME = "user_name";
    private static final String USERTYPE = "usertype";
    private static final String NICK_NAME = "nick_name";
    private static final String LOGINTIME = "logintime";
    private static final String KEY_LOGIN_TYPE = "kLoginType";
    private static final String AVATAR_BIT="bitmap";
    private final static String SEX="s";
    /**
     * The user counts as logged in exactly when this is non-null.
     */
    private static People mUser = null;
    private static Context _context = null;
    private static boolean mAccountProtected;
    private static boolean isLogin;

    public static boolean isLogin() {
        return mUser != null;
    }

    public static People getmUser() {
        return mUser;
    }

    public static String getcacheMobile() {
        // An empty string comes back when nothing is stored. logout does not clear this key, so
        // the last mobile survives a logout and still prefills the login and reset screens.
        String mobile = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(MOBILE, "");
        return mobile;
    }
    public static String getcacheNiname() {
        String niname = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(NICK_NAME, "");
        return niname;
    }

    public static String getcacheSex(){
        String sex=_context.getSharedPreferences(TAG,Context.MODE_PRIVATE).getString(SEX,"");
        return sex;
    }

    public static void setmUser(People mUser) {
        LoginManager.mUser = mUser;
    }

    /**
     * Must be called before any other method of this class.
     */
    public static void init(Context context) {
        _context = context;
    }

    public static People getUser() {
        return mUser;
    }

    public static String getMobile() {
        return getcacheMobile();
    }

    public static String getUserimg() {
        String Userimg=_context.getSharedPreferences(TAG,Context.MODE_PRIVATE).getString(AVATAR_SRC, "");
        return Userimg;
    }

    public static void setUserimg(String userimg) {
        LoginManager.userimg = userimg;
    }

    public static String getPassword() {
        String _pwd = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(PWD, "");
        return _pwd;
    }

    public static int isPassword() {
        return _ispwd;
    }

    private static int _ispwd;
    private static String _pwd;
    private static String _mobile;
    private static String userimg;

    /**
     * Store the login result and set the current user.
     *
     * @param json the json data from server.
     */

    public static void setLoginMsg(JSONObject json, String pwd, String mobile, String loginType) {
        JSONObject myjson = json;
        People p = new People();
        // Only status 1 counts as success; any other status, including a missing one that optInt
        // reads as 0, clears the user.
        if (myjson.optInt("status") == 1) {
            DcManager.setLogin_info(myjson.optString("info"));
            String session_id = myjson.optString("session_id");
            String avatar_src = myjson.optString("avatar_src");
            String nick_name = myjson.optString("nick_name");
            int usertype = myjson.optInt("user_type");
            p.setSession_id(session_id);
            p.setIconUrl(avatar_src);

            p.setUser_name(mobile);
            p.setOther_name(nick_name);
            p.setUsertype(usertype);
            _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // commit writes synchronously before mUser is set, so a successful login is already on
            // disk when isLogin turns true. The password stored is whatever the caller passes.
            _context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_LOGIN_TYPE, loginType)
                    .putString("session_id", session_id)
                    .putString(AVATAR_SRC, avatar_src)
                    .putString(USER_NAME, mobile)
                    .putString(NICK_NAME, nick_name)
                    .putString(MOBILE, mobile)
                    .putString(PWD, pwd)
                    .putInt(USERTYPE, usertype)
                    .commit();
            mUser = p;
        } else {
            DcManager.setLogin_info(myjson.optString("info"));
            mUser = null;
        }
    }


    /**
     * Send a request to the server.
     *
     * @param requestTag  data tag
     * @param myJSON parameters.
     * @return json data.
     * @throws Exception netWork exception
     */
    private static JSONObject post(String requestTag, JSONObject myJSON)
            throws Exception {
        return HttpProxy.excuteRequest(requestTag, myJSON, false);
    }

    public static void lastLogin() {
        SharedPreferences preferences = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String session_id = preferences.getString("session_id", "");
        String avatar_src = preferences.getString(AVATAR_SRC, "");
        String user_name = preferences.getString(USER_NAME, "");
        String nick_name = preferences.getString(NICK_NAME, "");
        int usertype = preferences.getInt(USERTYPE, 100);
        String s=preferences.getString(SEX,"");
        People p = new People();
        p.setSession_id(session_id);
        p.setIconUrl(avatar_src);
        p.setUser_name(user_name);
        p.setOther_name(nick_name);
        p.setUsertype(usertype);
        // An empty stored session id, as left by logout or when nothing was ever saved, restores
        // no user. The usertype default of 100 matches the value logout writes.
        if(session_id.equals(""))
            mUser= null;
        else {
            setmUser(p);
        }
    }

    /**
     * user login.
     *
     * @param mobile   Account mobile
     * @param password Account password
     * @throws Exception
     */
    public static void login(String mobile, String password) throws Exception {
        String requestTag = "user/login";
        // The login type is set before the request. If post throws, setLoginMsg never runs and the
        // previous user and login info stay as they were.
        HttpProxy.set_loginType(Constants.LOGIN_TYPE_ACCOUNT);
        JSONObject myJSON = new JSONObject();
        // accumulate on a key that is not yet present acts like put, so each valueN holds a single
        // value, not an array.
        myJSON.put("key1", "mobile");
        myJSON.put("key2", "user_password");
        myJSON.accumulate("value1", mobile);

        // getMD5 is applied twice, the second time to the output of the first.
        String hashed = HashUtils.getMD5(HashUtils.getMD5(password));
        myJSON.accumulate("value2", hashed);

        // Only the hashed password, as it is sent, is saved for login1.
        setLoginMsg(post(requestTag, myJSON), hashed, mobile, Constants.LOGIN_TYPE_ACCOUNT);
    }

    public static void login1() throws Exception {
        String requestTag = "user/login";
        HttpProxy.set_loginType(Constants.LOGIN_TYPE_ACCOUNT);
        SharedPreferences prefs = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Replays the stored mobile and the stored, already hashed password. With nothing stored,
        // both are empty strings and the request is still sent.
        String mob = prefs.getString(MOBILE, "");
        String pass = prefs.getString(PWD, "");
        JSONObject myJSON = new JSONObject();
        myJSON.put("key1", "user_name");
        myJSON.put("key2", "user_password");
        myJSON.accumulate("value1", mob);

        myJSON.accumulate("value2", pass);

        setLoginMsg(post(requestTag, myJSON), pass, mob, Constants.LOGIN_TYPE_ACCOUNT);
    }

    /**
     * Register the user.
     *
     * @param mobile phone number to register.
     * @param pwd    password
     * @param vCode  Verification code
     */
    public static JSONObject register(String mobile, String pwd, String vCode,
                                      String invest_code) throws Exception {
        String requestTag = "user/register";
        JSONObject myJSON = new JSONObject();
        myJSON.put("key1", "mobile");
        myJSON.put("key2", "user_password");
        myJSON.put("key3", "code");
        myJSON.put("key4", "invite_code");
        myJSON.accumulate("value1", mobile);
        myJSON.accumulate("value2", pwd);

        myJSON.accumulate("value3", vCode);
        myJSON.accumulate("value4", invest_code);

        // On status 1, registration goes on to log in with the same mobile and pwd. The register
        // request carries pwd exactly as passed, while login hashes it before sending. Exceptions
        // from that login propagate even though registration succeeded.
        myJSON = HttpProxy.excuteRequest(requestTag, myJSON, false);
        if (myJSON.optInt("status") == 1)
            login(mobile, pwd);
        return myJSON;
    }

    public static JSONObject findPassword(String mobile, String npsd, String vCode) throws Exception {
        String sRequestTag = "user/modify-password";
        JSONObject myJSON = new JSONObject();
        myJSON.put("key1", "mobile");
        myJSON.put("key2", "code");
        myJSON.put("key3", "new_password");
        myJSON.accumulate("value1", mobile);
        myJSON.accumulate("value2", vCode);
        myJSON.accumulate("value3", npsd);
        // Returns the raw response without touching the stored user or preferences; ForgetPsd
        // reads its status and info.
        return post(sRequestTag, myJSON);
    }

    public static boolean modifyName(String name) {
        String requestTag = "user/modify-user-info";
        String name1 = name;
        try {
            JSONObject myJSON = new JSONObject();
            myJSON.put("key1", "session_id");
            myJSON.put("key2", "nick_name");
            // getUser() must be non-null here. Every failure, including a response without a data
            // object, is caught below and reported as false.
            myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
            myJSON.accumulate("value2", name);
            myJSON = HttpProxy.excuteRequest(requestTag, myJSON, false, true);
            JSONObject myJSONObject = myJSON.optJSONObject("data");
            // Both data code 0 and status 1 are required before the new name is written locally.
            if (myJSONObject.optInt("code") == 0 && myJSON.optInt("status") == 1) {
                _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
                        .putString(NICK_NAME, name1).commit();
                return true;
            } else
                return false;
        } catch (Exception e) {
            return false;
        }
    }
    public static boolean modifyAvatar(File file){
        // UploadUtil takes a full URL, so the base URL is prefixed here, unlike the request tags
        // passed to HttpProxy.
        String requestTag = Constants.BASE_URL + "user/modify-user-info";
        Map<String,String>params=new HashMap<>();
        // Like modifyName, this needs a logged-in user; unlike it, a null user throws here,
        // outside any try.
        params.put("session_id",getUser().getSession_id());
        Map<String,File>files=new HashMap<>();
        files.put("avatar_src",file);
        Log.e("file",file.length()+"~~~~");
        try {
            String request= UploadUtil.postavatar(requestTag,params,files);
            try {
                JSONObject object=new JSONObject(request);
                JSONObject obj=object.optJSONObject("data");
                if (obj != null && obj.optInt("code") == 0 && object.optInt("status") == 1) {
                    //保存用户最新头像
                    String imgurl=object.optString("head_image");
                    // On success the new image URL from head_image is saved and also set on the
                    // in-memory user, so both stay in step.
                    _context.getSharedPreferences(TAG,Context.MODE_PRIVATE).edit().putString(AVATAR_SRC,imgurl).commit();
                    //更新用户头像地址
                    getUser().setIconUrl(imgurl);
                    return true;
                }else if(object.optInt("status")==2){
                    // Status 2 shows a size message through the stored context and still falls
                    // through to return false.
                    Utils.showMessage(_context, "文件过大！");
                    Log.e("big", object.optInt("status") + "~~~~~");
                }

            } catch (JSONException e) {
                // malformed response: treated as failure
            }
        } catch (IOException e) {
            // upload failed: treated as failure
        }
        // Malformed JSON, upload IO errors and any other status all end here.
        return false;
    }

    public static void logout() {
        // Clearing mUser first makes isLogin false at once. The preferences are then blanked, with
        // usertype reset to 100 and the mobile key kept.
        mUser = null;
        SharedPreferences.Editor editor = _context.getSharedPreferences(
                TAG, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_VALIDATE, "").putString(KEY_LOGIN_TYPE, "")
                .putString("session_id", "").putString(AVATAR_SRC, "").putString(USER_NAME, "")
                .putString(NICK_NAME, "").putString(PWD, "").putString(SEX,"").putInt(USERTYPE, 100)
                .putLong(LOGINTIME, 0)
                .commit();
        // The HttpProxy token is cleared last, after the stored session id has been blanked.
        HttpProxy.clearToken();
    }
}

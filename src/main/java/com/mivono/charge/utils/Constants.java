/*
 * Holds app-wide constants: login status codes, login type strings, the WeChat app id, the server
 * base address and the action names used to signal login, logout, messages and exit across the
 * app. Pages build their addresses by appending a relative path to BASE_URL, so that value has to
 * end with a slash.
 */
package com.mivono.charge.utils;

public class Constants {
    /**
     * Login status codes: 0 means no login is needed, 1 means login is needed, and 2 means a
     * mobile number must be bound.
     */
    public static final int STATUS_NEED_LOGIN = 1;
    public static final int STATUS_NEED_BIND_MOBILE = 2;
    public static final int STATUS_NEED_NOT_LOGIN = 0;

    /**
     * 微信应用ID
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /** The one API address; the setting charge.base.url points it at another host. */
    public static final String BASE_URL = System.getProperty("charge.base.url", "http://api.example/api/");

    public static final int SDK_PAY_FLAG = 1;

    //登录类型
    public static final String LOGIN_TYPE_ACCOUNT = "mobile";//手机号码认证
    public static final String LOGIN_TYPE_MHRZ = "mhrz";
    public static final String LOGIN_TYPE_3G = "3g";
    public static final String LOGIN_SMS = "sms";
    /**
     * Unlike most fields here, ovetTime is not final. Any class can reassign it, and every reader
     * then sees the new value.
     */
    public static Long ovetTime = 1477015392L;

    public static final String MESSAGE_ACTION = "com.mivono.charge.message_ACTION";

    /**
     * 心跳Action
     */
    public static final String HEART_BEAT_ACTION = "com.mivono.charge.heart_beat_ACTION";

    /**
     * 单车状态
     */
    public static final String ACTION_Bike_Status = "com.mivono.charge.action.getbikesttus";


    /**
     * 用户登录时发布的action
     */
    public static final String ACTION_LOGIN = "com.mivono.charge.action.Login";
    public static final String ACTION_LOGOUT = "com.mivono.charge.action.Logout";

    /**
     * 系统准备登出时刻发布的事件
     */
    public static final String ACTION_WILL_LOGOUT = "com.mivono.charge.action.WillLogout";
    /**
     * COLORID is also mutable shared state, so a write from one page changes it for all.
     */
    public static String COLORID = "";
    public static final String FlagFragment = "Flag";
    public static final String ACTION_NEED_SURE = "com.mivono.charge.needsure";
    public static final String ACTION_SURE_Ok = "com.mivono.charge.sureok";

    public static final String ACTION_LOC = "com.mivono.charge.action.Loc";
    public final static String HASH_KEY = "geecloud";

    /**
     * The prefix includes the :// separator, so a startsWith check on a full URL matches only that
     * exact scheme.
     */
    public final static String GEECLOUD_URL_PREFIX = "geecloud://";

    public static final String ACTION_URL_SHOW = "com.example.yatu.action.URL_SHOW";

    public static final String ACTION_MODIFY_USER_INFO = "com.mivono.charge.action.ModifyUserInfo";

    public static final String ACTION_WILL_EXIT_APPLICATION = "com.mivono.charge.action.WillExitApplication";

    public static final String ACTION_EXIT_APPLICATION = "com.mivono.charge.action.ExitApplication";
}

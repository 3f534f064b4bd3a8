package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework, not served by the registry). There
 * is no sharing service here: initSDK sets nothing up, and every platform's share reports an error.
 */
public class ShareSDK {
    public static void initSDK(Context context) {
    }

    /** The platform of that name ("Wechat", "WechatMoments", "QQ", "QZone", ...). */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}

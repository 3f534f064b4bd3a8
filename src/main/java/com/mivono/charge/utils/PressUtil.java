/*
 * Gathers small helpers used across screens: map navigation, number formatting, phone checks and
 * masking, hiding the keyboard, a global click throttle, URL-encoding of comment text, and a
 * placeholder for the bike entry. The only state they share is lastClickTime, which isFastClick
 * reads and writes for every caller.
 */
package com.mivono.charge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mivono.charge.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class PressUtil {
    private static final String AMAP_PACKAGE = "com.autonavi.minimap";
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * Opens navigation to the point in the AMap app. Without that app installed it only says so.
     */
    public static void invokingGD(Context context, double lat, double lng) {
        try {
            // getPackageInfo throws when the package is absent, and that is how the installed
            // check works.
            context.getPackageManager().getPackageInfo(AMAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "请先安装高德地图", Toast.LENGTH_SHORT).show();
            return;
        }
        // The app name is URL-encoded so that spaces or symbols cannot break the query; the
        // destination goes in as lat and lon.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
                + Uri.encode(context.getString(R.string.app_name)) + "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage sends the intent straight to the map app, with no chooser.
        intent.setPackage(AMAP_PACKAGE);
        context.startActivity(intent);
    }

    /** Two decimals, e.g. 3.14159 gives "3.14". */
    public static String doubleToString(double d) {
        // Always two decimals, e.g. 5 gives "5.00".
        return new DecimalFormat("0.00").format(d);
    }

    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[0-9]{10}");
    }

    public static boolean isMobileNum(String mobile) {
        return mobile != null && mobile.matches("1[0-9]{10}");
    }

    /** Hides the middle four digits, e.g. "13812345678" gives "138****5678". */
    public static String transmobile(String mobile) {
        // Keeps the first three and the last characters from the eighth on, so the input needs at
        // least seven characters; an 11-digit number passing isMobileNum fits.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the click may go ahead: at least 1000 ms have passed since the last one that did.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Clicks at t, t+400 and t+1200 ms pass, are blocked, and pass. A blocked click does not
        // reset the timer, and the first click always passes because lastClickTime starts at 0.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /** Comment text as it is sent: URL-encoded UTF-8, which utf_8_to turns back. */
    public static String to_utf_8(String str) {
        try {
            // Spaces become "+" and non-ASCII text becomes %XX bytes, and utf_8_to reverses both.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /** Comment text as it is shown; text that is not URL-encoded is returned as it is. */
    public static String utf_8_to(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /** The home page's bike entry; the bike service is not part of this app yet. */
    public static void intentYatu_Bike(Activity activity) {
        Toast.makeText(activity, "单车功能敬请期待", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Keeps process-wide state in static fields: the application context, a city string, and the lat
 * and lang values that other code writes through the setters. onCreate stores the context first
 * and then passes it to HttpProxy.init and LoginManager.init, so both are set up before any
 * activity runs.
 */
package com.mivono.charge;

import android.app.Application;
import android.content.Context;

import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.login.LoginManager;

/**
 * The application: holds the app-wide context, city and last known coordinates, and sets up the
 * HTTP layer and the login store once at start.
 */
public class ChargeApp extends Application {
    public static Context context;
    public static String city = "";
    private static double lat;
    private static double lang;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        HttpProxy.init(context);
        LoginManager.init(context);
    }

    public static double getLat() {
        return lat;
    }

    public static void setLat(double lat) {
        ChargeApp.lat = lat;
    }

    public static double getLang() {
        return lang;
    }

    public static void setLang(double lang) {
        ChargeApp.lang = lang;
    }
}

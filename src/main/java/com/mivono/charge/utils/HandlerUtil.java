/*
 * Lazily creates one Handler bound to the main looper and returns that same Handler to every
 * caller, so work posted through it runs on the main thread.
 */
package com.mivono.charge.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread, shared by the screens that post delayed work.
 */
public class HandlerUtil {
    private static Handler handler;

    public static Handler getInstance(Context context) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}

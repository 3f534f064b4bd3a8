/*
 * Covers an activity with a full-screen image by adding an ImageView to the window's decor view,
 * and later takes the image away, either at once or after a 300 ms fade. show must be called
 * before removeSplashScreen. Because the image is added after the decor view's existing children,
 * it draws above the activity's own layout.
 */
package com.mivono.charge.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An image laid over the whole activity window until removeSplashScreen() takes it away.
 */
public class SplashScreen {
    /** show() mode: the image fades out when it is removed. Any other mode removes it at once. */
    public static final int FADE_OUT = 1;

    private final Activity activity;
    private ImageView splashView;
    private int mode;

    public SplashScreen(Activity activity) {
        this.activity = activity;
    }

    public void show(int drawableRes, int mode) {
        this.mode = mode;
        splashView = new ImageView(activity);
        splashView.setImageResource(drawableRes);
        // CENTER_CROP fills the whole window at any aspect ratio and trims the overflow instead of
        // leaving bars.
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Takes the touches, so nothing under the image can be tapped while it shows.
        splashView.setClickable(true);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeSplashScreen() {
        if (splashView == null) {
            return;
        }
        // Clearing splashView first makes a second call return at once, so the view is never
        // removed twice, even while the fade is still running.
        final View view = splashView;
        splashView = null;
        if (mode == FADE_OUT) {
            // The view leaves its parent only when the fade ends, so for those 300 ms it still
            // catches touches.
            view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            });
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

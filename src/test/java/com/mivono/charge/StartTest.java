/*
 * Launches MainActivity for the first time under Robolectric with native graphics and checks that
 * the guide dialog appears and the news list fills. Backend.start runs before the activity is
 * built. The guide is dismissed, then the test waits for the news adapter to hold a row and for
 * the decor view to drop back to one child. Only after both waits does it render the window to a
 * PNG, so the image shows the filled home tab with no overlay.
 */
package com.mivono.charge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mivono.charge.ui.GuideMapDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * Start: MainActivity with ChargeApp opens on the home tab with the banner and the news from the
 * backend, and the first run shows the guide. Saves target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void opensOnTheHomeTab() throws Exception {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs the activity through create, start and resume, so the guide dialog has
        // already been shown when this runs. It is dismissed so that it does not sit over the
        // captured window.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideMapDialog);
        ShadowDialog.getLatestDialog().dismiss();
        final ListView news = (ListView) activity.findViewById(R.id.listview);
        Backend.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
        // the splash laid over the window goes after about a second
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A capture taken while the decor view still has a second child would include that overlay
        // in the PNG.
        Backend.waitFor(() -> decor.getChildCount() == 1);
        screenshot(activity, "start");
    }

    /**
     * Measures and lays out the decor view at exactly 720 by 1280 and draws it into a bitmap of
     * the same size, so the PNG does not depend on the window size Robolectric reports. mkdirs
     * creates target/screenshots on the first run, and a file with the same name is overwritten.
     */
    static void screenshot(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}

/*
 * Offers a two-choice dialog, take a photo or pick from the album, and starts the image picker's
 * grid activity for a result with REQUEST_CODE_SELECT. The caller's onActivityResult must check
 * that code to receive the picked images. The context must be an Activity, because it is cast both
 * to show the dialog and to start the picker.
 */
package com.mivono.charge.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.mivono.charge.R;

import java.util.ArrayList;
import java.util.List;

public class SelectImgUtil {
    /**
     * The same request code is passed to startActivityForResult for both choices.
     */
    public static final int REQUEST_CODE_SELECT = 100;

    /**
     * 底部滑出式dialog样式
     */
    public static void dialog(final Context context, boolean isHead) {
        List<String> names = new ArrayList<>();
        names.add("拍照");
        names.add("相册");
        // Cropping is set on the shared ImagePicker instance, so a head image call turns it on and
        // every other call turns it off again; a setting left by an earlier call never carries
        // over.
        if (isHead) {
            ImagePicker.getInstance().setCrop(true);        // 允许裁剪
        } else {
            ImagePicker.getInstance().setCrop(false);
        }
        showDialog(context, new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of names: 0 is the camera and 1 is the album.
                switch (position) {
                    case 0: // 直接调起相机
                        Intent intentPhoto = new Intent(context, ImageGridActivity.class);
                        intentPhoto.putExtra("TAKE", true); // 是否是直接打开相机
                        ((Activity) context).startActivityForResult(intentPhoto, REQUEST_CODE_SELECT);
                        break;
                    case 1: // 打开图片列表
                        Intent intentAlbum = new Intent(context, ImageGridActivity.class);
                        ((Activity) context).startActivityForResult(intentAlbum, REQUEST_CODE_SELECT);
                        break;
                    default:
                        break;
                }
            }
        }, names);
    }


    private static void showDialog(Context context, SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog((Activity) context,
                R.style.transparentFrameWindowStyle, listener, names);
        // The dialog is not shown if the Activity is already finishing.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}

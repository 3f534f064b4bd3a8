/*
 * Both buttons first check that GlassModel has glasses. Then they start either the camera, which
 * writes straight into the shared file through a FileProvider URI, or the picker. onActivityResult
 * copies a picked picture into that same file. For either source it then opens ShowPicActivity
 * with the file name, so both sources end up in one file before it is shown.
 */
package com.mivono.charge.glass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;

import butterknife.OnClick;

import com.mivono.charge.R;
import com.mivono.charge.actvitys.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Glasses try-on, first step: the face photo, taken with the camera or picked from the album, is
 * written to the app's files dir and ShowPicActivity shows it with the glasses over it. The
 * optional "glass" extra (the product's wear_pic list) becomes GlassModel's list, which
 * ShowPicActivity reads.
 */
public class GlassTakePicture extends BaseActivity {

    /**
     * Request codes that tell onActivityResult which source has returned.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int FROM_ALBUMS = 2;
    /**
     * In the files dir, where ShowPicActivity opens it through getFileStreamPath.
     */
    private static final String FILE_NAME = "glass_face.jpg";

    @Override
    public void initViews() {
        setContentView(R.layout.glass_take_picture);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("眼镜试戴");
        // Without the extra, GlassModel keeps whatever list it already holds, so a list set on an
        // earlier visit stays in use.
        ArrayList<String> glass = getIntent().getStringArrayListExtra("glass");
        if (glass != null) {
            GlassModel.setGlasslist(glass);
        }
    }

    @OnClick({R.id.btn_take, R.id.btn_album})
    public void onViewClicked(View view) {
        // ShowPicActivity opens on the first pair of glasses, so without any there is nothing to
        // try on.
        if (GlassModel.getGlasslist().size() == 0) {
            toastMessage("暂无可试戴的眼镜");
            return;
        }
        switch (view.getId()) {
            case R.id.btn_take:
                File file = new File(getFilesDir(), FILE_NAME);
                // The camera app cannot write to the private files dir by path. It gets a content
                // URI from the FileProvider authority, together with the write grant added below.
                Uri uri = FileProvider.getUriForFile(this, "com.mivono.charge.fileprovider", file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, TAKE_PHOTO);
                break;
            case R.id.btn_album:
                Intent intent1 = new Intent();
                intent1.setType("image/*");
                intent1.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent1, FROM_ALBUMS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick returns here, so ShowPicActivity opens only after a real
        // result.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only a picked picture needs copying; for TAKE_PHOTO the camera has already written the
        // file through EXTRA_OUTPUT.
        if (requestCode == FROM_ALBUMS) {
            try {
                // The picked image is copied in 8 KB chunks into the same private file the camera
                // writes, replacing any earlier photo, so ShowPicActivity always reads one fixed
                // name.
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = openFileOutput(FILE_NAME, MODE_PRIVATE);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                // A failed copy stops here and does not open ShowPicActivity.
                toastMessage("获取图片失败");
                return;
            }
        }
        // The camera app stores the photo the way the scene looks, so ShowPicActivity must not
        // mirror it: position 1 (only 0, the front camera's raw frame, is mirrored).
        Intent intent = new Intent(this, ShowPicActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra("filename", FILE_NAME);
        startActivity(intent);
    }
}

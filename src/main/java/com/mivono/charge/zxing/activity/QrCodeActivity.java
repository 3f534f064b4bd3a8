/*
 * A screen that reads a barcode from a picture the user picks with a content chooser. The chosen
 * Uri arrives in onActivityResult, which starts an AsynDecode task. That task samples the image
 * down, converts it to luminance and runs zxing's MultiFormatReader in the background. The decoded
 * text, or a "not found" toast, comes back on the main thread. The field as holds the one live
 * task, which is cancelled when a newer pick arrives and when the screen is destroyed.
 */
package com.mivono.charge.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.BaseActivity;
import com.mivono.charge.ui.GCAsyncTask;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scan screen ("扫一扫"). The picture to scan is an image chosen on the device; its code is decoded
 * with zxing and the text is shown.
 */
public class QrCodeActivity extends BaseActivity {

    /**
     * This request code is matched in onActivityResult to recognise the picker's reply.
     */
    private static final int REQUEST_IMAGE = 1;
    /**
     * Larger pictures are sampled down to about this size before decoding.
     */
    private static final int MAX_SIDE = 1024;

    @BindView(R.id.tv_result)
    TextView tvResult;

    private AsynDecode as;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_qrcode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("扫一扫");
    }

    @OnClick(R.id.btn_pick)
    public void onViewClicked() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is ignored when the picker was cancelled or returned no Uri, so an earlier
        // result stays on screen.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Only one decode is tracked; the previous task is cancelled before its reference is
            // replaced.
            if (as != null) {
                as.cancel(true);
            }
            as = new AsynDecode(data.getData());
            as.execute();
        }
    }

    /**
     * Decodes the picture off the main thread; null means no code was found in it.
     */
    public class AsynDecode extends GCAsyncTask<String, Void, String> {
        private Uri uri;

        public AsynDecode(Uri uri) {
            super(QrCodeActivity.this, null);
            this.uri = uri;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the dimensions into outWidth and outHeight without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                InputStream in = getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                int sample = 1;
                // The sample doubles until both sides fit within MAX_SIDE. A 3000×2000 picture
                // tries 1 and then 2 (1500 > 1024), and settles on 4 (750×500). If the bounds read
                // failed, the sides are -1 and the sample stays 1.
                while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
                    sample *= 2;
                }
                // Fresh options drop inJustDecodeBounds, so this pass decodes real pixels.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                in = getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                // decodeStream returns null for data it cannot read as an image.
                if (bitmap == null) {
                    return null;
                }

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                // The pixels are already copied into the int array, so the bitmap's memory can be
                // released before the slower decode.
                bitmap.recycle();
                RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
                // TRY_HARDER makes zxing spend more time searching, which suits a single still
                // picture.
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
                // decode throws when no code is found, which the catch below turns into null.
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
                return result.getText();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String text) {
            super.onPostExecute(text);
            if (text == null) {
                // The previous result is cleared so it is not mistaken for this picture's text.
                tvResult.setText("");
                toastMessage("未识别到二维码");
            } else {
                tvResult.setText(text);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The running decode is cancelled when the screen is destroyed.
        if (as != null) {
            as.cancel(true);
            as = null;
        }
        super.onDestroy();
    }
}

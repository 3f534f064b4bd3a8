package com.lzy.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the lzy image picker's ImageGridActivity (not served by the registry). It lists the
 * device's images from MediaStore, newest first, lets the user tick up to
 * ImagePicker.getSelectLimit() of them and returns them with RESULT_CODE_ITEMS under
 * EXTRA_RESULT_ITEMS. With EXTRAS_TAKE_PICKERS it opens the camera instead and returns the photo
 * (through the app's FileProvider, authority <package>.fileprovider).
 */
public class ImageGridActivity extends Activity {
    public static final String EXTRAS_TAKE_PICKERS = "TAKE";
    private static final int REQUEST_TAKE = 1001;
    private static final int REQUEST_PERMISSION = 1;

    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private BaseAdapter adapter;
    private Button done;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.parseColor("#303135"));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setText("图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelected();
            }
        });
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * dp)));

        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setHorizontalSpacing((int) (2 * dp));
        grid.setVerticalSpacing((int) (2 * dp));
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = images.get(position);
                if (selected.contains(item)) {
                    selected.remove(item);
                } else if (selected.size() >= ImagePicker.getInstance().getSelectLimit()) {
                    Toast.makeText(ImageGridActivity.this, "最多选择" + ImagePicker.getInstance().getSelectLimit() + "张图片",
                            Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(item);
                }
                refresh();
            }
        });
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setGravity(Gravity.CENTER);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        grid.setEmptyView(empty);
        setContentView(root);
        refresh();

        if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            if (savedInstanceState == null) {
                ask(Manifest.permission.CAMERA);
            }
        } else {
            ask(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private void ask(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            granted(permission);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            granted(permissions[0]);
        } else {
            Toast.makeText(this, "权限被禁止，无法选择图片", Toast.LENGTH_SHORT).show();
            if (Manifest.permission.CAMERA.equals(permissions.length > 0 ? permissions[0] : null)) {
                finish();
            }
        }
    }

    private void granted(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            takePicture();
        } else {
            loadImages();
        }
    }

    private void loadImages() {
        images.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    ImageItem item = new ImageItem();
                    item.path = path;
                    images.add(item);
                }
            }
            cursor.close();
        }
        refresh();
    }

    private void takePicture() {
        photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE) {
            return;
        }
        if (resultCode == RESULT_OK && photo != null && photo.exists()) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photo)));
            ImageItem item = new ImageItem();
            item.path = photo.getAbsolutePath();
            selected.add(item);
            returnSelected();
        } else if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            finish();
        }
    }

    private void returnSelected() {
        Intent result = new Intent();
        result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(selected));
        setResult(ImagePicker.RESULT_CODE_ITEMS, result);
        finish();
    }

    private void refresh() {
        done.setText("完成(" + selected.size() + "/" + ImagePicker.getInstance().getSelectLimit() + ")");
        done.setEnabled(!selected.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Cell cell = convertView == null ? new Cell(parent.getContext()) : (Cell) convertView;
            ImageItem item = images.get(position);
            Glide.with(ImageGridActivity.this).load(new File(item.path)).centerCrop().into(cell.image);
            boolean checked = selected.contains(item);
            cell.check.setVisibility(checked ? View.VISIBLE : View.GONE);
            cell.image.setColorFilter(checked ? 0x66000000 : 0);
            return cell;
        }
    }

    /** A square grid cell: the picture and, when ticked, a check mark. */
    private static class Cell extends FrameLayout {
        final ImageView image;
        final TextView check;

        Cell(Context context) {
            super(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            check = new TextView(context);
            check.setText("✓");
            check.setTextColor(Color.WHITE);
            check.setTextSize(20);
            check.setBackgroundColor(Color.parseColor("#1AAD19"));
            check.setGravity(Gravity.CENTER);
            int size = (int) (24 * context.getResources().getDisplayMetrics().density);
            addView(check, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}

/*
 * Collects text and pictures, then posts them. ImagePickerAdapter shows selImageList in a
 * four-column grid, and onItemClick opens either the camera/album choice or the preview screen.
 * onActivityResult merges what those screens return back into selImageList. The title-bar button
 * builds a file map from the selection and starts uploadtask, which sends the session id, the text
 * and the files through UploadUtil.post1 while a progress dialog shows. onDestroy cancels the task
 * and closes the dialog.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.mivono.charge.R;
import com.mivono.charge.adpters.ImagePickerAdapter;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.ui.SelectDialog;
import com.mivono.charge.utils.Constants;
import com.mivono.charge.utils.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Community post: text plus up to maxImgCount pictures, posted in one request to
 * community/publish-content ("发布" in the title bar).
 */
public class PublishActvity extends BaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * onItemClick treats position -1 as the add-picture cell and every other position as a picture
     * to preview.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * These request codes let onActivityResult tell an album/camera result from a preview result.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    /**
     * Caps the whole selection. Each visit to the picker may add only maxImgCount minus what is
     * already chosen; for example, 9 - 4 = 5 when four pictures are selected.
     */
    private int maxImgCount = 9;               //允许选择图片最大数
    /**
     * One list object is shared by the grid adapter, the picker results and the upload. It is
     * edited in place and handed back to the adapter after each change.
     */
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    private ImagePickerAdapter adapter;
    private MaterialDialog dlg;
    private uploadtask as;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_publish);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("发布动态");
        setskip("发布", true);
        ImagePicker.getInstance();
        selImageList = new ArrayList<>();
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        // Four pictures per row. setHasFixedSize lets the RecyclerView skip measuring itself again
        // when the items change.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * ButterKnife binds this to the title-bar button that setskip labels 发布.
     */
    @OnClick(R.id.page_skip_button)
    public void onViewClicked() {
        String content = etContent.getText().toString().trim();
        // The post is refused only when both parts are empty. For example, three pictures with no
        // text still post, with an empty content field.
        if (content.equals("") && selImageList.size() == 0) {
            toastMessage("输入文字或者选择图片");
            return;
        }
        // Keyed by path, as RefundActivity hands its pictures to UploadUtil.
        Map<String, File> files = new HashMap<>();
        // Each path serves as both key and file, so a path picked twice leaves a single entry and
        // is sent once.
        for (int i = 0; i < selImageList.size(); i++) {
            files.put(selImageList.get(i).path, new File(selImageList.get(i).path));
        }
        // An upload still running from an earlier tap is cancelled, so its result can no longer
        // toast or close the screen.
        if (as != null) {
            as.cancel(true);
            as = null;
        }
        // An indeterminate spinner, since the upload reports no progress. The dialog cannot be
        // closed by an outside touch; onPostExecute or onDestroy closes it.
        dlg = new MaterialDialog.Builder(this)
                .title("请稍候")
                .content("发布中..")
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .show();
        as = new uploadtask(content, files);
        as.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are added to the selection; the preview returns the whole remaining list.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // The request code is checked as well as the result code, so a RESULT_CODE_ITEMS
            // result from any other request is ignored.
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    // clear then addAll keeps the same list object that the adapter and
                    // onViewClicked read, rather than swapping in the returned list.
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case IMAGE_ITEM_ADD:
                List<String> names = new ArrayList<>();
                names.add("拍照");
                names.add("相册");
                // In this listener, position is the dialog row. Row 0 (拍照) opens the camera
                // straight away and row 1 (相册) opens the album grid; both return with
                // REQUEST_CODE_SELECT.
                SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //打开选择,本次允许选择的数量
                        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                        Intent intent = new Intent(PublishActvity.this, ImageGridActivity.class);
                        if (position == 0) {
                            // 直接调起相机
                            intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
                        }
                        startActivityForResult(intent, REQUEST_CODE_SELECT);
                    }
                }, names);
                // The dialog is not shown once the activity is finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            default:
                //打开预览
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                // The preview gets the adapter's current list and the tapped index. Its result
                // comes back as RESULT_CODE_BACK with REQUEST_CODE_PREVIEW, and onActivityResult
                // replaces the selection with it.
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                break;
        }
    }

    /**
     * Runs the upload off the main thread. doInBackground returns the raw response text, or null
     * when post1 throws an IOException; onPostExecute parses it and decides the outcome.
     */
    private class uploadtask extends GCAsyncTask<Void, Void, String> {
        private String content;
        private Map<String, File> files;

        public uploadtask(String content, Map<String, File> files) {
            super(PublishActvity.this, null);
            this.content = content;
            this.files = files;
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> param = new HashMap<>();
            // The session id and the text go as form fields next to the files; the file map is
            // empty when only text is posted.
            param.put("session_id", LoginManager.getUser().getSession_id());
            param.put("content", content);
            String mary = null;
            try {
                mary = UploadUtil.post1(Constants.BASE_URL + "community/publish-content", param, files);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return mary;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            if (dlg != null)
                dlg.dismiss();
            // A null response and a response that is not JSON both leave result null and show the
            // no-network toast.
            JSONObject result = null;
            if (msg != null) {
                try {
                    result = new JSONObject(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (result == null) {
                toastMessage("暂无网络，请检测网络连接");
            } else if (result.optJSONObject("data").optInt("code") == 0) {
                if (result.optInt("status") == 1) {
                    toastMessage("发布成功");
                    // The screen closes only after a successful post; a failed status keeps the
                    // text and pictures for another try.
                    finish();
                } else {
                    toastMessage(result.optString("info"));
                }
            } else {
                toastMessage("账号已过期");
                Intent intent = new Intent(PublishActvity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a late result from toasting or starting LoginActivity after the screen
        // is gone, and the dialog is closed so its window does not outlive the activity.
        if (as != null) {
            as.cancel(true);
            as = null;
        }
        if (dlg != null)
            dlg.dismiss();
        super.onDestroy();
    }
}

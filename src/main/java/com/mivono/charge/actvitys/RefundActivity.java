/*
 * Builds a refund or return request for one order item: the user picks up to two images, chooses
 * refund or return, and types a reason and an amount. On submit, the selected images are
 * compressed one at a time with Luban. They are gathered into a path-to-file map, and an
 * uploadtask sends them with the form fields through the static upload method. The fields word,
 * refund_price, type and files carry the form state from the click handler, through the
 * compression callbacks, into the task. The static fields dlg and as hold the progress dialog and
 * the current upload so onDestroy can close them.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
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
import com.mivono.charge.utils.UploadUtil;
import com.mivono.charge.widgets.MClearEditText;
import com.mivono.charge.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Also serves as the image grid's click listener, so taps on thumbnails or on the add tile arrive
 * in onItemClick below.
 */
public class RefundActivity extends BaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;//图片

    @Override
    public void initViews() {
        setContentView(R.layout.activity_refund2);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("申请退款");
        // Every item detail arrives as a String extra; sum is the maximum amount and is used only
        // for the label and as the amount field's hint.
        pro_no = getIntent().getStringExtra("pro_no");
        order_id = getIntent().getStringExtra("order_id");
        title = getIntent().getStringExtra("title");
        color = getIntent().getStringExtra("color");
        price = getIntent().getStringExtra("price");
        pro_pic = getIntent().getStringExtra("pro_pic");
        sum = getIntent().getStringExtra("sum");
        tv_max.setText("最多" + sum + "元");
        prince.setHint(sum);
        tv_title.setText(title);
        tv_type.setText(color);
        tv_price.setText(price);
        // The thumbnail is loaded at 90x90 and center-cropped; if loading fails, the logo drawable
        // is shown instead.
        Glide.with(this).load(pro_pic).override(90, 90).error(R.drawable.yatulogo).centerCrop().into(iv_small_pic);
        ImagePicker.getInstance();
        initWidget();
    }

    /**
     * The two option rows swap a pair of indicator images and set type, which is sent as
     * refund_type; the button validates the form and starts submission.
     */
    @OnClick({R.id.rl_refund, R.id.rl_sales_return, R.id.btn_refund})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_refund://退款
                iv_refund.setBackgroundResource(R.drawable.refund_seleted);
                sales_return.setBackgroundResource(R.drawable.refund_unselected);
                // type also starts at "1", so submitting without touching either row sends a plain
                // refund.
                type = "1";
                break;
            case R.id.rl_sales_return://退货
                iv_refund.setBackgroundResource(R.drawable.refund_unselected);
                sales_return.setBackgroundResource(R.drawable.refund_seleted);
                type = "2";
                break;

            case R.id.btn_refund: //申请
                word = reson.getText().toString().trim();
                refund_price = prince.getText().toString().trim();
                // All three inputs empty gives the first message; otherwise an empty amount is
                // still rejected, so a reason or images alone are not enough, while an amount
                // alone passes with an empty reason and no images.
                if (selImageList.size() == 0 && word.equals("") && refund_price.equals("")) {
                    toastMessage("输入文字或者选择图片");
                } else if (refund_price.equals("")) {
                    toastMessage("输入退款金额");
                } else {
                    // Only the file paths of the selected ImageItems are needed, kept in selection
                    // order.
                    List<String> tempArray = new ArrayList<>();
                    for (int i = 0; i < selImageList.size(); i++) {
                        tempArray.add(i, selImageList.get(i).path);
                    }

                    // With images, the upload starts from the last compression callback; without
                    // them, the task starts right away with the files map as it currently stands.
                    if (tempArray.size() > 0) {
                        showDlg();
                        compressMore(tempArray);

                    } else {
                        // Any earlier upload is cancelled before a new one replaces it, so as
                        // refers to at most one task.
                        if (as != null) {
                            as.cancel(true);
                            as = null;
                        }
                        as = new uploadtask(files, pro_no, word, order_id, type, refund_price);
                        as.execute();
                    }
                }
                break;
        }
    }

    // Compresses the images one after another, then uploads them all
    private void compressMore(List<String> tempArray) {
        // taskList queues one compression Runnable per path, and newList gathers the compressed
        // paths; every Task shares both through the method's final locals.
        final LinkedList<Runnable> taskList = new LinkedList<>();
        final ArrayList<String> newList = new ArrayList<>();
        // The Handler is bound to the calling thread's Looper, so each queued compression is
        // started on that thread.
        final Handler handler = new Handler();
        for (String path : tempArray) {
            class Task implements Runnable {
                String path;

                Task(String path) {
                    this.path = path;
                }

                @Override
                public void run() {
                    Luban.with(RefundActivity.this)
                            .load(new File(path))
                            .putGear(Luban.THIRD_GEAR)
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    // The next Task is posted only after the current one succeeds,
                                    // so compressions run strictly one after another; with paths A
                                    // and B, A is posted first, its success posts B, and B's
                                    // success finds the queue empty and starts the upload.
                                    newList.add(file.getPath());
                                    if (!taskList.isEmpty()) {
                                        Runnable task = taskList.pop();
                                        handler.post(task);
                                    } else {
                                        // files is rebuilt from scratch, keyed by compressed path,
                                        // so with two images it holds two entries pointing at the
                                        // compressed copies rather than at the originals.
                                        files = new HashMap<>();
                                        for (int i = 0; i < newList.size(); i++) {
                                            File file1 = new File(newList.get(i));
                                            files.put(newList.get(i), file1);
                                        }
                                        if (as != null) {
                                            as.cancel(true);
                                            as = null;
                                        }
                                        as = new uploadtask(files, pro_no, word, order_id, type, refund_price);
                                        as.execute();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A single failed compression ends the whole submission and
                                    // closes the screen.
                                    toastMessage("图片压缩失败");
                                    finish();
                                }
                            }).launch();    //启动压缩
                }
            }
            ;
            taskList.add(new Task(path));
        }
        // The first Task is taken off the queue and posted, and the rest wait for the success
        // callback; pop on an empty LinkedList throws, so the caller must pass at least one path,
        // which the size check in onViewClicked ensures.
        handler.post(taskList.pop());
    }

    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    public String word = "";
    String refund_price = "";

    /**
     * Caps the grid: the adapter gets this as its maximum, and the picker limit is this minus the
     * images already selected.
     */
    private int maxImgCount = 2;               //允许选择图片最大数

    /**
     * Called at the end of onCreate; selImageList and adapter must exist before onActivityResult
     * or onItemClick use them.
     */
    private void initWidget() {

        selImageList = new ArrayList<>();

        // The adapter gets the same list instance that later results are added to, and setImages
        // is called again after every change.
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        // Four thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result appends the new images to the current selection, while a preview result
        // replaces the whole selection with the list the preview returns, so deletions made there
        // take effect.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null){
                    selImageList.addAll(images);
                adapter.setImages(selImageList);
            }

                }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        }
    }

    ArrayList<ImageItem> images = null;

    private ImagePickerAdapter adapter;

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * A position equal to IMAGE_ITEM_ADD opens the camera-or-album chooser; any other position is
     * an index into the adapter's images and opens the preview at that image.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case IMAGE_ITEM_ADD:
                //打开选择,本次允许选择的数量

                List<String> names = new ArrayList<>();
                names.add("拍照");
                names.add("相册");
                showDialog(new SelectDialog.SelectDialogListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: // 直接调起相机
                                //打开选择,本次允许选择的数量
                                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                Intent intent = new Intent(RefundActivity.this, ImageGridActivity.class);
                                // Same grid activity as the album branch, but this extra has it
                                // start with the camera.
                                intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                                startActivityForResult(intent, REQUEST_CODE_SELECT);
                                break;
                            case 1:
                                //打开选择,本次允许选择的数量
                                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                Intent i = new Intent(RefundActivity.this, ImageGridActivity.class);
                                startActivityForResult(i, REQUEST_CODE_SELECT);
                                break;
                        }
                    }
                }, names);

                break;
            default:
                //打开预览
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                // The preview gets the full current list and the tapped position, and its result
                // comes back under REQUEST_CODE_PREVIEW to replace selImageList.
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                break;
        }
        }

    String order_id;
    String pro_no;
    String title;
    @BindView(R.id.iv_small_pic)
    ImageView iv_small_pic;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.tv_type)
    TextView tv_type;
    String color;
    String price;
    String pro_pic;
    String sum;
    @BindView(R.id.tv_max)
    TextView tv_max;
    @BindView(R.id.prince)
    MClearEditText prince;
    @BindView(R.id.reson)
    MClearEditText reson;
    /**
     * Assigned only when compression finishes; maps each compressed path to its File.
     */
    Map<String, File> files;
    @BindView(R.id.iv_refund)
    ImageView iv_refund;
    @BindView(R.id.sales_return)
    ImageView sales_return;
    /**
     * "1" for refund and "2" for return, switched by the option rows in onViewClicked.
     */
    String type = "1";

    @Override
    protected void onDestroy() {
        // Both static fields outlive the instance, so the upload is cancelled and cleared here and
        // the dialog dismissed when the screen is destroyed.
        if (as != null) {
            as.cancel(true);
            as = null;
        }
        if (dlg != null)
            dlg.dismiss();
        super.onDestroy();

    }

    private static MaterialDialog dlg;

    /**
     * Indeterminate spinner that tapping outside cannot dismiss; it stays up through compression
     * and closes in onPostExecute or onDestroy.
     */
    private void showDlg() {
        dlg = new MaterialDialog.Builder(this)
                .title("请稍候")
                .content("压缩并上传中..")
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .show();
    }

    private static uploadtask as;


    /**
     * Keeps copies of the form values taken at construction, so edits made after submitting do not
     * change what is sent; the network call runs in doInBackground through upload.
     */
    private class uploadtask extends GCAsyncTask<Void, Void, String> {
        Map<String, File> files;
        private String pro_no;
        private String refund_reason;
        private String order_id;
        private String refund_type;
        private String refund_price;

        public uploadtask(Map<String, File> files, String pro_no, String refund_reason, String order_id, String refund_type, String refund_price) {
            super(RefundActivity.this, null);
            this.files = files;
            this.pro_no = pro_no;
            this.refund_reason = refund_reason;
            this.order_id = order_id;
            this.refund_type = refund_type;
            this.refund_price = refund_price;
        }

        @Override
        protected String doInBackground(Void... params) {
            return upload(files, pro_no, refund_reason, order_id, refund_type, refund_price);
        }

        @Override
        protected void onPostExecute(String msg) {
            // The dialog is dismissed first, so every outcome below leaves it closed.
            super.onPostExecute(msg);
            if (dlg != null)
                dlg.dismiss();
            if (msg == null) {
                toastMessage("暂无网络");
            } else {
                // The reply is checked as raw text: containing "code":0 and ,"status":1, means
                // success and closes the screen, while "code":0 with any other status is a
                // rejected request; anything without "code":0 is taken as an expired session and
                // opens LoginActivity.
                if (msg.contains("\"code\":0")) {
                    if (msg.contains(",\"status\":1,")) {
                        toastMessage("申请成功");
                        finish();
                    } else {
                        toastMessage("申请失败");
                    }
                } else {
                    toastMessage("账号已过期");

                    Intent intent = new Intent(RefundActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    // Posts the refund request with the compressed images; returns null on I/O failure
    public static String upload(Map<String, File> files, String pro_no, String refund_reason, String order_id, String refund_type, String refund_price) {
        // The endpoint is BASE_URL plus the apply-refund path; the logged-in user's session id
        // goes with the form fields, and files is handed to UploadUtil.post1 with them.
        String requestTag = Constants.BASE_URL + "mall-order/apply-refund";
        Map<String, String> param = new HashMap<>();
        param.put("session_id", LoginManager.getUser().getSession_id());
        param.put("pro_no", pro_no);
        param.put("refund_reason", refund_reason);
        param.put("order_id", order_id);
        param.put("refund_type", refund_type);
        param.put("refund_price", refund_price);
        String mary = null;
        try {
            mary = UploadUtil.post1(requestTag, param, files);
        } catch (IOException e) {
        }

        return mary;
    }
}

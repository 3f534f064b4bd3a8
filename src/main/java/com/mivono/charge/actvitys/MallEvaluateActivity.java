/*
 * Collects a star rating, text and photos for each product of an order and posts them in one
 * multipart request. onCreate starts AsynComment, which loads the order's products and builds one
 * EvaluateMode per product, each with its own empty image list. SetList then binds them to an
 * EvaluateAdapter, which reports the active row through doSomeThing. onActivityResult stores the
 * images picked for that row. Clicking the pl view shows a progress dialog and flattens messages,
 * ratings and product numbers into parallel lists in datas order. uploadImg then sends those lists
 * with the images, and either outcome closes the screen with a toast.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.mivono.charge.R;
import com.mivono.charge.adpters.CallBack;
import com.mivono.charge.adpters.EvaluateAdapter;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.EvaluateMode;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallEvaluateActivity extends BaseActivity implements CallBack {
    @BindView(R.id.rv_evaluate)
    RecyclerView rv_evaluate;

    private EvaluateAdapter evaluateAdapter;
    /**
     * Progress dialog created by showDlg when publishing starts; the static field keeps only the
     * latest one.
     */
    private static MaterialDialog dlg;
    /**
     * Content type given to every uploaded image part, whatever the file's real format.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    ArrayList<EvaluateMode> datas = new ArrayList<>();
    String order_id;
    /**
     * Row index last reported through doSomeThing; onActivityResult writes picker results into
     * datas at this position.
     */
    int pos1;
    private static AsynComment as;
    /**
     * Index i of messageList, startList and pro_noList all describe product i of datas. uploadImg
     * reads them by that shared index, so onViewClicked must rebuild them before each upload.
     */
    List<String> messageList = new ArrayList<>();
    List<String> startList = new ArrayList<>();
    List<String> pro_noList = new ArrayList<>();
    ArrayList<ImageItem> images = null;
    List<String> list;

    /**
     * onActivityResult acts only on picker results carrying these request codes: SELECT appends
     * new picks, and PREVIEW replaces the row's list.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片

    @Override
    public void initViews() {
        setContentView(R.layout.activity_mall_evaluate);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("评价");
        setskip("发表", false);
        ImagePicker.getInstance();
        order_id = getIntent().getStringExtra("order_id");
        as = new AsynComment();
        as.execute();
    }

    @OnClick({R.id.pl})
    public void onViewClicked() {
        showDlg();
        messageList.clear();
        for (int i = 0; i < datas.size(); i++) {
            // A missing message is sent as a single space rather than left out, so every product
            // keeps one comment entry.
            if (datas.get(i).getMessage() == null) {
                messageList.add(" ");
            } else {
                messageList.add(datas.get(i).getMessage());
            }
        }
        startList.clear();
        for (int i = 0; i < datas.size(); i++) {
            // A rating of 0 is sent as 5. For example, with two products where only the first was
            // set to 3 stars, the star values are "3" and "5".
            if (datas.get(i).getStart() == 0) {
                startList.add("5");
            } else {
                startList.add(datas.get(i).getStart() + "");

            }
        }
        pro_noList.clear();
        for (int i = 0; i < datas.size(); i++) {
            pro_noList.add(datas.get(i).getPro_no());
        }
        // Runs only after the three lists are filled, because uploadImg reads them by product
        // index.
        uploadImg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked images arrive with RESULT_CODE_ITEMS and are added to the row's existing ones.
        // Images coming back from the preview screen arrive with RESULT_CODE_BACK and replace the
        // row's whole list, so removals made in the preview take effect.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    datas.get(pos1).getSelImageList().addAll(images);
                }
                evaluateAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    datas.get(pos1).getSelImageList().clear();
                    datas.get(pos1).getSelImageList().addAll(images);
                    evaluateAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void doSomeThing(int pos) {
        this.pos1 = pos;
    }

    /**
     * Creates the adapter only once, with list1 as its data and this activity as its callback;
     * later calls only notify, so new rows must go into the same datas list.
     */
    private void SetList(ArrayList<EvaluateMode> list1) {
        if (evaluateAdapter == null) {
            evaluateAdapter = new EvaluateAdapter(list1, this);
            evaluateAdapter.setCallBack(this);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_evaluate.setLayoutManager(manager);
            rv_evaluate.setAdapter(evaluateAdapter);
            evaluateAdapter.notifyDataSetChanged();
        } else {
            evaluateAdapter.notifyDataSetChanged();
        }
    }

    private void showDlg() {
        dlg = new MaterialDialog.Builder(this).title("请稍候").content("评价中..").progress(true, 0).canceledOnTouchOutside(false).show();
    }

    private void uploadImg() {
        // Builds a form multipart body in which every image selected for product i goes under the
        // repeated field comment_img_i[]. For example, two photos on the second product become two
        // comment_img_1[] parts.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < datas.size(); i++) {
            list = new ArrayList<>();
            for (int j = 0; j < datas.get(i).getSelImageList().size(); j++) {
                list.add(j, datas.get(i).getSelImageList().get(j).path);
                File f = new File(list.get(j));
                if (f != null) {
                    builder.addFormDataPart("comment_img_" + i + "[]", f.getName(), RequestBody.create(MEDIA_TYPE_PNG, f));
                }
            }
        }
        String session_id = LoginManager.getUser().getSession_id();
        builder.addFormDataPart("order_id", order_id);
        builder.addFormDataPart("session_id", session_id);
        // Adds pro_no, star and comment for each product under the same index i used for its
        // images, so the entries line up per product. Each of the three lists must hold at least
        // datas.size() entries.
        for (int i = 0; i < datas.size(); i++) {
            builder.addFormDataPart("pro_no[" + i + "]", pro_noList.get(i));
            builder.addFormDataPart("star[" + i + "]", startList.get(i));
            builder.addFormDataPart("comment[" + i + "]", messageList.get(i));
        }
        final MultipartBody requestBody = builder.build();
        //构建请求
        Request request = new Request.Builder()
                .url(Constants.BASE_URL + "mall-product/comment-product")//地址
                .post(requestBody)//添加请求体
                .build();
        // enqueue runs the call asynchronously and its callbacks arrive off the main thread, so
        // each one posts its UI work through runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        toastMessage("评价失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success here means an HTTP 2xx status, and the response body is not
                        // read. Both branches close the activity.
                        if (response.isSuccessful()) {
                            finish();
                            toastMessage("评价成功");
                        } else {
                            finish();
                            toastMessage("评价失败");
                        }
                    }
                });
            }
        });
    }

    public class AsynComment extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsynComment() {
            super(MallEvaluateActivity.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObject = null;
            String requestTag;
            requestTag = "mall-product/product-comment-page";
            try {
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "session_id");
                myJSON.put("key2", "order_id");
                myJSON.accumulate("value1", LoginManager.getUser().getSession_id());
                myJSON.accumulate("value2", order_id);
                jsonObject = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                toastMessage(msg);
            } else if (result.optInt("status") == 1) {
                JSONArray array = result.optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    // A fresh list per product keeps one product's photos from appearing under
                    // another. After the loop, the field points at the last product's list.
                    selImageList = new ArrayList<ImageItem>();
                    JSONObject obj = array.optJSONObject(i);
                    EvaluateMode m = new EvaluateMode();
                    m.setTitle(obj.optString("pro_title"));
                    m.setImg(obj.optString("pro_pic"));
                    m.setPro_no(obj.optString("pro_no"));
                    m.setSelImageList(selImageList);
                    datas.add(m);
                }
                SetList(datas);
            } else {
                toastMessage("暂无数据");
            }
        }
    }
}

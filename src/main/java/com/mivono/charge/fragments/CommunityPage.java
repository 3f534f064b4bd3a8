/*
 * Shows a paged feed of community posts in a pull-to-refresh list and lets the logged-in user
 * like, comment on and delete posts and comments. Each server call is a task held in a field (as1
 * to as5): doInBackground sends numbered key/value parameters through HttpProxy, and onPostExecute
 * edits listData and redraws one row or the whole list. Row taps come through CommunityOperator
 * listeners and comment taps through EventBus; both find the row by content_id and open a dialog
 * that starts a task. Tasks keep the row index they started with, so refresh and onDestroyView
 * cancel them.
 */
package com.mivono.charge.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.PublishActvity;
import com.mivono.charge.events.TalkClickEvent;
import com.mivono.charge.events.TalkDelEvent;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.login.LoginActivity;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.CommunityModel;
import com.mivono.charge.mode.CommunityTalkMode;
import com.mivono.charge.operater.CommunityOperator;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.PressUtil;

import core.base.adapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityPage extends BaseFragment  {


    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;

    /**
     * Set by ButterKnife.bind in onCreateView and released at the end of onDestroyView, after the
     * tasks that touch the bound views have been cancelled.
     */
    Unbinder unbinder;
    /**
     * Built in initView with operator as its row binder; it is redrawn through display(listData)
     * after loads, and a deleted post is removed from it with remove(index) alongside listData.
     */
    private FlexibleAdapter adapter;
    /**
     * Posts in the order the server sent them; every task and dialog addresses a post by its index
     * here, so an index stays valid only until the list is cleared or a row is removed.
     */
    private List<CommunityModel> listData=new ArrayList<>();
    /**
     * The feed-loading task; refresh and loadMore cancel and drop the previous one before starting
     * another.
     */
    private static AsyCommunity as1;
    /**
     * Number of the next page to request: reset to 1 on refresh and incremented only after a
     * successful load, so a failed load asks for the same page again on the next loadMore.
     * Example: refresh fetches page 1 and leaves 2, then loadMore fetches page 2 and leaves 3.
     */
    private int page=1;
    /**
     * Post-delete task, started from the confirmation dialog in delmydialog.
     */
    private Asyndelate as2;
    /**
     * Progress dialog shown while a post delete runs; Asyndelate dismisses it when it finishes,
     * and Asyngood also dismisses it on any non-null result.
     */
    private static MaterialDialog dlg;
    /**
     * Row binder handed to the adapter; the like, comment and delete listeners in setlistener are
     * registered on it.
     */
    private CommunityOperator operator=new CommunityOperator();
    /**
     * Like task; each new like tap cancels and replaces it.
     */
    private static Asyngood as3;
    /**
     * Comment-posting task, started from the input callback in showtalkdialog.
     */
    private Asyntalk as4;
    /**
     * Comment-delete task, started from the confirmation in showdeldialog.
     */
    private Asyndeltalk as5;

    /**
     * Takes no arguments; all feed state is loaded once the view is created.
     */
    public static CommunityPage newInstance() {
        CommunityPage fragment = new CommunityPage();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Only installs the pull-to-refresh callbacks; it runs before autoRefresh in onCreateView, so
     * the listener is in place when the first refresh is requested.
     */
    private void getdata(){
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Rows are cleared and the empty list redrawn first, so the feed restarts from
                // page 1 instead of appending to the old rows.
                listData.clear();
                adapter.display(listData);
                // Tasks still running hold row indexes into the rows cleared here.
                if (as2!=null) as2.cancel(true);
                if (as3!=null) as3.cancel(true);
                if (as4!=null) as4.cancel(true);
                if (as5!=null) as5.cancel(true);
                // The previous feed load is cancelled and replaced before page is reset, so as1
                // refers only to the new load.
                if (as1!=null){
                    as1.cancel(true);
                    as1=null;
                }
                page=1;
                as1=new AsyCommunity();
                as1.execute();
            }

            @Override
            public void loadMore() {
                // Requests the page number currently held in page and appends it; unlike refresh
                // it keeps the existing rows and leaves the other tasks running.
                if (as1!=null){
                    as1.cancel(true);
                    as1=null;
                }
                as1=new AsyCommunity();
                as1.execute();

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before initView and getdata, which both use listview or
        // pullToRefreshLayout.
        View view=inflater.inflate(R.layout.act_community,container,false);
        unbinder= ButterKnife.bind(this,view);
        initView();
        getdata();
        pullToRefreshLayout.autoRefresh();

        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so the pairing matters when the view is recreated.
        EventBus.getDefault().register(this);
        return view;
    }
    
    private void initView(){
        // The adapter is built around operator, so the click listeners set next are the ones its
        // rows trigger.
        adapter=new FlexibleAdapter(operator);

        setlistener();
        listview.setAdapter(adapter);
    }

    private void setlistener(){
        operator.setOnItemDeleteClickListener(new CommunityOperator.onItemDeleteListener() {
            // Looks the post up by content_id in listData; each matching row cancels any earlier
            // delete task and opens its own confirmation with that row's index.
            @Override
            public void onDeleteClick(int content_id) {
                for (int j=0;j<listData.size();j++){
                    if (content_id==listData.get(j).getContent_id()){
                        if (as2!=null){
                            as2.cancel(true);
                            as2=null;
                        }
                        delmydialog(content_id,j);

                    }
                }
            }
        });

        operator.setOnItemGoodClickListener(new CommunityOperator.onItemGoodListener() {
            // Each like tap cancels the earlier like task and starts a new Asyngood with the
            // matching row's index.
            @Override
            public void onGoodClick(int content_id) {
                for (int j=0;j<listData.size();j++){
                    if (content_id==listData.get(j).getContent_id()){
                        if (as3!=null){
                            as3.cancel(true);
                            as3=null;
                        }
                        as3=new Asyngood(content_id,j);
                        as3.execute();

                    }
                }
            }
        });

        operator.setOnItemTalkClickListener(new CommunityOperator.onItemTalkListener() {
            // A tap on the post's own reply action opens the comment dialog with "0" as
            // to_comment_id, whereas replies to a single comment get that comment's id from
            // TalkClickEvent.
            @Override
            public void onTalkClick(int content_id) {
                for (int j=0;j<listData.size();j++){
                    if (content_id==listData.get(j).getContent_id()) {
                        showtalkdialog("回复"+listData.get(j).getNick_name(),j, listData.get(j).getContent_id()+"","0");
                    }

                }
            }
        });
    }

    /**
     * Asks for confirmation before deleting post content_id at row index j; only the positive
     * button has a callback, so cancelling does nothing.
     */
    private void delmydialog(final int content_id, final int j){
        new MaterialDialog.Builder(getActivity())
                .title("删除动态")
                .content("将删除此条动态")
                .positiveText("确定")
                .negativeText("取消")

                .onPositive(new MaterialDialog.SingleButtonCallback() {


                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        switch (which){
                            case NEUTRAL:
                                break;
                            case POSITIVE:
                                // The delete starts first and the progress dialog is kept in dlg
                                // so Asyndelate can dismiss it when the result arrives.
                                as2=new Asyndelate(content_id,j);
                                as2.execute();
                                dlg=new MaterialDialog.Builder(getActivity())
                                        .title("请稍候")
                                        .content("删除中..")
                                        .progress(true,0)
                                        .canceledOnTouchOutside(false)
                                        .show();
                                break;
                            case NEGATIVE:
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops events from opening dialogs for a view being torn down; the
        // running tasks are then cancelled.
        EventBus.getDefault().unregister(this);
        if (as1!=null){
            as1.cancel(true);
            as1=null;
        }
        if (as2!=null){
            as2.cancel(true);
            as2=null;
        }

        if (as3!=null){
            as3.cancel(true);
            as3=null;
        }
        if (as4!=null) as4.cancel(true);
        if (as5!=null) as5.cancel(true);
        super.onDestroyView();
        // Unbinding comes last, after the tasks that update listview have been cancelled.
        unbinder.unbind();
    }
    @OnClick(R.id.tv_fbzt)
    public void onViewClicked() {
        // Publishing goes through the login check in isIntent.
        isIntent(getActivity(),PublishActvity.class);
    }

    // Opens the target screen, or the login screen when no user is logged in.
    private void isIntent(Context context,Class targetActivity) {
        // LoginManager.isLogin picks the branch; both branches start an activity from the given
        // context without finishing this one.
        if (!LoginManager.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else{
            Intent intent = new Intent(context, targetActivity);
            context.startActivity(intent);
        }
    }

    // Rebinds a single row if it is currently visible.
    private void updateItem(int position){
        // Example: with rows 5 to 12 on screen, position 8 maps to child 3 and is rebound in place
        // by getView reusing that child view; position 14 returns without drawing anything.
        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int lastVisiblePosition = listview.getLastVisiblePosition();
        if(position<firstVisiblePosition||position>lastVisiblePosition){
            return ;
        }
        View v = listview.getChildAt(position - firstVisiblePosition);
        adapter.getView(position,v,listview);
    }

    /**
     * Appends the typed text as a new comment under the current user's other_name straight to the
     * row at id and redraws it; no request is sent, so the comment lives only in listData until a
     * refresh clears it.
     */
    private void showdialog(String title, final int id){
        final int position = id;
        new MaterialDialog.Builder(getActivity())
                .title(title)
                .inputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE)
                .widgetColor(0xFF00FF00)
                .inputRangeRes(1, 200, R.color.line_color)
                .input("输入回复", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        CommunityTalkMode mode=new CommunityTalkMode();
                        mode.setNick_name(LoginManager.getUser().getOther_name());
                        mode.setContent(input.toString());
                        listData.get(position).getTalklist().add(mode);

                        updateItem(position);

                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Disables the positive button once the input holds 200 or more characters, the
                // same upper bound given to inputRangeRes.
                if (dialog.getInputEditText().length()>=200){
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                }else {
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                }
            }
        })

                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void talkEventBus(TalkClickEvent talkEvent){
        System.out.println(talkEvent.getContent_id()+" pppp  "+talkEvent.getTo_comment_id()+"  pppp "+talkEvent.getNickname());

        // Event content ids are strings, so each row's int id is turned into text for the match;
        // e.g. event "42" matches the row whose content_id is 42, and the dialog then replies to
        // the event's to_comment_id.
        for (int j=0;j<listData.size();j++){
            if (talkEvent.getContent_id().equals(listData.get(j).getContent_id()+""))
              showtalkdialog("回复"+talkEvent.getNickname(),j,talkEvent.getContent_id(),talkEvent.getTo_comment_id());

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void talkdelEventBus(TalkDelEvent talkdelEvent){

        // Matches the post the same way and asks to confirm deleting the event's comment_id on
        // that row.
        for (int j=0;j<listData.size();j++){
            if (talkdelEvent.getContent_id().equals(listData.get(j).getContent_id()+""))
                showdeldialog(talkdelEvent.getContent_id(),talkdelEvent.getComment_id(),j);

        }

    }


    /**
     * Collects reply text for post contentid, answering comment tocommengtid, and keeps the row
     * index so Asyntalk can rebuild that row's comments.
     */
    private void showtalkdialog(String title,final int id,final String contentid,final String tocommengtid){
        final int position = id;
        new MaterialDialog.Builder(getActivity())
                .title(title)
                .inputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE)
                .widgetColor(0xFF00FF00)
                .inputRangeRes(1, 200, R.color.line_color)
                .input("输入回复", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                        // The text goes through PressUtil.to_utf_8 before it is put in the
                        // request; the task starts from the input callback, so nothing is sent
                        // until the input is submitted.
                        String content1= PressUtil.to_utf_8(input.toString());

                        as4=new Asyntalk(contentid,tocommengtid,content1,position);
                        as4.execute();
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (dialog.getInputEditText().length()>=200){
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                }else {
                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                }
            }
        })

                .show();
    }

    /**
     * Confirms deleting comment comment_id of post content_id; on confirm Asyndeltalk runs and
     * later rebuilds the comment list of the row at id.
     */
    private void showdeldialog(final String content_id, final String comment_id, final int id){
        new MaterialDialog.Builder(getActivity())
                .title("删除评论")
                .content("将删除此条评论")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        switch (which){
                            case NEUTRAL:
                                break;
                            case POSITIVE:
                                as5=new Asyndeltalk(content_id,comment_id,id);
                                as5.execute();

                                break;
                            case NEGATIVE:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Fetches one page of the feed for the current page number and session, turns each post into a
     * CommunityModel and appends it to listData.
     */
    public class AsyCommunity extends GCAsyncTask<String,Void,JSONObject> {
        private String msg="";
        public AsyCommunity() {
            super(getActivity(),null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String requestTag="community/get-content-list";
            JSONObject myJson = new JSONObject();
            JSONObject object = null;
            try {
                // Request parameters are sent as numbered key/value pairs.
                myJson.put("key1","page");
                myJson.accumulate("value1",page);
                myJson.put("key2","session_id");
                myJson.accumulate("value2",LoginManager.getUser().getSession_id());
                object = HttpProxy.excuteRequest(requestTag,myJson,false);

            } catch (Exception e) {
                // A MyException supplies its own text for the toast and any other failure is
                // reported as a network problem; the null object returned makes onPostExecute show
                // msg.
                if (e instanceof MyException){
                    msg=e.toString();
                }else{
                    msg="暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            System.out.println(result+"nnnnnnnn");
            // Both the refresh and load-more indicators are stopped on every outcome, since this
            // one task serves both gestures.
            pullToRefreshLayout.finishRefresh();
            pullToRefreshLayout.finishLoadMore();
            if (result==null){
                toastMessage(msg);
            }else {
                // data.code 0 means the session was accepted and status then says whether the page
                // was served; any other code shows a toast and opens LoginActivity.
                int codes = result.optJSONObject("data").optInt("code");
                if (codes == 0) {
                    int status=result.optInt("status");
                    if (status==1){
                        // page advances only when the server returned the page, so the next
                        // loadMore asks for the following one.
                        page++;
                        JSONArray array=result.optJSONArray("list");
                        for (int i=0;i<array.length();i++){
                            JSONObject js=array.optJSONObject(i);
                            CommunityModel model=new CommunityModel();
                            model.setNick_name(js.optString("nick_name"));
                            model.setAddtime(js.optString("addtime"));
                            model.setAvatar_src(js.optString("avatar_src"));
                            model.setContent_id(js.optInt("content_id"));
                            model.setWord(js.optString("word"));
                            model.setCount(js.optInt("count"));
                            model.setIszan(js.optInt("gave"));
                            // is_own 0 leaves the owner label empty; any other value stores a
                            // fixed non-empty label.
                            int isown=js.optInt("is_own");
                            if (isown==0){
                                model.setIsown("");

                            }else{
                                model.setIsown("删除");

                            }
                            // Image lists are set only when their arrays are present; a post
                            // without them keeps the model's default.
                            if (js.optJSONArray("image")!=null){
                                List<String> image=new ArrayList<>();
                                for (int j=0;j<js.optJSONArray("image").length();j++) {
                                    image.add(js.optJSONArray("image").opt(j).toString());
                                }
                                model.setImage(image);
                            }
                            if (js.optJSONArray("pic_original")!=null){
                                List<String> pic_original=new ArrayList<>();
                                for (int j=0;j<js.optJSONArray("pic_original").length();j++) {
                                    pic_original.add(js.optJSONArray("pic_original").opt(j).toString());
                                }
                                model.setPic_original(pic_original);
                            }

                            // havetalk is true only for a non-empty comment array, e.g. [] gives
                            // false; with no comment array at all, havetalk and talklist keep the
                            // model's defaults.
                            if (js.optJSONArray("comment")!=null){
                                List<CommunityTalkMode> talklist=new ArrayList<>();
                                JSONArray array1=js.optJSONArray("comment");
                                if (array1.length()>0){
                                    model.setHavetalk(true);
                                }else {
                                    model.setHavetalk(false);
                                }
                                for(int j=0;j<array1.length();j++){
                                    JSONObject js1=array1.optJSONObject(j);
                                    CommunityTalkMode cmode=new CommunityTalkMode();
                                    cmode.setNick_name(js1.optString("nick_name"));
                                    cmode.setAddtime(js1.optString("addtime"));
                                    cmode.setComment_id(js1.optString("comment_id"));
                                    cmode.setContent(js1.optString("content"));
                                    cmode.setContent_id(js1.optString("content_id"));
                                    cmode.setIs_owner_comment(js1.optInt("is_owner_comment"));
                                    cmode.setLevel(js1.optInt("level"));
                                    cmode.setRoot(js1.optString("root"));
                                    cmode.setTo_user_id(js1.optString("to_user_id"));
                                    cmode.setUser_id(js1.optString("user_id"));
                                    cmode.setTo_nick_name(js1.optString("to_nick_name"));
                                    cmode.setTo_comment_id(js1.optString("to_comment_id"));
                                    cmode.setTime(js1.optString("time"));
                                    talklist.add(cmode);
                                }
                                model.setTalklist(talklist);
                            }

                            listData.add(model);
                        }

                        // The list is redrawn once after the whole page is appended, not once per
                        // post.
                        adapter.display(listData);
                    }

                } else {
                    toastMessage("账号已过期");
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        }
    }

    /**
     * Deletes post content_id on the server and, on success, removes row id from both listData and
     * the adapter so the two stay index-aligned.
     */
    public class Asyndelate extends GCAsyncTask<String,Void,JSONObject> {
        private String msg="";
        private int content_id;
        private int id;

        public Asyndelate(int content_id,int id) {
            super(getActivity(),null);
            this.content_id=content_id;
            this.id=id;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String requestTag="community/del-content";
            JSONObject myJson = new JSONObject();
            JSONObject object = null;
            try {
                myJson.put("key1","session_id");
                myJson.accumulate("value1",LoginManager.getUser().getSession_id());
                myJson.put("key2","content_id");
                myJson.accumulate("value2",content_id);
                object = HttpProxy.excuteRequest(requestTag,myJson,null);

            } catch (Exception e) {
                if (e instanceof MyException){
                    msg=e.toString();
                }else{
                    msg="暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The progress dialog from delmydialog is dismissed before any result handling, on the
            // failure path too.
            if (dlg!=null){
                dlg.dismiss();
            }
            if (result==null){
                toastMessage(msg);
            }else {
                int codes = result.optJSONObject("data").optInt("code");
                if (codes == 0) {
                    int status=result.optInt("status");
                    if (status==1){
                        toastMessage("删除成功");
                        // Removing by index relies on no other row having been removed since the
                        // dialog opened; later rows shift down by one.
                        listData.remove(id);
                        adapter.remove(id);

                    }else{
                        toastMessage("删除失败");
                    }

                } else {
                    toastMessage("账号已过期");
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        }
    }

    /**
     * Sends a like for post content_id; on success the row takes the server's new count and is
     * marked liked, then only that row is redrawn.
     */
    public class Asyngood extends GCAsyncTask<String,Void,JSONObject> {
        private String msg="";
        private int content_id;
        private int id;

        public Asyngood(int content_id,int id) {
            super(getActivity(),null);
            this.content_id=content_id;
            this.id=id;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String requestTag="community/give-fav";
            JSONObject myJson = new JSONObject();
            JSONObject object = null;
            try {
                myJson.put("key1","session_id");
                myJson.accumulate("value1",LoginManager.getUser().getSession_id());
                myJson.put("key2","content_id");
                myJson.accumulate("value2",content_id);
                object = HttpProxy.excuteRequest(requestTag,myJson,null);

            } catch (Exception e) {
                if (e instanceof MyException){
                    msg=e.toString();
                }else{
                    msg="暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result==null){
                toastMessage(msg);
            }else {
                if (dlg!=null){
                    dlg.dismiss();
                }

                int codes = result.optJSONObject("data").optInt("code");
                if (codes == 0) {
                     int status=result.optInt("status");
                    if (status==1){
                        listData.get(id).setCount(result.optInt("count"));
                        listData.get(id).setIszan(1);
                        updateItem(id);
                    }else{
                        // A refused like shows the server's info text as is.
                        toastMessage(result.optString("info"));

                    }

                } else {
                    toastMessage("账号已过期");
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        }
    }


    /**
     * Posts a comment and, on success, replaces the row's comments with the full list the server
     * returns rather than appending the new one locally.
     */
    public class Asyntalk extends GCAsyncTask<String,Void,JSONObject> {
        private String msg="";
        private String content_id;
        private String to_comment_id;
        private String content;
        private int id;

        public Asyntalk(String content_id, String to_comment_id, String content,int id) {
            super(getActivity(),null);
            this.content_id=content_id;
            this.content=content;
            this.to_comment_id=to_comment_id;
            this.id=id;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String requestTag="community/comment";
            JSONObject myJson = new JSONObject();
            JSONObject object = null;
            try {
                myJson.put("key1","session_id");
                myJson.accumulate("value1",LoginManager.getUser().getSession_id());
                myJson.put("key2","content_id");
                myJson.accumulate("value2",content_id);
                myJson.put("key3","content");
                myJson.accumulate("value3",content);
                myJson.put("key4","to_comment_id");
                myJson.accumulate("value4",to_comment_id);
                object = HttpProxy.excuteRequest(requestTag,myJson,null);

            } catch (Exception e) {
                if (e instanceof MyException){
                    msg=e.toString();
                }else{
                    msg="暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            System.out.println(result+"vvvvvvvv");
            if (result==null){
                toastMessage(msg);
            }else {
                int codes = result.optJSONObject("data").optInt("code");
                if (codes == 0) {
                    int status=result.optInt("status");
                    if (status==1){
                        JSONArray array1=result.optJSONArray("list");
                        // The row's previous list is emptied before a new list object is set on
                        // it.
                        if (listData.get(id).getTalklist()!=null){
                            listData.get(id).getTalklist().clear();
                        }
                        List<CommunityTalkMode> talklist=new ArrayList<>();
                        for(int j=0;j<array1.length();j++){
                            JSONObject js1=array1.optJSONObject(j);
                            CommunityTalkMode cmode=new CommunityTalkMode();
                            cmode.setNick_name(js1.optString("nick_name"));
                            cmode.setAddtime(js1.optString("addtime"));
                            cmode.setComment_id(js1.optString("comment_id"));
                            cmode.setContent(js1.optString("content"));
                            cmode.setContent_id(js1.optString("content_id"));
                            cmode.setIs_owner_comment(js1.optInt("is_owner_comment"));
                            cmode.setLevel(js1.optInt("level"));
                            cmode.setRoot(js1.optString("root"));
                            cmode.setTo_user_id(js1.optString("to_user_id"));
                            cmode.setUser_id(js1.optString("user_id"));
                            cmode.setTo_nick_name(js1.optString("to_nick_name"));
                            cmode.setTo_comment_id(js1.optString("to_comment_id"));
                            cmode.setTime(js1.optString("time"));
                            talklist.add(cmode);
                        }
                        listData.get(id).setTalklist(talklist);
                        // havetalk is only switched on here; an empty returned list leaves its
                        // current value.
                        if (talklist.size()>0){
                            listData.get(id).setHavetalk(true);
                        }
                        updateItem(id);

                    }else if (status==2){
                        toastMessage("评论不能为空");
                    }else if (status==3){
                        toastMessage("自己不能评论自己");
                    } else{
                        toastMessage("评论失败");
                    }

                } else {
                    toastMessage("账号已过期");
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }

        }
    }

    /**
     * Deletes one comment and rebuilds the row's comments from the list the server returns.
     */
    public class Asyndeltalk extends GCAsyncTask<String,Void,JSONObject> {
        private String msg="";
        private String content_id;
        private String comment_id;
        private int id;

        public Asyndeltalk(String content_id, String comment_id,int id) {
            super(getActivity(),null);
            this.content_id=content_id;
            this.comment_id=comment_id;
            this.id=id;

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String requestTag="community/del-comment";
            JSONObject myJson = new JSONObject();
            JSONObject object = null;
            try {
                myJson.put("key1","session_id");
                myJson.accumulate("value1",LoginManager.getUser().getSession_id());
                myJson.put("key2","content_id");
                myJson.accumulate("value2",content_id);
                myJson.put("key3","comment_id");
                myJson.accumulate("value3",comment_id);
                object = HttpProxy.excuteRequest(requestTag,myJson,null);

            } catch (Exception e) {
                if (e instanceof MyException){
                    msg=e.toString();
                }else{
                    msg="暂无网络，请检测网络连接";
                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            System.out.println(result+"ffffff");
            if (result==null){
                toastMessage(msg);
            }else {
                System.out.println(result+"ffffff");
                int codes = result.optJSONObject("data").optInt("code");
                if (codes == 0) {
                    int status=result.optInt("status");
                    if (status==1){
                        JSONArray array1=result.optJSONArray("list");
                        if (listData.get(id).getTalklist()!=null){
                            listData.get(id).getTalklist().clear();
                        }
                        List<CommunityTalkMode> talklist=new ArrayList<>();
                        for(int j=0;j<array1.length();j++){
                            JSONObject js1=array1.optJSONObject(j);
                            CommunityTalkMode cmode=new CommunityTalkMode();
                            cmode.setNick_name(js1.optString("nick_name"));
                            cmode.setAddtime(js1.optString("addtime"));
                            cmode.setComment_id(js1.optString("comment_id"));
                            cmode.setContent(js1.optString("content"));
                            cmode.setContent_id(js1.optString("content_id"));
                            cmode.setIs_owner_comment(js1.optInt("is_owner_comment"));
                            cmode.setLevel(js1.optInt("level"));
                            cmode.setRoot(js1.optString("root"));
                            cmode.setTo_user_id(js1.optString("to_user_id"));
                            cmode.setUser_id(js1.optString("user_id"));
                            cmode.setTo_nick_name(js1.optString("to_nick_name"));
                            cmode.setTo_comment_id(js1.optString("to_comment_id"));
                            cmode.setTime(js1.optString("time"));
                            talklist.add(cmode);
                        }
                        listData.get(id).setTalklist(talklist);
                        // Example: deleting the only comment returns an empty list, so havetalk
                        // becomes false and the row is redrawn without comments; this task never
                        // sets havetalk to true.
                        if (talklist.size()==0){
                            listData.get(id).setHavetalk(false);
                        }
                        updateItem(id);


                    }else{
                        toastMessage("删除失败");
                    }

                } else {
                    toastMessage("账号已过期");
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        }
    }

}

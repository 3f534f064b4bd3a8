/*
 * Drives the community feed inside MainActivity and the publish screen. Posts and sign-ins go
 * through the server API, and checks read both the rows and the CommunityModel items behind them.
 * openFeed tears down any earlier MainActivity, builds a new one, switches to the community tab
 * and waits for the first page. The static controller it keeps is destroyed after each test, so
 * only one feed page is alive at a time. Rows are built with the adapter's getView, so taps reach
 * the listeners that the adapter binds.
 */
package com.mivono.charge;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.mivono.charge.actvitys.PublishActvity;
import com.mivono.charge.fragments.CommunityPage;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.CommunityModel;
import com.mivono.charge.utils.Constants;
import com.mivono.charge.utils.UploadUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.mivono.charge.WalletTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: the community feed, publishing, likes, comments, replies and deletes. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Holds the MainActivity that openFeed built for the running test; it is null when no feed is
     * open.
     */
    private static ActivityController<MainActivity> shown;

    /** The feed's page takes EventBus events while its view lives: only one at a time. */
    @After
    public void closeFeed() {
        if (shown != null) {
            // Running the whole lifecycle down to destroy removes the page's view before another
            // activity is built.
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    /** MainActivity on its community tab, as a logged-in user reaches it; returns the feed. */
    private ListView openFeed() throws Exception {
        // A second openFeed in one test, for example after switching user, first closes the
        // previous activity.
        closeFeed();
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        // Any dialog shown when the activity started is dismissed before the tab is tapped.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        click(main.findViewById(R.id.news_radio));
        View page = null;
        // The tab tap adds a CommunityPage among the fragments. If none exists, page stays null
        // and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommunityPage) {
                page = f.getView();
            }
        }
        final ListView feed = (ListView) page.findViewById(R.id.listview);
        // The first page arrives asynchronously, so the feed is returned only once it has rows.
        Backend.waitFor(() -> feed.getAdapter().getCount() > 0);
        return feed;
    }

    private static CommunityModel post(ListView feed, int i) {
        return (CommunityModel) feed.getAdapter().getItem(i);
    }

    private static View row(ListView feed, int i) {
        // A null convertView makes the adapter build and bind a fresh row for item i, separate
        // from the one on screen.
        return feed.getAdapter().getView(i, null, feed);
    }

    /** Types into the comment dialog that is showing and sends it. */
    private static void answer(String text) {
        // The latest dialog must be the comment input, a MaterialDialog with an input field opened
        // by the tap just before.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        click(dialog.getActionButton(DialogAction.POSITIVE));
    }

    private static void confirm() {
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
    }

    /** The comment rows of post i, as the feed shows them. */
    private static ListView comments(ListView feed, int i) {
        return (ListView) row(feed, i).findViewById(R.id.talklistview);
    }

    private static String commentText(ListView list, int j) {
        return ((TextView) list.getAdapter().getView(j, null, list).findViewById(R.id.onetalk)).getText().toString();
    }

    @Test
    public void feedPagesAndRefreshes() throws Exception {
        Backend.newUser();
        // enough posts for a second page, through the publishing call the app makes
        for (int i = 0; i < 10; i++) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("session_id", LoginManager.getUser().getSession_id());
            param.put("content", "第" + i + "条");
            assertEquals(1, new JSONObject(UploadUtil.post1(Constants.BASE_URL + "community/publish-content",
                    param, null)).optInt("status"));
        }
        final ListView feed = openFeed();
        assertEquals(10, feed.getAdapter().getCount());
        // Newest first: the last post made, 第9条, heads the first page of 10.
        assertEquals("第9条", post(feed, 0).getWord());
        // Selecting the last row and idling puts the list at its bottom, where a pull-up loads the
        // next page.
        feed.setSelection(9);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        InvoiceTest.pullUp((View) feed.getParent());
        Backend.waitFor(() -> feed.getAdapter().getCount() > 10);
        ((com.jwenfeng.library.pulltorefresh.PullToRefreshLayout) feed.getParent()).autoRefresh();
        Backend.waitFor(() -> feed.getAdapter().getCount() == 10);
        assertEquals("第9条", post(feed, 0).getWord());
    }

    @Test
    public void postWithTextAndPicture() throws Exception {
        Backend.newUser();
        PublishActvity publish = Robolectric.buildActivity(PublishActvity.class, new Intent()).setup().get();
        // Submitting with neither text nor a picture is refused with a toast.
        click(publish.findViewById(R.id.page_skip_button));
        assertEquals("输入文字或者选择图片", ShadowToast.getTextOfLatestToast());

        ((TextView) publish.findViewById(R.id.et_content)).setText("新能源车主聚会");
        final RecyclerView pictures = (RecyclerView) publish.findViewById(R.id.recyclerView);
        // The picture grid shows its cells after layout. The first cell opens a choice dialog, and
        // item 1 there starts the picker activity.
        Backend.waitFor(() -> pictures.getChildCount() > 0);
        click(pictures.getChildAt(0));
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
        choices.performItemClick(null, 1, 1);
        Intent picker = shadowOf(publish).getNextStartedActivity();
        // The picker's reply is fed back by hand. A temporary file with eight bytes written to it
        // becomes the chosen picture's path, passed as an ImageItem list with RESULT_CODE_ITEMS.
        File png = File.createTempFile("post", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        ImageItem item = new ImageItem();
        item.path = png.getPath();
        shadowOf(publish).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<ImageItem>(Collections.singletonList(item))));

        click(publish.findViewById(R.id.page_skip_button));
        // Publishing replies asynchronously with 发布成功, and the screen closes.
        Backend.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(publish.isFinishing());

        ListView feed = openFeed();
        assertEquals("新能源车主聚会", post(feed, 0).getWord());
        assertEquals(1, post(feed, 0).getPic_original().size());
        // The author's own post shows the 删除 label in its row.
        assertEquals("删除", ((TextView) row(feed, 0).findViewById(R.id.del)).getText().toString());
    }

    @Test
    public void likeCommentReplyAndDelete() throws Exception {
        // A writes a post; B likes it and comments on it
        String a = Backend.newUser();
        Map<String, String> param = new HashMap<String, String>();
        param.put("session_id", LoginManager.getUser().getSession_id());
        param.put("content", "周末一起去充电");
        UploadUtil.post1(Constants.BASE_URL + "community/publish-content", param, null);
        // The second newUser switches the session to B, who then opens the feed.
        Backend.newUser();
        final ListView feed = openFeed();
        assertEquals("周末一起去充电", post(feed, 0).getWord());
        // One like raises the count by exactly one and sets iszan to 1. A second tap is refused
        // with a toast.
        int likes = post(feed, 0).getCount();
        click(row(feed, 0).findViewById(R.id.zan_img));
        Backend.waitFor(() -> post(feed, 0).getIszan() == 1);
        assertEquals(likes + 1, post(feed, 0).getCount());
        click(row(feed, 0).findViewById(R.id.zan_img));
        Backend.waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));

        // talk opens the comment dialog. The new comment row's text ends with ": " followed by the
        // comment.
        click(row(feed, 0).findViewById(R.id.talk));
        answer("几点出发？");
        Backend.waitFor(() -> post(feed, 0).getTalklist().size() == 1);
        assertTrue(commentText(comments(feed, 0), 0).endsWith(": 几点出发？"));
        // B may not answer B's own comment
        click(comments(feed, 0).getAdapter().getView(0, null, feed));
        answer("补充一句");
        Backend.waitFor(() -> "自己不能评论自己".equals(ShadowToast.getTextOfLatestToast()));

        // A answers B's comment, may not delete it, and deletes A's own reply and then the post
        LoginManager.login(a, "abc123");
        final ListView own = openFeed();
        // A's answer to B's comment adds a second comment row whose text contains 回复.
        click(comments(own, 0).getAdapter().getView(0, null, own));
        answer("早上九点");
        Backend.waitFor(() -> post(own, 0).getTalklist().size() == 2);
        assertTrue(commentText(comments(own, 0), 1).contains("回复"));
        assertTrue(commentText(comments(own, 0), 1).endsWith(": 早上九点"));

        // A long press asks to delete through a confirm dialog. A cannot remove B's comment, but
        // A's own reply is removed, leaving one comment.
        comments(own, 0).getAdapter().getView(0, null, own).performLongClick();
        confirm();
        Backend.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        comments(own, 0).getAdapter().getView(1, null, own).performLongClick();
        confirm();
        Backend.waitFor(() -> post(own, 0).getTalklist().size() == 1);

        // Deleting the post drops the count by one, and the first row, if any, is a different
        // post.
        int before = own.getAdapter().getCount();
        int id = post(own, 0).getContent_id();
        click(row(own, 0).findViewById(R.id.del));
        confirm();
        Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before - 1, own.getAdapter().getCount());
        assertTrue(own.getAdapter().getCount() == 0 || post(own, 0).getContent_id() != id);
    }

    /** A reply that comes after a pull to refresh, or after the feed is left, changes no row. */
    @Test
    public void repliesAfterARefreshOrAfterLeaving() throws Exception {
        // Two users post, so row 0 is the second user's own post and row 1 is the first user's.
        Backend.newUser();
        Map<String, String> param = new HashMap<String, String>();
        param.put("session_id", LoginManager.getUser().getSession_id());
        param.put("content", "换电站开门了吗");
        UploadUtil.post1(Constants.BASE_URL + "community/publish-content", param, null);
        Backend.newUser();
        param.put("session_id", LoginManager.getUser().getSession_id());
        param.put("content", "我的车充满了");
        UploadUtil.post1(Constants.BASE_URL + "community/publish-content", param, null);
        final ListView feed = openFeed();
        int count = feed.getAdapter().getCount();
        PullToRefreshLayout pull = (PullToRefreshLayout) feed.getParent();
        // hold comes before the comment is sent, and release only after the refresh has begun. The
        // comment's reply therefore lands on a feed that has already reloaded.
        Backend.hold();
        click(row(feed, 1).findViewById(R.id.talk));
        answer("开了");
        pull.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.release();
        // the delete of one's own post, its progress closed with back
        click(row(feed, 0).findViewById(R.id.del));
        confirm();
        ShadowDialog.getLatestDialog().dismiss();
        pull.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.release();
        // After both replies, the feed still has as many rows as at the start and still begins
        // with the same own post.
        assertEquals(count, feed.getAdapter().getCount());
        assertEquals("我的车充满了", post(feed, 0).getWord());
        // The last comment is sent and the feed closed before release, so its reply arrives when
        // no page is left. The test passes if nothing throws.
        click(row(feed, 1).findViewById(R.id.talk));
        answer("几点关门？");
        closeFeed();
        Backend.release();
    }
}

/*
 * Shows the logged-in user's account name, nickname and avatar, and lets the user change the
 * avatar and the nickname. Tapping the avatar row opens a ClippedImagePicker, whose onImageCliped
 * callback starts ChangeAvatarTask. Tapping the nickname row opens an input dialog, whose input
 * callback starts ChangeNameTask. Each task calls LoginManager off the main thread. On success it
 * updates the view and posts LoginEvent(true) on the default EventBus so that other listeners can
 * refresh. All values shown come from the cached user that LoginManager.getUser returns.
 */
package com.mivono.charge.actvitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.mivono.charge.R;
import com.mivono.charge.events.LoginEvent;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.ui.ClippedImagePicker;
import com.mivono.charge.ui.GCAsyncTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UserEdit extends BaseActivity implements ClippedImagePicker.OnImageObtainedListener {
    @BindView(R.id.userimg)
    CircleImageView userimg;
    @BindView(R.id.imglay)
    RelativeLayout imglay;
    @BindView(R.id.account)
    TextView account;
    @BindView(R.id.nname)
    TextView nname;
    @BindView(R.id.nnamelay)
    RelativeLayout nnamelay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The bound views are used right after this call, so the base onCreate must already have
        // applied the layout from initViews and bound the views.
        super.onCreate(savedInstanceState);
        setPageTitle("账号设置");
        setPageBack(null);
        account.setText(LoginManager.getUser().getUser_name());
        nname.setText(LoginManager.getUser().getOther_name());
        // The icon URL must be non-null here; an empty URL skips Glide and leaves whatever image
        // the layout gives the view.
        if(!LoginManager.getUser().getIconUrl().equals("")){
            Glide.with(this).load(LoginManager.getUser().getIconUrl()).priority(Priority.HIGH).into(userimg);
        }

    }

    @Override
    public void initViews() {
        setContentView(R.layout.useredit);
    }

    @OnClick({R.id.imglay, R.id.nnamelay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imglay:
                ClippedImagePicker picker = new ClippedImagePicker();
                // This activity is the listener, so the clipped result comes back through
                // onImageCliped.
                picker.setListener(this);
                picker.startAttach(getSupportFragmentManager());
                break;
            case R.id.nnamelay:
                showdialog();
                break;
        }
    }

    @Override
    public void onImageCliped(Bitmap bitmap, File file) {
        // The bitmap goes to the task only for display; the file is what gets uploaded.
        new ChangeAvatarTask(bitmap, file).execute();

    }

    private void showdialog() {
        // The dialog limits input to 1 to 8 characters and marks out-of-range counts with
        // line_color; the input callback starts the rename with the text as typed.
        new MaterialDialog.Builder(this)
                .title("修改昵称")
                .widgetColor(0xff00ff00)
                .inputRangeRes(1, 8, R.color.line_color)
                .input("输入昵称", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // Appending "" turns the CharSequence into the String that the task
                        // stores.
                        new ChangeNameTask(input + "").execute();

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // After a positive click, the button is disabled when the field holds 8 or
                        // more characters and enabled otherwise.
                        if (dialog.getInputEditText().length() >= 8) {
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                        } else {
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                        }
                    }

                }).show();
    }

    /**
     * Uploads the picked avatar file through LoginManager.modifyAvatar and keeps the bitmap so
     * that it can be shown on success without reloading it.
     */
    private class ChangeAvatarTask extends GCAsyncTask<Void, Void, Boolean> {
        Bitmap bitmap;
        File file;

        public ChangeAvatarTask(Bitmap avatar, File avatarFile) {
            super(UserEdit.this, null);
            bitmap = avatar;
            file = avatarFile;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return LoginManager.modifyAvatar(file);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A null result counts as failure, just as false does.
            if (Boolean.TRUE.equals(result)) {
                toastMessage("头像修改成功");
                // The local bitmap is shown at once instead of fetching the new icon URL.
                userimg.setImageBitmap(bitmap);
                EventBus.getDefault().post(new LoginEvent(true));
            } else {
                toastMessage("头像修改失败");
            }
        }
    }

    /**
     * Sends the new nickname through LoginManager.modifyName and applies it locally only if that
     * call returns true.
     */
    private class ChangeNameTask extends GCAsyncTask<Void, Void, Boolean> {

        String name;

        public ChangeNameTask(String newName) {
            super(UserEdit.this, null);
            name = newName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return LoginManager.modifyName(name);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (Boolean.TRUE.equals(result)) {
                toastMessage("昵称修改成功");
                // The cached user is updated before the event is posted, so listeners that read
                // LoginManager.getUser see the new nickname.
                LoginManager.getUser().setOther_name(name);
                EventBus.getDefault().post(new LoginEvent(true));
                nname.setText(name);
            } else {
                toastMessage("昵称修改失败");
            }
        }
    }
}

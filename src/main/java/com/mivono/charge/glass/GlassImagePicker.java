/*
 * A headless fragment, added through startAttach, shows a bottom dialog with camera, album and
 * cancel buttons, and turns an album pick into a square crop that it hands to
 * OnImageObtainedListener. The album path takes two activity-result rounds. ACTION_PICK returns a
 * Uri, that Uri feeds the crop intent, and the crop returns the bitmap in its 'data' extra. The
 * camera button starts GlassTakePicture through the activity's startActivity, so that screen's
 * result never reaches this fragment. Every path that ends removes the fragment from its manager.
 */
package com.mivono.charge.glass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.mivono.charge.R;
import com.mivono.charge.fragments.BaseFragment;
import com.mivono.charge.ui.ClippedImagePicker;
import com.mivono.charge.widgets.BottomDialogBuilder;

import java.io.File;

public class GlassImagePicker extends BaseFragment {
	public static final String TAG = ClippedImagePicker.class.getName();
	private static final int IMAGE_SIZE = 200;
	private static final int AVATAR_EVENT_FROM_ALBUMS = 32002;
	private static final int AVATAR_EVENT_CLIP_PHOTO = 32003;
	private static final int AVATAR_EVENT_TAKE_PHOTO = 32001;

	private File mImage;
	private OnImageObtainedListener mObtainListener;

	/**
	 * Builds the crop request with a fixed 1:1 frame and return-data set, so the cropped image
	 * comes back as a Bitmap extra under 'data' rather than as a file. Because that bitmap travels
	 * inside the result Intent, a larger width and height make the Intent larger.
	 */
	public static Intent getImageClipIntent(Uri uri, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);// 输出图片大小
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Adds the fragment with no container or view, which triggers onAttach and the dialog.
	 * setListener only has to run before the crop result arrives.
	 */
	public void startAttach(FragmentManager fm) {
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(this, TAG).commit();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The dialog opens from onAttach, so it shows again each time this fragment is attached.
		startGetAvatar();
	}

	private void startGetAvatar() {
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btnTakePhoto) {
					Intent intent = new Intent(getActivity(),GlassTakePicture.class);
					getActivity().startActivity(intent);
				} else if (v.getId() == R.id.btnSelFromAlbums) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_PICK);
					startActivityForResult(intent, AVATAR_EVENT_FROM_ALBUMS);
				} else {
					// Cancel, or any other view wired to this listener, removes the picker at
					// once, with no listener call.
					getFragmentManager().beginTransaction().remove(GlassImagePicker.this).commit();
				}
			}
		};

		BottomDialogBuilder dialog =new BottomDialogBuilder(getActivity()).setLayoutId(R.layout.hs_wgt_choice_picture)
				.setOnClickListener(R.id.btnTakePhoto, click).setOnClickListener(R.id.btnSelFromAlbums, click)
				.setOnClickListener(R.id.btnCancel, click);
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed step from any request deletes a held temp image and removes the
		// fragment, so no later step runs.
		if (resultCode != Activity.RESULT_OK) {
			if (mImage != null) {
				mImage.delete();
				mImage = null;
			}
			getFragmentManager().beginTransaction().remove(this).commit();
			return;
		}
		switch (requestCode) {
		case AVATAR_EVENT_FROM_ALBUMS:
			startActivityForResult(getImageClipIntent(data.getData(), IMAGE_SIZE, IMAGE_SIZE), AVATAR_EVENT_CLIP_PHOTO);
			break;
		case AVATAR_EVENT_TAKE_PHOTO:
			startActivityForResult(getImageClipIntent(Uri.fromFile(mImage), IMAGE_SIZE, IMAGE_SIZE), AVATAR_EVENT_CLIP_PHOTO);
			break;
		case AVATAR_EVENT_CLIP_PHOTO:
			try {
				// A null bitmap raises a toast, and any exception while reading the extra raises a
				// different toast. With no listener set, a good bitmap is dropped silently.
				Bitmap bmp = (Bitmap) data.getParcelableExtra("data");
				if (bmp != null) {
					if (mObtainListener != null) {
						mObtainListener.onImageCliped(bmp);
					}
				} else {
					toastMessage("获取图片失败");
				}
			} catch (Exception e) {
				toastMessage("裁剪图片失败");
			}
			// Runs after both success and failure, so one crop attempt always ends this picker.
			getFragmentManager().beginTransaction().remove(this).commit();
			break;
		default:
			break;
		}
	}

	public void setListener(OnImageObtainedListener listener) {
		mObtainListener = listener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(ClippedImagePicker.class.getName(), "Has been destroy!");
	}

	public interface OnImageObtainedListener {

		public void onImageCliped(Bitmap image);
	}
}

/*
 * A headless fragment that lets the user take a photo or pick one from the albums, crops it square
 * through the system crop activity, and passes the decoded bitmap and its file to an
 * OnImageObtainedListener. Adding it with startAttach triggers onAttach, which shows a bottom
 * choice dialog. The chosen button starts a capture or pick request; its result in
 * onActivityResult starts a crop request, and the crop result is decoded from the static clipfile.
 * Each step that makes a new target file reassigns clipfile, and any non-OK result deletes it. The
 * fragment removes itself after an OK crop result or when Cancel is pressed.
 */
package com.mivono.charge.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.mivono.charge.R;
import com.mivono.charge.fragments.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 获取图片
 * 
 */
public class ClippedImagePicker extends BaseFragment {
	/**
	 * Side length in pixels of the square crop output requested for album images.
	 */
	private static final int IMAGE_SIZE = 200;
	/**
	 * Request codes that onActivityResult uses to tell the capture, pick and crop results apart.
	 */
	private static final int AVATAR_EVENT_TAKE_PHOTO = 32001;
	private static final int AVATAR_EVENT_FROM_ALBUMS = 32002;
	private static final int AVATAR_EVENT_CLIP_PHOTO = 32003;

	/**
	 * Static so the static getImageClipIntent can set it; holds the file that the crop result is
	 * read from.
	 */
	private static File clipfile;
	public static final String TAG = ClippedImagePicker.class.getName();
	private Uri mOutPutFileUri;

	/**
	 * Builds a 1:1 crop intent for uri with a width by height output, written to a new png named
	 * by the current millisecond time in a charge folder on external storage; that file also
	 * becomes clipfile.
	 */
	public static Intent getImageClipIntent(Uri uri, int width, int height) { 
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		String path = Environment.getExternalStorageDirectory().toString() + "/charge";
		File mImage = new File(path);
		// The folder is created on first use.
		if (!mImage.exists()) {
			mImage.mkdirs();
		}

		File file = new File(mImage, System.currentTimeMillis() + ".png");
		Uri mOutPutFileUri = Uri.fromFile(file);
		clipfile = file;

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
		intent.putExtra("crop", "true");		
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1); 
	    intent.putExtra("outputX", width);  
        intent.putExtra("outputY", height); 
        intent.putExtra("return-data", true);
		return intent;
	}
  
	/**
	 * Builds the crop intent for the photo at camerapath/imgname and points its 100 by 100
	 * JPEG-format output at cutcamera.png in the external storage root, which replaces clipfile.
	 * Returns null when that output file cannot be created.
	 */
	private Intent CutForCamera(String camerapath,String imgname) {
        try {
            // Create a file to store the result
            clipfile = new File(Environment.getExternalStorageDirectory().getPath(), "cutcamera.png");
            
            // Deleting and recreating leaves an empty output file for the cropper to fill; an
            // IOException from createNewFile makes the method return null.
            if (clipfile.exists()) {
                clipfile.delete();
            }
            clipfile.createNewFile();

            Intent intent = new Intent("com.android.camera.action.CROP");

            File cutfile = new File(camerapath, imgname);
            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageUri = FileProvider.getUriForFile(this.getActivity(),"com.mivono.charge.fileprovider", cutfile);
            } else {
                imageUri = Uri.fromFile(cutfile);
            }
            Uri outputUri = Uri.fromFile(clipfile);

            intent.putExtra("crop", "true");
            intent.putExtra("noFaceDetection", true);

            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 100);
            intent.putExtra("outputY", 100);

            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            if (imageUri != null) {
                intent.setDataAndType(imageUri, "image/*");
            }

            if (outputUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            }

            return intent;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

	@SuppressWarnings("unused")
	public void startAttach(FragmentManager fm) {
		fm.beginTransaction().add(this, TAG).commit();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);	
		// Runs on every attach, so the choice dialog appears each time the fragment is added.
		startGetAvatar();
	}

	private void startGetAvatar() {
		// 弹出对话框
		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
			    Uri imageuri = null;
				if (v.getId() == R.id.btnTakePhoto) {
				    // The camera writes to cutcamera.png in the app's external cache dir, the same
				    // path that onActivityResult later passes to CutForCamera.
				    clipfile =		    		
					new File(ClippedImagePicker.this.getActivity().getExternalCacheDir(), "cutcamera.png");
					
					// A failure to create the file is only logged; the capture still starts.
					try {
						if (clipfile.exists()) {
							clipfile.delete();
						}
						clipfile.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}  
					
					// Same Android N rule as in CutForCamera: the camera app needs a content URI
					// from the FileProvider.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						imageuri = FileProvider.getUriForFile(ClippedImagePicker.this.getActivity(),"com.mivono.charge.fileprovider", clipfile);
					} else {
						imageuri = Uri.fromFile(clipfile);
					}
		            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		            // With EXTRA_OUTPUT set, the camera writes the full-size photo to the file
		            // instead of returning a thumbnail in the result.
		            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri); 
		            // start the image capture Intent 
		            startActivityForResult(intent, AVATAR_EVENT_TAKE_PHOTO);

				} else if (v.getId() == R.id.btnSelFromAlbums) {
					Intent lIntentAlbum = new Intent();
					lIntentAlbum.setType("image/*");
					lIntentAlbum.setAction(Intent.ACTION_PICK);
					startActivityForResult(lIntentAlbum, AVATAR_EVENT_FROM_ALBUMS);
				} else {
					// Cancel removes the fragment without starting any activity.
					getFragmentManager().beginTransaction().remove(ClippedImagePicker.this).commit();
				}

			}
		};

		new BottomDialogBuilder(getActivity()).setLayoutId(R.layout.hs_wgt_choice_picture)
				.setOnClickListener(R.id.btnTakePhoto, click)
				.setOnClickListener(R.id.btnSelFromAlbums, click)
				.setOnClickListener(R.id.btnCancel, click).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result from any step, including the user backing out, discards the pending file
		// and ends the flow.
		if (resultCode != Activity.RESULT_OK) {
			if (clipfile != null) {
				clipfile.delete();
				clipfile = null;
			}
			return;
		}

		Intent intent = null;
		switch (requestCode) {
		case AVATAR_EVENT_TAKE_PHOTO:
			// The capture path is rebuilt rather than read from clipfile, because CutForCamera
			// reassigns clipfile to the crop output.
			String camerapath = getActivity().getExternalCacheDir().getPath();
            String cameraname = "cutcamera.png";
            intent = CutForCamera(camerapath,cameraname) ;
			if (intent != null) {
				startActivityForResult(intent, AVATAR_EVENT_CLIP_PHOTO);
			} else {
				toastMessage("获取图片失败");
			}
			break;
		case AVATAR_EVENT_FROM_ALBUMS:
			// The album result's data URI is cropped to an IMAGE_SIZE square, 200 by 200.
			intent = getImageClipIntent(data.getData(), IMAGE_SIZE, IMAGE_SIZE);
			startActivityForResult(intent, AVATAR_EVENT_CLIP_PHOTO);
			break;
		case AVATAR_EVENT_CLIP_PHOTO:
			try {
                // 拿到剪切数据
				ContentResolver resolver = getActivity().getContentResolver();				 
				// Reads the crop output from clipfile, as set by the crop intent that was built
				// last.
				InputStream stream = resolver.openInputStream(Uri.fromFile(clipfile));				
				Bitmap bitmap = BitmapFactory.decodeStream(stream);				
				stream.close();
				// A stream that does not decode to a bitmap shows the failure toast instead of
				// calling the listener.
				if (bitmap != null) {
					if (mObtainListener != null) {
						mObtainListener.onImageCliped(bitmap, clipfile);
					}

				} else {
					toastMessage("获取图片失败");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after a decoded bitmap, a failed decode or an IOException, so an OK crop
			// result always removes the fragment.
			getFragmentManager().beginTransaction().remove(this).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取选择图片的存储路径
	 * 
	 * @param data
	 * @return
	 */
	public static String getPickPhotoPath(Activity activity, Intent data) {
		String filePath = "";
		Uri selectedImage = data.getData();
		if (selectedImage != null && selectedImage.getScheme().compareTo("file") == 0) {
			filePath = selectedImage.toString();
			filePath = filePath.replace("file://", "");
		} else if (selectedImage != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = activity.managedQuery(selectedImage, filePathColumn, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				filePath = cursor.getString(column_index);
			}
		}
		return filePath;
	}

	/**
	 * Optional; if it is not set before the crop result arrives, the decoded bitmap is dropped.
	 */
	private OnImageObtainedListener mObtainListener;

	public void setListener(OnImageObtainedListener listener) {
		mObtainListener = listener;
	}

	public interface OnImageObtainedListener {
		void onImageCliped(Bitmap img, File file);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(ClippedImagePicker.class.getName(), "Has been destroy!");
	}
}

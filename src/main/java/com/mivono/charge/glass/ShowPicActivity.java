/*
 * Shows a photo from the app's private files, named by the 'filename' extra, in mPicture, mirrored
 * left to right when the 'position' extra is 0. A glasses image is laid over it in glass_try. The
 * glasses images come from the shared GlassModel list: the grid lists them, the first one shows on
 * open, and tapping a cell swaps the overlay. A touch listener lets the user drag the overlay with
 * one finger and pinch-zoom it with two by rebuilding glass_try's image matrix. onDestroy recycles
 * the photo bitmap and restores the system bar colour.
 */
package com.mivono.charge.glass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivono.charge.R;
import com.mivono.charge.actvitys.BaseActivity;
import com.mivono.charge.cache.ImageCache;
import com.mivono.charge.draw.ScaleView;
import com.mivono.charge.mode.OrderManager;

public class ShowPicActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		android.view.View.OnClickListener {
	private GlassImgShowAdapter adapter;
	private ScaleView scaleView;
	private ImageView img_buy;
	private static final String TAG = "ShowPicture";
	private Matrix showMatrix = new Matrix();
	private int cameraPosition;
	private ImageView change_photo;
	private ImageView page_back_button_img;
	private ImageView glass_try;
	private GridView glassGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OrderManager.setSystembarcolor("#000000");
		setContentView(R.layout.glass_show);
		// Must follow setContentView, because every later step uses the views it finds, including
		// mPicture during the decode.
		initview();
		cameraPosition = getIntent().getIntExtra("position", 0);

		change_photo = (ImageView) findViewById(R.id.change_photo);
		change_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// The adapter gets the list reference itself, so grid positions match GlassModel indices
		// in onItemClick as long as the list is not replaced.
		adapter = new GlassImgShowAdapter(ShowPicActivity.this, GlassModel.getGlasslist());
		glassGridView.setAdapter(adapter);

		if (GlassModel.getGlasslist().size() > 0) {
			ImageCache.displayImage(GlassModel.getGlasslist().get(0), glass_try, R.drawable.img_error);
		}

		glass_try.setOnTouchListener(new View.OnTouchListener() {

			// 定义手势动作几个常量
			private static final int NONE = 0;
			private static final int DRAG = 1;
			private static final int ZOOM = 2;

			// 定义手势动作当前状态
			private int mode = NONE;

			private PointF startPoint = new PointF();
			private Matrix matrix = new Matrix();
			private Matrix currentMatrix = new Matrix();

			// 设置两点的距离在10以内算一个点
			private static final float ZOOM_THRESHOLD = 10f;
			private float startDistance; // 起始点的距离
			private PointF middlePoint;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking removes the pointer index, so a second finger arrives as
				// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 只有一个点接触屏幕
				case MotionEvent.ACTION_DOWN:
					mode = DRAG;

					// Each gesture starts from the matrix the overlay already has, so moves add up
					// across separate gestures.
					currentMatrix.set(glass_try.getImageMatrix());
					startPoint.set(event.getX(), event.getY());
					break;
				// 当有两个手指就接触点的时候
				case MotionEvent.ACTION_POINTER_DOWN:
					startDistance = getDistance(event);

					// Fingers closer than 10 pixels keep the DRAG mode set by ACTION_DOWN. Above
					// that, the distance becomes the zoom baseline, which also keeps the later
					// division away from zero.
					if (startDistance > ZOOM_THRESHOLD) {
						mode = ZOOM;
						middlePoint = getMiddlePoint(event);
						currentMatrix.set(glass_try.getImageMatrix());
					}
					break;

				// 移动事件
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						// Offsets are measured from the gesture's start point and applied to a
						// fresh copy of currentMatrix, so each move replaces the last translation
						// rather than adding to it.
						float dx = event.getX() - startPoint.x;
						float dy = event.getY() - startPoint.y;

						matrix.set(currentMatrix);
						matrix.postTranslate(dx, dy);
					} else if (mode == ZOOM) {
						float endDistance = getDistance(event);

						if (endDistance > ZOOM_THRESHOLD) {
							// Example: fingers that started 100 px apart and are now 150 px apart
							// give a scale of 1.5 around the midpoint fixed at
							// ACTION_POINTER_DOWN.
							float scale = endDistance / startDistance;

							matrix.set(currentMatrix);
							matrix.postScale(scale, scale, middlePoint.x, middlePoint.y);
						}
					}
					break;
				// 手指离开屏幕
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Once one of two fingers lifts, the remaining finger moves nothing until a
					// new ACTION_DOWN.
					mode = NONE;
					break;
				}

				// 设置ImageView的Matrix
				glass_try.setImageMatrix(matrix);
				// Returning true consumes ACTION_DOWN, which is what lets this view receive the
				// later move and pointer events.
				return true;
			}
		});

		String fileName = getIntent().getStringExtra("filename");
		// getFileStreamPath resolves the name inside the app's private files directory.
		String path = getFileStreamPath(fileName).getAbsolutePath();

		// 获取屏幕大小作为缩放的限制
		Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

		float dstWidth = display.getWidth();
		float dstHeight = display.getHeight();

		// 只是获取图片的大小信息，而不是将整张图片载入在内存中，避免内存溢出
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		float srcWidth = options.outWidth;
		float srcHeight = options.outHeight;
		int inSampleSize = 1;

		// The ratio is taken on the photo's shorter side. On a 1080 by 1920 screen, a 2448 by 3264
		// portrait photo gives round(2448 / 1080) = 2, and a 3264 by 2448 landscape photo gives
		// round(2448 / 1920) = 1. BitmapFactory treats values below 1 as 1.
		if (srcHeight > dstHeight || srcWidth > dstWidth) {
			if (srcWidth > srcHeight) {
				inSampleSize = Math.round(srcHeight / dstHeight);
			} else {
				inSampleSize = Math.round(srcWidth / dstWidth);
			}
		}

		// A fresh Options object clears inJustDecodeBounds, so the second decode loads the pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;

		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		BitmapDrawable bDrawable = new BitmapDrawable(getResources(), bitmap);
		if (cameraPosition == 0) {
			// 水平翻转图片
			showMatrix.set(mPicture.getImageMatrix());
			showMatrix.setRotate(270 - 360);
			int bitmap_width = bitmap.getWidth();
			int bitmap_height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Passing a scale of -1 on x to createBitmap gives a new, horizontally mirrored copy
			// of the decoded photo.
			matrix.setScale(-1, 1);
			Bitmap new_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap_width, bitmap_height, matrix, true);
			BitmapDrawable bDrawable1 = new BitmapDrawable(getResources(), new_bitmap);
			mPicture.setImageDrawable(bDrawable1);
		} else {
			mPicture.setImageDrawable(bDrawable);
		}
	}

	private ImageView mPicture;
	
	@Override
	public void initViews() {
	}

	private void initview() {
		page_back_button_img = (ImageView) findViewById(R.id.page_back_button_img);

		mPicture = (ImageView) findViewById(R.id.glass_picture_show);
		glass_try = (ImageView) findViewById(R.id.glass_try);

		glassGridView = (GridView) findViewById(R.id.grid);

		// 添加事件监听
		page_back_button_img.setOnClickListener(this);
		glassGridView.setOnItemClickListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OrderManager.setSystembarcolor("#e23456");
		// Recycling frees the photo's pixel memory at once. Clearing the drawable afterwards
		// leaves the view holding no recycled bitmap.
		if (mPicture.getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable b = (BitmapDrawable) mPicture.getDrawable();
			b.getBitmap().recycle();
			mPicture.setImageDrawable(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Throws if position is past the list's end, which only happens if the list shrank after
		// the adapter was built.
		ImageCache.displayImage(GlassModel.getGlasslist().get(position), glass_try);

	}

	/**
	 * Needs at least two pointers. It is called only on ACTION_POINTER_DOWN and in ZOOM mode,
	 * where a second finger is down.
	 */
	public static float getDistance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);

		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Gives the midpoint of the first two pointers, which serves as the fixed centre of the zoom.
	 */
	public static PointF getMiddlePoint(MotionEvent event) {
		float x = (event.getX(0) + event.getX(1)) / 2;
		float y = (event.getY(0) + event.getY(1)) / 2;

		return new PointF(x, y);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_button_img:
			this.finish();
			break;
		}
	}

}

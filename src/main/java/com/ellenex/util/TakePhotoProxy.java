/*
 * Runs the capture-or-pick, crop, then upload or display flow for one photo through system
 * activities. chooseGeneratePhoto or operateHeadPhoto shows a popup, and the chosen camera or
 * gallery activity is started for result with code 81 or 82. The result goes to the fragment when
 * one was given, otherwise to the activity. The host must forward its results to
 * onPhotoActivityResult, which sends camera and gallery results to startPhotoZoom (code 83). A
 * crop result then either opens FlashPicFragment or starts UploadImageService. The camera target
 * and crop output are mPhoto's local file when mPhoto is set, else mPath, and every started
 * activity and every result clears the application's need-lock flag.
 */
package com.ellenex.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.service.UploadImageService;
import com.ellenex.ggtalk.ui.personal.PhotoManagerFragment;
import com.ellenex.ggtalk.ui.talk.FlashPicFragment;
import com.ellenex.ggtalk.view.util.ChoosePopupView;

import java.io.File;

public class TakePhotoProxy {

	/**
	 * Camera target path, set only by chooseGeneratePhoto; when mPhoto is null,
	 * chooseGeneratePhoto must run before any result arrives, since getOutputPath then returns
	 * this.
	 */
	private String mPath;

	private Activity mContext;
	/**
	 * When non-null, activities are started through this fragment, so their results reach the
	 * fragment's onActivityResult instead of the activity's.
	 */
	private Fragment mFragment;
	/**
	 * One of the PHOTO_* values; PHOTO_FLASH switches the crop result to FlashPicFragment, and any
	 * other value is sent to the upload service as "type".
	 */
	private int mType;
	/**
	 * Optional; when set, its local file path replaces mPath as the camera target and crop output,
	 * and it is passed on to the upload service or FlashPicFragment.
	 */
	private Photo mPhoto;

	public static final int PHOTO_PUBLIC = 1; //公共资料照片
	public static final int PHOTO_PRIVATE = 2; //私人资料照片
	public static final int PHOTO_HEAD = 3;    //头像
	public static final int PHOTO_FLASH = 4;   //闪照
	public static final int PHOTO_VOICE = 5;   //语音头像

	/**
	 * 用来标识请求照相功能的activity
	 */
	public static final int PHOTO_REQUEST_TAKEPHOTO = 81;
	/**
	 * 用来标识请求gallery的activity
	 */
	public static final int PHOTO_REQUEST_GALLERY = 82;
	/**
	 * 用来标识请求裁剪图片后的activity
	 */
	public static final int PHOTO_REQUEST_CUT = 83;

	public TakePhotoProxy(Activity context, Fragment fragment, int type, Photo photo) {
		mContext = context;
		mFragment = fragment;
		mType = type;
		mPhoto = photo;
	}

	/**
	 * Builds a name from the current time, e.g. 12345 ms gives "temp12345.jpg".
	 */
	public static String getPhotoFileName() {
		return "temp" + System.currentTimeMillis() + ".jpg";
	}

	public String getPath() {
		return mPath;
	}

	/**
	 * mPhoto takes precedence over mPath, the same choice chooseGeneratePhoto makes when it sets
	 * mPath.
	 */
	private String getOutputPath() {
		return mPhoto != null ? mPhoto.getLocalFilePath() : mPath;
	}

	public int getType() {
		return mType;
	}

	public Photo getPhoto() {
		return mPhoto;
	}

	/**
	 * 拍照或从图库中选
	 * @param view
	 */
	public void chooseGeneratePhoto(View view) {

		// With a photo the camera writes over its local file; otherwise a fresh file in the
		// external cache dir is used, e.g. cache dir "/x/cache" at 12345 ms gives
		// "/x/cache/12345.jpg".
		if (mPhoto != null) {
			mPath = mPhoto.getLocalFilePath();
		} else {
			String uid_tmp = File.separator + System.currentTimeMillis() + ".jpg"; //原图的存储名字
			File dir = mContext.getExternalCacheDir(); //获取外部缓存目录
			// With no external cache dir a toast is shown and no popup appears, so mPath keeps its
			// previous value.
			if (dir == null) {
				Toasts.showToast(mContext, R.string.NoSDCard, Toast.LENGTH_SHORT);
				return;
			}
			mPath = dir.getAbsolutePath() + uid_tmp; //sd卡存储图片绝对路径
		}

		// Popup position 0 is the camera and 1 the gallery, matching the switch cases below.
		ChoosePopupView.showInCenter(mContext, view,
				new String[] { mContext.getString(R.string.Carera), mContext.getString(R.string.FromAlbum) },
				52, new ChoosePopupView.OnChoosePopupView() {

					@Override
					public void onChooseItem(View anchor, int pos) {
						switch (pos) {
						case 0: //照相
							//启动系统提供的照相功能
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full image to mPath, so the camera result
							// branch crops that file rather than reading the returned intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPath)));
							// After either launch the need-lock flag is cleared.
							if (mFragment == null) {
								mContext.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
							} else {
								mFragment.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
							}
							((GGTalkApplication) mContext.getApplicationContext()).setNeedLock(false);
							break;
						case 1: //从本地选择
							//启动系统的gallery
							Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							if (mFragment == null) {
								mContext.startActivityForResult(intent2, PHOTO_REQUEST_GALLERY);
							} else {
								mFragment.startActivityForResult(intent2, PHOTO_REQUEST_GALLERY);
							}
							((GGTalkApplication) mContext.getApplicationContext()).setNeedLock(false);
							break;
						}
					}
				});
	}

	/**
	 * Sets the profile's main head photo to 150x150 on the shared User object. It offers a view
	 * option first only when that photo has a non-empty image URL.
	 */
	public void operateHeadPhoto(View view, final User user) {
		//设置用户头像大小为150*150
		Photo photo = user.getUserProfile().getMainHeadPhoto();
		photo.setWidth(150);
		photo.setHeight(150);
		final String[] ss;
		String url = photo.getImgurl();
		if (url == null || url.equals("")) {
			ss = new String[] { mContext.getString(R.string.Carera), mContext.getString(R.string.FromAlbum) };
		} else {
			ss = new String[] { mContext.getString(R.string.Check), mContext.getString(R.string.Carera),
					mContext.getString(R.string.FromAlbum) };
		}
		ChoosePopupView.showInCenter(mContext, view, ss, 52, new ChoosePopupView.OnChoosePopupView() {

			@Override
			public void onChooseItem(View anchor, int pos) {
				// With only two items, the camera and gallery sit at 0 and 1, so pos is shifted by
				// one to reuse the three-item case numbers.
				if (ss.length == 2) {
					pos++;
				}
				switch (pos) {
				case 0: //查看原图
					// Requires mContext to be a FragmentActivity, since the dialog is shown with
					// its support fragment manager.
					PhotoManagerFragment frag = PhotoManagerFragment.newInstance(null,
							6, 6, 0, user, 0);
					frag.show(((FragmentActivity) mContext).getSupportFragmentManager(),
							"PhotoManagerFragment");
					break;
				case 1: //拍照
					//启动系统提供的照相功能
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Unlike chooseGeneratePhoto, this reads mPhoto directly, so mPhoto must be
					// non-null; mPath is not set here.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(mPhoto.getLocalFilePath())));
					if (mFragment == null) {
						mContext.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					} else {
						mFragment.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					}
					((GGTalkApplication) mContext.getApplicationContext()).setNeedLock(false);
					break;
				case 2: //从图库中选
					//启动系统的gallery
					Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					if (mFragment == null) {
						mContext.startActivityForResult(intent2, PHOTO_REQUEST_GALLERY);
					} else {
						mFragment.startActivityForResult(intent2, PHOTO_REQUEST_GALLERY);
					}
					((GGTalkApplication) mContext.getApplicationContext()).setNeedLock(false);
					break;
				}
			}
		});

	}

	/**
	 * 裁剪图片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri, int size, Uri uriOutput) {
		((GGTalkApplication) mContext.getApplicationContext()).setNeedLock(false);
		// Asks for a square (1:1) crop of size x size, e.g. 300 gives 300x300. The bitmap comes
		// back in the "data" extra via return-data and is also written to uriOutput.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOutput);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
		// The result comes back with code 83 to the same component choice as the other launches.
		if (mFragment == null) {
			mContext.startActivityForResult(intent, PHOTO_REQUEST_CUT);
		} else {
			mFragment.startActivityForResult(intent, PHOTO_REQUEST_CUT);
		}
	}

	/**
	 * Only RESULT_OK results are handled; a cancel or other code only clears the need-lock flag.
	 */
	public void onPhotoActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO: //拍照返回
				// Both branches crop the captured file in place at 300; only the non-flash branch
				// also sets mPhoto's type to 1.
				if (mType == PHOTO_FLASH) {
					startPhotoZoom(Uri.fromFile(new File(getOutputPath())), 300,
							Uri.fromFile(new File(getOutputPath())));
				} else {
					if (mPhoto != null) {
						mPhoto.setType(1);
					}
					startPhotoZoom(Uri.fromFile(new File(getOutputPath())), 300,
							Uri.fromFile(new File(getOutputPath())));
				}
				break;
			case PHOTO_REQUEST_GALLERY: //从图库中选取图片返回    
				// A null result intent skips cropping; otherwise the picked content URI is cropped
				// into the output file.
				if (data != null) {
					Uri uri = data.getData();
					if (mType == PHOTO_FLASH) {
						startPhotoZoom(uri, 300, Uri.fromFile(new File(getOutputPath())));
					} else {
						startPhotoZoom(uri, 300, Uri.fromFile(new File(getOutputPath())));
					}
				}
				break;
			case PHOTO_REQUEST_CUT: //剪切后的图片  
				// The flash branch ignores the returned intent and passes mPhoto, whose local path
				// was the crop output when it is set.
				if (mType == PHOTO_FLASH) {
					FlashPicFragment frag = FlashPicFragment.newInstance(mPhoto, null);
					frag.show(((FragmentActivity) mContext).getSupportFragmentManager(),
							"FlashPicFragment");
				} else {
					// Uploads only when both the result intent and its extras exist; the cropped
					// bitmap from the "data" extra is sent with the broadcast action, type and
					// photo.
					if (data != null) {
						//从data取出剪切好的图片
						Bundle extras = data.getExtras();
						if (extras != null) {
							Bitmap bitmap = extras.getParcelable("data");
							Intent intent = new Intent(mContext, UploadImageService.class);
							intent.putExtra("action", "com.ellenex.ggtalk.ui.main.MainActivity.UploadBroadcas");
							intent.putExtra("type", mType);
							intent.putExtra("image", bitmap);
							intent.putExtra("photo", mPhoto);
							mContext.startService(intent);
						}
					}
				}
				break;
			}
			((GGTalkApplication) mContext.getApplicationContext()).setNeedLock(false);
		} else {
			((GGTalkApplication) mContext.getApplicationContext()).setNeedLock(false);
		}
	}

}

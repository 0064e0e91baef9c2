/*
 * Full-screen dialog that shows one Photo from its arguments. It first shows either a cached large
 * bitmap or a thumbnail, then runs a second load whose result replaces the image and is zoomed to
 * fill the screen width. onAttach reads the screen size and builds the load options before
 * onCreateView uses them. onCreateView chooses the starting path from the image loader's memory
 * cache. The Photo's width field serves as a stage marker: 1 while the thumbnail is shown, 2 once
 * the original load has been requested.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.view.TouchImageView;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public class VoicePicLookFragment extends DialogFragment {
    public static final String TAG = "VoicePicLookFragment";

    ProgressBar mProgressBar;
    TouchImageView mImgContent;
    private Photo mPhoto;
    /**
     * Screen size in pixels, set in onAttach; while either value is 0 the zoom step in the
     * original-image listener is skipped.
     */
    int mWidth = 0;
    int mHeight = 0;

    private DisplayImageOptions mDefaultOptions;
    private DisplayImageOptions mDefaultOptions1;

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Listener a host can register through setCallback.
     */
    private Callback mCallback;

    public static interface Callback {
        void onVoicePicFinish();
    }

    /**
     * Stores the Photo under the "photos" key, which onCreateView reads back, so fragments must be
     * built here for getArguments() to hold the Photo.
     */
    public static VoicePicLookFragment newInstance(Photo photo) {
        VoicePicLookFragment frag = new VoicePicLookFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("photos", photo);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, app theme, so the dialog shows only the image content.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Measured here because onAttach runs before onCreateView, and the later load callback
        // needs both values.
        mWidth = ScreenUtil.getScreenWidth(getActivity().getWindowManager());
        mHeight = ScreenUtil.getScreenHeight(getActivity().getWindowManager());
        // Used by both loads: disk and memory caching, power-of-two downsampling, RGB_565 to halve
        // bitmap memory, and the default voice background while loading or on failure.
        mDefaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.drawable.bg_voice_default)
                .showImageOnLoading(R.drawable.bg_voice_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mDefaultOptions1 = Utils.getDisplayImageOptions();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_voicepiclook, null, false);
        mPhoto = getArguments().getParcelable("photos");

        mImgContent = (TouchImageView) view.findViewById(R.id.frag_voicepiclook_image);
        mProgressBar = (ProgressBar) view.findViewById(R.id.frag_voicepiclook_progress);

        // Marks the Photo as being in the thumbnail stage before any load starts.
        mPhoto.setWidth(1);//先默认设置为缩略图

        //1,查看大图缓存，如果有，直接加载
        //2，否则先加载缩略图，再加载原图
        String imgurl = mPhoto.getImgurl();
        // One URI can map to several memory cache keys; the loop keeps the last key containing the
        // URI followed by "&original=true" or "&square=true".
        List<String> lstResult = MemoryCacheUtils.findCacheKeysForImageUri(imgurl, ImageLoader.getInstance().getMemoryCache());
        if(lstResult != null && !lstResult.isEmpty()){
            int curIndex = -1;
            for(int i = 0; i < lstResult.size(); i++){
                String cacheKey = lstResult.get(i);
                if(cacheKey.contains(imgurl + "&original=true") || cacheKey.contains(imgurl + "&square=true")){
                    curIndex = i;
                }
            }
            // The cached bitmap shows at once, and the original load still runs so its listener
            // applies the zoom and handles the progress bar.
            if(curIndex != -1){
                //查找有原图，则直接加载原图
                Bitmap bmpMemCache = ImageLoader.getInstance().getMemoryCache().get(lstResult.get(curIndex));
                //直接加载原图
                mImgContent.setImageBitmap(bmpMemCache);
                //修改当前图片类型
                mPhoto.setWidth(2);
                displayOriginalImage(mPhoto.getImgurl());

            }else{
                //查找没原图，先加载缩略图，再加载原图
                displayThumbnailImage(mPhoto.getImgurl());//默认缩略图,再加载原图
            }
        }else{
            //查找没原图，先加载缩略图，再加载原图
            displayThumbnailImage(mPhoto.getImgurl());//默认缩略图,再加载原图
        }

        mImgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    /**
     * Displays the thumbnail in the view and only on success moves to stage 2 and starts the
     * original load. If the thumbnail fails, the fallback drawable stays and no second request is
     * made.
     */
    private void displayThumbnailImage(String imgUrl) {
        ImageLoader.getInstance().displayImage(imgUrl, mImgContent, mDefaultOptions, new SimpleImageLoadingListener(){

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mPhoto.setWidth(2);
                displayOriginalImage(mPhoto.getImgurl());
            }
        });
    }

    /**
     * loadImage does not bind the bitmap to a view, so OriginalImageLoadingListener sets it on
     * mImgContent itself.
     */
    private void displayOriginalImage(String imgUrl) {
        ImageLoader.getInstance().loadImage(imgUrl, mDefaultOptions, new OriginalImageLoadingListener());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the progress bar while the original loads, hides it on failure, cancel or completion,
     * and applies the bitmap with a zoom.
     */
    class OriginalImageLoadingListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Example with a 1080x1920 screen and a 500x1000 bitmap: heightScale is 1.92, the
            // scaled width is 960, and zoom is 1080/960 = 1.125. A wider bitmap gives a value
            // under 1, which is raised to 1.
            if (loadedImage != null && mWidth != 0 && mHeight != 0) {
                int windowWidth = loadedImage.getWidth();
                float heightScale = mHeight * 1.0f / loadedImage.getHeight();
                // 按高度缩放后宽度不足屏幕时放大铺满
                float zoom = (float) (mWidth * 1.0f / (windowWidth * heightScale));
                mImgContent.setImageBitmap(loadedImage);
                zoom = zoom < 1 ? 1 : zoom;
                // Zoom is centred on the middle of the image.
                mImgContent.setZoom(zoom, 0.5f, 0.5f);
            }

            // Redraws even when no bitmap arrived, so the view reflects whatever it currently
            // holds.
            mImgContent.invalidate();

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    };
}

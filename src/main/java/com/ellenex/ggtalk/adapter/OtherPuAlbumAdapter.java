/*
 * Feeds a RecyclerView with tiles for another user's public album, each an ImageSwitcher whose
 * flip direction is drawn at random when its holder is made. A bind shows a placeholder on the
 * switcher's current child, then loads the photo through the shared ImageLoader and tags the
 * switcher with the URL, so that a late callback for an earlier row is dropped. Whether the result
 * flips in or is set straight onto the current child depends on whether the image was already in
 * the disk cache at bind time. Clicks report the adapter position through Callback, which must be
 * set before holders are created.
 */
package com.ellenex.ggtalk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Album;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.ui.personal.RoundedImageFactory;
import com.ellenex.ggtalk.view.Rotate3d;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class OtherPuAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Callback mCallback;
    private Context mContext;
    private Album mAlbum;
    private AutoFitProxy mAutoFitProxy;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public OtherPuAlbumAdapter(Context context, Album albums) {
        mAlbum = albums;
        mContext = context;
        mAutoFitProxy = new AutoFitProxy(mContext);
    }

    @Override
    public int getItemCount() {
        // The album count can exceed the photo list's size, and bind returns early for those extra
        // rows.
        return mAlbum.getCurrentCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NormalViewHolder tempHolder = (NormalViewHolder) holder;
        ArrayList<Photo> photos = mAlbum.getPhotolist();
        // A row with no list entry returns before touching the view, so it keeps its previous
        // image and tag.
        if (photos == null || position >= mAlbum.getPhotolist().size()) {
            return;
        }
        // Setting the placeholder on the current child rather than through the switcher shows it
        // at once, without running the flip.
        ImageView tempView = (ImageView)tempHolder.imgPhoto.getCurrentView();
        tempView.setImageResource(R.drawable.temp);
        Photo photo = photos.get(position);
        photo.setWidth(150);
        photo.setHeight(150);
        final String url = photo.getImgurl();
        // The tag marks which URL this switcher belongs to now; a null URL gives a null tag, and
        // any pending load for the earlier row then fails the tag check.
        tempHolder.imgPhoto.setTag(url);
        // A photo with no URL keeps the placeholder and starts no load.
        if (url == null) {
            tempHolder.anim = false;
        } else {
            DiskCache cache = ImageLoader.getInstance().getDiskCache();
            File file = DiskCacheUtils.findInCache(photo.getImgurl(), cache);
            // The anim flag is captured for this load's callback, which ignores its result if the
            // holder has been rebound before the load finishes.
            if (file == null || !file.exists()) {
                tempHolder.anim = true;
            } else {
                tempHolder.anim = false;
            }


            final boolean anim = tempHolder.anim;
            ImageLoader.getInstance().loadImage(photo.getImgurl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Example: a switcher tagged with photo A is rebound to photo B before A's
                    // load finishes, so A's callback sees tag B and returns.
                    if (!url.equals(tempHolder.imgPhoto.getTag())) {
                        return;
                    }
                    if (bitmap == null) {
                        ImageView tempView = (ImageView)tempHolder.imgPhoto.getCurrentView();
                        tempView.setImageResource(R.drawable.temp);
                    }
                    // A load that missed the disk cache goes through the switcher's
                    // setImageDrawable, which runs both animations; a cached one replaces the
                    // current child's drawable with no flip.
                    if (anim) {
                        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
                        bd.setTargetDensity(mContext.getResources().getDisplayMetrics());
                        tempHolder.imgPhoto.setImageDrawable(bd);
                    } else {
                        ImageView tempView = (ImageView)tempHolder.imgPhoto.getCurrentView();
                        tempView.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * ImageSwitcher随机切换动画
     */
    private void setSwitchAnimation(ImageSwitcher switcher) {
        // Each holder draws 0 or 1 once: 0 turns the old image out toward -90 and brings the new
        // one in from 90, while 1 mirrors both angles.
        int ran = new Random().nextInt(2);
        if (ran == 0) {
            switcher.setOutAnimation(new Rotate3d(0, -90));
            switcher.setInAnimation(new Rotate3d(90, 0));
        } else {
            switcher.setOutAnimation(new Rotate3d(0, 90));
            switcher.setInAnimation(new Rotate3d(-90, 0));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_album_item, parent, false);
        return new NormalViewHolder(view);
    }

    /**
     * anim holds the disk-cache result of the holder's latest bind that had a URL, and the tag on
     * imgPhoto holds that bind's URL.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        ImageSwitcher imgPhoto;
        TextView textStatus;
        boolean anim;

        public NormalViewHolder(View itemView) {
            super(itemView);
            imgPhoto = (ImageSwitcher) itemView.findViewById(R.id.album_item_img);
            imgPhoto.setFactory(new RoundedImageFactory(mContext));
            // This is set once per holder, so a recycled tile keeps the same flip direction for
            // every row it shows.
            setSwitchAnimation(imgPhoto);
            textStatus = (TextView) itemView.findViewById(R.id.album_item_state);
            // The status caption is hidden and not used by this adapter.
            textStatus.setVisibility(View.GONE);
            mAutoFitProxy.autoFitSize(imgPhoto, 220, 220, true);
            mAutoFitProxy.autoFitMargin(itemView, 0, 0, 16, 0);
            //设置按钮事件
            if (mCallback != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!Utils.isFastRepeatClick()) {    //快速点击时无效
                            mCallback.onItemClick(getPosition());
                        }
                    }
                });
            }
        }
    }

    public interface Callback {
        void onItemClick(int position);
    }
}

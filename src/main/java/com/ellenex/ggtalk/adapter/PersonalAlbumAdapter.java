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
import com.ellenex.util.StringUtil;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class PersonalAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Callback mCallback;
    private Context mContext;
    private AutoFitProxy mAutoFitProxy;
    private Album mAlbum;
    /**
     * The caller's list is stored by reference, not copied, so later changes to it show up after
     * the RecyclerView is notified.
     */
    private ArrayList<Photo> mPhotos;
    /**
     * This holds TYPE_PRIVATE or TYPE_PUBLIC, and only TYPE_PRIVATE changes the behavior here, by
     * hiding every status caption.
     */
    private int mType = 0;
    final static public int TYPE_PRIVATE = 1;
    final static public int TYPE_PUBLIC = 2;

    public PersonalAlbumAdapter(Context context, Album albums, ArrayList<Photo> photos,int type) {
        mAlbum = albums;
        mContext = context;
        mAutoFitProxy = new AutoFitProxy(mContext);
        mType = type;
        mPhotos = photos;
    }


    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public int getItemCount() {
        // Example: 4 photos give 5 rows with the add tile last, 9 give 10, and 10 or more give
        // exactly the photo count with no add tile.
        int size = mPhotos.size();
        if (size < 10) {
            size++;
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NormalViewHolder tempHolder = (NormalViewHolder) holder;

        // Positions at or past the photo count are the add tile.
        if (position < mPhotos.size()) {
            // The placeholder goes onto the current child directly, so it shows at once without a
            // flip.
            ImageView tempView = (ImageView)tempHolder.imgPhoto.getCurrentView();
            tempView.setImageResource(R.drawable.temp);
            Photo photo = mPhotos.get(position);
            photo.setWidth(150);
            photo.setHeight(150);
            String url = photo.getImgurl();
            // A photo with a null or empty URL is loaded from its local file path instead, and
            // never flips.
            if (url == null || url.equals("")) {
                tempHolder.anim = false;
                url = "file://" + photo.getLocalFilePath();
            } else {
                DiskCache cache = ImageLoader.getInstance().getDiskCache();
                // The disk-cache lookup uses the remote URL, so only network images can count as
                // already cached.
                File file = DiskCacheUtils.findInCache(photo.getImgurl(), cache);
                if (file != null && file.exists()) {
                    tempHolder.anim = false;
                } else {
                    tempHolder.anim = true;

                }
            }
            // Recording the exact URI passed to loadImage lets the callback match it against the
            // URI the loader reports back.
            tempHolder.boundUrl = url;
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Example: the holder is rebound to the add tile, its bound URI becomes null,
                    // and the earlier photo's load returns here.
                    if (s == null || !s.equals(tempHolder.boundUrl)) {
                        return;
                    }
                    if (bitmap == null) {
                        ImageView tempView = (ImageView)tempHolder.imgPhoto.getCurrentView();
                        tempView.setImageResource(R.drawable.temp);
                    }
                    // The flag is read from the holder when the load completes, and the URI check
                    // above ensures it still belongs to this load's bind.
                    if (tempHolder.anim) {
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



            int status = photo.getStatus();
            // The caption shows only in public albums and only for statuses other than 0 and -1,
            // with its text taken from StringUtil for that status.
            if (mType == TYPE_PRIVATE || status == 0 || status == -1) {
                tempHolder.textStatus.setVisibility(View.GONE);
            } else {
                tempHolder.textStatus.setVisibility(View.VISIBLE);
                tempHolder.textStatus.setText(StringUtil.getPhotoStatus(mContext.getResources(), status));
            }
        } else {

            // Clearing the bound URI drops any pending photo load for this recycled holder, and
            // the add-photo image then goes straight onto the current child without a flip.
            tempHolder.boundUrl = null;
            ((ImageView)tempHolder.imgPhoto.getCurrentView()).setImageResource(R.drawable.bg_user_addphoto);
            tempHolder.textStatus.setVisibility(View.GONE);
        }
    }

    /**
     * ImageSwitcher随机切换动画
     */
    private void setSwitchAnimation(ImageSwitcher switcher) {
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
     * anim and boundUrl are rewritten on every photo bind and read by that bind's load callback.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        ImageSwitcher imgPhoto;
        TextView textStatus;
        boolean anim;
        String boundUrl;

        public NormalViewHolder(View itemView) {
            super(itemView);
            imgPhoto = (ImageSwitcher) itemView.findViewById(R.id.album_item_img);
            imgPhoto.setFactory(new RoundedImageFactory(mContext));
            setSwitchAnimation(imgPhoto);
            textStatus = (TextView) itemView.findViewById(R.id.album_item_state);
            mAutoFitProxy.autoFitSize(imgPhoto, 220, 220, true);
            mAutoFitProxy.autoFitMargin(itemView, 0, 0, 16, 0);
            mAutoFitProxy.autoFitWidth(textStatus, 220);
            mAutoFitProxy.autoFitHeight(textStatus, 51);
            mAutoFitProxy.autoFitTextSize(textStatus, 33);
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

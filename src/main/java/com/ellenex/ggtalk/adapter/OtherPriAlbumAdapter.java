/*
 * Feeds a RecyclerView with square tiles for another user's private album, each tile an
 * ImageSwitcher. The isShare flag picks between two bind paths: with it off every tile shows the
 * same private placeholder, and with it on the photo at that position is fetched through the
 * shared ImageLoader and placed into the switcher from the load callback. The row count comes from
 * the album's current count rather than from the photo list, so the bind checks the list bounds
 * itself. A click reports the tile's adapter position through Callback, which must be set before
 * any holder is created because each holder reads it once in its constructor.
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

public class OtherPriAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Callback mCallback;
    private Context mContext;
    private Album mAlbum;
    private AutoFitProxy mAutoFitProxy;
    /**
     * setShare does not notify the RecyclerView, so tiles that are already bound keep their old
     * content until they are rebound.
     */
    private boolean isShare = false;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public OtherPriAlbumAdapter(Context context, Album albums) {
        mAlbum = albums;
        mContext = context;
        mAutoFitProxy = new AutoFitProxy(mContext);
    }

    @Override
    public int getItemCount() {
        // This count can exceed the photo list's size, and the share path returns early for those
        // extra rows.
        return mAlbum.getCurrentCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NormalViewHolder tempHolder = (NormalViewHolder) holder;
        // Animations are cleared on every bind so that a recycled switcher flips only when this
        // bind finds the image missing from disk.
        tempHolder.imgPhoto.setOutAnimation(null);
        tempHolder.imgPhoto.setInAnimation(null);
        // Clearing the bound URL first makes any load still pending for this holder's previous row
        // drop its result.
        tempHolder.boundUrl = null;
        if (isShare) {

            // A missing list, or a row at or past its end, returns here and leaves the tile
            // showing whatever it showed before.
            if (mAlbum.getPhotolist() == null || position >= mAlbum.getPhotolist().size()) {
                return;
            }

            ArrayList<Photo> photos = mAlbum.getPhotolist();
            Photo photo = photos.get(position);
            // This writes a 150 by 150 size onto the album's own Photo object, so the change stays
            // on the model after the bind.
            photo.setWidth(150);
            photo.setHeight(150);
            final String url = photo.getImgurl();

            // The placeholder stays on screen until the load callback replaces it, or for good
            // when the URL is null or empty.
            tempHolder.imgPhoto.setImageResource(R.drawable.temp);

            if (url != null && !url.isEmpty()) {
                DiskCache cache = ImageLoader.getInstance().getDiskCache();
                File file = DiskCacheUtils.findInCache(photo.getImgurl(), cache);
                // Only an image absent from the disk cache gets the 3D flip, so tiles served from
                // cache change without turning.
                if (file == null || !file.exists()) {
                    tempHolder.imgPhoto.setOutAnimation(new Rotate3d(0, -90));
                    tempHolder.imgPhoto.setInAnimation(new Rotate3d(90, 0));

                }
                // Loading does not target a view, so the callback only writes to the holder
                // captured at bind time while that holder is still bound to the same URL.
                tempHolder.boundUrl = url;
                ImageLoader.getInstance().loadImage(photo.getImgurl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Example: a holder bound to row 3 and then rebound to row 7 now holds row
                        // 7's URL, so row 3's late result stops here.
                        if (!url.equals(tempHolder.boundUrl)) {
                            return;
                        }
                        if (bitmap == null) {
                            tempHolder.imgPhoto.setImageResource(R.drawable.temp);
                        }
                        // Setting the target density to the display's metrics makes the bitmap
                        // draw at a size that suits the screen's density.
                        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
                        bd.setTargetDensity(mContext.getResources().getDisplayMetrics());
                        tempHolder.imgPhoto.setImageDrawable(bd);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }else {
            // With sharing off, no load is started and every tile shows the private-album
            // background.
            tempHolder.imgPhoto.setImageResource(R.drawable.bg_user_private);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_album_item, parent, false);
        return new NormalViewHolder(view);
    }

    /**
     * Holds one tile's switcher and status text, plus the URL the tile is currently bound to,
     * which load callbacks compare against.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        ImageSwitcher imgPhoto;
        TextView textStatus;
        String boundUrl;

        public NormalViewHolder(View itemView) {
            super(itemView);
            imgPhoto = (ImageSwitcher) itemView.findViewById(R.id.album_item_img);
            // The factory must be in place before the first setImageResource call, because the
            // switcher builds its child views from it.
            imgPhoto.setFactory(new RoundedImageFactory(mContext));
            textStatus = (TextView) itemView.findViewById(R.id.album_item_state);
            imgPhoto.setImageResource(R.drawable.bg_user_private);
            // The status text is hidden here and nothing else in this adapter shows it.
            textStatus.setVisibility(View.GONE);
            mAutoFitProxy.autoFitSize(imgPhoto, 220, 220, true);
            mAutoFitProxy.autoFitMargin(itemView, 0, 0, 16, 0);
            //设置按钮事件
            if (mCallback != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!Utils.isFastRepeatClick()) {    //快速点击时无效
                            // getPosition is read at click time, so the reported index follows the
                            // row the tile shows now.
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

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean isShare) {
        this.isShare = isShare;
    }


}

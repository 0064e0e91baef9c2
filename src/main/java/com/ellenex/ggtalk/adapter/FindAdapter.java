package com.ellenex.ggtalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.ui.personal.FindImageFactory;
import com.ellenex.ggtalk.view.Rotate3d;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.ThemeManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Fills a grid of user cells in which each picture sits in an ImageSwitcher, so a freshly fetched
 * image can rotate into view. getView builds or reuses a cached ViewHolder and hides every child
 * for entries flagged isNull. For all other entries it applies the visibilities, text, drawables
 * and status icon prepared on each ShowUsers entry. Images come from the shared ImageLoader
 * singleton, and its memory and disk caches decide whether a load draws into the visible view
 * directly or into the hidden next view, which the load listener then flips in.
 */
public class FindAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ShowUsers> mUsers;
	private int mWidth;
	private ImageLoader mImageLoader;
	private ThemeManager mThemeManager;
	private AnimationDrawable mFooterDrawable;

	private View mHeaderView;
	private AutoFitProxy mAutoFitProxy;

	public interface Callback {
		public void onItemClick(View v,int position);
	}
	/**
	 * anim records, for each bind, whether the current image load should end with a switcher flip;
	 * the load callback reads it.
	 */
	static class ViewHolder {
		boolean anim;
		ImageSwitcher imgHead;
		ImageView imgVip;
		TextView textInfo;
		ImageView imgStatus;
		ImageView imgFresh;
	}

	/**
	 * The context must be an Activity, because the constructor casts it to get the window manager
	 * for the screen width.
	 */
	public FindAdapter(Context context, ArrayList<ShowUsers> users) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mUsers = users;
		mWidth = ScreenUtil.getScreenWidth(((Activity)mContext).getWindowManager());
		mAutoFitProxy = new AutoFitProxy(context);
		mThemeManager = new ThemeManager(context);
		mImageLoader = ImageLoader.getInstance();
		
	}

	@Override
	public int getCount() {
		int count = mUsers.size();
		return count;
	}

	@Override
	public Object getItem(int item) {
		return item;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.view_find_griditem, null);
			holder = new ViewHolder();
			holder.imgHead = (ImageSwitcher) convertView.findViewById(R.id.find_griditem_img);
			// Each new cell gets its own random flip direction, and the factory creates the
			// switcher's child image views.
			setSwitchAnimation(holder.imgHead);
			holder.imgHead.setFactory(new FindImageFactory(mContext));
			holder.imgVip = (ImageView ) convertView.findViewById(R.id.find_griditem_vip);
			holder.textInfo = (TextView ) convertView.findViewById(R.id.find_griditem_info);
			holder.imgStatus = (ImageView ) convertView.findViewById(R.id.find_griditem_status);
			holder.imgFresh = (ImageView ) convertView.findViewById(R.id.find_griditem_fresh);
			
			// Sizing happens only when a cell is inflated, so recycled cells keep their adjusted
			// text size, icon sizes and margins.
			mAutoFitProxy.autoFitTextSize(holder.textInfo, 33f);
			mAutoFitProxy.autoFitSize(holder.imgFresh, 43, 33, true);
			mAutoFitProxy.autoFitSize(holder.imgStatus, 30, 30, true);
			mAutoFitProxy.autoFitMargin(holder.imgStatus, 0, 0, 5, 5);
			mAutoFitProxy.autoFitMargin(holder.imgFresh, 5, 5, 0, 0);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view whose tag holds no holder is handled like a missing one: a new cell is
		// inflated and set up exactly as in the first branch, and it replaces the view that was
		// passed in.
		if(holder == null){
			convertView = mInflater.inflate(R.layout.view_find_griditem, null);
			holder = new ViewHolder();
			holder.imgHead = (ImageSwitcher) convertView.findViewById(R.id.find_griditem_img);
			setSwitchAnimation(holder.imgHead);
			holder.imgHead.setFactory(new FindImageFactory(mContext));
			holder.imgVip = (ImageView ) convertView.findViewById(R.id.find_griditem_vip);
			holder.textInfo = (TextView ) convertView.findViewById(R.id.find_griditem_info);
			holder.imgStatus = (ImageView ) convertView.findViewById(R.id.find_griditem_status);
			holder.imgFresh = (ImageView ) convertView.findViewById(R.id.find_griditem_fresh);
			
			mAutoFitProxy.autoFitTextSize(holder.textInfo, 33f);
			mAutoFitProxy.autoFitSize(holder.imgFresh, 43, 33, true);
			mAutoFitProxy.autoFitSize(holder.imgStatus, 30, 30, true);
			mAutoFitProxy.autoFitMargin(holder.imgStatus, 0, 0, 5, 5);
			mAutoFitProxy.autoFitMargin(holder.imgFresh, 5, 5, 0, 0);
			
			convertView.setTag(holder);
		}
		
		ShowUsers user = mUsers.get(position);
		// Placeholder entries keep the cell's space in the grid but hide all five children.
		if(user.isNull){
			
			holder.imgHead.setVisibility(View.INVISIBLE);
			holder.imgVip.setVisibility(View.INVISIBLE);
			holder.textInfo.setVisibility(View.INVISIBLE);
			holder.imgStatus.setVisibility(View.INVISIBLE);
			holder.imgFresh.setVisibility(View.INVISIBLE);
			
		}else{
			
			holder.imgHead.setVisibility(View.VISIBLE);
			ImageView imgTemp = (ImageView)holder.imgHead.getCurrentView();
			// The visible child is reset to the temp drawable first, so a recycled cell does not
			// keep showing the previous user's picture while the new one loads.
			imgTemp.setImageResource(R.drawable.temp);
			
			holder.imgFresh.setVisibility(user.freshVisibility);
			holder.textInfo.setVisibility(user.infoVisibility);
			holder.imgVip.setVisibility(user.vipVisibility);
			holder.imgStatus.setVisibility(user.statusVisibility);
			
			holder.textInfo.setText(user.infoText);
			holder.textInfo.setCompoundDrawablesWithIntrinsicBounds(user.infoLeft, user.infoTop, user.infoRight, user.infoBottom);
			holder.imgStatus.setImageResource(user.status);
			
			// animate the switch only when the image is not already cached
			holder.anim = false;
			// A null or empty URL leaves anim false. A URL with no memory-cache key sets it true.
			// A URL found in memory but with no disk-cache file also sets it true. A URL present
			// in both caches stays false, so the image is drawn straight into the visible view.
			if(user.imageUrl != null && !user.imageUrl.equals("")){
				List<String> memorys = MemoryCacheUtils.findCacheKeysForImageUri(user.imageUrl, mImageLoader.getMemoryCache());
				if(memorys == null || memorys.isEmpty()){
					holder.anim = true;
				}else{
					File file = DiskCacheUtils.findInCache(user.imageUrl, mImageLoader.getDiskCache());
					if(file == null){
						holder.anim = true;
					}
				}
			}
			
			// When flipping, the load targets the hidden next view, so the current picture stays
			// on screen until showNext swaps them.
			if(holder.anim){
				imgTemp = (ImageView)holder.imgHead.getNextView();
			}
			// The listener captures this holder and reads its anim flag when the load completes,
			// not when it starts.
			final ViewHolder temphHolder = holder;
			mImageLoader.displayImage(user.imageUrl, imgTemp, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A load that finishes without a bitmap puts the temp drawable back on the
					// visible child. A real bitmap triggers showNext only when anim is set;
					// otherwise the image was already drawn into the visible view.
					if(loadedImage == null){
						((ImageView)temphHolder.imgHead.getCurrentView()).setImageResource(R.drawable.temp);
					}else if(temphHolder.anim){
						temphHolder.imgHead.showNext();
					}
				}
			});
			
			
		}
		
		return convertView;
	}

	
	/**
	 * Picks one of two mirrored rotation pairs with equal chance. One pair rotates out 0 to -90
	 * and in 90 to 0; the other rotates out 0 to 90 and in -90 to 0. A new Random is created on
	 * each call.
	 */
	private void setSwitchAnimation(ImageSwitcher switcher){
		Random random = new Random();
		int ran = random.nextInt(2);
		if(ran == 0){
			switcher.setOutAnimation(new Rotate3d(0, -90));
			switcher.setInAnimation(new Rotate3d(90, 0));
		}else{
			switcher.setOutAnimation(new Rotate3d(0, 90));
			switcher.setInAnimation(new Rotate3d(-90, 0));
		}
		
	}
}

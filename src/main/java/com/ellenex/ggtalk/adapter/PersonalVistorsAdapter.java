/*
 * Feeds a RecyclerView with visitor tiles built from a list of Relation entries, showing at most
 * the first fifty. Each bind shows the visitor's main head photo through ImageLoader.displayImage,
 * along with a fresh badge from the profile, a focus marker looked up in the relationship chain by
 * user id, a distance text, and an online icon picked from the user's status and role. Clicks
 * report the adapter position through Callback, which must be set before holders are created;
 * unlike the album adapters, there is no guard against fast repeated clicks.
 */
package com.ellenex.ggtalk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.model.RelationshipChain;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PersonalVistorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Callback mCallback;
    private Context mContext;
    private AutoFitProxy mAutoFitProxy;
    /**
     * The chain is queried on each bind with the visitor's user id, and the bits it returns drive
     * the focus marker.
     */
    private RelationshipChain mVistors;
    private ArrayList<Relation> mRelations;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public PersonalVistorsAdapter(Context context, RelationshipChain vistors, ArrayList<Relation> relations) {
        mVistors = vistors;
        mContext = context;
        mRelations = relations;
        mAutoFitProxy = new AutoFitProxy(mContext);
    }

    @Override
    public int getItemCount() {
        // Example: 73 relations give 50 rows, and 12 give 12, so entries past the fiftieth are
        // never bound.
        int size = mRelations.size();
        if (size > 50) {
            size = 50;
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NormalViewHolder tempHolder = (NormalViewHolder) holder;

        Relation relation = mRelations.get(position);

        // The placeholder is set first so a recycled tile does not keep the previous visitor's
        // face while loading, or when the URL is empty.
        tempHolder.imgPhoto.setImageResource(R.drawable.temp);
        UserProfile profile = relation.getUser().getUserProfile();
        Photo photo = profile.getMainHeadPhoto();
        photo.setWidth(150);
        photo.setHeight(150);
        String url = photo.getImgurl();
        if (url != null && !url.equals("")) {
            // displayImage targets the view itself, so this adapter keeps no bound-URL check of
            // its own.
            ImageLoader.getInstance().displayImage(url, tempHolder.imgPhoto);
        }

        // Utils turns the profile's flag into a visibility value for the badge.
        tempHolder.imgFresh.setVisibility(Utils.getFreshVisiable(profile.getFreshBeautyManFlag()));
        long relationType = mVistors.getRelationWithSomeBody(relation.getUser().getAccount().getUserid());
        // Only bit 0x0008 of the relation value is tested: when it is set the marker shows, and
        // when it is clear the marker is hidden but keeps its space.
        if ((relationType & 0x0008) == 0x0008) {
            tempHolder.imgFocus.setVisibility(View.VISIBLE);
        }else {
            tempHolder.imgFocus.setVisibility(View.INVISIBLE);
        }
        tempHolder.textDistance.setText(Utils.getDistanceString(mContext, profile.getDistance()));

        //如果不在线,则灰色显示
        if (relation.getUser().getStatus()==1){

            // With status 1, the icon follows role 1, 2 or 3; any other status shows the offline
            // icon.
            switch (profile.getRole()) {
                case 1:
                    tempHolder.imgOnline.setImageResource(R.drawable.ic_find_online_1);
                    break;
                case 2:
                    tempHolder.imgOnline.setImageResource(R.drawable.ic_find_online_2);
                    break;
                case 3:
                    tempHolder.imgOnline.setImageResource(R.drawable.ic_find_online_3);
                    break;
            }
        }else {
            tempHolder.imgOnline.setImageResource(R.drawable.ic_find_offline);
        }



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_vistors_item, parent, false);
        return new NormalViewHolder(view);
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPhoto;
        ImageView imgFocus;
        ImageView imgFresh;
        ImageView imgOnline;
        TextView textDistance;

        public NormalViewHolder(View itemView) {
            super(itemView);
            imgPhoto = (ImageView) itemView.findViewById(R.id.vistors_item_img);
            imgFocus = (ImageView) itemView.findViewById(R.id.vistors_item_focus);
            imgFresh = (ImageView) itemView.findViewById(R.id.vistors_item_fresh);
            imgOnline = (ImageView) itemView.findViewById(R.id.vistors_item_online);
            textDistance = (TextView) itemView.findViewById(R.id.vistors_item_distance);
            mAutoFitProxy.autoFitSize(imgPhoto, 160, 160, true);
            mAutoFitProxy.autoFitMargin(itemView, 0, 0, 16, 0);
            mAutoFitProxy.autoFitMargin(imgFresh, 5, 5, 0, 0);
            mAutoFitProxy.autoFitSize(imgFocus, 50, 50, true);
            mAutoFitProxy.autoFitSize(imgFresh, 43, 33, true);
            mAutoFitProxy.autoFitSize(imgOnline, 30, 30, true);
            mAutoFitProxy.autoFitMargin(textDistance, 5, 0, 0, 0);
            mAutoFitProxy.autoFitHeight(textDistance, 50);
            mAutoFitProxy.autoFitTextSize(textDistance, 30);
            //设置按钮事件
            if (mCallback != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getPosition is read at click time, so the reported index matches the row
                        // the tile shows now.
                        mCallback.onItemClick(getPosition());
                    }
                });
            }
        }
    }

    public interface Callback {
        void onItemClick(int position);
    }
}

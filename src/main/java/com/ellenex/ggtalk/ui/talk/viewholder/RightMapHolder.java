/*
 * Right-side location message row. It looks up the map image, label and shared views, and wires
 * the same map-box click as LeftMapHolder. It then runs the right-side autoFit and the map
 * scaling.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.ui.talk.LocationActivity;
import com.ellenex.util.AutoFitProxy;
import com.umeng.analytics.MobclickAgent;

public class RightMapHolder extends MapHolder{


    public RightMapHolder(final Context context, AutoFitProxy autoFitProxy, View itemView) {
        super(itemView, context);
        // Only this holder looks up mImgMap; no method in MapHolder reads it.
        mImgMap = (ImageView) itemView.findViewById(R.id.chat_rightmap_img);
        mTextLoc = (TextView) itemView.findViewById(R.id.chat_rightmap_loc);
        mImgHead = (ImageView) itemView.findViewById(R.id.chat_rightmap_imgHead);
        mProgressBar= (ProgressBar) itemView.findViewById(R.id.chat_rightmap_progress);
        mImgFailure= (ImageView) itemView.findViewById(R.id.chat_rightmap_failure);
        mMapRoot = itemView.findViewById(R.id.chat_rightmap_maproot);

        mMapRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click before init(LocationMsg) finds mLatLng null and does nothing. Otherwise
                // it logs the analytics event and starts LocationActivity with "lot" holding the
                // longitude and "lat" holding the latitude.
                if (mLatLng != null) {
                    MobclickAgent.onEvent(context, "Chat_Position_Open");
                    Intent intent = new Intent(context, LocationActivity.class);
                    intent.putExtra("lot", mLatLng.longitude);
                    intent.putExtra("lat", mLatLng.latitude);
                    context.startActivity(intent);
                }

            }
        });
        autoFit(autoFitProxy, false);
        autoMapHolder(autoFitProxy);
    }
}

/*
 * Left-side location message row. It looks up the map views and wires a click on the map box that
 * opens LocationActivity for the stored coordinates. It then applies the shared left-side scaling
 * followed by the map-specific scaling.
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

public class LeftMapHolder extends MapHolder{

    public LeftMapHolder(final Context context, AutoFitProxy autoFitProxy, View itemView) {
        super(itemView, context);
        mImgHead = (ImageView) itemView.findViewById(R.id.chat_leftmap_imgHead);
        mImgFresh = (ImageView) itemView.findViewById(R.id.chat_leftmap_freshguy);
        mTextLoc = (TextView) itemView.findViewById(R.id.chat_leftmap_loc);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.chat_leftmap_progress);
        mImgFailure = (ImageView) itemView.findViewById(R.id.chat_leftmap_failure);
        mMapRoot = itemView.findViewById(R.id.chat_leftmap_maproot);

    mMapRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mLatLng is only set by MapHolder.init(LocationMsg), so until then a click does
                // nothing. An analytics event is logged first, then longitude travels under "lot"
                // and latitude under "lat".
                if (mLatLng != null) {
                    MobclickAgent.onEvent(context, "Chat_Position_Open");
                    Intent intent = new Intent(context, LocationActivity.class);
                    intent.putExtra("lot", mLatLng.longitude);
                    intent.putExtra("lat", mLatLng.latitude);
                    context.startActivity(intent);
                }
            }
        });

        // autoFit runs first and autoMapHolder last, after mTextLoc and mMapRoot have been
        // assigned above.
        autoFit(autoFitProxy, true);
        autoMapHolder(autoFitProxy);
    }
}

/*
 * Shared base for location rows. It stores the message's coordinates for the click handlers in
 * LeftMapHolder and RightMapHolder, fills the address label, and scales the label and the map box.
 * init(LocationMsg) must run before a click can open anything, because the handlers check mLatLng
 * for null. The context passed to the constructor is the one used for the address lookup.
 */
package com.ellenex.ggtalk.ui.talk.viewholder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.LocationMsg;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.Utils;

import java.io.IOException;
import java.util.List;

public class MapHolder extends ChatHolder{
    /**
     * Stays null until init(LocationMsg) runs; the subclass click listeners read it.
     */
    public LatLng mLatLng;

    public View mMapRoot;

    /**
     * Holds the address text from the last init(LocationMsg). It is only replaced when the row has
     * a mTextLoc.
     */
    public String mStringLoc = "";

    public ImageView mImgMap;

    public TextView mTextLoc;

    private AMap aMap;

    private Context context;

    public MapHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    /**
     * Builds a LatLng from the message's latitude and longitude. When the row has a location
     * label, it resolves the address text through Utils.getAddressDes and displays it. Without a
     * label, mStringLoc keeps its previous contents and is returned unchanged.
     */
    public String init(LocationMsg msg) {
        mLatLng = new LatLng(msg.getLatitude(), msg.getLongitude());

        if (mTextLoc != null){

            mStringLoc = Utils.getAddressDes(context, mLatLng);
            mTextLoc.setText(mStringLoc);
        }

        return mStringLoc;
    }

    /**
     * Shows ready-made text, for example a value returned by an earlier init(LocationMsg), without
     * a new lookup. mLatLng is left untouched, so a click still uses the coordinates from the last
     * init(LocationMsg).
     */
    public void init(String text) {
        if (mTextLoc != null){
            mTextLoc.setText(text);
        }
    }

    private void init(LatLng point) {
        if (aMap == null) {
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setAllGesturesEnabled(false);
            setUpMap(point, context);
        }
    }


    /**
     * 设置一些amap的属性
     */
    private void setUpMap(LatLng point, Context context) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> lists = null;
        try {
            lists = geocoder.getFromLocation(point.latitude, point.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        if (lists.size() > 0) {
            Address address = lists.get(0);
            sb.append(address.getAddressLine(0))
                    .append(address.getAddressLine(1))
                    .append(address.getAddressLine(2));
        }

        aMap.addMarker(new MarkerOptions().position(point).title("").snippet(sb.toString())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_target)));
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point,15));

    }

    /**
     * Subclasses assign mTextLoc and mMapRoot before they call this. The map box is 350 by 330
     * design units, the same size the flash holders give their content image, and its top margin
     * reuses ITEM_TPADDING.
     */
    public void autoMapHolder(AutoFitProxy autoFitProxy) {
        autoFitProxy.autoFitTextSize(mTextLoc, 32);
        autoFitProxy.autoFitPadding(mTextLoc, 10, 5, 10, 5);
        autoFitProxy.autoFitHeight(mTextLoc, 100);
        autoFitProxy.autoFitWidth(mTextLoc, 331);
        autoFitProxy.autoFitSize(mMapRoot, 350, 330, true);
        autoFitProxy.autoFitMargin(mMapRoot, 0, ChatHolder.ITEM_TPADDING, ChatHolder.CONTENT_HGAP, 0);
        autoFitProxy.autoFitPadding(mMapRoot, MAP_PADDING, MAP_HPADDING
                , MAP_PADDING, MAP_HPADDING);
    }
}

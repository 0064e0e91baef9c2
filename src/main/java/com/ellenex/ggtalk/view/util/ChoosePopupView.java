/*
 * Shows a popup holding a list of choices, either hanging from an anchor view or centred in a
 * parent. Both public entry points play a menu sound, build the window through createPopupWindow
 * and then show it. Inside, a list click and a tap on the surrounding view run the same close
 * sequence: fade the list with nav_fade_out, run a 300 ms alpha fade on the outer view, and
 * dismiss once the list animation ends. A chosen row goes to the listener with the anchor and row
 * position before the window closes.
 */
package com.ellenex.ggtalk.view.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.PopupAdapter;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.Utils;

public class ChoosePopupView {

    public interface OnChoosePopupView {
        public void onChooseItem(View anchor, int position);
    }

    private class DissmissListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }


    /**
     * Builds but does not show the window; up picks which of the two layouts is inflated, and size
     * goes with the items to PopupAdapter.
     */
    private static PopupWindow createPopupWindow(final Context context, final View anchor, String[] items, final OnChoosePopupView listener, boolean up, int size) {
        View view;
        if (up) {
            view = LayoutInflater.from(context).inflate(R.layout.view_popupchoose_up, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_popupchoose_down, null);
        }
        // Both dimensions fill the parent, so the outer view serves as a tappable backdrop around
        // the list.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        popup.setFocusable(true);

        final View viewOut = view.findViewById(R.id.popupchoose_view);
        final ListView list = (ListView) view.findViewById(R.id.popupchoose_list);
        final PopupAdapter adapter = new PopupAdapter(context, R.layout.view_popupchoose_item, items, size);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The listener hears of the choice first, while the popup is still open; a null
                // listener only skips this notice.
                if (listener != null) listener.onChooseItem(anchor, position);
                final Animation anim = AnimationUtils.loadAnimation(context, R.anim.nav_fade_out);
                list.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Dismissal is posted to the current thread's looper rather than run
                        // inside the animation-end callback, so it happens after that callback
                        // returns.
                        new Handler().post(new Runnable() {
                            public void run() {
                                popup.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                viewOut.setVisibility(View.GONE);
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(300);
                viewOut.startAnimation(alpha);
            }
        });

        viewOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the backdrop tap is filtered through Utils.isFastRepeatClick, so a quick
                // repeat tap is ignored; list clicks have no such filter.
                if (!Utils.isFastRepeatClick()) {
                    final Animation anim = AnimationUtils.loadAnimation(context, R.anim.nav_fade_out);
                    list.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            new Handler().post(new Runnable() {
                                public void run() {
                                    popup.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    viewOut.setVisibility(View.GONE);
                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                    alpha.setDuration(300);
                    viewOut.startAnimation(alpha);
                }
            }
        });

        // Opening mirrors closing: the list runs nav_fade_in and the backdrop fades from zero to
        // full alpha over 300 ms.
        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.nav_fade_in);
        list.startAnimation(anim);

        viewOut.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(300);
        viewOut.startAnimation(alpha);

        popup.setContentView(view);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());

        return popup;
    }

    /**
     * Uses the layout chosen by up being true and places the window below the anchor, which the
     * listener later receives back.
     */
    public static void showAsDropDown(Context context, View anchor, String[] items, int size, OnChoosePopupView listener) {
        AudioUtil.playAudio(context, "menu.mp3");
        PopupWindow popup = createPopupWindow(context, anchor, items, listener, true, size);
        popup.showAsDropDown(anchor);
    }

    /**
     * Uses the other layout and centres the window in the parent's window with no offset; here the
     * parent is what the listener receives as anchor.
     */
    public static void showInCenter(Context context, View parent, String[] items, int size, OnChoosePopupView listener) {
        AudioUtil.playAudio(context, "menu.mp3");
        PopupWindow popup = createPopupWindow(context, parent, items, listener, false, size);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}

/*
 * Draws a link span in a fixed colour with no underline. A tap opens a centred popup of choices
 * that depends on the target: a web address offers visiting it or copying the text, and a phone
 * address offers calling, adding a contact or copying. Both popups share one pattern: inflate a
 * layout, scale text sizes and paddings through AutoFitProxy, have each action do its work and
 * then dismiss, close on the back key, and show over a translucent black background. Targets that
 * are neither web nor phone do nothing.
 */
package com.ellenex.ggtalk.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class MyURLSpan extends ClickableSpan {
    /**
     * mSource is the text shown and copied; mUrl is the target that is classified, opened or
     * dialled.
     */
    private String mSource, mUrl;
    /**
     * This must be an Activity, since several actions cast it to one.
     */
    private Context mContext;
    private int mColor;

    public MyURLSpan(Context context, String source, String url, int color) {
        mContext = context;
        mSource = source;
        mUrl = url;
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // linkColor is set first and then applied as the paint colour, so the span's own colour
        // replaces the TextView's default link colour.
        ds.linkColor = mColor;
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (TextUtil.isWeb(mUrl)) {
            final PopupWindow popup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            AutoFitProxy autofit = new AutoFitProxy(mContext);

            View view = LayoutInflater.from(mContext).inflate(R.layout.view_webchoose, null);
            TextView title = (TextView) view.findViewById(R.id.webchoose_title);
            // The prompt embeds the visible text, not the URL.
            title.setText(mContext.getString(R.string.HyperLinkTips, mSource));
            TextView visit = (TextView) view.findViewById(R.id.webchoose_visit);
            TextView copy = (TextView) view.findViewById(R.id.webchoose_copy);

            // Title text is scaled from 50 and action texts from 45, with 20 of padding on every
            // side of each, all passed through AutoFitProxy.
            autofit.autoFitTextSize(title, 50);
            autofit.autoFitTextSize(visit, 45);
            autofit.autoFitTextSize(copy, 45);
            autofit.autoFitPadding(title, 20, 20, 20, 20);
            autofit.autoFitPadding(visit, 20, 20, 20, 20);
            autofit.autoFitPadding(copy, 20, 20, 20, 20);

            visit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The visit is logged to analytics before Utils.startADActivity opens the URL,
                    // with an empty string as its last argument.
                    MobclickAgent.onEvent(mContext, "Chat_HTML_Click");
                    Utils.startADActivity((Activity) mContext, mUrl, "");
                    popup.dismiss();
                }
            });
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies mSource, the displayed text, rather than mUrl.
                    TextUtil.copyToClipboard(mContext, mSource);
                    Toasts.showToast(mContext, R.string.CopySuccess, Toast.LENGTH_SHORT);
                    popup.dismiss();
                }
            });
            // The back key closes the popup and is consumed; other keys pass through.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popup.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            popup.setContentView(view);
            // 0xCC000000 is black at alpha 0xCC, about 80 percent opaque; the popup is made
            // focusable so its content view gets key events and the back-key listener fires.
            popup.setBackgroundDrawable(new ColorDrawable(0xCC000000));
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
            popup.showAtLocation(widget, Gravity.CENTER, 0, 0);
        } else if (TextUtil.isPhone(mUrl)) {
            // The phone tap is logged when the popup opens; a separate dial event is logged only
            // after the call activity starts without an exception.
            MobclickAgent.onEvent(mContext, "Chat_TEL_Click");
            final PopupWindow popup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            AutoFitProxy autofit = new AutoFitProxy(mContext);

            View view = LayoutInflater.from(mContext).inflate(R.layout.view_phonechoose, null);
            TextView title = (TextView) view.findViewById(R.id.phonechoose_title);
            title.setText(mContext.getString(R.string.TXTtoTelNote, mSource));
            TextView call = (TextView) view.findViewById(R.id.phonechoose_call);
            TextView contact = (TextView) view.findViewById(R.id.phonechoose_contact);
            TextView copy = (TextView) view.findViewById(R.id.phonechoose_copy);

            autofit.autoFitTextSize(title, 50);
            autofit.autoFitTextSize(call, 45);
            autofit.autoFitTextSize(contact, 45);
            autofit.autoFitTextSize(copy, 45);
            autofit.autoFitPadding(title, 20, 20, 20, 20);
            autofit.autoFitPadding(call, 20, 20, 20, 20);
            autofit.autoFitPadding(contact, 20, 20, 20, 20);
            autofit.autoFitPadding(copy, 20, 20, 20, 20);

            // Before leaving for another app, calling sets the application's need-lock flag to
            // false; the Activity cast on mContext applies here as well.
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GGTalkApplication)((Activity)mContext).getApplication()).setNeedLock(false);
                    try {
                        // mUrl is parsed as a URI and dialled directly with ACTION_CALL; any
                        // failure, such as a missing permission or no handling activity, is
                        // printed and the popup still closes.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(mUrl));
                        mContext.startActivity(intent);
                        MobclickAgent.onEvent(mContext, "Chat_TEL_Dial");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popup.dismiss();
                }
            });
            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GGTalkApplication)((Activity)mContext).getApplication()).setNeedLock(false);
                    try {
                        Intent it = new Intent(Intent.ACTION_INSERT);
                        it.setType("vnd.android.cursor.dir/person");
                        // The number is the URL with every tel: removed, so tel:5551234 becomes
                        // 5551234. It goes in the phone extra of an insert for the person
                        // directory type.
                        it.putExtra("phone", mUrl.replace("tel:", ""));
                        mContext.startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popup.dismiss();
                }
            });
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextUtil.copyToClipboard(mContext, mSource);
                    Toasts.showToast(mContext, R.string.CopySuccess, Toast.LENGTH_SHORT);
                    popup.dismiss();
                }
            });
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popup.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            popup.setContentView(view);
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
            popup.setBackgroundDrawable(new ColorDrawable(0xCC000000));
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.showAtLocation(widget, Gravity.CENTER, 0, 0);
        }
    }
}

package com.ellenex.ggtalk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.stub.ChatServer;
import com.ellenex.ggtalk.stub.FileServer;
import com.ellenex.ggtalk.stub.PhotoRecord;
import com.ellenex.ggtalk.stub.UserRecord;
import com.ellenex.ggtalk.ui.login.LoginActivity;
import com.ellenex.ggtalk.ui.login.SplashActivity;
import com.ellenex.ggtalk.ui.main.MainActivity;
import com.ellenex.ggtalk.view.ErasableEditText;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Shared steps of the job tests: reach a logged-in MainActivity through the real first-run,
 * register and login screens, and tap, type and draw the pattern as a user does.
 */
public final class Jobs {
    /** The pattern (six-digit) password the helpers give new accounts. */
    public static final String PWD = "123456";
    /**
     * Counts up across every test in the JVM; newMail still skips any name the server already
     * holds, so a reused number never gives a taken e-mail.
     */
    private static int sNext;

    private Jobs() {
    }

    /** A fresh device: first run through the intro (Skip), registers a new account, logs in with it; on MainActivity. */
    public static Host newUserOnMain() {
        return newUserOnMain(newMail(), PWD);
    }

    /** The same for a given e-mail and six-digit password. */
    public static Host newUserOnMain(String mail, String pwd) {
        Host host = firstRunToLogin();
        register(host, mail, pwd);
        // Registering ends back on the login's pattern step, so the same password is drawn once
        // more to log in.
        pattern(host, R.id.hasaccount_pwdview, pwd);
        return onScreen(host, MainActivity.class);
    }

    /** A fresh device: first run through the intro, logs in with an existing account's e-mail and pattern password; on MainActivity. */
    public static Host loginOnMain(String mail, String pwd) {
        Host host = firstRunToLogin();
        enterMail(host, mail);
        pattern(host, R.id.hasaccount_pwdview, pwd);
        return onScreen(host, MainActivity.class);
    }

    /** A fresh device through the intro to the login screen (its e-mail step). */
    public static Host firstRunToLogin() {
        Host host = Host.start();
        onScreen(host, SplashActivity.class);
        tap(host, host.top().getString(R.string.Skip));
        return onScreen(host, LoginActivity.class);
    }

    /** From the login's e-mail step: the new e-mail, Next, "register now", the password twice; back on the login's pattern step. */
    public static void register(Host host, String mail, String pwd) {
        type(host, R.id.inputaccount_account, mail);
        tap(host, R.id.inputaccount_login);
        // The login asks in a dialog before registering an e-mail it does not know; its positive
        // button is "register now".
        dialogButton(host, AlertDialog.BUTTON_POSITIVE);
        tap(host, R.id.register_next);
        pattern(host, R.id.register_pwdview, pwd);
        // Drawn twice: the first entry, then the repeat that must match it.
        pattern(host, R.id.register_pwdview, pwd);
        onScreen(host, LoginActivity.class);
    }

    /** From the login's e-mail step: an account's e-mail and Next, on to its password step. */
    public static void enterMail(Host host, String mail) {
        type(host, R.id.inputaccount_account, mail);
        tap(host, R.id.inputaccount_login);
    }

    /** A new unused e-mail (within the 30 characters the login screen takes). */
    public static String newMail() {
        String mail;
        do {
            mail = "u" + (++sNext) + "@gg.example";
        } while (UserRecord.byName(mail) != null);
        return mail;
    }

    /** Another device's account, made on the server (not on this device). */
    public static UserRecord otherUser() {
        return ChatServer.register(newMail(), PWD);
    }

    /** A 30 x 30 JPEG picture. */
    public static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A picture on the stand-in file server. */
    public static PhotoRecord picture() {
        PhotoRecord p = new PhotoRecord();
        p.fileid = FileServer.store(jpeg());
        return p;
    }

    /** This device's login user as the app sees it. */
    public static User me() {
        return UserManager.shareInstance().getCurrentLoginUser();
    }

    /** This device's login user on the server. */
    public static UserRecord meOnServer() {
        return UserRecord.current();
    }

    /** Fails unless the top activity is of the class; returns the host. */
    public static Host onScreen(Host host, Class<?> screen) {
        // The class must match exactly: a subclass of the screen fails.
        if (host.top() == null || host.top().getClass() != screen) {
            throw new AssertionError("on " + host.top() + " instead of " + screen.getSimpleName()
                    + ", showing " + host.texts());
        }
        return host;
    }

    /** Fails unless the screen (top activity and its dialog) shows this text. */
    public static void shown(Host host, String text) {
        if (!host.texts().contains(text)) {
            throw new AssertionError("\"" + text + "\" not shown on " + host.top() + ": " + host.texts());
        }
    }

    /** Lets ms pass on the device clock, running what falls due on the way, then runs the app. */
    public static void later(Host host, long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        host.step();
    }

    /** Taps a view of the top activity by id, 600 ms after the last (Utils.isFastRepeatClick drops taps within 500 ms). */
    public static void tap(Host host, int id) {
        // 600 ms is past the 500 ms window, so a tap right after another is not dropped.
        later(host, 600);
        host.click(id);
    }

    /** Taps the shown view (of the dialog on top, else of the top activity) whose text is this, likewise 600 ms on. */
    public static void tap(Host host, String text) {
        later(host, 600);
        View v = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only a showing one is searched before the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            v = find(dialog.getWindow().getDecorView(), text);
        }
        if (v == null) {
            v = find(host.top().getWindow().getDecorView(), text);
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" shown: " + host.texts());
        }
        v.performClick();
        host.step();
    }

    /** Taps a button of the dialog on top (AlertDialog.BUTTON_POSITIVE or _NEGATIVE). */
    public static void dialogButton(Host host, int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            throw new AssertionError("no dialog shown: " + host.texts());
        }
        // The dialog is checked first, then time passes so the button tap is not dropped as a fast
        // repeat.
        later(host, 600);
        ((AlertDialog) dialog).getButton(which).performClick();
        host.step();
    }

    /** A view by id: of the dialog on top if it has it, else of the top activity. */
    public static View view(Host host, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A view in a showing dialog wins over one with the same id in the activity underneath.
        View v = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
        return v != null ? v : host.top().findViewById(id);
    }

    /** Types into a text field (EditText or ErasableEditText) of the screen. */
    public static void type(Host host, int id, String text) {
        View v = view(host, id);
        // ErasableEditText holds its field inside; the text goes to getEdit(), not to the wrapper.
        if (v instanceof ErasableEditText) {
            ((ErasableEditText) v).getEdit().setText(text);
        } else {
            ((TextView) v).setText(text);
        }
        host.step();
    }

    /** Presses the digits of a pattern password on a PwdView of the screen (dialog or activity). */
    public static void pattern(Host host, int pwdViewId, String digits) {
        View pad = view(host, pwdViewId);
        int[] keys = {R.id.image_circle_0, R.id.image_circle_1, R.id.image_circle_2, R.id.image_circle_3,
                R.id.image_circle_4, R.id.image_circle_5, R.id.image_circle_6, R.id.image_circle_7,
                R.id.image_circle_8, R.id.image_circle_9};
        // Only the characters '0' to '9' are allowed; c - '0' gives the key, e.g. '3' presses
        // image_circle_3. Any other character falls outside keys and throws.
        for (char c : digits.toCharArray()) {
            pad.findViewById(keys[c - '0']).performClick();
        }
        host.step();
    }

    private static View find(View v, String text) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text exactly. The search is depth-first, and the first match in child
        // order wins.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

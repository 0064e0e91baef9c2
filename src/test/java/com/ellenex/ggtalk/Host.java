package com.ellenex.ggtalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellenex.ggtalk.service.NotifyService;
import com.ellenex.ggtalk.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Robolectric leaves out: starts the manifest's launcher, then after each
 * step idles the main looper, launches the activities that Intents start (with their results back
 * to the caller), runs started services and binds bound ones.
 */
public final class Host {
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Intent> mStackIntents = new ArrayList<Intent>();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /** Intents for other apps (camera, gallery, dialer...), in the order they came. */
    public final List<Intent> outside = new ArrayList<Intent>();

    /** Starts the app as the launcher does and runs it until it rests. */
    public static Host start() {
        Host host = new Host();
        Intent launch = host.mApp.getPackageManager().getLaunchIntentForPackage(host.mApp.getPackageName());
        host.launch(launch);
        host.step();
        return host;
    }

    /** The activity on top. */
    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** Runs the app until nothing more starts or finishes. */
    public Activity step() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!startNext() && !finishTop() && !runService()) {
                break;
            }
        }
        return top();
    }

    /** Clicks a view of the top activity by id, then runs the app. */
    public Activity click(int id) {
        View v = top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + mApp.getResources().getResourceName(id) + " on " + top());
        }
        v.performClick();
        return step();
    }

    /** Presses Back on the top activity, then runs the app. */
    public Activity back() {
        top().onBackPressed();
        return step();
    }

    /** The texts shown: those of the top activity's window and of the dialog on top of it. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                texts.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    private boolean startNext() {
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        ActivityInfo info = resolve(intent);
        if (info == null) {
            outside.add(intent);
            return true;
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            boolean reuse = mStack.get(i).get().getClass().getName().equals(info.name)
                    && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && i == mStack.size() - 1));
            if (reuse) {
                while (mStack.size() > i + 1) {
                    pop().pause().stop().destroy();
                }
                ActivityController<? extends Activity> c = mStack.get(i);
                c.newIntent(intent);
                if (!c.get().isFinishing()) {
                    c.restart().resume();
                }
                return true;
            }
        }
        launch(intent);
        return true;
    }

    private void launch(Intent intent) {
        if (!mStack.isEmpty() && !top().isFinishing()) {
            mStack.get(mStack.size() - 1).pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(resolve(intent).name);
            if (cls == MainActivity.class) {
                // MainActivity binds NotifyService as it starts; the service reads the user then
                bindable(NotifyService.class);
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            mStack.add(c);
            mStackIntents.add(intent);
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<? extends Activity> pop() {
        mStackIntents.remove(mStackIntents.size() - 1);
        return mStack.remove(mStack.size() - 1);
    }

    private boolean finishTop() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity a = mStack.get(i).get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean wasTop = i == mStack.size() - 1;
            Intent started = mStackIntents.remove(i);
            ActivityController<? extends Activity> c = mStack.remove(i);
            if (wasTop) {
                c.pause();
            }
            c.stop().destroy();
            if (!mStack.isEmpty()) {
                try {
                    shadowOf(top()).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // it was not started for a result
                }
                if (wasTop && !top().isFinishing()) {
                    mStack.get(mStack.size() - 1).restart().resume();
                }
            }
            return true;
        }
        return false;
    }

    private boolean runService() {
        Intent intent = shadowOf(mApp).getNextStartedService();
        if (intent == null) {
            return false;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().get();
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
                service.onDestroy();
            } else {
                service.onStartCommand(intent, 0, 1);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return true;
    }

    /** Creates the service an Intent names and hands its binder to the next bindService for it. */
    public void bindable(Class<? extends Service> cls) {
        Intent intent = new Intent(mApp, cls);
        IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(mApp, cls), binder);
    }

    private ActivityInfo resolve(Intent intent) {
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(mApp.getPackageName())) {
            try {
                return mApp.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new AssertionError("not in the manifest: " + intent.getComponent());
            }
        }
        if (intent.getComponent() == null) {
            ResolveInfo r = mApp.getPackageManager().resolveActivity(intent, 0);
            if (r != null && r.activityInfo.packageName.equals(mApp.getPackageName())) {
                return r.activityInfo;
            }
        }
        return null;
    }
}

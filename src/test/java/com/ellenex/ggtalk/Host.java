package com.ellenex.ggtalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellenex.ggtalk.service.NotifyService;
import com.ellenex.ggtalk.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Robolectric leaves out: starts the manifest's launcher, then after each
 * step idles the main looper, launches the activities that Intents start (with their results back
 * to the caller), runs started services and binds bound ones.
 */
public final class Host {
    /**
     * mStack and mStackIntents stay the same length and in the same order; pop and finishTop
     * remove from both together.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Intent> mStackIntents = new ArrayList<Intent>();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /** Intents for other apps (camera, gallery, dialer...), in the order they came. */
    public final List<Intent> outside = new ArrayList<Intent>();
    /**
     * The services bound through bindable, oldest first, and the count of unbindService calls
     * handled (from those of the last test's screens, which it closes first).
     */
    private final List<Service> mBound = new ArrayList<Service>();
    /**
     * Starts at the count already recorded, so unbinds made before this host are never matched to
     * its services.
     */
    private int mUnbound = shadowOf(mApp).getUnboundServiceConnections().size();
    /** Where the clock got to in this JVM. */
    private static long sClock;
    /** The last test's host, whose screens the next start closes. */
    private static Host sLast;

    /** Starts the app as the launcher does and runs it until it rests. */
    public static Host start() {
        // Robolectric sets the clock back for each test while the app's statics (the last tap's
        // time...) stay: go on from where the last test left the clock, as a device's does. Its
        // wall clock is that clock, from 0: start it at today's date, as a device's is.
        long behind = Math.max(sClock, java.time.Instant.now().toEpochMilli()) - SystemClock.uptimeMillis();
        // The clock only ever moves forward; the extra second puts it past both the last test's
        // time and now. Example: uptime 100 and now N give an uptime of N + 1000.
        if (behind > 0) {
            ShadowSystemClock.advanceBy(behind + 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // The last test's screens close after the clock has moved, so their onDestroy sees the new
        // time.
        if (sLast != null) {
            sLast.close();
        }
        Host host = new Host();
        sLast = host;
        // The local broadcast manager is a static of the first test's app, which hands that app's
        // context to receivers: a device's is its own app's.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        // The field is cleared first, so this getInstance builds the manager for this test's app.
        android.support.v4.content.LocalBroadcastManager.getInstance(host.mApp);
        // Registered before the launch, so camera file scans from the first screen already
        // resolve.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        speaker();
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
        // Each round idles the looper, then does at most one of: start, finish, run a service,
        // unbind, in that order. After 50 busy rounds it returns whatever is on top without
        // failing.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!startNext() && !finishTop() && !runService() && !unbind()) {
                break;
            }
        }
        // Saved for the next start, which continues from this time.
        sClock = SystemClock.uptimeMillis();
        return top();
    }

    /** Clicks a view of the top activity by id (a disabled one takes no finger), then runs the app. */
    public Activity click(int id) {
        View v = top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + mApp.getResources().getResourceName(id) + " on " + top());
        }
        if (!v.isEnabled()) {
            throw new AssertionError(mApp.getResources().getResourceName(id) + " is disabled");
        }
        v.performClick();
        return step();
    }

    /** Presses Back on the top activity, then runs the app. */
    public Activity back() {
        top().onBackPressed();
        return step();
    }

    /** Home: the app leaves the foreground and its top activity stops. */
    public Activity home() {
        foreground(false);
        // The screen stays on the stack; reopen restarts the same controller.
        mStack.get(mStack.size() - 1).pause().stop();
        return step();
    }

    /** Back to the app from the launcher: it is in the foreground again and its top activity restarts. */
    public Activity reopen() {
        foreground(true);
        mStack.get(mStack.size() - 1).restart().resume();
        return step();
    }

    private void foreground(boolean on) {
        android.app.ActivityManager.RunningAppProcessInfo p = new android.app.ActivityManager.RunningAppProcessInfo(
                mApp.getPackageName(), android.os.Process.myPid(), new String[] {mApp.getPackageName()});
        p.importance = on ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // The process list is replaced by this single entry.
        shadowOf((android.app.ActivityManager) mApp.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(p));
    }

    /**
     * The camera, gallery and crop apps' part: answers the latest of their Intents in outside with
     * an image the run makes (written to its EXTRA_OUTPUT, else handed back as a file Uri; a crop
     * with return-data also gives the bitmap as "data"), RESULT_OK to the caller, then runs the app.
     */
    public Activity answerPhoto() {
        Intent request = null;
        // Takes the newest matching Intent and removes it from outside; other Intents stay queued.
        for (int i = outside.size() - 1; i >= 0 && request == null; i--) {
            String action = outside.get(i).getAction();
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || Intent.ACTION_PICK.equals(action)
                    || "com.android.camera.action.CROP".equals(action)) {
                request = outside.remove(i);
            }
        }
        if (request == null) {
            throw new AssertionError("no camera, gallery or crop Intent in " + outside);
        }
        Bitmap image = null;
        // A crop's file input is decoded; a missing or unreadable file falls back to a generated
        // image.
        if (request.getData() != null && "file".equals(request.getData().getScheme())) {
            image = BitmapFactory.decodeFile(request.getData().getPath()); // the crop's input
        }
        if (image == null) {
            image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // The colour follows outside.size(), so successive answers tend to differ: 2 Intents
            // left give rgb(42, 120, 200).
            image.eraseColor(Color.rgb(40 + outside.size(), 120, 200));
        }
        // outputY defaults to outputX: outputX 200 with no outputY gives 200 x 200.
        int size = request.getIntExtra("outputX", 0);
        if (size > 0) {
            image = Bitmap.createScaledBitmap(image, size, request.getIntExtra("outputY", size), true);
        }
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // nanoTime keeps each picked file's name unique.
        Uri file = out != null ? out : Uri.fromFile(new File(mApp.getCacheDir(), "picked" + System.nanoTime() + ".jpg"));
        // A content Uri from MediaScanner is written through its openFile.
        try (OutputStream o = mApp.getContentResolver().openOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, o);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Intent result = new Intent();
        // The Uri is handed back only when the caller gave no EXTRA_OUTPUT.
        if (out == null) {
            result.setData(file);
        }
        if (request.getBooleanExtra("return-data", false)) {
            result.putExtra("data", image);
        }
        // The result goes to the current top, which is taken to be the caller.
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, result);
        return step();
    }

    /**
     * The display's key-frame Interpolator, a native of the platform that Robolectric's legacy
     * graphics lacks (its natives answer 0, "not done yet"): the scroll bars fade out and stop
     * drawing, as on a device, rather than asking for frames without end. Listed in
     * robolectric.properties.
     */
    @Implements(android.graphics.Interpolator.class)
    public static class KeyFrames {
        /**
         * Maps each handle to its frames; handles start at 1 and are never reused.
         */
        private static final java.util.Map<Long, float[][]> sFrames = new java.util.HashMap<Long, float[][]>();
        private static long sNext = 1;

        @Implementation
        protected static long nativeConstructor(int valueCount, int frameCount) {
            // Each frame holds valueCount + 1 floats: its time, then its values.
            sFrames.put(sNext, new float[frameCount][valueCount + 1]);
            return sNext++;
        }

        @Implementation
        protected static void nativeReset(long instance, int valueCount, int frameCount) {
            // A reset discards the earlier frames.
            sFrames.put(instance, new float[frameCount][valueCount + 1]);
        }

        /** Each frame: its time, then its values. */
        @Implementation
        protected static void nativeSetKeyFrame(long instance, int index, int msec, float[] values, float[] blend) {
            float[] frame = sFrames.get(instance)[index];
            frame[0] = msec;
            // Copies valueCount values; blend is ignored, so between frames values change
            // linearly.
            System.arraycopy(values, 0, frame, 1, frame.length - 1);
        }

        /** 0 on the way (values between the frames around msec), 1 before the first, 2 past the last. */
        @Implementation
        protected static int nativeTimeToValues(long instance, int msec, float[] values) {
            float[][] frames = sFrames.get(instance);
            int at = 0;
            // at ends as the count of frames whose time is at or before msec.
            while (at < frames.length && frames[at][0] <= msec) {
                at++;
            }
            float[] from = frames[Math.max(at - 1, 0)];
            float[] to = frames[Math.min(at, frames.length - 1)];
            // Frames with equal times give t = 1 instead of dividing by zero. Example: frames at 0
            // ms (value 1) and 200 ms (value 0) give 0.75 at 50 ms, returning 0; 300 ms gives 0
            // and returns 2.
            float t = to[0] == from[0] ? 1 : (msec - from[0]) / (to[0] - from[0]);
            for (int i = 0; values != null && i < values.length && i + 1 < from.length; i++) {
                values[i] = from[i + 1] + (to[i + 1] - from[i + 1]) * Math.max(0, Math.min(1, t));
            }
            return at == 0 ? 1 : at == frames.length ? 2 : 0;
        }
    }

    /**
     * The device's media provider, as far as an app that targets an old SDK reaches it: starting
     * a camera with a file:// EXTRA_OUTPUT has the system scan that file (MediaStore.scanFile)
     * and hand the camera the content Uri the scan gives, which opens that file.
     */
    public static class MediaScanner extends ContentProvider {
        private final List<File> mScanned = new ArrayList<File>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            if ("scan_file".equals(method)) {
                // Ids are 1-based positions in mScanned; scanning the same file again adds a new
                // id.
                mScanned.add(new File(arg));
                answer.putParcelable(Intent.EXTRA_STREAM,
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mScanned.size()));
            }
            return answer;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // An id never handed out throws IndexOutOfBoundsException.
            File file = mScanned.get((int) ContentUris.parseId(uri) - 1);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The speaker, for MediaPlayer: a local file that is there plays for as long as its AMR-NB
     * frames last (20 ms each, sized by the mode in each frame's header), a missing one fails to
     * load, as on a device.
     */
    private static void speaker() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfoProvider() {
                    @Override
                    public org.robolectric.shadows.ShadowMediaPlayer.MediaInfo get(
                            org.robolectric.shadows.util.DataSource source) {
                        try {
                            // The path is read from DataSource's private field by reflection.
                            java.lang.reflect.Field path = source.getClass().getDeclaredField("dataSource");
                            path.setAccessible(true);
                            File file = new File(String.valueOf(path.get(source)));
                            // A null answer makes the MediaPlayer's load fail.
                            if (!file.isFile()) {
                                return null;
                            }
                            int[] sizes = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
                            byte[] amr = java.nio.file.Files.readAllBytes(file.toPath());
                            int frames = 0;
                            // Frames are counted from byte 6; bits 3 to 6 of each frame's first
                            // byte pick its length from sizes.
                            for (int at = 6; at < amr.length; at += sizes[(amr[at] >> 3) & 0x0F]) {
                                frames++;
                            }
                            // 20 ms a frame with a floor of 20 ms: 100 frames give 2000 ms, and a
                            // file with no frames 20 ms.
                            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(Math.max(20, frames * 20), 0);
                        } catch (ReflectiveOperationException | IOException e) {
                            throw new AssertionError(e);
                        }
                    }
                });
    }

    /**
     * The download manager's part: fetches each download the app asked for and that is not done
     * yet into the Downloads folder, marks it successful and broadcasts DOWNLOAD_COMPLETE for it,
     * then runs the app.
     */
    public Activity finishDownloads() {
        org.robolectric.shadows.ShadowDownloadManager manager = shadowOf(
                (android.app.DownloadManager) mApp.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        // Request ids are walked from 0; missing and finished requests are skipped, so a second
        // call fetches nothing again.
        for (long id = 0; id < manager.getRequestCount(); id++) {
            android.app.DownloadManager.Request request = manager.getRequest(id);
            if (request == null || shadowOf(request).getStatus() == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            Uri uri = shadowOf(request).getUri();
            File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            // The id prefix keeps downloads with the same file name apart.
            File file = new File(dir, id + "-" + uri.getLastPathSegment());
            // The file is really fetched from its URL; a failed fetch fails the test.
            try (java.io.InputStream in = new java.net.URL(uri.toString()).openStream()) {
                java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // The app reads the private destination field, so it is pointed at the fetched file by
            // reflection.
            org.robolectric.util.ReflectionHelpers.setField(request, "mDestinationUri", Uri.fromFile(file));
            shadowOf(request).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            mApp.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        return step();
    }

    /** The texts shown: those of the top activity's window and of the dialog on top of it. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), texts);
        }
        // Only the latest dialog is read, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Invisible and gone views are skipped along with all their children.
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
        // Intents this app cannot take are kept in outside and count as progress.
        if (info == null) {
            outside.add(intent);
            return true;
        }
        // Searched from the top down: CLEAR_TOP or singleTask reuses any match, singleTop only the
        // top one. The screens above it are destroyed.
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
                // The new Intent may have finished it; finishTop removes it in a later round.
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
        // A finishing caller is left to finishTop, not stopped here.
        if (!mStack.isEmpty() && !top().isFinishing()) {
            mStack.get(mStack.size() - 1).pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(resolve(intent).name);
            // Registered before the activity is built, so its bindService already finds the
            // binder.
            if (cls == MainActivity.class) {
                // MainActivity binds NotifyService as it starts; the service reads the user then
                bindable(NotifyService.class);
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            mStack.add(c);
            mStackIntents.add(intent);
            c.setup();
            // The window manager's part: the window of a shown activity is visible (Robolectric
            // leaves it not; Chronometer and ViewFlipper run only in a visible window).
            android.view.ViewRootImpl root = c.get().getWindow().getDecorView().getViewRootImpl();
            // The root is null while the window is not attached; then the visibility call and its
            // idle are skipped.
            if (root != null) {
                root.dispatchAppVisibility(true);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Closes the screens left open, top first, and unbinds their services, as the device does when
     * their task goes (the app's statics, such as MainActivity's tab fragments, are let go in their
     * onDestroy).
     */
    private void close() {
        while (!mStack.isEmpty()) {
            ActivityController<? extends Activity> c = pop();
            try {
                // A finishing screen is not paused here; only pause is skipped.
                if (!c.get().isFinishing()) {
                    c.pause();
                }
                c.stop().destroy();
            } catch (RuntimeException e) {
                // a screen the last test left half-closed
            }
        }
        // and the services bound for them
        while (!mBound.isEmpty()) {
            // Services are unbound oldest first.
            unbind(mBound.remove(0));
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
            // Only the top screen was resumed, so only it is paused.
            boolean wasTop = i == mStack.size() - 1;
            Intent started = mStackIntents.remove(i);
            ActivityController<? extends Activity> c = mStack.remove(i);
            if (wasTop) {
                c.pause();
            }
            c.stop().destroy();
            if (!mStack.isEmpty()) {
                try {
                    // to the activity below it, which started it (not the top when it was not)
                    if (i > 0) {
                        shadowOf(mStack.get(i - 1).get()).receiveResult(started,
                                shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                } catch (RuntimeException notForResult) {
                    // it was not started for a result
                }
                // A new top that is itself finishing is not restarted; a later round removes it.
                if (wasTop && !top().isFinishing()) {
                    mStack.get(mStack.size() - 1).restart().resume();
                }
            }
            // One screen per call, so step's loop handles the rest.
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
            // An IntentService's work runs right away on the test's thread, then the service is
            // destroyed. Other services get one onStartCommand (startId 1) and are kept.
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

    /** The device's part of an unbindService: the service bound longest is unbound and, unused, destroyed. */
    private boolean unbind() {
        // Each unbindService recorded past mUnbound unbinds one service, always the oldest,
        // whichever connection it came from.
        if (mBound.isEmpty() || shadowOf(mApp).getUnboundServiceConnections().size() <= mUnbound) {
            return false;
        }
        mUnbound++;
        unbind(mBound.remove(0));
        return true;
    }

    private void unbind(Service service) {
        service.onUnbind(new Intent(mApp, service.getClass()));
        service.onDestroy();
    }

    /** Creates the service an Intent names and hands its binder to the next bindService for it. */
    public void bindable(Class<? extends Service> cls) {
        Intent intent = new Intent(mApp, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        mBound.add(service);
        IBinder binder = service.onBind(intent);
        // A later bindService with an equal Intent receives this binder.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(mApp, cls), binder);
    }

    private ActivityInfo resolve(Intent intent) {
        // An explicit Intent for this package must name a manifest activity, or the test fails.
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(mApp.getPackageName())) {
            try {
                return mApp.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new AssertionError("not in the manifest: " + intent.getComponent());
            }
        }
        // Implicit Intents count only when an activity of this app resolves them; the rest go to
        // outside.
        if (intent.getComponent() == null) {
            ResolveInfo r = mApp.getPackageManager().resolveActivity(intent, 0);
            if (r != null && r.activityInfo.packageName.equals(mApp.getPackageName())) {
                return r.activityInfo;
            }
        }
        return null;
    }
}

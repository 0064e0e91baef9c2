package com.ellenex.ggtalk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ellenex.ggtalk.stub.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric: `mvn -q test -Dtest=StartApp`. Starts the stand-in file
 * server, launches the launcher as the device would, prints the texts on the screen and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The file server is started before the launcher, so it is up when the app first runs.
        FileServer.start();
        Host host = Host.start();
        View v = host.top().getWindow().getDecorView();
        // The qualifiers give 360 x 640 dp at xhdpi (2 px per dp). The decor view is drawn at
        // whatever size layout gave it.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory, which is the project root under mvn.
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 does not change the picture.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen: " + host.top().getClass().getSimpleName());
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
    }
}

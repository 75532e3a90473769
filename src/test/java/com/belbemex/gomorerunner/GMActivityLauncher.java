/*
 * Starts a GoMoreServer on a free port and stores its URL under KEY_SERVER_URL. It then launches
 * GMActivity on a 360x640 dp xhdpi screen, draws the window's decor view into a bitmap saved as a
 * PNG, and prints the tag of the screen in rl_main. Unlike AppRun.startServer it resets neither
 * the store nor tmpdir. The server is stopped in finally even when a step throws.
 */
package com.belbemex.gomorerunner;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belbemex.gomorerunner.utils.GMSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import gomoreserver.GoMoreServer;

/**
 * Starts the app: the GoMore server stand-in on loopback, then GMActivity on Robolectric, and writes the first
 * screen to target/gmactivity.png. Run with: mvn -B test -Dtest=GMActivityLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GMActivityLauncher {

    @Test
    public void start() throws Exception {
        GoMoreServer server = GoMoreServer.start(0);
        try {
            // Preferences are initialized before the URL is written and before the activity reads
            // it.
            GMSharedPreferences.initialize(RuntimeEnvironment.getApplication());
            GMSharedPreferences.putString("KEY_SERVER_URL", server.getUrl());

            GMActivity activity = Robolectric.buildActivity(GMActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's size after layout; at 360x640 dp and xhdpi that is
            // 720x1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/gmactivity.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The tag is the simple class name of the screen shown, as GMActivityTest checks.
            System.out.println("GMActivity shows " + activity.getSupportFragmentManager().findFragmentById(R.id.rl_main).getTag()
                    + " with the server stand-in at " + server.getUrl() + "; screen written to " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}

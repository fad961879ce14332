package com.elriLin.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elriLin.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does. Robolectric stands in for the device: the school's server
 * stand-in is started first, then SplashActivity is launched, the splash delay passes, and the
 * screen it opens is named and saved as target/screens/&lt;screen&gt;.png.
 * Run with: mvn -q clean test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The server is started before the splash activity, so it is already running when the app
        // starts.
        SchoolServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This advances the main looper by two seconds so the splash's delayed start runs. If the
        // splash waited longer, no activity would have been started yet and next would be null.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records the started intent. The next screen is therefore built by hand
        // from the intent's class name, and the intent is passed along so its extras reach it.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();

        String name = screen.getClass().getSimpleName();
        System.out.println("Showing: " + name);
        View root = screen.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out after setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved: " + file.getPath());
    }
}

package com.dorlelin.security.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's example. Robolectric opens the launcher activity, with the server list
 * pointed at the panel stand-in, and saves its screen as target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample {

    @Test
    public void openLauncher() throws Exception {
        System.setProperty(CheckServer.SERVER_LIST_PROPERTY, "http://127.0.0.1:" + (serverCommunicationFrame.PORT + 1) + "/ipList.txt");
        Activity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must be laid out by
        // setup first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory; it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/login.png");
    }
}

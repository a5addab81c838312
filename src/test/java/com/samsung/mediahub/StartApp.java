package com.samsung.mediahub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.samsung.mediahub.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import com.samsung.mediahub.host.StoreProcess;

/**
 * Starts the app as a user opens it, in its host, against the stand-in store server:
 * mvn -q test -Dtest=StartApp. Prints the texts of the screen it reaches and saves a picture of
 * it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StoreProcess server = StoreProcess.start();
        Device device = new Device();
        device.openHome(server);
        device.runUntil(() -> false, 2000);

        Activity shown = device.top();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        for (String text : Device.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
        View root = shown.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
        server.stop();
    }
}

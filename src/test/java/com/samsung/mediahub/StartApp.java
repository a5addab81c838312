package com.samsung.mediahub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.samsung.mediahub.common.Eula;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import store.StoreServer;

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
        StoreServer server = Device.startStoreServer();
        Device device = new Device();
        MediaHubUtils.updateSetting(device.app, "store_base_url",
                "http://127.0.0.1:" + server.getPort() + "/store/common/store");
        device.launch();

        // A new user accepts the store's terms once.
        if (device.runUntil(() -> device.top() instanceof Eula, 20000)) {
            Activity eula = device.top();
            eula.findViewById(R.id.cb_agree).performClick();
            eula.findViewById(R.id.btn_accept).performClick();
        }
        device.runUntil(() -> device.top() instanceof Main && Device.visibleTexts(device.top()).size() > 4, 20000);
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

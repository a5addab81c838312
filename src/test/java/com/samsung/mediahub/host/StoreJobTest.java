package com.samsung.mediahub.host;

import android.app.Activity;
import android.widget.ListView;

import com.samsung.mediahub.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * A job test against the stand-in server: the server runs for the class, and each test opens the
 * app's home screen on a fresh device.
 */
public abstract class StoreJobTest {

    /** The store's user id of the account that the account application signs in. */
    protected static final String USER = "user-viewer";

    protected static StoreProcess server;
    protected Device device;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StoreProcess.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openHome() {
        device = new Device();
        device.openHome(server);
    }

    protected static void tapRow(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.lv_common);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits for the screen to be on top and to show the text. */
    protected boolean shows(Class<? extends Activity> screen, String text) {
        return device.runUntil(() -> screen.isInstance(device.top())
                && Device.visibleTexts(device.top()).contains(text), 20000);
    }
}

/*
 * Stand-in for the device maker's DRM framework, a device part that is not rebuilt: the host's
 * DrmManagerClient (a Robolectric shadow registered for every run in robolectric.properties).
 * It answers as a device that holds no licence: no content has rights, no domain is joined, and
 * every rights or domain request is sent to the licence server named by the host (LICENCE_SERVER)
 * and fails when that server refuses it or none is set. No licence is ever granted here.
 */
package drm;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(DrmManagerClient.class)
public class ShadowDrmManagerClient {

    /** The system property that names the licence server the device's content points at. */
    public static final String LICENCE_SERVER = "host.drm.licenceServer";
    /** How many requests the licence server answered, and so refused, in this process. */
    public static final AtomicInteger REFUSED = new AtomicInteger();

    @RealObject
    private DrmManagerClient client;
    private DrmManagerClient.OnErrorListener errorListener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void release() {
    }

    @Implementation
    protected void setOnErrorListener(DrmManagerClient.OnErrorListener listener) {
        errorListener = listener;
    }

    @Implementation
    protected int checkRightsStatus(String path) {
        return DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED;
    }

    @Implementation
    protected ContentValues getConstraints(String path, int action) {
        return null;
    }

    /** A query about the device's domain: the device has joined none, so there is no answer. */
    @Implementation
    protected DrmInfo acquireDrmInfo(DrmInfoRequest request) {
        return null;
    }

    /** A licence request goes to the licence server; its answer comes back through the listeners. */
    @Implementation
    protected int acquireRights(DrmInfoRequest request) {
        send("licence", "path=" + request.get("drm_path"), DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED);
        return DrmManagerClient.ERROR_NONE;
    }

    /** A domain join or leave goes to the domain controller the app names. */
    @Implementation
    protected int processDrmInfo(DrmInfo info) {
        send(info.getInfoType() == 33 ? "leave" : "join", "account=" + info.get("account_id"),
                DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED);
        return DrmManagerClient.ERROR_NONE;
    }

    /** There is no licence on the device, so there is nothing to remove. */
    @Implementation
    protected int removeRights(String path) {
        return DrmManagerClient.ERROR_NONE;
    }

    /**
     * Posts the request to the licence server on a thread of its own, as the framework does, and
     * reports on the main thread: no server, or any answer but a licence, is an error event.
     */
    private void send(String what, String body, int refusedType) {
        Handler main = new Handler(Looper.getMainLooper());
        String server = System.getProperty(LICENCE_SERVER);
        new Thread(() -> {
            int type = DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION;
            if (server != null) {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(server + "/" + what).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    c.getResponseCode();
                    REFUSED.incrementAndGet();
                    type = refusedType;
                } catch (java.io.IOException e) {
                    // no server answered: the default type stands
                }
            }
            int errorType = type;
            main.post(() -> {
                if (errorListener != null) {
                    errorListener.onError(client, new DrmErrorEvent(0, errorType, what + " refused"));
                }
            });
        }, "drm-framework").start();
    }
}

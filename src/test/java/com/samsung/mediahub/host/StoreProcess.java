package com.samsung.mediahub.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in store server (stubs/server/store) in a process of its own on a free port of this
 * machine, a trust store for its certificate in this one, and its licence URL for the host's DRM
 * framework.
 */
public final class StoreProcess {

    private final Process process;
    private final int port;

    private StoreProcess(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    public static StoreProcess start() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        Process process = new ProcessBuilder(java, "-cp", "target/test-classes", "store.StoreServer",
                Integer.toString(port), "target/stub-server").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        if (line == null || !line.startsWith("store server on")) {
            process.destroy();
            throw new IllegalStateException("the store server did not start: " + line);
        }
        System.setProperty("javax.net.ssl.trustStore", new File("target/stub-server/trust.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // The licence server that the host's DRM framework sends its requests to.
        System.setProperty(drm.ShadowDrmManagerClient.LICENCE_SERVER, "http://127.0.0.1:" + port + "/drm");
        StoreProcess server = new StoreProcess(process, port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        return server;
    }

    /** The app's setting store_base_url for this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/store/common/store";
    }

    /** Marks a product bought for a user, as only a test may, with one licence left. */
    public void grant(String userId, int productId, String pricingTypeCode) throws Exception {
        grant(userId, productId, pricingTypeCode, 1);
    }

    /** Marks a product bought for a user with the licences left of the order. */
    public void grant(String userId, int productId, String pricingTypeCode, int license) throws Exception {
        post("/stub/grant", "userId=" + userId + "&productId=" + productId + "&pricingTypeCode=" + pricingTypeCode
                + "&license=" + license);
    }

    /** Removes a device from a user's account, as another of the user's devices does in My Devices. */
    public void removeDeviceFromAnother(String userId, String deviceUid) throws Exception {
        post("/store/member/method/removeDevice", "userId=" + userId + "&deviceUid=another-device&deleteDeviceUid=" + deviceUid);
    }

    private void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException(path + " failed: " + c.getResponseCode());
        }
    }

    public void stop() {
        process.destroy();
    }
}

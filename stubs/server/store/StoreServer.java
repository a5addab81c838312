/*
 * Stand-in for the video store's server, which cannot be had here, with the account service's
 * token exchange and sign-in. A plain JDK program: it answers the app's requests from the
 * catalogue in catalogue.json beside it and keeps favourites, devices, purchases and play
 * positions in memory while it runs.
 *
 * Billing is not rebuilt: no payment method is on file, purchases, cards, vouchers and carrier
 * billing are declined, and a DRM licence request fails. Only a test's own call to
 * POST /stub/grant marks a product bought for a user, with the licences left of the order (1
 * unless a license is given); My Media, the purchase history and the download URL follow from that.
 *
 * The app asks for some addresses over https on the same port (HubSettings.getStoreUrl(true)),
 * so each connection is served as TLS when it starts with a TLS handshake and as plain HTTP
 * otherwise. The certificate, for 127.0.0.1 and localhost, is made with the JDK's keytool in the work folder;
 * trust.p12 there (password changeit) is the trust store for a client.
 *
 * Run: java stubs/server/store/StoreServer.java [port] [work folder]   (defaults 8765, target/stub-server)
 * The app's setting store_base_url is then http://127.0.0.1:PORT/store/common/store.
 */

package store;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Answers each connection on a worker thread of its own: serve reads the first byte and, when it
 * is 0x16 and a TLS context exists, hands the socket to the JDK's TLS with that byte given back,
 * then handle reads one request line, the headers and a Content-Length body, and merges the query
 * and form pairs into one Params. route runs under the server's lock, as grant does, so the
 * per-user maps of favourites, devices, orders, play positions and removals are only read or
 * changed by one request at a time. Each reply is built as an ordered map through result and obj,
 * filled by content for every catalogue item, and written out by Json with Connection: close, so
 * one connection carries one request. An exception thrown while routing becomes a reply with
 * result code 9000 rather than a dropped connection.
 */
@SuppressWarnings("unchecked")
public class StoreServer {

    private final Map<String, Object> catalogue;
    private final Map<Integer, Map<String, Object>> products = new LinkedHashMap<>();
    private final byte[] contentFile;
    private final SSLContext tls;
    private ServerSocket serverSocket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "store-server");
        t.setDaemon(true);
        return t;
    });

    // Per-user state, kept while the server runs.
    private final Map<String, Set<Integer>> favourites = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> devices = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> orders = new LinkedHashMap<>();
    private final Map<String, Long> playPositions = new LinkedHashMap<>();
    // A device removed from an account by another device, by its uid: the user it was removed from.
    private final Map<String, String> deauthorised = new LinkedHashMap<>();
    private final Map<String, String> lastRemoval = new LinkedHashMap<>();
    private long nextOrderId = 5001;
    private static final int MAX_DEVICES = 5;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path work = Paths.get(args.length > 1 ? args[1] : "target/stub-server");
        StoreServer server = new StoreServer(Paths.get("stubs/server/store"), work);
        server.start(port);
        System.out.println("store server on http://127.0.0.1:" + server.getPort()
                + "/store/common/store, trust store " + work.resolve("trust.p12").toAbsolutePath());
        Thread.currentThread().join();
    }

    public StoreServer(Path dataFolder, Path workFolder) throws Exception {
        catalogue = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFolder.resolve("catalogue.json")),
                StandardCharsets.UTF_8));
        for (Object o : list(catalogue.get("products"))) {
            Map<String, Object> p = (Map<String, Object>) o;
            products.put(num(p.get("id")), p);
        }
        contentFile = Files.readAllBytes(dataFolder.resolve("content.bin"));
        tls = makeTls(workFolder);
    }

    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    workers.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "store-server-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Marks a product bought by a user, as a purchase the billing server took would, with the
     * licences that are left of the order.
     */
    public synchronized Map<String, Object> grant(String userId, int productId, String pricingTypeCode, int license) {
        Map<String, Object> order = new LinkedHashMap<>();
        long id = nextOrderId++;
        order.put("orderId", id);
        order.put("orderItemId", id * 10 + 1);
        order.put("productId", productId);
        order.put("pricingTypeCode", pricingTypeCode);
        order.put("purchaseDate", dateTime(new Date()));
        boolean rent = pricingTypeCode.equals("02") || pricingTypeCode.equals("04");
        order.put("dueDate", rent ? dateTime(new Date(System.currentTimeMillis() + 2L * 24 * 3600 * 1000)) : "");
        order.put("archiveYn", "N");
        order.put("license", license);
        orders.computeIfAbsent(userId, k -> new ArrayList<>()).add(order);
        return order;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(Socket socket) {
        try (Socket s = socket) {
            PushbackInputStream peek = new PushbackInputStream(s.getInputStream(), 1);
            int first = peek.read();
            if (first < 0) {
                return;
            }
            peek.unread(first);
            InputStream in = peek;
            OutputStream out = s.getOutputStream();
            if (first == 0x16 && tls != null) {
                byte[] consumed = new byte[peek.available()];
                int n = peek.read(consumed);
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s,
                        new java.io.ByteArrayInputStream(consumed, 0, Math.max(n, 0)), true);
                ssl.setUseClientMode(false);
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
            }
            handle(new BufferedInputStream(in), out);
        } catch (Exception e) {
            // a broken connection ends only that request
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String target = parts[1];
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[0];
        if (headers.containsKey("content-length")) {
            body = in.readNBytes(Integer.parseInt(headers.get("content-length")));
        }
        String path = target;
        Map<String, List<String>> params = new LinkedHashMap<>();
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            parseForm(target.substring(q + 1), params);
        }
        if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Reply reply;
        try {
            reply = route(method, path, new Params(params));
        } catch (RuntimeException e) {
            reply = Reply.json(result(9000, "The request could not be handled: " + e));
        }
        String head = "HTTP/1.1 " + reply.status + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: "
                + reply.body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c < 0 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String form, Map<String, List<String>> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static final class Params {
        final Map<String, List<String>> values;

        Params(Map<String, List<String>> values) {
            this.values = values;
        }

        String get(String key, String fallback) {
            List<String> v = values.get(key);
            return v == null || v.isEmpty() || v.get(0).equals("null") ? fallback : v.get(0);
        }

        int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key, ""));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        static Reply json(Object value) {
            Reply r = new Reply();
            r.body = Json.write(value).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply bytes(String type, byte[] body) {
            Reply r = new Reply();
            r.type = type;
            r.body = body;
            return r;
        }

        static Reply notFound() {
            Reply r = json(result(404, "Not found"));
            r.status = 404;
            return r;
        }
    }

    // ------------------------------------------------------------------ routes

    private synchronized Reply route(String method, String path, Params p) {
        String base = "http://127.0.0.1:" + getPort();
        if (path.startsWith("/img/")) {
            return Reply.bytes("image/png", placeholderPng(path));
        }
        if (path.startsWith("/content/")) {
            return Reply.bytes("application/octet-stream", contentFile);
        }
        if (path.startsWith("/drm/")) {
            Reply r = Reply.json(result(5001, "No licence is issued here."));
            r.status = 403;
            return r;
        }
        if (path.equals("/stub/grant") && method.equals("POST")) {
            Map<String, Object> order = grant(p.get("userId", ""), p.getInt("productId", 0), p.get("pricingTypeCode", "01"),
                    p.getInt("license", 1));
            Map<String, Object> r = result(0, "");
            r.put("orderId", order.get("orderId"));
            return Reply.json(r);
        }
        if (!path.startsWith("/store")) {
            return Reply.notFound();
        }
        String r = path.substring("/store".length());
        String user = p.get("userId", "");
        switch (r) {
            case "/common/store":
                return Reply.json(bootstrap(base));
            case "/common/storeData": {
                // "02": the device was removed from its user's account, and is told so at its start.
                String oldUser = deauthorised.get(p.get("deviceUid", ""));
                return Reply.json(obj(result(0, ""), "countryCode", "US", "currencyUnit", "USD", "currencySymbol", "$",
                        "currencyPosition", 0, "shopTimeZone", "GMT", "deviceStatus", oldUser == null ? "01" : "02",
                        "deviceOldUserId", oldUser == null ? "" : oldUser));
            }
            case "/common/eula":
                return Reply.json(obj(result(0, ""), "eulaDescription",
                        text("eula", p.get("typeCode", "01")), "eulaVersion", str(catalogue.get("eulaVersion"))));
            case "/common/help":
                return Reply.json(obj(result(0, ""), "helpDescription", text("help", p.get("screenId", ""))));
            case "/common/popupNotShowConfirm":
                return Reply.json(result(0, ""));
            case "/common/banner":
                return Reply.json(banners(base));
            case "/categories/MAIN":
                return Reply.json(page("Featured", ids(catalogue.get("home")), 1, 32, base, true));
            case "/categories":
                return Reply.json(categories(p.get("productTypeCode", "00"), base));
            case "/products/all":
                return Reply.json(allProducts(p.get("productTypeCode", "00"), p.getInt("endNum", 32), base));
            case "/products/method/search":
                return Reply.json(page(p.get("keyword", ""), search(p.get("keyword", ""), p.get("productTypeCode", "00")),
                        p.getInt("startNum", 1), p.getInt("endNum", 32), base, false));
            case "/products/method/ospsearch":
                return Reply.json(ospSearch(p, base));
            case "/products/favorite":
                return Reply.json(favourite(user, p.getInt("productId", 0), p.get("favoriteCmd", "01")));
            case "/products/favorites":
                return Reply.json(page("Favourites", new ArrayList<>(favourites.getOrDefault(user, Collections.emptySet())),
                        p.getInt("startNum", 1), p.getInt("endNum", 32), base, false));
            case "/member/method/accessToken":
                return Reply.json(accessToken(p));
            case "/member/method/signIn":
                return Reply.json(signIn(p));
            case "/member/method/checkNewEpisode":
                return Reply.json(newEpisodes(user, base));
            case "/member/myPaymentMethods":
            case "/order/choosePaymentMethods":
                // No payment method is on file.
                return Reply.json(obj(result(0, ""), "totalCount", 0, "startNum", 0, "endNum", 0, "list", new ArrayList<>()));
            case "/common/cardTypes":
                return Reply.json(obj(result(0, ""), "paymentMethodId", 1, "totalCount", 1, "startNum", 1, "endNum", 1,
                        "list", arr(obj("cardTypeCode", "01", "cardName", "Card", "imageUrl", base + "/img/card.png"))));
            case "/member/method/registerCard":
            case "/member/method/registerGiftcard":
            case "/member/method/editCard":
            case "/member/method/deletePaymentMethods":
            case "/order/method/purchase":
            case "/order/method/initDirectBilling":
            case "/order/method/confirmDirectBilling":
                return Reply.json(result(5001, "Payment is not available: the purchase was declined."));
            case "/member/devices":
                return Reply.json(deviceList(user, p.get("deviceUid", "")));
            case "/member/method/registerDevice":
                return Reply.json(registerDevice(user, p.get("deviceUid", ""), p.get("deviceId", "")));
            case "/member/method/editDevice":
                return Reply.json(editDevice(user, p.get("deviceUid", ""), p.get("deviceNickname", "")));
            case "/member/method/removeDevice":
                return Reply.json(removeDevice(user, p.get("deviceUid", ""), p.get("deleteDeviceUid", ""),
                        p.get("oldUserId", "")));
            case "/member/method/deviceDomainHardening":
                return Reply.json(domainHardening(user, p.get("deviceUid", ""), base));
            case "/member/myPurchases":
                return Reply.json(purchases(user, p.getInt("startNum", 1), p.getInt("endNum", 32), base));
            case "/member/myMedia":
                return Reply.json(myMedia(user, base));
            case "/order/method/downloadUrl":
                return Reply.json(downloadUrl(user, p, base));
            case "/order/method/archive":
                return Reply.json(archive(user, p));
            case "/order/method/registerFirstPlayExpiration":
                return Reply.json(result(0, ""));
            case "/order/method/lastPlayPosition":
                return Reply.json(obj(result(0, ""), "lastPlayPosition",
                        playPositions.getOrDefault(user + "/" + p.get("productId", ""), 0L)));
            case "/order/method/registerLastPlayPosition":
                playPositions.put(user + "/" + p.get("productId", ""), Long.parseLong(p.get("lastPlayPosition", "0")));
                return Reply.json(result(0, ""));
            default:
                break;
        }
        if (r.startsWith("/category/")) {
            String[] seg = r.split("/");
            Map<String, Object> category = category(seg[2]);
            if (category == null) {
                return Reply.json(result(9001, "No such category."));
            }
            List<Integer> items = ids(category.get("products"));
            if (r.endsWith("/products") && "title".equals(p.get("sort", "date"))) {
                items.sort((a, b) -> str(products.get(a).get("title")).compareTo(str(products.get(b).get("title"))));
            }
            return Reply.json(page(str(category.get("name")), items, p.getInt("startNum", 1), p.getInt("endNum", 32), base, false));
        }
        if (r.startsWith("/product/")) {
            return Reply.json(productInfo(user, Integer.parseInt(r.substring("/product/".length())), base));
        }
        if (r.startsWith("/member/myPurchase/")) {
            return Reply.json(purchaseDetail(user, Long.parseLong(r.substring("/member/myPurchase/".length())), base));
        }
        return Reply.notFound();
    }

    // ------------------------------------------------------------------ replies

    private Map<String, Object> bootstrap(String base) {
        Map<String, Object> r = result(0, "");
        r.put("noticeMessage", "");
        r.put("storeUrl", base + "/store");
        r.put("shopId", "1");
        r.put("channelId", "1");
        r.put("ratingLevel", 18);
        r.put("ratingMark", "18");
        r.put("ratingRequest", "N");
        r.put("eulaVersion", str(catalogue.get("eulaVersion")));
        r.put("clientVer", 1);
        r.put("forceUpgradeYn", "N");
        r.put("downloadNetwork", "01");
        r.put("domainSupportYn", "N");
        r.put("currentTime", stamp(new Date()));
        r.put("3DSupportYn", "N");
        r.put("list", arr(obj("languageCode", "en")));
        return r;
    }

    private Map<String, Object> banners(String base) {
        List<Object> list = new ArrayList<>();
        for (Object o : list(catalogue.get("banners"))) {
            Map<String, Object> b = (Map<String, Object>) o;
            List<Object> items = new ArrayList<>();
            for (int id : ids(b.get("products"))) {
                Map<String, Object> c = content(id, base);
                items.add(obj("productId", Integer.toString(id), "productTypeCode", c.get("productType"), "productType",
                        c.get("productType"), "productTitle", c.get("productTitle"), "imgUrl", c.get("thumbnailUrl"),
                        "largePosterUrl", c.get("largePosterUrl"), "landscapeImageUrl", c.get("landscapeImageUrl"),
                        "landscapeImageUrl2", c.get("landscapeImageUrl2"), "releaseDate", c.get("releaseDate"),
                        "favoriteYn", "N", "audioLanguage", "en", "captionLanguageList", new ArrayList<>()));
            }
            list.add(obj("bannerName", b.get("name"), "bannerId", b.get("id"), "bannerType", b.get("type"),
                    "landscapeImgUrl", base + "/img/banner-" + b.get("id") + ".png", "product", items));
        }
        return obj(result(0, ""), "listTitle", "Promotions", "totalCount", list.size(), "startNum", 1, "endNum",
                list.size(), "list", list);
    }

    private Map<String, Object> categories(String productTypeCode, String base) {
        List<Object> list = new ArrayList<>();
        for (Object o : list(catalogue.get("categories"))) {
            Map<String, Object> c = (Map<String, Object>) o;
            if (productTypeCode.equals("00") || productTypeCode.equals(c.get("productTypeCode"))) {
                list.add(obj("categoryId", c.get("id"), "categoryName", c.get("name"), "categoryType", c.get("type"),
                        "categoryImageUrl", base + "/img/category-" + c.get("id") + ".png", "focusedYn", "N",
                        "focusedProductId", 0));
            }
        }
        return obj(result(0, ""), "totalCount", list.size(), "startNum", 1, "endNum", list.size(), "list", list);
    }

    private Map<String, Object> allProducts(String productTypeCode, int endNum, String base) {
        List<Object> list = new ArrayList<>();
        for (Object o : list(catalogue.get("categories"))) {
            Map<String, Object> c = (Map<String, Object>) o;
            if (!productTypeCode.equals("00") && !productTypeCode.equals(c.get("productTypeCode"))) {
                continue;
            }
            List<Object> items = new ArrayList<>();
            for (int id : ids(c.get("products"))) {
                if (items.size() < endNum) {
                    items.add(content(id, base));
                }
            }
            list.add(obj("categoryId", c.get("id"), "categoryName", c.get("name"), "categoryType", c.get("type"),
                    "productTypeCode", c.get("productTypeCode"), "categoryImageUrl",
                    base + "/img/category-" + c.get("id") + ".png", "productList", items));
        }
        return obj(result(0, ""), "categoryCount", list.size(), "list", list);
    }

    private Map<String, Object> page(String title, List<Integer> ids, int startNum, int endNum, String base, boolean main) {
        List<Object> list = new ArrayList<>();
        int start = Math.max(startNum, 1);
        for (int i = start - 1; i < ids.size() && i < endNum; i++) {
            list.add(content(ids.get(i), base));
        }
        if (ids.isEmpty()) {
            return result(9001, "There are no items.");
        }
        Map<String, Object> r = obj(result(0, ""), "listTitle", title, "totalCount", ids.size(), "startNum", start,
                "endNum", start + list.size() - 1, "list", list);
        if (main) {
            List<Object> widgets = new ArrayList<>();
            for (Object o : list) {
                Map<String, Object> c = (Map<String, Object>) o;
                Map<String, Object> w = new LinkedHashMap<>();
                w.put("widgetTitle", title);
                for (String k : new String[] {"productId", "productTitle", "episodeTitle", "titleDuplicateYn",
                        "parentProductId", "parentProductTitle", "thumbnailUrl", "promoUrl", "largePosterUrl",
                        "landscapeImageUrl", "landscapeImageUrl2", "synopsis", "productType", "seasonEpisodeNo",
                        "lastEpisodeYn"}) {
                    w.put(k, c.get(k));
                }
                widgets.add(w);
            }
            r.put("widgetTotalCount", widgets.size());
            r.put("widgetStartNum", 1);
            r.put("widgetEndNum", widgets.size());
            r.put("widgetList", widgets);
        }
        return r;
    }

    private List<Integer> search(String keyword, String productTypeCode) {
        String k = keyword.toLowerCase(Locale.ROOT);
        List<Integer> hits = new ArrayList<>();
        for (Map<String, Object> p : products.values()) {
            String type = str(p.get("type"));
            boolean wanted = productTypeCode.equals("00") || (productTypeCode.equals("01") ? type.equals("01") : !type.equals("01"));
            String text = (str(p.get("title")) + " " + str(p.get("actor")) + " " + str(p.get("director")) + " "
                    + str(p.get("genre"))).toLowerCase(Locale.ROOT);
            if (wanted && !k.isEmpty() && text.contains(k)) {
                hits.add(num(p.get("id")));
            }
        }
        return hits;
    }

    private Map<String, Object> ospSearch(Params p, String base) {
        List<Integer> hits = search(p.get("keyword", ""), p.get("productTypeCode", "00"));
        List<Object> list = new ArrayList<>();
        for (int id : hits) {
            Map<String, Object> c = content(id, base);
            list.add(obj("productId", id, "productTitle", c.get("productTitle"), "releaseDate", c.get("releaseDate"),
                    "thumbnailUrl", c.get("thumbnailUrl"), "iconUrl", c.get("thumbnailUrl"), "genre", c.get("genre"),
                    "actor", c.get("actor"), "director", c.get("director"), "mpaaRating", c.get("mpaaRating"),
                    "hdmiYn", "Y", "wfdYn", "Y", "formatList", c.get("formatList")));
        }
        if (list.isEmpty()) {
            return result(9001, "There are no items.");
        }
        return obj(result(0, ""), "totalCount", list.size(), "startNum", 1, "endNum", list.size(), "list", list);
    }

    private Map<String, Object> favourite(String user, int productId, String command) {
        Set<Integer> set = favourites.computeIfAbsent(user, k -> new LinkedHashSet<>());
        if (command.equals("02")) {
            set.remove(productId);
        } else if (products.containsKey(productId)) {
            set.add(productId);
        }
        return result(0, "");
    }

    private Map<String, Object> accessToken(Params p) {
        String code = p.get("grant_type", "").equals("refresh_token") ? p.get("refresh_token", "").replaceFirst("^refresh-", "")
                : p.get("code", "");
        if (code.isEmpty()) {
            return obj("error", "invalid_grant", "error_code", "AUT_1002", "error_description", "No code was given.");
        }
        return obj("expires_in", 3600, "token_type", "bearer", "refresh_token", "refresh-" + code, "access_token",
                "token-" + code);
    }

    private Map<String, Object> signIn(Params p) {
        String token = p.get("user_token", "");
        if (!token.startsWith("token-")) {
            return result(4001, "The sign-in token is not valid.");
        }
        String userId = "user-" + token.substring("token-".length());
        // 1: this device is not yet the user's, and the account has room for it.
        Map<String, Map<String, Object>> mine = devices.getOrDefault(userId, Collections.emptyMap());
        boolean canRegister = !mine.containsKey(p.get("deviceUid", "")) && mine.size() < MAX_DEVICES;
        return obj(result(0, ""), "userId", userId, "blackListCheck", 0, "blackListReason", "", "deviceRegistResult",
                canRegister ? 1 : 0, "hdAvailableDevice", "Y", "migrationYn", "N", "hdSupportDevices", new ArrayList<>());
    }

    private Map<String, Object> deviceList(String user, String myDeviceUid) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : devices.getOrDefault(user, Collections.emptyMap()).values()) {
            Map<String, Object> row = new LinkedHashMap<>(d);
            row.put("myDeviceFlag", myDeviceUid.equals(d.get("deviceUid")) ? "Y" : "N");
            list.add(row);
        }
        return obj(result(0, ""), "deletePeriod", 30, "lastRemovalDate", lastRemoval.getOrDefault(user, ""), "totalCount",
                list.size(), "startNum", 1,
                "endNum", list.size(), "list", list);
    }

    private Map<String, Object> registerDevice(String user, String deviceUid, String model) {
        Map<String, Map<String, Object>> mine = devices.computeIfAbsent(user, k -> new LinkedHashMap<>());
        if (mine.size() >= MAX_DEVICES && !mine.containsKey(deviceUid)) {
            return result(4002, "The account already has the most devices it may have.");
        }
        mine.put(deviceUid, obj("deviceNickname", model, "deviceId", model, "deviceUid", deviceUid, "deviceStatus", "01",
                "deviceTypeCode", "01", "domainHardeningYn", "N", "regDate", dateTime(new Date())));
        return result(0, "");
    }

    private Map<String, Object> editDevice(String user, String deviceUid, String nickname) {
        Map<String, Object> d = devices.getOrDefault(user, Collections.emptyMap()).get(deviceUid);
        if (d == null) {
            return result(4010, "No such device.");
        }
        d.put("deviceNickname", nickname);
        return result(0, "");
    }

    /**
     * Removes a device from an account: another of the user's devices (deleteDeviceUid), which is
     * then de-authorised at its next start, or the calling device itself. A de-authorised device
     * leaving its old account (oldUserId) ends its de-authorisation.
     */
    private Map<String, Object> removeDevice(String user, String callerUid, String deleteUid, String oldUser) {
        if (deleteUid.isEmpty() && !oldUser.isEmpty()) {
            devices.getOrDefault(oldUser, Collections.emptyMap()).remove(callerUid);
            deauthorised.remove(callerUid, oldUser);
            return obj(result(0, ""), "hdSupportDevices", new ArrayList<>());
        }
        String uid = deleteUid.isEmpty() ? callerUid : deleteUid;
        if (devices.getOrDefault(user, Collections.emptyMap()).remove(uid) == null) {
            return result(4010, "No such device.");
        }
        lastRemoval.put(user, dateTime(new Date()));
        if (!uid.equals(callerUid)) {
            deauthorised.put(uid, user);
        }
        return obj(result(0, ""), "hdSupportDevices", new ArrayList<>());
    }

    /**
     * The device's standing for a user's account. A device de-authorised from that account must
     * leave it first (1052); otherwise the accounts of other users that hold the device are the
     * ones it is to be deleted from.
     */
    private Map<String, Object> domainHardening(String user, String deviceUid, String base) {
        List<Object> others = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : devices.entrySet()) {
            if (!e.getKey().equals(user) && e.getValue().containsKey(deviceUid)) {
                others.add(obj("oldUserId", e.getKey(), "deviceLeaveDomainUrl", base + "/drm/leave", "oldServiceId",
                        "store", "oldAccountId", e.getKey()));
            }
        }
        if (user.equals(deauthorised.get(deviceUid))) {
            return obj(result(1052, ""), "serviceId", "store", "accountId", user, "deviceJoinDomainUrl", base + "/drm/join",
                    "beDeletedDevices", arr(obj("oldUserId", user, "deviceLeaveDomainUrl", base + "/drm/leave",
                            "oldServiceId", "store", "oldAccountId", user)));
        }
        return obj(result(0, ""), "serviceId", "store", "accountId", user, "deviceJoinDomainUrl", base + "/drm/join",
                "beDeletedDevices", others);
    }

    /** Seasons of which the user owns an episode, with the count of their episodes not owned yet. */
    private Map<String, Object> newEpisodes(String user, String base) {
        List<Object> list = new ArrayList<>();
        Set<Integer> seasons = new LinkedHashSet<>();
        for (Map<String, Object> o : orders.getOrDefault(user, Collections.emptyList())) {
            Map<String, Object> p = products.get(num(o.get("productId")));
            if (str(p.get("type")).equals("05")) {
                seasons.add(num(p.get("parent")));
            }
        }
        for (int season : seasons) {
            int missing = 0;
            for (int episode : ids(products.get(season).get("episodes"))) {
                if (orderFor(user, episode) == null) {
                    missing++;
                }
            }
            if (missing > 0) {
                list.add(obj("productId", season, "productTitle", products.get(season).get("title"), "thumbnailUrl",
                        base + "/img/product-" + season + ".png", "newEpCnt", missing));
            }
        }
        return obj(result(0, ""), "totalCount", list.size(), "startNum", list.isEmpty() ? 0 : 1, "endNum", list.size(),
                "list", list);
    }

    private Map<String, Object> productInfo(String user, int id, String base) {
        Map<String, Object> p = products.get(id);
        if (p == null) {
            return result(9001, "No such product.");
        }
        Map<String, Object> order = orderFor(user, id);
        Map<String, Object> purchase = order == null
                ? obj("orderId", 0, "orderItemId", 0, "pricingTypeCode", "", "dueDate", "", "rentDays", 0)
                : obj("orderId", order.get("orderId"), "orderItemId", order.get("orderItemId"), "pricingTypeCode",
                        order.get("pricingTypeCode"), "dueDate", order.get("dueDate"), "rentDays", 2);
        Map<String, Object> product = content(id, base);
        product.put("saffronItemId", id);
        product.put("saffronUserLicenseId", 0);
        product.put("categoryId", categoryOf(id));
        product.put("archiveYn", order == null ? "N" : order.get("archiveYn"));
        List<Object> relevant = new ArrayList<>();
        for (int child : ids(p.get(str(p.get("type")).equals("03") ? "seasons" : "episodes"))) {
            relevant.add(content(child, base));
        }
        return obj(result(0, ""), "purchaseData", purchase, "product", product, "relevantProductList",
                obj("relevantTotalCount", relevant.size(), "relevantStartNum", 1, "relevantEndNum", relevant.size(),
                        "relevantProducts", relevant));
    }

    private Map<String, Object> purchases(String user, int startNum, int endNum, String base) {
        List<Map<String, Object>> mine = orders.getOrDefault(user, Collections.emptyList());
        if (mine.isEmpty()) {
            return result(9001, "There are no purchases.");
        }
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(startNum, 1) - 1; i < mine.size() && i < endNum; i++) {
            Map<String, Object> o = mine.get(i);
            Map<String, Object> c = content(num(o.get("productId")), base);
            Map<String, Object> row = obj("orderId", o.get("orderId"), "orderItemId", o.get("orderItemId"),
                    "orderStatus", "01", "license", o.get("license"), "paymentMethod", "01", "cardNumber", "", "netPrice",
                    price(c, str(o.get("pricingTypeCode"))), "taxPrice", 0.0, "grossPrice", price(c, str(o.get("pricingTypeCode"))),
                    "pricingTypeCode", o.get("pricingTypeCode"), "pricingTypeDescription", typeName(str(o.get("pricingTypeCode"))),
                    "purchaseDate", o.get("purchaseDate"), "dueDate", o.get("dueDate"));
            for (String k : new String[] {"productId", "productTitle", "parentProductId", "parentProductTitle",
                    "lastEpisodeYn", "releaseDate", "thumbnailUrl", "promoUrl", "largePosterUrl", "mpaaRating",
                    "runningTime", "synopsis", "actor", "director", "genre", "formatList"}) {
                row.put(k, c.get(k));
            }
            row.put("userRating", str(c.get("userRating")));
            list.add(row);
        }
        return obj(result(0, ""), "totalCount", mine.size(), "startNum", startNum, "endNum", startNum + list.size() - 1,
                "list", list);
    }

    private Map<String, Object> purchaseDetail(String user, long orderId, String base) {
        for (Map<String, Object> o : orders.getOrDefault(user, Collections.emptyList())) {
            if (((Number) o.get("orderId")).longValue() == orderId) {
                Map<String, Object> c = content(num(o.get("productId")), base);
                Map<String, Object> product = new LinkedHashMap<>();
                for (String k : new String[] {"productId", "productTitle", "episodeTitle", "releaseDate", "filmCompany",
                        "actor", "director", "genre", "mpaaRating", "userRating", "productType", "runningTime",
                        "availability", "hdmiYn", "wfdYn", "synopsis", "thumbnailUrl", "promoUrl", "largePosterUrl",
                        "formatList"}) {
                    product.put(k, c.get(k));
                }
                String code = str(o.get("pricingTypeCode"));
                product.put("purchaseDate", o.get("purchaseDate"));
                product.put("purchasePrice", (int) Math.round(price(c, code)));
                return obj(result(0, ""), "orderId", o.get("orderId"), "orderItemId", o.get("orderItemId"), "orderStatus",
                        "01", "license", o.get("license"), "pricingTypeCode", code, "pricingTypeDescription", typeName(code), "netPrice",
                        price(c, code), "taxPrice", 0.0, "grossPrice", price(c, code), "costAmount", price(c, code),
                        "additionalCostSeq", 0.0, "dueDate", o.get("dueDate"), "paymentMethod", "01", "rentDays", 2,
                        "cardNumber", "", "product", product);
            }
        }
        return result(9001, "No such order.");
    }

    private Map<String, Object> myMedia(String user, String base) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> o : orders.getOrDefault(user, Collections.emptyList())) {
            int id = num(o.get("productId"));
            Map<String, Object> c = content(id, base);
            Map<String, Object> parent = products.get(num(c.get("parentProductId")));
            Map<String, Object> row = obj("orderId", o.get("orderId"), "orderItemId", o.get("orderItemId"), "license", o.get("license"),
                    "pricingTypeCode", o.get("pricingTypeCode"), "saffronItemId", id, "saffronUserLicenseId", 0,
                    "productTypeCode", c.get("productType"), "parentThumbnailUrl",
                    parent == null ? "" : base + "/img/product-" + parent.get("id") + ".png", "purchaseDate",
                    o.get("purchaseDate"), "dueDate", o.get("dueDate"), "rentDays", 2, "videoAttrTypeCode",
                    code(o).equals("01") || code(o).equals("02") ? "01" : "02", "archiveYn", o.get("archiveYn"));
            for (String k : new String[] {"productId", "productTitle", "episodeTitle", "parentProductId",
                    "parentProductTitle", "seasonEpisodeNo", "lastEpisodeYn", "releaseDate", "thumbnailUrl", "promoUrl",
                    "largePosterUrl", "mpaaRating", "runningTime", "actor", "director", "genre", "synopsis",
                    "availability", "hdmiYn", "wfdYn", "audioLanguage", "pricingTypeList", "formatList",
                    "captionLanguageList"}) {
                row.put(k, c.get(k));
            }
            row.put("userRating", str(c.get("userRating")));
            list.add(row);
        }
        if (list.isEmpty()) {
            return result(9001, "My Media is empty.");
        }
        return obj(result(0, ""), "totalCount", list.size(), "startNum", 1, "endNum", list.size(), "list", list);
    }

    private Map<String, Object> downloadUrl(String user, Params p, String base) {
        int productId = p.getInt("productId", 0);
        Map<String, Object> order = orderFor(user, productId);
        if (order == null) {
            return result(5002, "This product has not been bought.");
        }
        String attr = p.get("videoAttrTypeCode", "02");
        return obj(result(0, ""), "serviceId", "store", "contentId", productId + "_" + attr, "downloadURL",
                base + "/content/" + productId + "_" + attr + ".pyv", "indexURL", "", "captionUrl", "", "lastPlayPosition",
                playPositions.getOrDefault(user + "/" + productId, 0L), "fileSize", (long) contentFile.length);
    }

    private Map<String, Object> archive(String user, Params p) {
        List<String> items = p.values.getOrDefault("orderItemId", Collections.emptyList());
        String flag = p.get("archiveCmd", "01").equals("01") ? "Y" : "N";
        for (Map<String, Object> o : orders.getOrDefault(user, Collections.emptyList())) {
            if (items.contains(String.valueOf(o.get("orderItemId")))) {
                o.put("archiveYn", flag);
            }
        }
        return result(0, "");
    }

    // ------------------------------------------------------------------ catalogue items

    /** A content item with every key the app's parsers read. */
    private Map<String, Object> content(int id, String base) {
        Map<String, Object> p = products.get(id);
        if (p == null) {
            throw new IllegalArgumentException("unknown product " + id);
        }
        Map<String, Object> parent = p.get("parent") == null ? null : products.get(num(p.get("parent")));
        String type = str(p.get("type"));
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("productId", id);
        c.put("productTitle", p.get("title"));
        c.put("episodeTitle", type.equals("05") ? p.get("title") : "");
        c.put("titleDuplicateYn", "N");
        c.put("parentProductId", parent == null ? 0 : num(parent.get("id")));
        c.put("parentProductTitle", parent == null ? "" : parent.get("title"));
        c.put("filmCompany", str(p.get("studio")));
        c.put("thumbnailUrl", base + "/img/product-" + id + ".png");
        c.put("promoUrl", base + "/img/promo-" + id + ".png");
        c.put("largePosterUrl", base + "/img/poster-" + id + ".png");
        c.put("landscapeImageUrl", base + "/img/landscape-" + id + ".png");
        c.put("landscapeImageUrl2", base + "/img/landscape2-" + id + ".png");
        c.put("trailerUrl", base + "/content/trailer-" + id + ".mp4");
        c.put("releaseDate", str(p.get("released")));
        c.put("synopsis", str(p.get("synopsis")));
        c.put("mpaaRating", str(p.get("rating")));
        c.put("userRating", p.get("stars") == null ? 3 : num(p.get("stars")));
        c.put("runningTime", str(p.get("minutes")));
        c.put("actor", str(p.get("actor")));
        c.put("director", str(p.get("director")));
        c.put("genre", str(p.get("genre")));
        c.put("productType", type);
        c.put("seasonEpisodeNo", p.get("number") == null ? 0 : num(p.get("number")));
        c.put("lastEpisodeYn", "N");
        c.put("leafProductFg", type.equals("01") || type.equals("05") ? "Y" : "N");
        c.put("availability", "000");
        c.put("hdmiYn", "Y");
        c.put("wfdYn", "Y");
        c.put("audioLanguage", "en");
        c.put("focusedYn", "N");
        c.put("favoriteYn", "N");
        List<Object> prices = new ArrayList<>();
        for (Object o : list(p.get("prices"))) {
            List<Object> pr = (List<Object>) o;
            String code = str(pr.get(0));
            prices.add(obj("pricingTypeCode", code, "typeName", typeName(code), "reRentalYn", "N", "promotionId", 0,
                    "displayPromotion", "N", "qualityCode", code.equals("01") || code.equals("02") ? "01" : "02",
                    "discountPrice", ((Number) pr.get(1)).doubleValue(), "desc", "", "rentDays", pr.size() > 2 ? num(pr.get(2)) : 0));
        }
        c.put("pricingTypeList", prices);
        c.put("captionLanguageList", arr(obj("captionLanguageCode", "en", "captionLanguage", "English")));
        c.put("formatList", type.equals("01") || type.equals("05")
                ? arr(obj("typeName", "HD", "typeCode", "01", "fileSize", (long) contentFile.length),
                        obj("typeName", "SD", "typeCode", "02", "fileSize", (long) contentFile.length))
                : new ArrayList<>());
        return c;
    }

    private static String typeName(String code) {
        switch (code) {
            case "01": return "Buy HD";
            case "02": return "Rent HD";
            case "03": return "Buy SD";
            case "04": return "Rent SD";
            default: return "";
        }
    }

    private double price(Map<String, Object> content, String code) {
        for (Object o : (List<Object>) content.get("pricingTypeList")) {
            Map<String, Object> pr = (Map<String, Object>) o;
            if (code.equals(pr.get("pricingTypeCode"))) {
                return ((Number) pr.get("discountPrice")).doubleValue();
            }
        }
        return 0.0;
    }

    private static String code(Map<String, Object> order) {
        return str(order.get("pricingTypeCode"));
    }

    private Map<String, Object> orderFor(String user, int productId) {
        for (Map<String, Object> o : orders.getOrDefault(user, Collections.emptyList())) {
            if (num(o.get("productId")) == productId) {
                return o;
            }
        }
        return null;
    }

    private Map<String, Object> category(String id) {
        for (Object o : list(catalogue.get("categories"))) {
            if (id.equals(((Map<String, Object>) o).get("id"))) {
                return (Map<String, Object>) o;
            }
        }
        return null;
    }

    private int categoryOf(int productId) {
        for (Object o : list(catalogue.get("categories"))) {
            Map<String, Object> c = (Map<String, Object>) o;
            if (ids(c.get("products")).contains(productId)) {
                return Integer.parseInt(str(c.get("id")));
            }
        }
        return 0;
    }

    private String text(String section, String key) {
        Map<String, Object> texts = (Map<String, Object>) catalogue.get(section);
        Object t = texts.get(key);
        return str(t != null ? t : texts.get("default"));
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> result(int code, String message) {
        return obj("resultCode", code, "clientMessage", message);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        int i = 0;
        if (kv.length % 2 == 1) {
            m.putAll((Map<String, Object>) kv[0]);
            i = 1;
        }
        for (; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<Object> arr(Object... items) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, items);
        return l;
    }

    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static List<Integer> ids(Object o) {
        List<Integer> l = new ArrayList<>();
        for (Object x : list(o)) {
            l.add(num(x));
        }
        return l;
    }

    static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o));
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** UTC time as the app's parsers read it: yyyyMMddHHmmss. */
    static String stamp(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** A time as the purchase screens show it: yyyy-MM-dd HH:mm:ss. */
    static String dateTime(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** A small solid PNG whose colour follows the requested name. */
    static byte[] placeholderPng(String name) {
        int h = name.hashCode();
        byte[] rgb = {(byte) (64 + ((h >>> 16) & 127)), (byte) (64 + ((h >>> 8) & 127)), (byte) (64 + (h & 127))};
        int w = 32, ht = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < ht; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb, 0, 3);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[8192];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) ht, 8, 2, 0, 0, 0});
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** A key and self-signed certificate for 127.0.0.1, made once with the JDK's keytool. */
    private static SSLContext makeTls(Path work) throws Exception {
        Files.createDirectories(work);
        Path keys = work.resolve("server.p12");
        Path trust = work.resolve("trust.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        if (!Files.exists(keys) || !Files.exists(trust)) {
            Files.deleteIfExists(keys);
            Files.deleteIfExists(trust);
            Path cert = work.resolve("server.cer");
            run(keytool, "-genkeypair", "-alias", "store", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-keystore", keys.toString(), "-storetype",
                    "PKCS12", "-storepass", "changeit", "-keypass", "changeit");
            run(keytool, "-exportcert", "-alias", "store", "-keystore", keys.toString(), "-storepass", "changeit",
                    "-file", cert.toString());
            run(keytool, "-importcert", "-noprompt", "-alias", "store", "-file", cert.toString(), "-keystore",
                    trust.toString(), "-storetype", "PKCS12", "-storepass", "changeit");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys.toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        // The JDK's own TLS, which can take over a connection whose first bytes were read; a
        // process that installs another provider first (Robolectric's) keeps this one here.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(
                ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", command));
        }
    }

    /** Reads and writes the JSON of the catalogue and the replies. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.space();
            if (j.i != text.length()) {
                throw new IllegalArgumentException("trailing text at " + j.i);
            }
            return v;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    m.put(key, value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.contains(".") || n.contains("e") || n.contains("E")) {
                return Double.parseDouble(n);
            }
            long l = Long.parseLong(n);
            return l == (int) l ? (Object) (int) l : (Object) l;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
            i++;
            return b.toString();
        }

        private void expect(char c) {
            if (s.charAt(i) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + i);
            }
            i++;
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(String.valueOf(v), b);
            }
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            b.append(String.format("\\u%04x", (int) c));
                        } else {
                            b.append(c);
                        }
                }
            }
            b.append('"');
        }
    }
}

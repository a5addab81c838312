/*
 * Hands out Apache HttpClient instances that all share one pooled ThreadSafeClientConnManager,
 * plus default request headers. createDefaultClient adds 20 s connect and 60 s read timeouts.
 * createClient then adds proxy settings from system properties and wraps the shared manager in a
 * RetryHttpClient. initConnManager builds that manager on first use, and shutdown closes the pool
 * and clears the field so the next client gets a new manager.
 */
package com.app.lib.core.net.http;

import com.samsung.mediahub.AppState;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentFormatter;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientManager {
    private static final HttpClientManager INSTANCE = new HttpClientManager();

    /**
     * Read only while headers are built, so a change affects header groups created afterwards, not
     * ones already on requests.
     */
    private static boolean closeConnections = false;
    /**
     * Null until the first client is created, and null again after shutdown; volatile for the
     * unlocked check in getConnManager.
     */
    private volatile ThreadSafeClientConnManager clientConman;

    public static HttpClientManager getInstance() {
        return INSTANCE;
    }

    public static void setCloseConnections(boolean b) {
        closeConnections = b;
    }


    /**
     * A missing or empty property falls back to Example-Android; createHeaders checks only for
     * null, so an empty property is sent as-is there.
     */
    public static String getUserAgent() {
        String ua = System.getProperty("HTTPCLIENTPOOL_UA");
        if (ua == null || ua.length() <= 0) {
            ua = "Example-Android";
        }

        return ua;
    }

    /**
     * Unlocked fast path; initConnManager is synchronized and checks again, so racing threads
     * still build only one manager.
     */
    private ThreadSafeClientConnManager getConnManager() {
        if (clientConman == null) {
            initConnManager();
        }
        return clientConman;
    }

    private HttpParams createParams() {
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        return params;
    }



    protected HttpClient createClient(HttpParams params) {
        return createClient(params, 5);
    }

    /**
     * A null params is replaced by a new empty BasicHttpParams; otherwise the proxy parameters
     * below are written into the caller's own object.
     */
    protected HttpClient createClient(HttpParams params, int retryCount) {

        if (params == null) {
            params = new BasicHttpParams();
        }

        /////////////// PROXY
        String proxyHost = System.getProperty("HTTPCLIENTPOOL_PROXY_HOST");
        String proxyPort = System.getProperty("HTTPCLIENTPOOL_PROXY_PORT");

        // A proxy is used only when the host property is non-empty; a non-numeric port makes
        // Integer.parseInt throw NumberFormatException out of this method.
        if ((proxyHost != null) && (proxyHost.length() > 0)) {
            // -1 lets HttpHost use the scheme's default port
            int proxyPortInt = proxyPort != null ? Integer.parseInt(proxyPort) : -1;
            HttpHost proxy = new HttpHost(proxyHost, proxyPortInt);
            params.setParameter("http.route.default-proxy", proxy);
            // Setting the proxy as default host too means a request whose URI has no host is sent
            // to the proxy.
            params.setParameter("http.default-host", proxy);
            if (proxyPort != null) {
                // At log level 1 the values pass through ContentFormatter.mask before
                // logging.
                if (AppState.logLevel == 1) {
                    ContentFormatter obj = new ContentFormatter();
                    MediaHubUtils.logInfo("MediaHubAPP", "getHttpClient - P**** : " + obj.mask(proxyHost) +", "+ obj.mask(proxyPort));
                }
                else {
                    MediaHubUtils.logInfo("MediaHubAPP", "getHttpClient - Proxy : " + proxyHost +", "+ proxyPort);
                }
            } else {
                MediaHubUtils.logInfo("MediaHubAPP", "getHttpClient - Proxy port is null ");
            }
        }
        /////////////// PROXY

        ThreadSafeClientConnManager clientConman = getConnManager();
        // Each client gets its own params and retry handler but the same manager, so the pool
        // limits hold across all clients.
        HttpClient client = new RetryHttpClient(clientConman, params);
        ((RetryHttpClient) client).setRetryCount(retryCount);
        return client;

    }

    public synchronized void initConnManager() {
        if (clientConman == null) {
            HttpParams params = new BasicHttpParams();

            // Both limits are 5, so one host can take the whole pool and further requests wait for
            // a released connection.
            int maxTotalConn = 5;

            params.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, maxTotalConn);
            params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
                                new ConnPerRoute() {
                                    public int getMaxForRoute(HttpRoute route) {
                                        return 5;
                                    }
                                }
                               );

            SchemeRegistry schemeRegistry = new SchemeRegistry();

            // The plain-http scheme's default port comes from the proxy port, else
            // HTTPCLIENTPOOL_PORT. No property gives 80 and "8080" gives 8080, while "0" or
            // "70000" fall back to 80. A non-numeric value throws NumberFormatException. The port
            // is read once, so later property changes apply only after shutdown.
            String proxyPort = System.getProperty("HTTPCLIENTPOOL_PROXY_PORT");
            if(proxyPort == null || proxyPort.length() == 0) {
                proxyPort = System.getProperty("HTTPCLIENTPOOL_PORT");
            }

            int p = 80;
            if(proxyPort != null) {
                p = Integer.parseInt(proxyPort);
            }

            if( p <= 0 || p > 65535) {
                p = 80;
            }

            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), p));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            clientConman = new ThreadSafeClientConnManager(params, schemeRegistry);
        }
    }


    /**
     * Used by HttpHelper when no headers are given; it sends the same four headers as
     * createDefaultHeaders, in a different order.
     */
    protected HeaderGroup createHeaders() {
        HeaderGroup headers = new HeaderGroup();

        String ua = System.getProperty("HTTPCLIENTPOOL_UA");
        if (ua != null) {
            headers.addHeader(new BasicHeader("User-Agent", ua));
        } else {
            ua = "Example-Android";
            headers.addHeader(new BasicHeader("User-Agent", ua));
        }

        headers.addHeader(new BasicHeader("Accept", "*/*"));
        headers.addHeader(new BasicHeader("x-osp-appid", "YOUR_APP_ID"));

        if (closeConnections) {
            headers.addHeader(new BasicHeader("Connection", "close"));
        } else {
            headers.addHeader(new BasicHeader("Connection", "keep-alive"));
        }
        return headers;
    }
    
    public HeaderGroup createDefaultHeaders() {
        
        String ua = getUserAgent();
        
        HeaderGroup headers = new HeaderGroup();
        headers.addHeader(new BasicHeader("User-Agent", ua));
        if (closeConnections) {
            headers.addHeader(new BasicHeader("Connection", "close"));
        } else {
            headers.addHeader(new BasicHeader("Connection", "keep-alive"));
        }
        headers.addHeader(new BasicHeader("Accept", "*/*"));
        headers.addHeader(new BasicHeader("x-osp-appid", "YOUR_APP_ID"));
        return headers;
    }


    protected HttpClient createDefaultClient() {
        return createClient(createParams());
    }

    /**
     * Closes the pooled connections; clients built earlier keep the closed manager, while the next
     * createClient builds a new one through getConnManager.
     */
    public void shutdown() {
        if (clientConman != null) {
            clientConman.shutdown();
            clientConman = null;
        }
    }

}

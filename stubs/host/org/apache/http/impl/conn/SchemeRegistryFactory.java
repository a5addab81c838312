/*
 * Host-side replacement of httpclient's SchemeRegistryFactory, for the tests and the start only.
 * Robolectric's framework jar carries the platform's own org.apache.http.conn.ssl.SSLSocketFactory,
 * which Robolectric loads before httpclient's and which lacks httpclient's SchemeSocketFactory
 * interface, so the https scheme of a new DefaultHttpClient fails in the host. Registering it
 * through Scheme's SocketFactory constructor wraps it in an adaptor, as HttpClientManager does; on
 * a device nothing changes.
 */
package org.apache.http.impl.conn;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

@SuppressWarnings("deprecation")
public final class SchemeRegistryFactory {

    private SchemeRegistryFactory() {
    }

    public static SchemeRegistry createDefault() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }

    public static SchemeRegistry createSystemDefault() {
        return createDefault();
    }
}

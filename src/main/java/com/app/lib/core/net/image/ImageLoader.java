/*
 * Downloads images through HttpHelper, decodes them with one shared handler, and stores or reads
 * them in ImageCache under the image URL. cacheDrawable fetches on the calling thread and then
 * hands the result to the cache, while getDrawable only reads the cache. init and reset set and
 * clear the initialized flag under lock.
 */
package com.app.lib.core.net.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.app.cache.ImageCache;
import com.app.lib.core.net.http.BaseResponseHandler;
import com.app.lib.core.net.http.HttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private volatile AtomicBoolean initialized;

    private Object lock = new Object();

    private ImageLoader() {
        //NOP
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public boolean hasDrawable(String key) {
        if (key == null || key.length() == 0) {
            return false;
        }

        // Returns false when the cache singleton is not available, rather than failing.
        if (ImageCache.getInstance() != null) {
            return ImageCache.getInstance().isCached(key);
        }
        return false;
    }

    /**
     * The key is also the download URL. False means an empty key or an image that could not be
     * decoded, while network errors surface as IOException.
     */
    public boolean cacheDrawable(String key, long maxAgeMilis, Handler handler) throws IOException {
        if (key == null || key.length() == 0) {
            return false;
        }

        Drawable drawable = fetchDrawable(key);
        if (drawable != null) {
            return ImageCache.getInstance().cacheBitmap(key, drawable, maxAgeMilis, handler);
        }
        return false;
    }

    public Drawable getDrawable(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        return ImageCache.getInstance().loadBitmap(key);
    }

    /**
     * Double-checked creation under lock; after reset clears the flag, the next init creates it
     * again.
     */
    public void init() {
        if (initialized == null) {
            synchronized (lock) {
                if (initialized == null) {
                    initialized = new AtomicBoolean(true);
                }
            }
        }
    }

    public Drawable fetchDrawable(String url) throws IOException {
        if(url == null) {
            return null;
        }

        Drawable d = (Drawable)HttpHelper.execute(url, drawableHandler);
        if(d == null) {
            return null;
        }
        return d;
    }

    public void reset() {
        synchronized (lock) {
            this.initialized = null;
        }
    }


    /**
     * One static handler serves every request. It ignores the HTTP status, and
     * Drawable.createFromStream returns null for data it cannot decode, which fetchDrawable passes
     * on as null.
     */
    private static BaseResponseHandler drawableHandler = new BaseResponseHandler() {
        public Drawable readDrawable(HttpResponse response) throws IOException {
            Drawable d = null;
            if (response == null) {
                setStatusCode(0);
            } else {
                InputStream in = response.getEntity().getContent();
                if (in != null) {
                    d = Drawable.createFromStream(in, "src");
                }
            }
            return d;
        }

        @Override
        public Object handleResponse(HttpResponse response) throws IOException {
            Drawable drawable = readDrawable(response);
            return drawable;
        }

    };

}

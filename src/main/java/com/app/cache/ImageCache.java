/*
 * Caches image drawables as compressed files through a FileStore, in a process-wide singleton that
 * maps each image URL to its file name in memory. cacheBitmap puts a request on a bounded queue
 * and starts a background save thread when none holds the ready flag; that thread compresses each
 * bitmap, writes it with a seven-day expiry and records the mapping. isCached and loadBitmap
 * consult the mapping and read the file back. init rebuilds the mapping from disk on another
 * thread, deleting expired files, and release drops the in-memory state.
 */
package com.app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.samsung.mediahub.AppState;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageCache {

    /**
     * Created by init with room for 20, so cacheBitmap's offer fails once 20 requests are waiting.
     */
    private BlockingQueue requests;
    /**
     * Null before init and after release, which every method treats as uninitialized; true means
     * no save thread holds the queue, false means one does.
     */
    private volatile AtomicBoolean ready;
    private Object lock = new Object();
    private ConcurrentHashMap pathsByKey;
    private FileStore fileStore;
    /**
     * Kept by release, so init(null) afterwards reuses the last directory given.
     */
    private File directory;
    private static final ImageCache instance = new ImageCache();

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        return instance;
    }

    /**
     * Builds an 8-digit hex name from the URL's hash plus ".cache_img", raising the hash by one
     * until no such file exists. A hash of 0x1a2b gives "00001a2b.cache_img"; if that exists,
     * "00001a2c.cache_img" is tried. Colliding URLs, or a second save of one URL, therefore get
     * separate files.
     */
    private static String generateFileName(File directory, String uri) {

        int hashCode = uri.hashCode();
        StringBuilder sb = new StringBuilder(8);
        appendPaddedHex(hashCode, sb);
        String fileName = sb.append(".cache_img").toString();

        File file = new File(directory, fileName);
        while (file.exists()) {
            sb = new StringBuilder(8);
            appendPaddedHex(++hashCode, sb);
            fileName = sb.append(".cache_img").toString();
            file = new File(directory, fileName);
        }

        return fileName;
    }


    /**
     * Returns the written file name, or null when an argument is missing, the bitmap is already
     * recycled or the URL is already mapped. The drawable must be a BitmapDrawable, and its bitmap
     * is recycled in the finally block on every later path, so the caller cannot draw it after
     * queuing.
     */
    private String saveBitmap(String url, Drawable value) {

        if (url == null || value == null || ready == null) {
            return null;
        }

        String fileName = generateFileName(directory, url);
        byte[] body = null;
        Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            if (bitmap.isRecycled()) {
                return null;
            }

            // Only a "jpg" or "JPG" ending picks JPEG; anything else after the last dot, or no dot
            // at all, is stored as PNG.
            String ext = url.substring(url.lastIndexOf('.') + 1);
            if (ext.equals("jpg") || ext.equals("JPG")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            }

            if (pathsByKey.get(url) == null) {
                body = baos.toByteArray();
                // 604800000 ms is seven days (7 × 24 × 3600 × 1000), compared with the current
                // time by refreshExpiredFiles.
                long expr = System.currentTimeMillis() + 604800000;
                fileStore.save(fileName, url, expr, body);
            } else {
                return null;
            }

        } catch (FileNotFoundException e) {
            MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "saveBitmap", e);
        } catch (IOException e) {
            MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "saveBitmap", e);
        } finally {
            if (baos != null)
                try {
                    baos.close();
                } catch (IOException e) {
                    MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "saveBitmap", e);
                }
            bitmap.recycle();
        }
        return fileName;
    }

    /**
     * Negative values already have 8 hex digits and get no padding; 0xff becomes "000000ff".
     */
    private static void appendPaddedHex(int i, StringBuilder sb) {
        String hex = Integer.toHexString(i);
        switch (hex.length()) {
            case 1:
                sb.append("0000000");
                break;
            case 2:
                sb.append("000000");
                break;
            case 3:
                sb.append("00000");
                break;
            case 4:
                sb.append("0000");
                break;
            case 5:
                sb.append("000");
                break;
            case 6:
                sb.append("00");
                break;
            case 7:
                sb.append("0");
                break;
        }
        sb.append(hex);
    }

    private void startSaveThread(final long requestID, final Handler notifyHandler) {
        // getAndSet(false) lets only the caller that finds the flag true start a thread; the
        // thread sets it back to true when it exits.
        if (ready != null && ready.getAndSet(false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean remain = true;
                    try {
                        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                        long blockSize = stat.getBlockSize();

                        // The loop stops once the queue is empty or the cache was released, so
                        // each thread drains what is queued and ends; later requests start a new
                        // one.
                        while (remain) {
                            if (ready == null || requests == null || requests.isEmpty() || directory == null) {
                                if (ready != null) {
                                    ready.set(true);
                                }
                                return;
                            }

                            // Release cache entries if free space is below 10 MB or over 1000 entries exist
                            long availS = stat.getAvailableBlocks();
                            // With 2048 free blocks of 4096 bytes this gives 8 MB, below 10, so
                            // both the files and the map are emptied before the next save.
                            long availableSpaceInMB = availS * blockSize / 1048576;
                            int queueSize = pathsByKey.size();
                            if (availableSpaceInMB < 10 || queueSize > 1000) {
                                fileStore.clear();
                                pathsByKey.clear();
                            }

                            // The empty check above means this normally returns at once; the
                            // timeout matters only if the queue was emptied in between, for
                            // example by release, and a null then ends the loop.
                            CacheRequest req = (CacheRequest) requests.poll(5, TimeUnit.SECONDS);
                            if (req == null) {
                                // terminate thread
                                remain = false;
                            } else if (req.stop) {
                                refreshExpiredFiles();
                            } else {
                                processRequest(req);
                            }

                            // One message per poll, even a null one; response_finish is true when
                            // nothing remains queued.
                            if (notifyHandler != null) {
                                Bundle data = new Bundle();
                                data.putLong("request_id", requestID);
                                data.putBoolean("response_finish", requests.isEmpty());
                                if (req != null) {
                                    data.putString("image", req.key);
                                }
                                Message msg = new Message();
                                msg.what = 0;
                                msg.setData(data);
                                notifyHandler.sendMessage(msg);
                            }
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (RuntimeException e) {
                        MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "invokeThreadForSave Exception ........", e);
                    }
                    if (ready != null) {
                        ready.set(true);
                    }
                }
            }).start();
        }
    }


    /**
     * If another file for the same URL was mapped while this one was written, the new file is
     * deleted so each URL keeps one file.
     */
    private void processRequest(CacheRequest req) {

        if (ready == null) {
            return;
        }

        String fileName = saveBitmap(req.key, req.drawable);

        if (fileName == null || pathsByKey == null) {
            return;
        }
        //if added or existed
        if (pathsByKey.get(req.key) == null) {
            pathsByKey.putIfAbsent(req.key, fileName);
        } else {
            // Delete added file in 'saveBitmap'(duplication at times)
            deleteFile(fileName);
        }
    }

    /**
     * Runs on its own thread, so lookups right after init may miss files already on disk.
     */
    private void startLoadThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshExpiredFiles();
                } catch (RuntimeException e) {
                    MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "invokeThreadForLoad Exception ........", e);
                }
            }
        }).start();
    }

    private void deleteFile(String pathFileName) {
        if (pathFileName != null && fileStore != null && fileStore.delete(pathFileName)) {
            if (AppState.logLevel == 1) {
                MediaHubUtils.logInfo("MediaHubAPP", "C**** F*** D*****:" + new ContentFormatter().format(pathFileName));
            } else {
                MediaHubUtils.logInfo("MediaHubAPP", "Cache File Delete:" + pathFileName);
            }
        }
    }

    /**
     * Clears the map and refills it from the ".cache_img" files. A file that fails to parse is
     * logged and skipped, but a null load, meaning the file vanished after listing, ends the scan
     * and leaves later files unmapped.
     */
    private void refreshExpiredFiles() {

        if (ready == null || directory == null
                || fileStore == null || pathsByKey == null) {
            return;
        }

        String[] files = fileStore.list();
        if (files == null) {
            return;
        }

        pathsByKey.clear();
        for (String fileName : files) {

            String ext = "";
            // The extension keeps its dot, so "0000abcd.cache_img" yields ".cache_img".
            if (fileName.indexOf('.') >= 0)
                ext = fileName.substring(fileName.lastIndexOf('.'));

            if (ext != null && ext.equals(".cache_img")) {

                try {
                    CacheEntry cache = fileStore.load(fileName);

                    if (cache == null) {
                        break;
                    } else if (cache.expiresAt < System.currentTimeMillis()) {
                        deleteFile(cache.fileName);
                    } else {
                        pathsByKey.putIfAbsent(cache.key, cache.fileName);
                    }
                } catch (IOException e) {
                    MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "refreshExpiredFiles", e);
                }
            }
        }
    }

    /**
     * Double-checked under the lock so the queue, map and store are made once; a null initDir
     * keeps the current directory, which is how the public methods reinitialize after release.
     */
    public void init(File initDir) {
        if (ready == null) {
            synchronized (lock) {
                if (ready == null) {
                    ready = new AtomicBoolean(true);
                    if (initDir != null)
                        directory = initDir;
                    requests = new ArrayBlockingQueue(20);
                    pathsByKey = new ConcurrentHashMap();
                    fileStore = new FileStore(directory);
                    startLoadThread();
                }
            }
        }

    }

    /**
     * A mapping whose file no longer exists is removed, so later calls miss directly.
     */
    public boolean isCached(final String url) {

        if (ready == null) {
            if (directory == null) {
                MediaHubUtils.logInfo("MediaHubAPP", "BitmapFileCacheProcessor is not initialized yet.");
                return false;
            }
            init(null);
        }

        boolean result = true;

        if (url == null || pathsByKey == null) {
            return false;
        }

        String fileName = (String) pathsByKey.get(url);
        if (fileName == null) {
            pathsByKey.remove(url);
            return false;
        } else {
            if (!fileStore.exists(fileName)) {
                result = false;
                pathsByKey.remove(url);
            }
        }
        return result;
    }

    /**
     * Queues without blocking and returns whether the queue accepted the request, not whether the
     * file was written; false also means no directory was ever set.
     */
    public boolean cacheBitmap(final String key, Drawable value, long requestID, Handler notifyHandler) {

        if (ready == null) {
            if (directory == null) {
                MediaHubUtils.logInfo("MediaHubAPP", "BitmapFileCacheProcessor is not initialized yet.");
                return false;
            }
            init(null);
        }

        boolean result = false;
        try {
            result = requests.offer(new CacheRequest(key, value));//offer is no-block.
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (result) {
            startSaveThread(requestID, notifyHandler);
        } else {
            MediaHubUtils.logInfo("MediaHubAPP", "Increase BitmapFileCacheProcessor queue size........");
        }

        return result;
    }

    /**
     * Returns null when the URL is unmapped or its file cannot be read, dropping the mapping in
     * the latter case. Failed decoding, including an OutOfMemoryError, still yields a
     * BitmapDrawable whose bitmap is null.
     */
    public Drawable loadBitmap(String url) {

        if (ready == null) {
            if (directory == null) {
                MediaHubUtils.logError("MediaHubAPP", "BitmapFileCacheProcessor is not initialized yet.");
                return null;
            }
            init(null);
        }

        if (url == null) {
            return null;
        }

        String fileName = (String) pathsByKey.get(url);
        if (fileName == null) {
            pathsByKey.remove(url);
            return null;
        }

        byte[] body = null;
        try {
            body = fileStore.read(fileName);
        } catch (IOException e) {
            MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "cache load", e);
        }

        if (body == null) {
            pathsByKey.remove(url);
            return null;
        }

        Bitmap tmp = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPurgeable = true;
            tmp = BitmapFactory.decodeByteArray(body, 0, body.length, o);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(null, tmp);
    }

    /**
     * Leaves the directory set, so the next public call can reinitialize through init(null); a
     * running save thread sees the null fields at its next check and exits.
     */
    public void release() {
        synchronized (lock) {
            ready = null;
            if (requests != null) {
                requests.clear();
            }
            requests = null;

            if (pathsByKey != null) {
                pathsByKey.clear();
            }
            pathsByKey = null;
            fileStore = null;
        }
    }

    /**
     * Either an image to save under its URL or, when stop is set, a request to rebuild the map
     * from disk.
     */
    private static class CacheRequest {
        private String key;
        private Drawable drawable;
        private boolean stop;

        CacheRequest() {
            stop = true;
        }

        CacheRequest(String key, Drawable value) {
            this.key = key;
            this.drawable = value;
            this.stop = false;
        }

    }
}

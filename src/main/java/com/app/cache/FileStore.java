/*
 * Keeps cache files in one directory, each written as a Java object stream holding a UTF key, a
 * long expiry time and then the raw body bytes. save writes that layout. load reads back only the
 * key and expiry into a CacheEntry. read skips the same two fields to return the body, so all
 * three depend on the same field order. The other methods check, list, delete or empty the
 * directory by plain file name.
 */
package com.app.cache;

import com.samsung.mediahub.common.MediaHubUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileStore {
    private File directory;

    public FileStore(File dir) {
        this.directory = dir;
    }

    /**
     * Returns null when the file is missing; otherwise reads only the header, leaving the body
     * unread. Read failures are logged and rethrown after both streams are closed in the finally
     * block.
     */
    public CacheEntry load(String fileName) throws IOException {
        File pathFile = new File(directory, fileName);
        CacheEntry cache = null;

        if (pathFile.exists()) {
            cache = new CacheEntry();
            cache.fileName = fileName;
            FileInputStream fis = null;
            ObjectInputStream ois = null;

            try {
                fis = new FileInputStream(pathFile);
                // Building the object stream reads the stream header that ObjectOutputStream
                // wrote, so a file not made by save fails here with an IOException.
                ois = new ObjectInputStream(fis);
                cache.key = ois.readUTF();
                cache.expiresAt = ois.readLong();
            } catch (IOException e) {
                MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "Failed to load File", e);
                e.printStackTrace();
                throw e;
            } catch (IllegalArgumentException e) {
                MediaHubUtils.logErrorWithThrowable("MediaHubAPP", e.getMessage(), e);
                throw e;
            } finally {
                if (ois != null)
                    try {
                        ois.close();
                    } catch (IOException e) {
                        MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "Failed to close ObjectInputStream", e);
                    } catch (IllegalArgumentException e) {
                        MediaHubUtils.logErrorWithThrowable("MediaHubAPP", e.getMessage(), e);
                    }
                if (fis != null)
                    try {
                        fis.close();
                    } catch (IOException e) {
                        MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "Failed to close FileInputStream", e);
                    } catch (IllegalArgumentException e) {
                        MediaHubUtils.logErrorWithThrowable("MediaHubAPP", e.getMessage(), e);
                    }
            }
        }
        return cache;

    }

    /**
     * If the directory cannot be created, the call only logs and returns, so the caller gets
     * neither an exception nor a file. An existing file of the same name is deleted and replaced.
     */
    public void save(String fileName, String key, long time, byte[] body) throws IOException {
        boolean isExistDir = ensureDirectory();
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        File pathFile;

        if (!isExistDir) {
            MediaHubUtils.logError("MediaHubAPP", "Cache Directory not exist or failed to make dir.");
            return;
        } else {
            pathFile = new File(directory, fileName);
        }

        if (pathFile.exists())
            pathFile.delete();

        try {
            pathFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            fos = new FileOutputStream(pathFile);
            oos = new ObjectOutputStream(fos);
            oos.writeUTF(key);
            oos.writeLong(time);
            // The body follows the header with no length prefix, so read recovers it by reading to
            // the end of the stream.
            oos.write(body);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The object stream is closed first because it buffers written data; closing it
            // flushes the body into the file stream and closes that stream too.
            if (oos != null)
                try {
                    oos.close();
                } catch (IOException e) {
                    MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "Failed to close ObjectOutputStream", e);
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "Failed to close ObjectOutputStream", e);
                }
        }
    }

    /**
     * mkdir creates only the last path level, so a missing parent directory makes this return
     * false.
     */
    public boolean ensureDirectory() {
        if (!directory.exists()) {
            return directory.mkdir();
        }
        return true;
    }

    public boolean exists(String fileName) {
        File pathFile = new File(directory, fileName);
        return pathFile.exists();
    }

    /**
     * File.list can still return null on an I/O error, which callers check for.
     */
    public String[] list() {
        if (directory.exists()) {
            return directory.list();
        } else {
            return new String[0];
        }
    }

    /**
     * Deletes only the direct children and ignores failed deletes; a null listing makes the call a
     * no-op.
     */
    public void clear() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * Returns the body bytes, or null when the file does not exist. The key and expiry are read
     * and discarded to reach the body, which is then copied in 1024-byte chunks until read returns
     * -1, so an empty body gives an empty array.
     */
    public byte[] read(String fileName) throws IOException {
        byte[] by = null;
        try {
            File pathFile = new File(directory, fileName);
            if (pathFile.exists()) {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                ByteArrayOutputStream baos = null;
                try {
                    fis = new FileInputStream(pathFile);
                    ois = new ObjectInputStream(fis);
                    baos = new ByteArrayOutputStream(1024);
                    ois.readUTF();
                    ois.readLong();
                    byte[] buffer = new byte[1024];
                    int r;

                    while ((r = ois.read(buffer)) >= 0) {
                        baos.write(buffer, 0, r);
                    }

                    by = baos.toByteArray();
                } catch (IOException e) {
                    MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "Failed to load File", e);
                    throw e;
                } finally {
                    if (baos != null)
                        try {
                            baos.close();
                        } catch (IOException e) {
                            MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "Failed to close ByteArrayOutputStream", e);
                        }
                    if (ois != null)
                        try {
                            ois.close();
                        } catch (IOException e) {
                            MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "Failed to close ObjectInputStream", e);
                        }
                    if (fis != null)
                        try {
                            fis.close();
                        } catch (IOException e) {
                            MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "Failed to close FileInputStream", e);
                        }
                }
            }

        } catch (FileNotFoundException e) {
            // Reached when the file disappears between the exists check and opening it.
            MediaHubUtils.logErrorWithThrowable("MediaHubAPP", "Failed to load File", e);
            throw e;
        }
        return by;
    }

    /**
     * Returns false when the file is missing or cannot be deleted.
     */
    public boolean delete(String fileName) {
        File pathFile = new File(directory, fileName);
        return pathFile.delete();
    }
}

/*
 * Downloads one media item on a background thread: an optional caption file, an optional index
 * file, then the main movie file, all placed in targetDir. A partial file is appended to, and the
 * download resumes with an HTTP Range request. run() drives the sequence and reads the numeric
 * code each download method returns (0 done, 3 no space, other values failures). It then posts
 * that code, the product id, a quality index and an error text to the Handler given by setHandler.
 * While the movie streams, the first 2048 or more bytes are held in memory so a content key can be
 * written into that header before it reaches disk. Progress goes out as broadcast intents and is
 * mirrored in an ongoing notification. fileName must be set before start(), because
 * hasEnoughStorage builds every path from it.
 */
package com.samsung.mediahub.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.mediahub.R;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.NotificationDummy;
import com.samsung.mediahub.config.MediaHubConstants;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.helper.NetworkHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadThread extends Thread {

	/**
	 * Size of each network read buffer, 512 KiB. Index and caption data are also written to disk
	 * once their in-memory buffer reaches this size.
	 */
	private final int bufferSize = 512 * 1024;
	/**
	 * Capacity of the movie's BufferedOutputStream. Every movie write is flushed right away, so
	 * this mostly bounds the single header write.
	 */
	private final int outputBufferSize = 1024 * 1024;
	/**
	 * Connect and read timeout of 60,000 ms. A stalled movie read raises SocketTimeoutException,
	 * which downloadMovie maps to code 2.
	 */
	private final int timeoutMillis = 60 * 1000;
	/**
	 * Number of header bytes collected before the tag search starts. A resumed movie file at least
	 * this long is taken to already hold its header, so its data goes straight to disk.
	 */
	private final int minChunkSize = 2048;
	/**
	 * Upper limit of 10 MiB on the header buffer. Going past it throws MuidMakingFailException.
	 */
	private final int maxBufferSize = 10 * 1024 * 1024;

	/**
	 * Static, so all instances share it, and each constructor overwrites it with the latest
	 * context.
	 */
	private static Context context;
	private DownloadInfo info;
	private Handler handler;
	private long lastModified;
	/**
	 * Movie bytes counted so far, including bytes already on disk when a download resumes. It is
	 * reset to 0 at the end of run() and by setCancelled.
	 */
	private long downloadedBytes;
	/**
	 * Short text naming the failure. It travels as Message.obj, and in run() a non-null value
	 * together with result 1 triggers cleanup of the content folder.
	 */
	private String errorMessage;

	private String muid = null;
	private File targetDir = null;
	/**
	 * Every hasEnoughStorage call overwrites this with the file of the kind being checked. After
	 * downloadPye it is the caption file, and after downloadMovie's first check it is the movie
	 * file. Each download method writes to whatever the latest check set.
	 */
	private File targetFile = null;
	private File secondaryFile = null;
	/**
	 * Set only when the caption kind is checked. Otherwise it stays null.
	 */
	private File pyeFile = null;
	private String fileName = null;
	/**
	 * Stays -1 unless setResultCode is called or downloadMovie sets it to 2 for a corrupt or
	 * missing target file.
	 */
	private int resultCode = -1;

	private FileOutputStream fileOutput = null;
	private BufferedOutputStream bufferedOutput = null;
	/**
	 * Set from outside through setCancelled, and polled by downloadMovie before connecting, before
	 * writing and on each direct-write chunk.
	 */
	private boolean cancelled = false;
	/**
	 * Becomes true after the first timed progress broadcast in the movie loop. Nothing in this
	 * class resets it.
	 */
	private boolean progressSent = false;

	private HttpURLConnection httpConnection = null;
	private HttpsURLConnection httpsConnection = null;

	/**
	 * Selects which file name hasEnoughStorage builds: the movie name itself, the name plus
	 * ".index", or the name with its extension replaced by ".pye".
	 */
	private final int KIND_MOVIE = 0;
	private final int KIND_INDEX = 1;
	private final int KIND_PYE = 2;

	@SuppressWarnings("serial")
	static class UserCancelException extends Exception {
		private String reason = null;

		public UserCancelException() {
		}
	}

	@SuppressWarnings("serial")
	static class FileCorruptException extends Exception {
		private String reason = null;

		public FileCorruptException() {
		}

		public FileCorruptException(String reason) {
			this.reason = reason;
		}
	}

	@SuppressWarnings("serial")
	static class NotEnoughSpaceException extends Exception {
		public NotEnoughSpaceException() {
		}
	}

	@SuppressWarnings("serial")
	static class MuidMakingFailException extends Exception {
		public MuidMakingFailException() {
		}
	}

	@SuppressWarnings("serial")
	static class DownloadFileNotExistException extends Exception {
		public DownloadFileNotExistException() {
		}
	}

	public DownloadThread(Context context, DownloadInfo info) {
		super();

		DownloadThread.context = context;
		cancelled = false;
		this.info = info;
		downloadedBytes = 0;
		targetDir = null;
	}

	/**
	 * The percent is computed in long arithmetic before the cast, so 250 of 1000 bytes gives 25000
	 * / 1000 = 25. It is broadcast together with the raw byte counts, and the same percent updates
	 * the notification.
	 */
	private void broadcastProgress(long downloadedSize, long fileSize) {
		Intent updateIntent = null;
		Bundle bundle = null;

		int percent = 0;

		percent = (int) ((100 * downloadedSize) / fileSize);
		bundle = new Bundle();
		bundle.putInt("id", info.productId);
		bundle.putLong("current", downloadedSize);
		bundle.putLong("total", fileSize);
		bundle.putInt("PROGRESS", percent);
		bundle.putString("com.samsung.mediahub.download.attr_type", info.videoAttrTypeCode);
		updateIntent = new Intent();
		updateIntent.setAction("com.samsung.mediahub.download.ACTION_DOWNLOADING_STATE");
		updateIntent.putExtras(bundle);
		context.sendBroadcast(updateIntent);

		updateNotification(percent);
	}

	/**
	 * Returns whether the selected storage can hold what is still missing of info.totalSize, and
	 * records the file for this kind in targetFile. The bytes already present are always read from
	 * the movie file, whatever the kind. For example, a 700 MB total with a 200 MB partial movie
	 * file requires 500 MB free.
	 */
	private boolean hasEnoughStorage(File saveFile, int kind) {
		String strFileName = fileName;
		String sPrefix = null;

		if (kind == KIND_MOVIE) {
			strFileName = fileName;
		} else if (kind == KIND_INDEX) {
			strFileName = fileName + ".index";
		} else if (kind == KIND_PYE) {
			// Replaces the extension, so "a.mp4" becomes "a.pye". fileName must contain a dot, or
			// the substring call throws.
			sPrefix = fileName.substring(0, fileName.lastIndexOf("."));
			strFileName = sPrefix + ".pye";
			pyeFile = new File(saveFile, strFileName);
		}

		File targetFile = new File(saveFile, strFileName);
		long remainSize = info.totalSize;
		long completedSize = 0;

		File completedFile = new File(saveFile, fileName);
		if (completedFile.exists()) {
			completedSize = completedFile.length();
		}
		
		this.targetFile = targetFile;
		
		remainSize = remainSize - completedSize;
		String defaultStorage = MediaHubUtils.getStoredValue(context, "download_storage");

		// A stored value of "0" selects storage 0. Any other value selects storage 1.
		int defaultPath = 1;
		if (defaultStorage.equals("0")) {
			defaultPath = 0;
		}

		return MediaHubUtils.hasEnoughSpace(defaultPath, remainSize);
	}

	/**
	 * Each movie write is flushed before this check, so a length that differs from the counted
	 * bytes means the file changed outside this stream.
	 */
	private boolean isFileComplete(File file, long downloadedFileSize) {
		if (file.length() == downloadedFileSize) {
			return true;
		}
		return false;
	}

	/**
	 * Appends the index file from info.tempUrl. It returns 3 when space is short, 0 when the
	 * response had a positive Content-Length and was copied, and -1 otherwise. Errors are printed
	 * and swallowed, so they show up only as -1.
	 */
	private int downloadIndex(File saveFile) throws SSLException {
		int result = -1;
		this.httpConnection = null;
		this.httpsConnection = null;

		if (hasEnoughStorage(saveFile, KIND_INDEX) == false) {
			logStorageSpace();
			return 3;
		}

		BufferedInputStream rs = null;
		byte[] buf = new byte[bufferSize];
		ByteArrayBuffer inputBuffer = null;
		RandomAccessFile conn = null;

		try {
			URL url = new URL(info.tempUrl);
			long httpContentLength = 0L;

			// A User-Agent already set in this system property is reused. Otherwise a fixed
			// default agent is sent.
			String old = System.getProperty("HTTPCLIENTPOOL_UA");
			// Chooses HTTPS from the first five characters of the URL. A URL shorter than five
			// characters throws here, and the broad catch turns that into -1.
			if (info.tempUrl.substring(0, "https".length()).equals("https")) {
				httpsConnection = (HttpsURLConnection) url.openConnection();
				httpsConnection.setDoInput(true);
				httpsConnection.setConnectTimeout(timeoutMillis);
				httpsConnection.setReadTimeout(timeoutMillis);

				// keep Agent value as it's been set.
				if (old != null) {
					httpsConnection.setRequestProperty("User-Agent", old);
				} else {
					httpsConnection.setRequestProperty("User-Agent", "SAMSUNG-Android");
				}
				httpsConnection.connect();
				// getContentLength gives -1 when the server sends no length, which keeps the sum
				// at -1 and skips the copy below.
				httpContentLength += httpsConnection.getContentLength();

				lastModified = httpsConnection.getLastModified();
				rs = new BufferedInputStream(httpsConnection.getInputStream());
			} else {
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setDoInput(true);
				httpConnection.setConnectTimeout(timeoutMillis);
				httpConnection.setReadTimeout(timeoutMillis);

				// keep Agent value as it's been set.
				if (old != null) {
					httpConnection.setRequestProperty("User-Agent", old);
				} else {
					httpConnection.setRequestProperty("User-Agent", "SAMSUNG-Android");
				}
				httpConnection.connect();
				httpContentLength += httpConnection.getContentLength();

				lastModified = httpConnection.getLastModified();
				rs = new BufferedInputStream(httpConnection.getInputStream());
			}

			inputBuffer = new ByteArrayBuffer(bufferSize);
			conn = new RandomAccessFile(targetFile, "rw");
			// Seeking to the current length makes every run append to whatever index data is
			// already on disk.
			conn.seek(conn.length());
			
			int readBytes = -1;

			if (httpContentLength > 0L) {
				while ((readBytes = rs.read(buf)) != -1) {
					inputBuffer.append(buf, 0, readBytes);

					// Reads are gathered in memory and written once at least bufferSize bytes have
					// piled up. The remainder after end of stream is written below.
					if (inputBuffer.length() >= bufferSize) {
						conn.write(inputBuffer.toByteArray());
						inputBuffer.clear();
					}
				}

				if (inputBuffer.length() > 0) {
					conn.write(inputBuffer.toByteArray());
				}
				result = 0;
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputBuffer != null) {
				inputBuffer.clear();
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The connection fields are nulled after disconnecting so the next download method
			// starts without a stale connection.
			if (httpsConnection != null) {
				httpsConnection.disconnect();
				httpsConnection = null;
			}
			if (httpConnection != null) {
				httpConnection.disconnect();
				httpConnection = null;
			}
		}
		return result;
	}

	/**
	 * Same flow as downloadIndex, but it reads from info.captionUrl into the .pye file named after
	 * the movie, and logs nothing when space is short.
	 */
	private int downloadPye(File saveFile) throws SSLException {
		int result = -1;
		this.httpConnection = null;
		this.httpsConnection = null;

		if (!hasEnoughStorage(saveFile, KIND_PYE)) {
			return 3;
		}

		BufferedInputStream rs = null;
		byte[] buf = new byte[bufferSize];
		ByteArrayBuffer inputBuffer = null;
		RandomAccessFile conn = null;

		try {
			URL url = new URL(info.captionUrl);
			long httpContentLength = 0L;

			String old = System.getProperty("HTTPCLIENTPOOL_UA");
			if (info.captionUrl.substring(0, "https".length()).equals("https")) {
				httpsConnection = (HttpsURLConnection) url.openConnection();
				httpsConnection.setDoInput(true);
				httpsConnection.setConnectTimeout(timeoutMillis);
				httpsConnection.setReadTimeout(timeoutMillis);

				// keep Agent value as it's been set.
				if (old != null) {
					httpsConnection.setRequestProperty("User-Agent", old);
				} else {
					httpsConnection.setRequestProperty("User-Agent", "SAMSUNG-Android");
				}
				httpsConnection.connect();
				httpContentLength += httpsConnection.getContentLength();

				lastModified = httpsConnection.getLastModified();
				rs = new BufferedInputStream(httpsConnection.getInputStream());
			} else {
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setDoInput(true);
				httpConnection.setConnectTimeout(timeoutMillis);
				httpConnection.setReadTimeout(timeoutMillis);

				// keep Agent value as it's been set.
				if (old != null) {
					httpConnection.setRequestProperty("User-Agent", old);
				} else {
					httpConnection.setRequestProperty("User-Agent", "SAMSUNG-Android");
				}
				httpConnection.connect();
				httpContentLength += httpConnection.getContentLength();

				lastModified = httpConnection.getLastModified();
				rs = new BufferedInputStream(httpConnection.getInputStream());
			}

			inputBuffer = new ByteArrayBuffer(bufferSize);
			conn = new RandomAccessFile(targetFile, "rw");
			conn.seek(conn.length());
			
			int readBytes = -1;

			if (httpContentLength > 0L) {
				while ((readBytes = rs.read(buf)) != -1) {
					inputBuffer.append(buf, 0, readBytes);
					if (inputBuffer.length() >= bufferSize) {
						conn.write(inputBuffer.toByteArray());
						inputBuffer.clear();
					}
				}

				if (inputBuffer.length() > 0) {
					conn.write(inputBuffer.toByteArray());
				}
				result = 0;
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputBuffer != null) {
				inputBuffer.clear();
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpsConnection != null) {
				httpsConnection.disconnect();
				httpsConnection = null;
			}
			if (httpConnection != null) {
				httpConnection.disconnect();
				httpConnection = null;
			}
		}
		return result;
	}

	/**
	 * Streams the movie from info.tempPath into the movie file. It returns 3 when space is short,
	 * 1 on an unsupported network, cancellation, corruption or most errors, 2 on timeouts, I/O
	 * errors or a stream that ended early, -1 when the file already holds info.totalSize bytes,
	 * and 0 when complete.
	 */
	private int downloadMovie(File saveFile) throws SSLException {
		int result = 0;

		httpConnection = null;
		httpsConnection = null;

		downloadedBytes = 0L;

		// This check also points targetFile at the movie file, which the resume logic below
		// depends on.
		if (hasEnoughStorage(saveFile, KIND_MOVIE) == false) {
			logStorageSpace();
			return 3;
		}

		if (NetworkHelper.isSupportedNetwork(context) == false) {
			return 1;
		}

		// false while the header chunk is still collected to insert the muid
		boolean clearBuffer = false;

		BufferedInputStream rs = null;
		byte[] buf = new byte[bufferSize];
		ByteArrayBuffer inputBuffer = null;
		long httpContentLength = 0L;

		String old = System.getProperty("HTTPCLIENTPOOL_UA");

		try {
			URL url = new URL(info.tempPath);
			if (info.tempPath.substring(0, "https".length()).equals("https")) {
				httpsConnection = (HttpsURLConnection) url.openConnection();
				// Cancellation is checked after the connection object exists but before any
				// request is sent.
				if (cancelled)
					throw new UserCancelException();
				httpsConnection.setDoInput(true);
				httpsConnection.setConnectTimeout(timeoutMillis);
				httpsConnection.setReadTimeout(timeoutMillis);

				// keep Agent value as it's been set.
				if (old != null) {
					httpsConnection.setRequestProperty("User-Agent", old);
				} else {
					httpsConnection.setRequestProperty("User-Agent", "SAMSUNG-Android");
				}

				// Resume: a 3000-byte partial file sends "bytes=3000-". A partial file of at least
				// 2048 bytes already holds its header, so data is written directly and the current
				// progress is broadcast at once.
				if (targetFile.exists()) {
					downloadedBytes = targetFile.length();
					// added for resume action
					httpsConnection.setRequestProperty("Range", String.format("bytes=%s-", Long.toString(downloadedBytes)));
					if (downloadedBytes >= minChunkSize) {
						clearBuffer = true;
						broadcastProgress(downloadedBytes, info.totalSize);
					}
				}

				httpsConnection.connect();
				lastModified = httpsConnection.getLastModified();
				// With a Range honored, this is the length of the remaining part only.
				httpContentLength = httpsConnection.getContentLength();
				rs = new BufferedInputStream(httpsConnection.getInputStream(), bufferSize);

			} else {
				httpConnection = (HttpURLConnection) url.openConnection();
				if (cancelled)
					throw new UserCancelException();
				httpConnection.setDoInput(true);
				httpConnection.setConnectTimeout(timeoutMillis);
				httpConnection.setReadTimeout(timeoutMillis);

				if (old != null) {
					httpConnection.setRequestProperty("User-Agent", old);
				} else {
					httpConnection.setRequestProperty("User-Agent", "SAMSUNG-Android");
				}

				if (targetFile.exists()) {
					downloadedBytes = targetFile.length();
					// added for resume action
					httpConnection.setRequestProperty("Range", String.format("bytes=%s-", Long.toString(downloadedBytes)));
					if (downloadedBytes >= minChunkSize) {
						clearBuffer = true;
						broadcastProgress(downloadedBytes, info.totalSize);
					}
				}

				httpConnection.connect();
				lastModified = httpConnection.getLastModified();
				httpContentLength = httpConnection.getContentLength();
				rs = new BufferedInputStream(httpConnection.getInputStream(), bufferSize);
			}

			// A file already at or beyond the total size skips the transfer and returns -1.
			if (downloadedBytes < info.totalSize) {
				// the server ignored the range and sends the whole file again:
				// restart from the beginning.
				if ((info.totalSize < downloadedBytes + httpContentLength) && (info.totalSize == httpContentLength)
						&& targetFile.exists()) {
					targetFile.delete();
					downloadedBytes = 0;
					clearBuffer = false;
				}

				long timeStart = -1;
				int readBytes = -1;
				int readBytesForIndex = 0;
				String muidValue = "";

				inputBuffer = new ByteArrayBuffer(bufferSize);

				// Opened in append mode, so new bytes follow what a resumed file already holds.
				fileOutput = new FileOutputStream(targetFile, true);
				bufferedOutput = new BufferedOutputStream(fileOutput, outputBufferSize);
				if (cancelled)
					throw new UserCancelException();

				// Both DRM levels are derived from the integer percent already on disk, for
				// example 250 of 1000 bytes gives 25.
				DrmManager.setPrimaryLevel(DrmManager.findLevelIndex((int) (downloadedBytes * 100 / info.totalSize)));
				DrmManager.setSecondaryLevel(DrmManager.findThresholdIndex((int) (downloadedBytes * 100 / info.totalSize)));

				// With a total size of zero or less the loop is skipped. The check below then
				// yields 0, because downloadedBytes is at least the total.
				if (info.totalSize > 0) {
					MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - Movie download start !!! - mContentFileSize = " + info.totalSize);

					while ((readBytes = rs.read(buf)) != -1) {
						// The count is raised before the write, so after the flush it must equal
						// the file length.
						downloadedBytes += readBytes;

						if (clearBuffer) {
							if (cancelled)
								throw new UserCancelException();

							if (targetFile.exists() == false) {
								throw new DownloadFileNotExistException();
							}

							// Space is checked again on every chunk. hasEnoughStorage subtracts
							// the growing file length, so the amount required shrinks as the
							// download proceeds.
							if (hasEnoughStorage(saveFile, KIND_MOVIE) == false) {
								throw new NotEnoughSpaceException();
							}

							bufferedOutput.write(buf, 0, readBytes);
							bufferedOutput.flush();

							if (downloadedBytes != 0 && isFileComplete(targetFile, downloadedBytes) == false) {
								throw new FileCorruptException(MediaHubConstants.corruptContentFile);
							}

							// send progress at most every 3 seconds
							long timeEnd = System.currentTimeMillis();
							// timeStart starts at -1, so the first direct-write chunk always
							// broadcasts.
							if ((timeEnd - timeStart) > 3000) {
								timeStart = System.currentTimeMillis();

								Bundle updateInfo = new Bundle();
								updateInfo.putLong("order_id", info.orderId);
								updateInfo.putString("pricing_type_code", info.pricingTypeCode);
								updateInfo.putLong("current", downloadedBytes);
								updateInfo.putLong("total", info.totalSize);
								Intent updateIntent = new Intent("update_downloading");
								updateIntent.putExtras(updateInfo);
								context.sendBroadcast(updateIntent);

								broadcastProgress(downloadedBytes, info.totalSize);
								progressSent = true;

								// Stops reading once more bytes than the total have arrived. This
								// is checked only when a timed broadcast fires.
								if (downloadedBytes > info.totalSize) {
									break;
								}
							}
						} else {
							// Collect the file header, insert the muid after the "<muid>" tag
							// and write it out; after that data is written directly.
							inputBuffer.append(buf, 0, readBytes);
							// The scanned range below is always bytes 1024 to 2047 of the buffer,
							// so a header without the tag keeps growing until this limit stops it.
							if (inputBuffer.length() > maxBufferSize) {
								throw new MuidMakingFailException();
							}

							if (inputBuffer.length() >= minChunkSize) {
								muidValue = "";
								byte[] header = inputBuffer.toByteArray();

								// Builds a string from bytes 1024 onward, skipping zero bytes, and
								// stops just after "<muid>". readBytesForIndex then points at the
								// byte that follows the tag. Skipping zeros lets the tag match
								// even with zero bytes between its characters.
								readBytesForIndex = 1024;
								while (readBytesForIndex < minChunkSize) {
									if (muidValue.endsWith("<muid>")) {
										break;
									}

									if (header[readBytesForIndex] != 0) {
										muidValue = muidValue + (char) header[readBytesForIndex];
									}
									++readBytesForIndex;
								}

								// tag not found yet: keep collecting
								if (readBytesForIndex >= minChunkSize) {
									readBytesForIndex = 0;
								}

								if (0 < readBytesForIndex) {
									byte[] bytesMuid = MediaHubUtils.encodeContentKey(info.context, info.orderId);

									if (bytesMuid == null) {
										throw new MuidMakingFailException();
									}

									// Key byte i goes to offset readBytesForIndex + 2i + 1,
									// filling every second byte after the tag. If the tag ends at
									// 1100, the key lands at 1101, 1103, 1105 and so on.
									for (int i = 0; i < bytesMuid.length; ++i) {
										header[readBytesForIndex + (i << 1) + 1] = bytesMuid[i];
									}

									// The whole collected buffer is written, including any data
									// beyond the first 2048 bytes.
									bufferedOutput.write(header);
									bufferedOutput.flush();

									inputBuffer.clear();
									// From here on clearBuffer stays true, so later chunks take
									// the direct-write branch and the released buffer is never
									// touched again.
									clearBuffer = true;

									Bundle updateInfo = new Bundle();
									updateInfo.putLong("order_id", info.orderId);
									updateInfo.putString("pricing_type_code", info.pricingTypeCode);
									updateInfo.putLong("current", downloadedBytes);
									updateInfo.putLong("total", info.totalSize);
									Intent updateIntent = new Intent("update_downloading");
									updateIntent.putExtras(updateInfo);
									context.sendBroadcast(updateIntent);

									broadcastProgress(downloadedBytes, info.totalSize);

									if (downloadedBytes != 0 && isFileComplete(targetFile, downloadedBytes) == false) {
										throw new FileCorruptException(MediaHubConstants.corruptContentFile);
									}

									inputBuffer = null;
								}
							}
						}
					}
				}

				MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - Movie download completed !!!, downloaded size = "
						+ downloadedBytes);
				// A stream that ended before the total size was reached returns 2.
				if (info.totalSize <= downloadedBytes) {
					result = 0;
				} else {
					result = 2;
				}
			} else {
				result = -1;
			}

		} catch (NullPointerException npe) {
			result = 1;
			MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - NullPointerException - " + npe.getMessage());
			errorMessage = "NullPointerException";
		} catch (SocketTimeoutException ste) {
			result = 2;
			MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - SocketTimeoutException - " + ste.getMessage());
			errorMessage = "SocketTimeoutException";
		} catch (MalformedURLException mue) {
			result = 1;
			MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - MalformedURLException - " + mue.getMessage());
			errorMessage = "MalformedURLException";
		} catch (FileNotFoundException fnfe) {
			// A missing file on a read-only file system maps to 2, and any other missing file maps
			// to 1.
			if (fnfe.toString().contains("Read-only file system")) {
				result = 2;
			} else {
				result = 1;
			}

			MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - FileNotFoundException - " + fnfe.getMessage());
			errorMessage = "FileNotFoundException";
		} catch (IOException ioe) {
			// SSLException is an IOException, so an SSL failure inside this try lands here with
			// code 2 rather than reaching run().
			result = 2;
			MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - IOException - " + ioe.getMessage());
			errorMessage = "IOException";
		} catch (FileCorruptException fce) {
			result = 1;
			MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - FileCorruptException - " + fce.getMessage());
			errorMessage = MediaHubConstants.corruptContentFile;
			// Marks a bad target file through resultCode, which callers read with getResultCode.
			resultCode = 2;
		} catch (UserCancelException uce) {
			result = 1;
			MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - UserCancelException - " + uce.getMessage());
			if (uce.reason != null) {
				errorMessage = uce.reason;
				resultCode = 2;
			}
		} catch (DownloadFileNotExistException dfnee) {
			result = 1;
			MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - DownloadFileNotExistException - " + dfnee.getMessage());
			errorMessage = "DownloadFileNotExistException";
			resultCode = 2;
		} catch (NotEnoughSpaceException nessee) {
			// No errorMessage is set here, so run() posts code 3 with a null text.
			result = 3;
			MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - NotEnoughSpaceException - " + nessee.getMessage());
			logStorageSpace();
		} catch (MuidMakingFailException mmfe) {
			result = 1;
			MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - MuidMakingFailException - " + mmfe.getMessage());
			errorMessage = "MuidMakingFailException";
		} catch (Exception e) {
			result = 1;
			MediaHubUtils.logInfo("MediaHubDownload", "downloadMovie - Exception - " + e.getMessage());
			errorMessage = "Exception";
		}

		finally {
			// The buffered stream is closed first so its remaining bytes are flushed before the
			// underlying file stream closes. Both fields are nulled afterward.
			if (bufferedOutput != null) {
				try {
					bufferedOutput.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
				bufferedOutput = null;
			}

			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
				fileOutput = null;
			}

			if (rs != null) {
				try {
					rs.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}

			if (httpsConnection != null) {
				httpsConnection.disconnect();
				httpsConnection = null;
			}

			if (httpConnection != null) {
				httpConnection.disconnect();
				httpConnection = null;
			}
		}

		return result;
	}

	/**
	 * Logs free space in MB for storage 0, and for storage 1 only when the SD card mount status is
	 * 2.
	 */
	private void logStorageSpace() {
		long freeSpace = MediaHubUtils.getFreeSpaceMb(0);

		MediaHubUtils.logInfo("MediaHubDownload", "printStorageSpaceLog : primary storage space = " + freeSpace + " MB");

		if (MediaHubUtils.getSdCardMountStatus() == 2) {
			freeSpace = MediaHubUtils.getFreeSpaceMb(1);
			MediaHubUtils.logInfo("MediaHubDownload", "printStorageSpaceLog : secondary storage space = " + freeSpace + " MB");
		}
	}

	/**
	 * Builds the notification layout with a 0% bar and the product name. A cached thumbnail is
	 * drawn into a bitmap. If the image is not cached yet, its URL is submitted to
	 * ContentProviderHelper and the default thumbnail is shown.
	 */
	private RemoteViews buildNotificationViews() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
		if (info.imageUrl != null) {
			Drawable drawable;
			if (((drawable = com.app.lib.core.net.image.ImageLoader.getInstance().getDrawable(info.imageUrl)) != null)) {
				int width, height;

				// Layout class 1 uses the drawable's own size. Every other class draws it at 80 by
				// 100 pixels.
				if (NetworkHelper.getScreenLayoutClass(context) == 1) {
					width = drawable.getIntrinsicWidth();
					height = drawable.getIntrinsicHeight();
				} else {
					width = 80;
					height = 100;
				}

				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, width, height);
				drawable.draw(canvas);

				views.setImageViewBitmap(R.id.iv_thumbnail, bitmap);
			} else {
				ContentProviderHelper cpHelper = ContentProviderHelper.connect(context);
				ArrayList<CommonStructure.LabelItem> imageLabels = new ArrayList<CommonStructure.LabelItem>();
				imageLabels.add(new CommonStructure.LabelItem(info.imageUrl));
				cpHelper.submitList(imageLabels, 0);

				views.setImageViewResource(R.id.iv_thumbnail, R.drawable.default_thumnail_grid_view);
			}
		} else {
			views.setImageViewResource(R.id.iv_thumbnail, R.drawable.default_thumnail_grid_view);
		}

		views.setTextViewText(R.id.tv_notifi_title, info.productName);
		views.setProgressBar(R.id.pb_notifi_download, 100, 0, false);
		return views;
	}

	public DownloadInfo getInfo() {
		return info;
	}

	public void setResultCode(int result) {
		resultCode = result;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setInfo(DownloadInfo info) {
		this.info = info;
	}

	/**
	 * How much of the file a resumed download already holds.
	 */
	public void setDownloadedSize(long size) {
		downloadedBytes = size;
	}

	public void setTargetDir(File dir) {
		targetDir = dir;
	}

	public void setMuid(String muid) {
		this.muid = muid;
	}

	/**
	 * Besides setting the flag, this clears the byte count and targetDir, so getDownloadedBytes
	 * then returns 0 without reading the file.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
		downloadedBytes = 0L;
		targetDir = null;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getProductId() {
		return info != null ? info.productId : -1;
	}

	public String getAttrType() {
		return info != null ? info.videoAttrTypeCode : "";
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Clears the flag and targetDir but keeps downloadedBytes. setTargetDir must be called again
	 * before the next run.
	 */
	public void resetCancel() {
		cancelled = false;
		targetDir = null;
	}

	public boolean isProgressSent() {
		return progressSent;
	}

	/**
	 * A zero count is replaced lazily by the partial file's length and cached. A 3000-byte file in
	 * targetDir yields 3000 until the count is reset.
	 */
	public long getDownloadedBytes() {
		if (downloadedBytes == 0L && targetDir != null && fileName != null) {
			// don't have downloadedBytes and have targetDir and fileName
			File f = new File(targetDir, fileName);
			if (f.exists()) {
				// take the size of the partly downloaded file
				downloadedBytes = f.length();
			}
		}

		return downloadedBytes;
	}

	public File getTargetFile() {
		return targetFile;
	}

	public File getPyeFile() {
		return pyeFile;
	}

	@Override
	public void run() {
		// Thread.run without a Runnable does nothing, so all work follows this call.
		super.run();

		int result = -1;
		errorMessage = null;

		if (info != null) {
			// Records which product and quality are downloading before any transfer starts.
			MediaHubUtils.saveDownloadingInfo(info.context, Integer.toString(info.productId), info.videoAttrTypeCode);
			MediaHubUtils.updateSetting(context, "downloading_notification_id", Integer.toString(info.productId));

			try {
				if (cancelled != true) {
					if (info.captionUrl != null && info.captionUrl.equals("") == false) {
						// After downloadPye succeeds, targetFile is the caption file, so its path
						// is the one cleared in DrmManager.
						if (downloadPye(targetDir) == 0) {
							if (targetFile != null) {
								String captionPath = targetFile.getAbsolutePath();
								MediaHubUtils.logInfo("MediaHubDownload", "CAPTION file path by mTargetFile.getAbsolutePath() : " + captionPath);
								DrmManager.clearItem(captionPath);
							}
						}
					}

					if (info.tempUrl != null && info.tempUrl.equals("") == false) {
						// The movie download runs unless the index reported no space. An index
						// result of -1 still proceeds to the movie.
						if ((result = downloadIndex(targetDir)) != 3) {
							result = downloadMovie(targetDir);
						}
					} else {
						result = downloadMovie(targetDir);
					}
				} else {
					// A download cancelled before it starts reports 1 with a null errorMessage,
					// which skips the cleanup below.
					result = 1;
				}
			} catch (SSLException sslException) {
				sslException.printStackTrace();
				errorMessage = "SSLException";
				// The same failure counts as retryable (2) on a supported network and as final (1)
				// otherwise.
				if (NetworkHelper.isSupportedNetwork(info.context)) {
					result = 2;
				} else {
					result = 1;
				}
			}

			if (result == 1) {
				if (errorMessage != null) {
					final DownloadDatabase db = DownloadDatabase.getInstance(info.context);

					// Cleanup runs only when the item is not in the archive state and its recorded
					// video size is zero or less. It deletes the content folder, marks the item
					// downloadable and resets its stored size to 0.
					if (db.getStatusText(info.productId, info.videoAttrTypeCode).equals(context.getResources().getString(R.string.archive)) == false) {
						long fileSize = MediaHubUtils.getVideoFileSize(info.context, info.productId, info.productName, info.videoAttrTypeCode);
						if (fileSize <= 0) {
							String dirPath = MediaHubUtils.getContentFolderPath(info.context, info.videoAttrTypeCode, info.productId, info.productName);
							MediaHubUtils.deleteRecursive(dirPath);
							MediaHubUtils.deleteContentFile(dirPath, info.productId);

							db.updateStatus(info.context, info.productId, info.videoAttrTypeCode, info.context.getText(R.string.downloadable)
									.toString());

							db.updateDownloadedSize(info.productId, info.videoAttrTypeCode, 0L);
						}
					}
				}
			}

			if (result == 0) {
				updateNotification(100);
			} else {
				NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				// The notification id is the product id with the attribute code appended, so
				// product 123 with "01" gives 12301. The attribute code must be digits and the
				// result must fit in an int.
				notiManager.cancel(Integer.parseInt(String.format("%d%s", info.productId, info.videoAttrTypeCode)));
			}
		}

		// The count and directory are reset so a reused thread starts clean.
		downloadedBytes = 0L;
		targetDir = null;

		// what carries the result code, arg1 the product id, arg2 the quality index, and obj the
		// error text.
		Message m = new Message();
		m.what = result;
		if (info != null) {
			m.arg1 = info.productId;
			m.arg2 = MediaHubUtils.getQualityIndex(info.videoAttrTypeCode);
		}

		m.obj = errorMessage;
		if (handler != null) {
			if (errorMessage != null && errorMessage.equals("IOException")) {
				// IOException results reach the handler 300 ms late. Every other result is sent
				// immediately.
				handler.sendMessageDelayed(m, 300);
			} else {
				handler.sendMessage(m);
			}
		}
	}

	/**
	 * Below 100%, posts an ongoing notification with a progress bar that opens the app's
	 * notification activity. At 100% or more, it clears both quality variants and posts a tappable
	 * completion notice under the current attribute id.
	 */
	private void updateNotification(int percent) {
		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification noti = null;
		noti = new Notification();
		RemoteViews views = buildNotificationViews();

		if (NetworkHelper.getScreenLayoutClass(context) == 1) {
			noti.icon = R.drawable.icon_48;
		} else {
			noti.icon = R.drawable.icon;
		}

		if (percent < 100) {
			Intent dummyintent = new Intent(context, NotificationDummy.class);
			dummyintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			dummyintent.putExtra("fromNotification", true);
			dummyintent.putExtra("product_id", info.productId);
			dummyintent.putExtra("parent_product_id", info.format);
			PendingIntent intent = PendingIntent.getActivity(context, info.productId, dummyintent, PendingIntent.FLAG_UPDATE_CURRENT);

			views.setProgressBar(R.id.pb_notifi_download, 100, percent, false);
			views.setTextViewText(R.id.tv_notifi_download_status, context.getText(R.string.downloading));
			views.setTextViewText(R.id.tv_notifi_download_percent, "(" + String.format("%d", percent) + "%)");
			views.setViewVisibility(R.id.tv_notifi_download_percent, View.VISIBLE);

			noti.tickerText = context.getText(R.string.app_name);
			noti.contentView = views;
			noti.contentIntent = intent;

			// The ongoing flag keeps the progress notification from being swiped away while the
			// download runs.
			noti.flags |= Notification.FLAG_ONGOING_EVENT;
			noti.tickerText = null;

			notiManager.notify(Integer.parseInt(String.format("%d%s", info.productId, info.videoAttrTypeCode)), noti);
		} else {
			// Clears the "02" and "01" variants, for example 12302 and 12301 for product 123,
			// before posting the completion notice.
			notiManager.cancel(Integer.parseInt(String.format("%d%s", info.productId, "02")));
			notiManager.cancel(Integer.parseInt(String.format("%d%s", info.productId, "01")));

			Intent dummyintent = new Intent(context, NotificationDummy.class);
			dummyintent.setAction(Intent.ACTION_MAIN);
			dummyintent.addCategory(Intent.CATEGORY_LAUNCHER);
			dummyintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dummyintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			dummyintent.putExtra("fromNotification", true);
			dummyintent.putExtra("download_finish", true);
			dummyintent.putExtra("product_id", info.productId);
			dummyintent.putExtra("parent_product_id", info.format);
			PendingIntent intent = PendingIntent.getActivity(context.getApplicationContext(), info.productId, dummyintent, PendingIntent.FLAG_UPDATE_CURRENT);

			views.setTextViewText(R.id.tv_notifi_download_status, context.getText(R.string.download_completed));
			views.setViewVisibility(R.id.tv_notifi_download_percent, View.GONE);
			views.setViewVisibility(R.id.pb_notifi_download, View.GONE);
			views.setProgressBar(R.id.pb_notifi_download, 100, 100, false);

			noti.tickerText = context.getText(R.string.app_name);
			noti.contentView = views;
			noti.contentIntent = intent;

			// Plain assignment replaces any earlier flags, so the completion notice is not ongoing
			// and disappears when tapped.
			noti.flags = Notification.FLAG_AUTO_CANCEL;
			noti.tickerText = null;

			notiManager.notify(Integer.parseInt(String.format("%d%s", info.productId, info.videoAttrTypeCode)), noti);
		}
	}
}

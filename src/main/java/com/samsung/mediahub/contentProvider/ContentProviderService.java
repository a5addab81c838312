/*
 * Bound service that queues content requests from clients and runs each on its own RequestThread.
 * It also runs image transfers on TransferWorker threads. Clients go through the binder:
 * enqueueRequest adds a RequestMessage with a new id to a FIFO list and starts one drain thread.
 * That thread takes requests in order and starts a worker, or broadcasts an error when the network
 * is down. Workers report back through responseHandler and imageHandler, which broadcast results
 * and drop finished entries from the shared maps. onCreate sets up the HTTP, image cache and image
 * loader libraries, and onDestroy releases them.
 */
package com.samsung.mediahub.contentProvider;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.samsung.mediahub.common.MediaHubUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ContentProviderService extends Service {
	/**
	 * Maps a request id to its running RequestThread, so cancelRequest can reach it.
	 * responseHandler removes each entry once a reply arrives.
	 */
	private HashMap workers = new HashMap();
	/**
	 * Maps an image task id to its TransferWorker, so stopImageTask can cancel it.
	 */
	private HashMap imageTasks = new HashMap();
	private List pendingRequests = Collections.synchronizedList(new ArrayList());
	/**
	 * Static, so it is shared by every instance. Ids start at 1 because incrementAndGet runs
	 * before the first use.
	 */
	private static AtomicLong requestIdCounter = new AtomicLong(0);
	/**
	 * Read and written only while holding the service's monitor.
	 */
	private boolean isProcessing = false;
		
	/**
	 * Each remote call hands off to the service. Only enqueueRequest also starts the drain thread,
	 * once the request is in the queue.
	 */
	IContentProviderService.RemoteStub binder = new IContentProviderService.RemoteStub() {				
		@Override
		public boolean acceptFlag(boolean flag) {
			return flag;
		}
		
		@Override
		public long nextRequestId() {
			return ContentProviderService.this.nextRequestId();
		}
		
		@Override
		public long enqueueRequest(int requestType, Bundle extras) {
			long request = ContentProviderService.this.enqueueRequest(requestType, extras);
			ContentProviderService.this.startProcessingThread();
			return request;
		}
		
		@Override
		public void cancelRequest(long requestId) {
			ContentProviderService.this.cancelRequest(requestId);
		}
		
		@Override
		public long startImageTask(long imageTaskId, int type) {
			ContentProviderService.this.startImageTask(imageTaskId, type);
			// Hands back the caller's id unchanged. No new id is created for image tasks.
			return imageTaskId;			
		}
		
		@Override
		public void stopImageTask(long imageTaskId) {
			ContentProviderService.this.stopImageTask(imageTaskId);
		}
		
		@Override
		public boolean isNetworkConnected() {
			return ContentProviderService.this.isNetworkConnected();
		}
	};
	
	private long enqueueRequest(int requestType, Bundle extras) {
		long requestId = ContentProviderService.this.nextRequestId();
		
		RequestMessage msg = new RequestMessage();
		msg.requestId = requestId;
		msg.requestType = requestType;
		msg.extras = extras;
		pendingRequests.add(msg);
		
		return requestId;
	}
	
	private void startImageTask(long imageTaskId, int type) {
		TransferWorker worker = new TransferWorker(imageTaskId, type, imageHandler);
		worker.start();
		imageTasks.put(imageTaskId, worker);
	}
	
	/**
	 * Broadcasts only when isNetworkConnected is true. Otherwise image updates are dropped.
	 */
	private void notifyImageUpdated(long requestId, boolean isFinished) {
		if(MediaHubUtils.isNetworkConnected(this)) {
			Intent intent = new Intent("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
			intent.putExtra("req_finished", isFinished);
			intent.putExtra("request_id", requestId);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * After onDestroy sets the counter to null, a new counter is made here, so ids restart at 1.
	 */
	private long nextRequestId() {
		if(requestIdCounter == null)
			requestIdCounter = new AtomicLong(0);
		
		return requestIdCounter.incrementAndGet();
	}
	
	/**
	 * A message with what -1 drops the task and sends no broadcast. Any other what either sends a
	 * progress broadcast or, when finished, removes the task and sends a final broadcast. The
	 * final broadcast is sent only if the task map is not empty.
	 */
	public Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long requestId = msg.getData().getLong("request_id");
			boolean isFinished = msg.getData().getBoolean("response_finish", false);
			
			if(ContentProviderService.this.imageTasks == null)
				ContentProviderService.this.imageTasks = new HashMap();
			
			switch(msg.what) {
			case -1: 
				ContentProviderService.this.imageTasks.remove(requestId);
				break;
			default:
				if(isFinished) {
					if(ContentProviderService.this.imageTasks.size() > 0) {
						ContentProviderService.this.imageTasks.remove(requestId);
						ContentProviderService.this.notifyImageUpdated(requestId, true);
					}
				} else {
					ContentProviderService.this.notifyImageUpdated(requestId, false);
				}
			}			
		}
	};
	
	/**
	 * Expects the bundle to carry the request under "req_message". Only what 0 is broadcast, with
	 * the whole bundle as extras. Every reply removes the request's worker, whatever its what
	 * value.
	 */
	public Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			Bundle bundle = msg.getData();
			RequestMessage req = (RequestMessage) bundle.getParcelable("req_message");

			switch (msg.what) {
			case 0:
				// response OK
				Intent intent = new Intent("com.samsung.mediahub.contentProvider.RESPONSE");
				intent.putExtras(bundle);
				ContentProviderService.this.sendBroadcast(intent);
				break;
			}

			// Cleanup
			if(workers == null)
				workers = new HashMap();
			workers.remove(Long.valueOf(req.requestId));
		}
	};

	/**
	 * Removing an entry shifts later entries left, so toBeRemoved moves the index back. For ids
	 * [5,7,5] and a cancel of 5: the entry at 0 is removed, index 0 is then 7, index 1 is the
	 * second 5 and is removed, leaving [7]. Then any running worker is cancelled and the cached
	 * result dropped.
	 */
	protected void cancelRequest(long requestId) {
		int toBeRemoved = 0;
		synchronized (pendingRequests) {
			int size = pendingRequests.size();
			for (int i = 0; i < size; i++) {
				RequestMessage msg = (RequestMessage) pendingRequests.get(i - toBeRemoved); 
				if (msg.requestId == requestId) {
					pendingRequests.remove(i - toBeRemoved++);
				}
			}
		}
		
		RequestThread request = (RequestThread) workers.get(requestId);
		if(request != null)
			request.cancel();
		
		ResultCache.discardObject(requestId);
	}
	
	private void startWorker(RequestMessage msg) {
		if (msg != null) {
			RequestThread thread = new RequestThread(this, msg,
					responseHandler);
			thread.start();
			// Put in the map after start, so a very fast reply may reach responseHandler before
			// the entry exists.
			workers.put(msg.requestId, thread);
		}
	}
	
	/**
	 * Takes the oldest request. If the device is offline, the request gets an error broadcast and
	 * no worker starts. The catch covers the list being emptied, for example by cancelRequest,
	 * between the size check and the remove.
	 */
	private void processNextMessage() {		
		if (pendingRequests.size() > 0) {
			try {
				RequestMessage msg = (RequestMessage) pendingRequests.remove(0);
				if(MediaHubUtils.isNetworkConnected(this)) {
					startWorker(msg);
				} else {
					sendErrorResponse(msg);
				}
			} catch (IndexOutOfBoundsException e) {
				MediaHubUtils.logInfo("MediaHubAPP", "processMessage() IndexOutOfBoundsException !!! ");
				e.printStackTrace();
			}
		}
	}
	
	private boolean hasPendingMessages() {
		return !pendingRequests.isEmpty();
	}
	
	private synchronized void startProcessingThread() {
		// Only one drain loop runs; the flag is set and cleared under the service lock.
		if (isProcessing) {
			return;
		}
		isProcessing = true;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					// The emptiness check and the flag reset share one lock with
					// startProcessingThread. A request added at that moment is either seen by this
					// loop or starts a new thread.
					synchronized (ContentProviderService.this) {
						if (!ContentProviderService.this.hasPendingMessages()) {
							isProcessing = false;
							return;
						}
					}
					// Runs outside the lock, so clients can still enqueue and cancel while a
					// request is handed off.
					ContentProviderService.this.processNextMessage();
				}
			}
		});

		thread.start();		
	}
	
	public boolean isNetworkConnected() {
		return MediaHubUtils.isNetworkConnected(this);
	}
	
	private void stopImageTask(long imageTaskId) {
		TransferWorker worker = (TransferWorker) imageTasks.get(imageTaskId);
		if(worker != null)
			worker.cancel();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		MediaHubUtils.printAppInfo(this);
		
		com.app.lib.core.net.http.HttpClientManager.getInstance().initConnManager();
		com.app.cache.ImageCache.getInstance().init(getCacheDir());
		com.app.lib.core.net.image.ImageLoader.getInstance().init();
	}
	
	/**
	 * Uses the same action as a success reply, with response_msg false and error_code 1, so
	 * clients tell the two apart by these extras.
	 */
	public void sendErrorResponse(RequestMessage req) {
		Intent intent = new Intent("com.samsung.mediahub.contentProvider.RESPONSE");
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("req_message", req);
		bundle.putBoolean("response_msg", false);
		bundle.putInt("error_code", 1);
		
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	
	@Override
    public boolean onUnbind(Intent intent){ 
		return super.onUnbind(intent);
    }
	
	/**
	 * Disconnects the helper, resets and empties the queue, and shuts down the libraries set up in
	 * onCreate. Then it nulls the collections and the static counter, which nextRequestId rebuilds
	 * on the next use.
	 */
	@Override
	public void onDestroy() {
		if (ContentProviderHelper.isConnected())
			ContentProviderHelper.getInstance().disconnect();
		
		if (requestIdCounter != null)
			requestIdCounter.set(0);
		
		if(pendingRequests != null)
			pendingRequests.clear();
		
		com.app.lib.core.net.http.HttpClientManager.getInstance().shutdown();
		com.app.cache.ImageCache.getInstance().release();
		com.app.lib.core.net.image.ImageLoader.getInstance().reset();
		
		imageTasks = null;
		workers = null;
		pendingRequests = null;
		requestIdCounter = null;
		
		super.onDestroy();
	}
}

/*
 * Fetches the images for one request on two threads that drain a shared KeyQueue of keys. The
 * constructor takes the list that ContentProviderHelper.submitList cached under the request id out
 * of ResultCache, and queues each item's label or sub-label depending on openData. start runs
 * primaryTask and secondaryTask, which have the same loop: keys ImageLoader already holds are
 * removed, others go to cacheDrawable along with the request id and response handler, and are
 * removed on success or touched on failure. cancel clears the queue and sets it to null; a loop
 * that then sees null posts a finish message with what -1 to the handler.
 */
package com.samsung.mediahub.contentProvider;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.lib.core.net.image.ImageLoader;
import com.app.lib.core.net.image.KeyQueue;
import com.samsung.mediahub.common.CommonStructure;

import java.io.IOException;
import java.util.ArrayList;

public class TransferWorker {
	/**
	 * Volatile so both worker threads see cancel set it to null; each loop copies it to a local or
	 * re-checks it just before use.
	 */
	private volatile KeyQueue pendingItems;
	private Handler responseHandler;
	private long requestId;
	
	Runnable primaryTask = new Runnable() {
		public void run() {
			if(pendingItems == null)
				return;
			String key = pendingItems.pollFirst();
			while (key != null) {
				if(pendingItems != null) {
					if(ImageLoader.getInstance().hasDrawable(key)){
						KeyQueue queue = pendingItems;
						// Checked again because cancel can set the field to null between the outer
						// check and this use.
						if(queue == null) { sendFinish(-1); return; }
						queue.remove(key);
					}else{
						try{
				        	if(ImageLoader.getInstance().cacheDrawable(key, requestId, responseHandler)){
							if(pendingItems == null) { sendFinish(-1); return; }
							pendingItems.remove(key);
				        	}else{
				        		if(pendingItems == null) { sendFinish(-1); return; }
				        		pendingItems.touch(key);
				        	}
				        } catch (IOException e) {
							// An IOException ends this thread without sending a finish message;
							// any other exception is logged and the loop moves on to the next key.
							e.printStackTrace();
			        		return;
						} catch (Exception e){
							e.printStackTrace();
						}
					}
		        	KeyQueue queue = pendingItems;
		        	if(queue != null){	
		        		key = queue.pollFirst();
		        	}else{
		        		sendFinish(-1);
		        		break;	
		        	}
				}else{
					sendFinish(-1);
					break;
				}
			}
		}
	};
	

	Runnable secondaryTask = new Runnable() {
		public void run() {
			if(pendingItems == null)
				return;
			String key = pendingItems.pollFirst();
			while (key != null) {
				if(pendingItems != null) {	
					if(ImageLoader.getInstance().hasDrawable(key)){
						KeyQueue queue = pendingItems;
						if(queue == null) { sendFinish(-1); return; }
						queue.remove(key);
					}else{
						try{
				        	if(ImageLoader.getInstance().cacheDrawable(key, requestId, responseHandler)){
								if(pendingItems == null) { sendFinish(-1); return; }
								pendingItems.remove(key);
				        	}else{
				        		if(pendingItems == null) { sendFinish(-1); return; }
				        		pendingItems.touch(key);
				        	}
				        } catch (IOException e) {
							e.printStackTrace();
			        		return;
						} catch (Exception e){
							e.printStackTrace();
						}
					}
			        KeyQueue queue = pendingItems;
			        if(queue != null){	
			    		key = queue.pollFirst();
			        }else{
			        	sendFinish(-1);
			        	break;	
			        }
				}else{
					sendFinish(-1);
					break;
				}
			}
		}
	};
	
	/**
	 * The bundle carries the request id and response_finish set to true; every caller in this
	 * class passes -1.
	 */
	private void sendFinish(int msgId){
		Bundle bundle = new Bundle();
		bundle.putLong("request_id", requestId);
		bundle.putBoolean("response_finish", true);
		Message msg = new Message();
		msg.what = msgId;
		msg.setData(bundle);
		responseHandler.sendMessage(msg);
	}
	
	/**
	 * openData 0 queues labels and 1 queues sub-labels; any other value leaves the queue empty.
	 * removeList takes the list out of the cache, so it is consumed once.
	 */
	public TransferWorker(long requestId, int openData, Handler responseHandler) {
		this.pendingItems = new KeyQueue();
		this.responseHandler = responseHandler;
		this.requestId = requestId;
		ArrayList<CommonStructure.Labeled> data = (ArrayList<CommonStructure.Labeled>) ResultCache.removeList(requestId);
		
		for(CommonStructure.Labeled l : data) {
			switch(openData) {
			case 0:
				pendingItems.add(l.getLabel());
				break;

			case 1:
				pendingItems.add(l.getSubLabel());
				break;
			}
		}
	}
	
	/**
	 * Both threads poll the same queue, so each key is handled by whichever thread takes it first.
	 */
	public void start() {
		new Thread(primaryTask).start();
		new Thread(secondaryTask).start();
	}
	
	/**
	 * A second call does nothing because the queue is already null.
	 */
	public void cancel() {
		if(pendingItems != null){
			pendingItems.clear();
			pendingItems = null;
		}
	}
}

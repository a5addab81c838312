/*
 * Keeps one process-wide binding to a content provider service and forwards requests to it through
 * a remote interface. connect creates the single instance and binds the service by intent action,
 * limited to the app's own package. The shared ServiceConnection fills the static remoteService
 * and connected flag and broadcasts READY, or clears them and broadcasts DISCONNECTED.
 * sendRequest, submitList and cancelRequest all go through the static remoteService and return -1
 * or do nothing when it is absent. disconnect unbinds, broadcasts and resets every static field,
 * so a later connect binds anew; getInstance returns null until connect has run.
 */
package com.samsung.mediahub.contentProvider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.mediahub.common.MediaHubUtils;

import java.util.ArrayList;

public class ContentProviderHelper {

    /**
     * True between onServiceConnected and either onServiceDisconnected or clearState.
     */
    private static boolean connected = false;

    static private ContentProviderHelper instance = null;
    static private Context appContext = null;
    static private IContentProviderService remoteService;

    private ContentProviderHelper() {
        // Relies on appContext being assigned before construction, which connect does.
        MediaHubUtils.printAppInfo(ContentProviderHelper.appContext);
    }

    static private ServiceConnection serviceConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
        	MediaHubUtils.logInfo("MediaHubAPP", "ContentProviderHelper.mSrvConn.onServiceConnected()");
        	
        	// asInterface turns the raw binder into the callable service interface that the
        	// request methods use.
        	remoteService = IContentProviderService.RemoteStub.asInterface(service);
            connected = true;
            // Tells listeners that sendRequest and submitList can now reach the service.
            appContext.sendBroadcast(new Intent("com.samsung.mediahub.contentProvider.READY"));
        }

        // Called when the connection with the service disconnects
        public void onServiceDisconnected(ComponentName className) {
        	MediaHubUtils.logInfo("MediaHubAPP", "ContentProviderHelper.mSrvConn.onServiceDisconnected()");
            remoteService = null;
            connected = false;
            appContext.sendBroadcast(new Intent("com.samsung.mediahub.contentProvider.DISCONNECTED"));
        }
    };

    static public ContentProviderHelper getInstance() {
        return instance;
    }

    /**
     * Only the first call after clearState binds; later calls return the existing instance and
     * ignore their context. Binding uses the application context so the binding is not tied to the
     * caller's lifetime.
     */
    static public ContentProviderHelper connect(final Context context) {
        if(instance == null) {
            appContext = context;
            instance = new ContentProviderHelper();
            if(!ContentProviderHelper.connected) {
                context.getApplicationContext().bindService(new Intent("com.samsung.mediahub.contentProvider.ContentProviderService").setPackage(context.getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        return instance;
    }

    static public boolean isConnected() {
        return connected;
    }

    /**
     * Does not unbind; disconnect calls this only after unbindService.
     */
    static public void clearState() {
        connected = false;
        instance = null;
        appContext = null;
        remoteService = null;
    }
    
    /**
     * Returns the service's value, or -1 when not connected or when the remote call throws.
     */
    public long sendRequest(int what, final Bundle data) {
    	long res = -1;
    	try{
	        if(connected && remoteService != null) {
	            res = remoteService.enqueueRequest(what, data);
	        }else{
	        	res = -1;
	        }
    	} catch(final RemoteException e){
    		e.printStackTrace();
    	} catch(final NullPointerException e){
    		e.printStackTrace();
    	}
    	return res;
    }

	/**
	 * The list is cached under the new id before startImageTask so the service can find it. If
	 * the service is gone or nextRequestId fails, -1 is returned.
	 */
	public long submitList(final ArrayList list, int contentType) {
		long requestId = -1;
		try{
			requestId = remoteService.nextRequestId();
			// The list must be cached before startImageTask so the worker can remove it by this
			// id; if startImageTask throws here, the new id is still returned.
			ResultCache.putList(requestId, list);
			remoteService.startImageTask(requestId, contentType);
		} catch(final RemoteException e){
			e.printStackTrace();
		} catch(final NullPointerException e){
			e.printStackTrace();
		}
		return requestId;
	}
    
    public RequestMessage getRequestMessage(final Bundle data) {
        // Returns null when the bundle has no "req_message" entry.
        return data.getParcelable("req_message");
    }
    
    public void cancelRequest(long requestId) {
    	try{
	        // Negative ids, such as the -1 failure value from submitList, are never sent to the
	        // service.
	        if(requestId >= 0 && remoteService != null) {
	            remoteService.cancelRequest(requestId);
	        }
    	} catch(final RemoteException e){
    		e.printStackTrace();
    	} catch(final NullPointerException e){
    		e.printStackTrace();
    	}
    }
    
    public boolean matchesRequestId(RequestMessage msg, long requestId) {
        return requestId == msg.requestId;
    }


    /**
     * Does nothing unless connect has run. It broadcasts DISCONNECTED itself because unbindService
     * does not trigger onServiceDisconnected.
     */
    public void disconnect() {
    	try{
    		if(appContext != null){
    			appContext.getApplicationContext().unbindService(serviceConnection);
    			appContext.sendBroadcast(new Intent("com.samsung.mediahub.contentProvider.DISCONNECTED"));
        		clearState();
    		}
    	}catch(final Exception e){
    		e.printStackTrace();
    	}
    }
}

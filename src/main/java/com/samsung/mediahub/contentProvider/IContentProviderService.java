package com.samsung.mediahub.contentProvider;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder of ContentProviderService. Results pass through the static ResultCache, so the
 * service runs in the app's own process and the binder is only used locally.
 */
public interface IContentProviderService extends IInterface {

    long enqueueRequest(int requestType, Bundle extras) throws RemoteException;

    long nextRequestId() throws RemoteException;

    void cancelRequest(long requestId) throws RemoteException;

    long startImageTask(long imageTaskId, int type) throws RemoteException;

    void stopImageTask(long imageTaskId) throws RemoteException;

    boolean isNetworkConnected() throws RemoteException;

    boolean acceptFlag(boolean flag) throws RemoteException;

    abstract class RemoteStub extends Binder implements IContentProviderService {
        private static final String DESCRIPTOR = "com.samsung.mediahub.contentProvider.IContentProviderService";

        public RemoteStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service's own stub for a binder of this process, or null.
         */
        public static IContentProviderService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (IContentProviderService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

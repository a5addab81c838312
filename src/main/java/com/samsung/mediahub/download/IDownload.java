/*
 * Defines the remote interface of the download service and the binder code that carries its twelve
 * calls between processes. On the calling side, Proxy writes the interface token and the arguments
 * into a Parcel, sends them as a numbered transaction, and reads back an exception marker and then
 * the result. On the service side, Stub.onTransact checks the token, reads the arguments in the
 * same order, calls the method the service implements, and writes the marker and the result. The
 * transaction numbers and argument order must agree between the two halves: 1 startDownload, 2
 * updateDownload, 3 stopAll, 4 isDownloading, 5 checkDownloaded, 6 getDownloadState, 7
 * getCurrentTitle, 8 setSavePath, 9 getFileName, 10 getCurrentInfo, 11 getDownloadedSize, 12
 * pauseDownload.
 */
package com.samsung.mediahub.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract interface IDownload extends IInterface
{
  public abstract boolean checkDownloaded(int productId, String videoAttrTypeCode)
    throws RemoteException;

  public abstract DownloadInfo getCurrentInfo()
    throws RemoteException;

  public abstract String getCurrentTitle()
    throws RemoteException;

  public abstract int getDownloadState()
    throws RemoteException;

  public abstract long getDownloadedSize()
    throws RemoteException;

  public abstract String getFileName(int productId)
    throws RemoteException;

  public abstract boolean isDownloading()
    throws RemoteException;

  public abstract void pauseDownload(int id)
    throws RemoteException;

  public abstract void setSavePath(String path, int drmLevel)
    throws RemoteException;

  public abstract void startDownload(DownloadInfo info, boolean startNext)
    throws RemoteException;

  public abstract void stopAll()
    throws RemoteException;

  public abstract void updateDownload(DownloadInfo info, int position)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IDownload
  {
    /**
     * Registers this object under the descriptor so queryLocalInterface can return it to callers
     * in the same process.
     */
    public Stub()
    {
      attachInterface(this, "com.samsung.mediahub.download.IDownload");
    }

    /**
     * Returns null for a null binder, the object itself when the service lives in this process,
     * and a Proxy otherwise. In the local case calls skip parceling, so a DownloadInfo keeps its
     * context and file.
     */
    public static IDownload asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.samsung.mediahub.download.IDownload");
      if ((localInterface != null) && ((localInterface instanceof IDownload)))
        return (IDownload)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        // Codes not listed here are passed on to Binder.onTransact.
        return super.onTransact(code, data, reply, flags);
      // The reply is the descriptor string.
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.samsung.mediahub.download.IDownload");
        return true;
      case 1:
      {
        // enforceInterface throws if the caller's token is not this descriptor, so a transaction
        // meant for another interface is rejected before any argument is read.
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        // A leading int of 0 stands for a null DownloadInfo; otherwise the object follows, as
        // Proxy.startDownload writes it.
        DownloadInfo info = data.readInt() != 0 ? (DownloadInfo)DownloadInfo.CREATOR.createFromParcel(data) : null;
        boolean startNext = data.readInt() != 0;
        startDownload(info, startNext);
        // The no-exception marker is written before any result, matching the Proxy, which calls
        // readException before reading a value.
        reply.writeNoException();
        return true;
      }
      case 2:
      {
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        DownloadInfo info = data.readInt() != 0 ? (DownloadInfo)DownloadInfo.CREATOR.createFromParcel(data) : null;
        // The position is read after the DownloadInfo, which is the order Proxy.updateDownload
        // writes them in.
        updateDownload(info, data.readInt());
        reply.writeNoException();
        return true;
      }
      case 3:
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        stopAll();
        reply.writeNoException();
        return true;
      case 4:
      {
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        boolean downloading = isDownloading();
        reply.writeNoException();
        reply.writeInt(downloading ? 1 : 0);
        return true;
      }
      case 5:
      {
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        // Java evaluates arguments left to right, so the int is read before the string, matching
        // Proxy.checkDownloaded.
        boolean downloaded = checkDownloaded(data.readInt(), data.readString());
        reply.writeNoException();
        reply.writeInt(downloaded ? 1 : 0);
        return true;
      }
      case 6:
      {
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        int state = getDownloadState();
        reply.writeNoException();
        reply.writeInt(state);
        return true;
      }
      case 7:
      {
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        String str = getCurrentTitle();
        reply.writeNoException();
        reply.writeString(str);
        return true;
      }
      case 8:
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        // Reads the path and then the DRM level, in the order Proxy.setSavePath writes them.
        setSavePath(data.readString(), data.readInt());
        reply.writeNoException();
        return true;
      case 9:
      {
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        String fileName = getFileName(data.readInt());
        reply.writeNoException();
        reply.writeString(fileName);
        return true;
      }
      case 10:
      {
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        DownloadInfo info = getCurrentInfo();
        reply.writeNoException();
        // Same null flag as for arguments; the object is written as a return value.
        if (info != null)
        {
          reply.writeInt(1);
          info.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
      case 11:
      {
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        long size = getDownloadedSize();
        reply.writeNoException();
        reply.writeLong(size);
        return true;
      }
      case 12:
        data.enforceInterface("com.samsung.mediahub.download.IDownload");
        pauseDownload(data.readInt());
        reply.writeNoException();
        return true;
      }
    }

    private static class Proxy
      implements IDownload
    {
      /**
       * Binder of the remote service; every Proxy method sends its transaction through it.
       */
      private IBinder mRemote;

      Proxy(IBinder binder)
      {
        this.mRemote = binder;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      /**
       * Like every Proxy method, this obtains pooled Parcels and recycles both in finally, so they
       * are returned even when transact or readException throws.
       */
      public boolean checkDownloaded(int productId, String videoAttrTypeCode)
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          data.writeInt(productId);
          data.writeString(videoAttrTypeCode);
          // Flag 0 makes this a blocking call that waits for the service's reply.
          this.mRemote.transact(5, data, reply, 0);
          // Rethrows any exception the service wrote in place of the no-exception marker, before a
          // result is read.
          reply.readException();
          int i = reply.readInt();
          if (i != 0)
            bool = true;
          return bool;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public DownloadInfo getCurrentInfo()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(10, data, reply, 0);
          reply.readException();
          // A flag of 0 means the service had no current download, and null is returned.
          if (reply.readInt() != 0)
            return (DownloadInfo)DownloadInfo.CREATOR.createFromParcel(reply);
          DownloadInfo info = null;
          return info;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getCurrentTitle()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int getDownloadState()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public long getDownloadedSize()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(11, data, reply, 0);
          reply.readException();
          long l = reply.readLong();
          return l;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getFileName(int productId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          data.writeInt(productId);
          // Code 9, which onTransact maps to getFileName; the name comes back as a string that may
          // be null.
          this.mRemote.transact(9, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isDownloading()
        throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0)
            bool = true;
          return bool;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void pauseDownload(int id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          data.writeInt(id);
          // Code 12, which onTransact maps to pauseDownload.
          this.mRemote.transact(12, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setSavePath(String path, int drmLevel)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          data.writeString(path);
          data.writeInt(drmLevel);
          this.mRemote.transact(8, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void startDownload(DownloadInfo info, boolean startNext)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          if (info != null)
          {
            data.writeInt(1);
            // Uses flag 0 here, unlike the PARCELABLE_WRITE_RETURN_VALUE used for the reply in
            // onTransact; DownloadInfo.writeToParcel ignores flags either way.
            info.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Booleans travel as ints, with 1 for true, and Stub reads any nonzero value as true.
          data.writeInt(startNext ? 1 : 0);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void stopAll()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void updateDownload(DownloadInfo info, int position)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          if (info != null)
          {
            data.writeInt(1);
            info.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // The position goes after the DownloadInfo, matching the order in which onTransact reads
          // it for code 2.
          data.writeInt(position);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}

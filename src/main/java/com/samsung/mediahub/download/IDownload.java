package com.samsung.mediahub.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the download service. Proxy and Stub must use the same transaction code for
 * each method: 1 start, 2 update, 3 stopAll, 4 isDownloading, 5 checkDownloaded, 6 state, 7 title,
 * 8 setSavePath, 9 getFileName, 10 getCurrentInfo, 11 downloaded size, 12 pause.
 */
public abstract interface IDownload extends IInterface
{
  public abstract boolean checkDownloaded(int paramInt, String paramString)
    throws RemoteException;

  public abstract DownloadInfo getCurrentInfo()
    throws RemoteException;

  public abstract String getCurrentTitle()
    throws RemoteException;

  public abstract int getDownloadState()
    throws RemoteException;

  public abstract long getDownloadedSize()
    throws RemoteException;

  public abstract String getFileName(int paramInt)
    throws RemoteException;

  public abstract boolean isDownloading()
    throws RemoteException;

  public abstract void pauseDownload(int paramInt)
    throws RemoteException;

  public abstract void setSavePath(String paramString, int paramInt)
    throws RemoteException;

  public abstract void startDownload(DownloadInfo paramDownloadInfo, boolean paramBoolean)
    throws RemoteException;

  public abstract void stopAll()
    throws RemoteException;

  public abstract void updateDownload(DownloadInfo paramDownloadInfo, int paramInt)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IDownload
  {
    public Stub()
    {
      // The descriptor written here must match the token that every Proxy call writes, or
      // enforceInterface rejects the call.
      attachInterface(this, "com.samsung.mediahub.download.IDownload");
    }

    /**
     * In the same process, the local Stub is returned and calls pass the DownloadInfo object
     * itself. Across processes, the Proxy parcels it, and only the fields DownloadInfo writes
     * arrive.
     */
    public static IDownload asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null)
        return null;
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.samsung.mediahub.download.IDownload");
      // Null binder gives null; a binder from another process gets a Proxy.
      if ((localIInterface != null) && ((localIInterface instanceof IDownload)))
        return (IDownload)localIInterface;
      return new Proxy(paramIBinder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      switch (paramInt1)
      {
      default:
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      // This is the value of IBinder.INTERFACE_TRANSACTION; the reply is the descriptor string.
      case 1598968902:
        paramParcel2.writeString("com.samsung.mediahub.download.IDownload");
        return true;
      case 1:
      {
        // enforceInterface throws SecurityException when the caller's token is a different
        // descriptor.
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        // Reads a leading int flag: 0 means a null DownloadInfo, and anything else means one
        // follows. Arguments must be read in the order the Proxy wrote them.
        DownloadInfo localDownloadInfo2 = paramParcel1.readInt() != 0 ? (DownloadInfo)DownloadInfo.CREATOR.createFromParcel(paramParcel1) : null;
        boolean bool2 = paramParcel1.readInt() != 0;
        startDownload(localDownloadInfo2, bool2);
        paramParcel2.writeNoException();
        return true;
      }
      case 2:
      {
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        DownloadInfo localDownloadInfo1 = paramParcel1.readInt() != 0 ? (DownloadInfo)DownloadInfo.CREATOR.createFromParcel(paramParcel1) : null;
        // The DownloadInfo is read before the position int, which is the order the Proxy writes
        // them.
        updateDownload(localDownloadInfo1, paramParcel1.readInt());
        paramParcel2.writeNoException();
        return true;
      }
      case 3:
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        stopAll();
        paramParcel2.writeNoException();
        return true;
      case 4:
      {
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        boolean bool4 = isDownloading();
        paramParcel2.writeNoException();
        // Booleans travel as ints: 1 for true, 0 for false. The Proxy treats any nonzero value as
        // true.
        paramParcel2.writeInt(bool4 ? 1 : 0);
        return true;
      }
      case 5:
      {
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        boolean bool3 = checkDownloaded(paramParcel1.readInt(), paramParcel1.readString());
        paramParcel2.writeNoException();
        paramParcel2.writeInt(bool3 ? 1 : 0);
        return true;
      }
      case 6:
      {
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        int state = getDownloadState();
        paramParcel2.writeNoException();
        paramParcel2.writeInt(state);
        return true;
      }
      case 7:
      {
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        String str = getCurrentTitle();
        paramParcel2.writeNoException();
        paramParcel2.writeString(str);
        return true;
      }
      case 8:
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        setSavePath(paramParcel1.readString(), paramParcel1.readInt());
        paramParcel2.writeNoException();
        return true;
      case 9:
      {
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        String localObject = getFileName(paramParcel1.readInt());
        paramParcel2.writeNoException();
        paramParcel2.writeString(localObject);
        return true;
      }
      case 10:
      {
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        DownloadInfo localDownloadInfo = getCurrentInfo();
        paramParcel2.writeNoException();
        // Same null flag as for arguments. Flag 1 is PARCELABLE_WRITE_RETURN_VALUE because the
        // object is a return value.
        if (localDownloadInfo != null)
        {
          paramParcel2.writeInt(1);
          localDownloadInfo.writeToParcel(paramParcel2, 1);
          return true;
        }
        paramParcel2.writeInt(0);
        return true;
      }
      case 11:
      {
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        long l = getDownloadedSize();
        paramParcel2.writeNoException();
        paramParcel2.writeLong(l);
        return true;
      }
      case 12:
        paramParcel1.enforceInterface("com.samsung.mediahub.download.IDownload");
        pauseDownload(paramParcel1.readInt());
        paramParcel2.writeNoException();
        return true;
      }
    }

    /**
     * Client side: each call writes the token, then the arguments, transacts synchronously with
     * flags 0, and rethrows any exception the service wrote.
     */
    private static class Proxy
      implements IDownload
    {
      private IBinder mRemote;

      Proxy(IBinder paramIBinder)
      {
        this.mRemote = paramIBinder;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public boolean checkDownloaded(int paramInt, String paramString)
        throws RemoteException
      {
        boolean bool = false;
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          localParcel1.writeInt(paramInt);
          localParcel1.writeString(paramString);
          this.mRemote.transact(5, localParcel1, localParcel2, 0);
          // readException runs before the result is read, so a remote exception is rethrown
          // instead of being parsed as data.
          localParcel2.readException();
          int i = localParcel2.readInt();
          if (i != 0)
            bool = true;
          return bool;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public DownloadInfo getCurrentInfo()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(10, localParcel1, localParcel2, 0);
          localParcel2.readException();
          // A 0 flag means the service had no current download, so null is returned.
          if (localParcel2.readInt() != 0)
            return (DownloadInfo)DownloadInfo.CREATOR.createFromParcel(localParcel2);
          DownloadInfo localDownloadInfo = null;
          return localDownloadInfo;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public String getCurrentTitle()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(7, localParcel1, localParcel2, 0);
          localParcel2.readException();
          String str = localParcel2.readString();
          return str;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public int getDownloadState()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(6, localParcel1, localParcel2, 0);
          localParcel2.readException();
          int i = localParcel2.readInt();
          return i;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public long getDownloadedSize()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(11, localParcel1, localParcel2, 0);
          localParcel2.readException();
          long l = localParcel2.readLong();
          return l;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public String getFileName(int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          localParcel1.writeInt(paramInt);
          this.mRemote.transact(9, localParcel1, localParcel2, 0);
          localParcel2.readException();
          String str = localParcel2.readString();
          return str;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public boolean isDownloading()
        throws RemoteException
      {
        boolean bool = false;
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(4, localParcel1, localParcel2, 0);
          localParcel2.readException();
          int i = localParcel2.readInt();
          if (i != 0)
            bool = true;
          return bool;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public void pauseDownload(int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          localParcel1.writeInt(paramInt);
          this.mRemote.transact(12, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public void setSavePath(String paramString, int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          localParcel1.writeString(paramString);
          localParcel1.writeInt(paramInt);
          this.mRemote.transact(8, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public void startDownload(DownloadInfo paramDownloadInfo, boolean paramBoolean)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          // Writes the null flag that Stub case 1 reads first; the startNext boolean follows as an
          // int.
          if (paramDownloadInfo != null)
          {
            localParcel1.writeInt(1);
            paramDownloadInfo.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          localParcel1.writeInt(paramBoolean ? 1 : 0);
          this.mRemote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public void stopAll()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          this.mRemote.transact(3, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public void updateDownload(DownloadInfo paramDownloadInfo, int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.mediahub.download.IDownload");
          // The DownloadInfo, or a 0 flag, comes before the position, matching Stub case 2.
          if (paramDownloadInfo != null)
          {
            localParcel1.writeInt(1);
            paramDownloadInfo.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          localParcel1.writeInt(paramInt);
          this.mRemote.transact(2, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}

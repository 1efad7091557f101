/*
 * Binder interface through which results of a request are delivered back to this app, either as a
 * list of FileInfo for a session id and target path or as an error code. Stub is the receiving
 * side: it unpacks each incoming transaction and calls the matching method on the subclass. Proxy
 * is the sending side: it packs the arguments in the same order, sends them under the matching
 * transaction code and rethrows any exception reported back. The descriptor string and the two
 * transaction codes must match on both ends.
 */
package com.baidu.netdisk.open;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICallback extends IInterface {

	/**
	 * 错误消息
	 * 
	 * @param error
	 * @throws RemoteException
	 */
	void onError(String sid, int error) throws RemoteException;

	/**
	 * 成功反馈消息
	 * 
	 * @param filelist
	 * @throws RemoteException
	 */
	public void onResult(String sid, String targetPath, List<FileInfo> filelist) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements ICallback {
		/**
		 * Written first by Proxy as the interface token and checked by enforceInterface in
		 * onTransact, so both ends must use the same string.
		 */
		private static final String DESCRIPTOR = "com.baidu.netdisk.open.ICallback";

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.baidu.netdisk.open.ICallback
		 * interface, generating a proxy if needed.
		 */
		public static ICallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ICallback))) {
				return ((ICallback) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Reads arguments in the same order Proxy writes them, calls the implementation, then
		 * writes the no-exception marker that Proxy.readException expects.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onResult: {
				data.enforceInterface(DESCRIPTOR);
				String sid = data.readString();
				String targetPath = data.readString();
				// A list sent as null comes back as null, so onResult implementations may receive
				// a null filelist.
				List<FileInfo> filelist = data.createTypedArrayList(FileInfo.CREATOR);
				this.onResult(sid, targetPath, filelist);

				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onError: {
				data.enforceInterface(DESCRIPTOR);
				String sid = data.readString();
				int error = data.readInt();
				this.onError(sid, error);
				reply.writeNoException();
				return true;
			}
			}
			// Codes other than the two calls and the interface query fall through to Binder's
			// default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Holds the remote binder; every call obtains fresh parcels and returns them to the pool
		 * in finally, even when transact throws.
		 */
		private static class Proxy implements ICallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onError(String sid, int error) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					_data.writeString(sid);
					_data.writeInt(error);
					// Flags 0 make this a two-way call, so the caller blocks until the other side
					// has handled onError.
					mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
					// Rethrows, on this side, an exception the receiving side recorded in the
					// reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onResult(String sid, String targetPath, List<FileInfo> filelist) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sid);
					_data.writeString(targetPath);
					// Each FileInfo is written through its writeToParcel; the receiver rebuilds
					// them with FileInfo.CREATOR.
					_data.writeTypedList(filelist);
					mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION; onResult is 0 and onError is 1, and both
		 * Stub and Proxy use these constants.
		 */
		static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
	}
}

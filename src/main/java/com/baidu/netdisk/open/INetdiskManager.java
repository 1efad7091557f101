/*
 * Defines a Binder interface with one call, setCallback, which passes a callback binder and a
 * string to another process. Stub is the receiving side. Its asInterface returns the local object
 * when the binder lives in this process and otherwise wraps the binder in Proxy. Proxy writes the
 * interface token, the callback's binder and the string into a Parcel and sends them as
 * TRANSACTION_setCallback. onTransact checks the token, reads the values back in the same order
 * and calls the implementation, so both sides must agree on descriptor, code and field order.
 */
package com.baidu.netdisk.open;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 网盘服务的接口：设置回调，并传入加密后的绑定信息
 */
public interface INetdiskManager extends IInterface {

	void setCallback(ICallback callback, String data) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements INetdiskManager {
		/**
		 * Proxy writes this string as the interface token, and enforceInterface checks it in
		 * onTransact, so a caller with a different string is rejected.
		 */
		private static final String DESCRIPTOR = "com.baidu.netdisk.open.INetdiskManager";

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it when caller and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.baidu.netdisk.open.INetdiskManager
		 * interface, generating a proxy if needed.
		 */
		public static INetdiskManager asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof INetdiskManager))) {
				return ((INetdiskManager) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setCallback: {
				data.enforceInterface(DESCRIPTOR);
				// The binder is read before the string because Proxy.setCallback writes them in
				// that order.
				ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
				String str = data.readString();
				this.setCallback(callback, str);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements INetdiskManager {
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
			public void setCallback(ICallback callback, String str) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					_data.writeString(str);
					mRemote.transact(Stub.TRANSACTION_setCallback, _data, _reply, 0);
					// Rethrows here any exception that the service wrote into the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_setCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}
}

/*
 * Defines a binder interface for fetching highlight lists and a music count from another process,
 * together with its two halves. Stub is extended by the serving side; it unpacks each incoming
 * transaction and calls the matching abstract method. Proxy is handed to callers; it packs the
 * arguments into a Parcel and sends them across. Both halves share the descriptor string and the
 * numbered transaction codes, and each method's writes on one side must match the other side's
 * reads in type and order. asInterface decides which half a caller gets.
 */
package com.lge.pickmeinterface;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lge.pickmeinterface.parceldata.IHighlightInfo;

import java.util.List;

/**
 * Every method can throw RemoteException because a call may cross a process boundary through
 * Proxy.
 */
public interface IVEManager extends IInterface{

	public boolean setEdenEventID(int eventid) throws RemoteException;
	public int getDefaultMusicNumber() throws RemoteException;
	public List<IHighlightInfo> getDefaultHighlight() throws RemoteException;
	public List<IHighlightInfo> getMusicHighlight(int index) throws RemoteException;
	public List<IHighlightInfo> getMusicHighlightModify(int type, int index, int size)throws RemoteException;
	public List<IHighlightInfo> getManualHighlight(int type, List<Uri> path)throws RemoteException;
	
	
	abstract public static class Stub extends Binder implements IVEManager {
		/**
		 * Written as a token before each call's arguments and checked by enforceInterface on
		 * arrival, so a parcel meant for another interface is rejected.
		 */
		private static final String DESCRIPTOR = "com.lge.pickmeinterface.IVEManager";

		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION and select the case in onTransact;
		 * Proxy and Stub must agree on each number.
		 */
		static final int TRANSACTION_setEdenEventID = (IBinder.FIRST_CALL_TRANSACTION);
		static final int TRANSACTION_getDefaultMusicNumber = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getDefaultHighlight = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getMusicHighlight = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getMusicHighlightModify = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getManualHighlight = (IBinder.FIRST_CALL_TRANSACTION + 5);
		
		/**
		 * Registering this object under DESCRIPTOR lets queryLocalInterface hand it straight back
		 * to callers in the same process.
		 */
		public Stub() {
	        this.attachInterface(this, DESCRIPTOR);
	    }
		
		/**
		 * Returns null for a null binder. Returns the object itself when the binder lives in this
		 * process and implements IVEManager. Otherwise it wraps the binder in a Proxy so that
		 * calls are marshalled.
		 */
		public static IVEManager asInterface(IBinder obj)
	    {
	        if ((obj==null)) {
	            return null;
	        }
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if (((iin!=null)&&(iin instanceof IVEManager))) {
	            return ((IVEManager)iin);
	        }
	        return new IVEManager.Stub.Proxy(obj);
	    }
		
		@Override
	    public IBinder asBinder()
	    {
	        return this;
	    }
		
		@Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	            throws RemoteException
	    {
	        switch (code)
	        {
	        // Answers the framework's descriptor query without a token check.
	        case INTERFACE_TRANSACTION:
	        {
	            reply.writeString(DESCRIPTOR);
	            return true;
	        }
	        case TRANSACTION_setEdenEventID:
	        {
	            // enforceInterface throws if the caller's token differs. writeNoException goes
	            // before the result so the proxy's readException finds no error and can read the
	            // value next.
	            data.enforceInterface(DESCRIPTOR);
	            int eventid = data.readInt();
	            boolean result = this.setEdenEventID(eventid);
	            reply.writeNoException();
	            // Booleans travel as ints, 1 for true and 0 for false; the proxy treats any
	            // nonzero int as true.
	            reply.writeInt(result?1:0);
	            return true;
	        }
	        case TRANSACTION_getDefaultMusicNumber:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int result = getDefaultMusicNumber();
	            reply.writeNoException();
	            reply.writeInt(result);
	            return true;
	        }
	        case TRANSACTION_getDefaultHighlight:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            List<IHighlightInfo> result = getDefaultHighlight();
	            reply.writeNoException();
	            // A null list is written as a length of -1, which createTypedArrayList on the
	            // proxy turns back into null.
	            reply.writeTypedList(result);
	            return true;
	        }
	        case TRANSACTION_getMusicHighlight:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int number = data.readInt();
	            List<IHighlightInfo> result = getMusicHighlight(number);
	            reply.writeNoException();
	            reply.writeTypedList(result);
	            return true;
	        }
	        case TRANSACTION_getMusicHighlightModify:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // The three ints are read in the order Proxy.getMusicHighlightModify writes type,
	            // index and size; swapping any read would pass values to the wrong parameter.
	            int type = data.readInt();
	            int number = data.readInt();
	            int id = data.readInt();
	            List<IHighlightInfo> result = getMusicHighlightModify(type, number, id);
	            reply.writeNoException();
	            reply.writeTypedList(result);
	            return true;
	            
	        }
	        case TRANSACTION_getManualHighlight:
	        {
	        	data.enforceInterface(DESCRIPTOR);
	        	int type = data.readInt();
	        	// Rebuilds the Uri list the proxy wrote with writeTypedList, after the int type
	        	// that precedes it.
	        	List<Uri> list = data.createTypedArrayList(Uri.CREATOR);
	        	List<IHighlightInfo> result = getManualHighlight(type,list);
	        	reply.writeNoException();
	        	reply.writeTypedList(result);
	        	return true;
	        }
	        }
	        // Unknown codes fall through to Binder's default handling.
	        return super.onTransact(code, data, reply, flags);
	    }
		
		/**
		 * Client side used when the service lives in another process; it holds no state besides
		 * the remote binder.
		 */
		private static class Proxy implements IVEManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean setEdenEventID(int eventid) throws RemoteException {
				// Each call borrows two pooled parcels and recycles them in finally, so they go
				// back to the pool even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(eventid);
					// Flags 0 makes a blocking two-way call, so the reply is filled before
					// transact returns.
					mRemote.transact(Stub.TRANSACTION_setEdenEventID, _data,
							_reply, 0);
					// Rethrows any exception the remote side recorded, before the result is read.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getDefaultMusicNumber() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getDefaultMusicNumber, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<IHighlightInfo> getDefaultHighlight()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<IHighlightInfo> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getDefaultHighlight, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(IHighlightInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<IHighlightInfo> getMusicHighlight(int index)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<IHighlightInfo> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(index);
					mRemote.transact(Stub.TRANSACTION_getMusicHighlight, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(IHighlightInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<IHighlightInfo> getMusicHighlightModify(int type,
					int index, int size) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<IHighlightInfo> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeInt(index);
					_data.writeInt(size);
					mRemote.transact(Stub.TRANSACTION_getMusicHighlightModify, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(IHighlightInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<IHighlightInfo> getManualHighlight(int type,
					List<Uri> path) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<IHighlightInfo> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeTypedList(path);
					mRemote.transact(Stub.TRANSACTION_getManualHighlight, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(IHighlightInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}	
		}
	}
}

/*
 * Declares a Binder interface whose two calls, createIndex and deleteIndex, each carry a directory
 * path. Stub is the receiving side: an implementation extends it, and onTransact decodes incoming
 * parcels and calls the matching method. asInterface gives callers either that local object or a
 * Proxy that packs the descriptor token and path into a parcel and sends it through transact. Both
 * sides must use the same descriptor and transaction codes for a call to reach the right method.
 */
package com.ralvavan.dp.reader.services.search;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface for the Search service
 *
 */
public interface ISearch extends IInterface {
    /**
     * Ask the creation of an index for the desired Folder
     *
     * @param directoryPath Directory path
     * @throws RemoteException
     */
    void createIndex(String directoryPath) throws RemoteException;

    /**
     * Ask the destruction of an index for the desired Folder
     *
     * @param directoryPath Directory path
     * @throws RemoteException
     */
    void deleteIndex(String directoryPath) throws RemoteException;

    /**
     * Class managing the service
     */
    public static abstract class Stub extends Binder implements ISearch {
        /**
         * Identifies the interface: Proxy writes it as the interface token, onTransact checks it
         * with enforceInterface, and it is the reply to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.ralvavan.dp.reader.services.search.ISearch";

        /**
         * Codes shared by Proxy and onTransact: createIndex is FIRST_CALL_TRANSACTION and
         * deleteIndex is the next one, so swapping them would send each call to the other method.
         */
        static final int TRANSACTION_createIndex = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_deleteIndex = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISearch asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so the object is
            // returned directly and no parcels are used.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof ISearch)) {
                return ((com.ralvavan.dp.reader.services.search.ISearch) iin);
            }
            return new Proxy(obj);}

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_createIndex:
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);

                    this.createIndex(data.readString());

                    // Lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_deleteIndex:
                    data.enforceInterface(DESCRIPTOR);

                    this.deleteIndex(data.readString());

                    reply.writeNoException();
                    return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxy called to access methods of the ISearch interface
         */
        private static class Proxy implements ISearch {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void createIndex(String directoryPath) throws RemoteException {
                // Parcels come from a shared pool, and the finally block returns them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(directoryPath);

                    // Flag 0 makes the call synchronous, so it blocks until the remote onTransact
                    // has written the reply.
                    mRemote.transact(TRANSACTION_createIndex, data, reply, 0);
                    // Rethrows on this side an exception that the remote side recorded in the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void deleteIndex(String directoryPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(directoryPath);

                    mRemote.transact(TRANSACTION_deleteIndex, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

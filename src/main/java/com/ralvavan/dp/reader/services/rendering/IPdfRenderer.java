/*
 * Binder interface through which one process asks another to set up a PDF renderer and to render a
 * page. A caller turns an IBinder into an IPdfRenderer with Stub.asInterface. Inside the same
 * process this gives the local object, and otherwise it gives a Proxy. The Proxy writes an
 * interface token and each call's arguments into a Parcel and sends it under a transaction code.
 * The service's Stub subclass receives it in onTransact, checks the token, reads the arguments in
 * the same order and calls its own implementation. Argument order and the two codes form the
 * contract, so both sides must change together.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.os.IBinder;

public interface IPdfRenderer extends android.os.IInterface {

    void initialize(java.lang.String key, java.lang.String documentPath)
            throws android.os.RemoteException;

    /**
     * Returns no value, and the reply parcel carries only the exception status.
     */
    void getPageBitmap(java.lang.String pdfPath, java.lang.String outputPath,
                              int pageNumber, int width, int height)
            throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder
            implements com.ralvavan.dp.reader.services.rendering.IPdfRenderer {
        private static final java.lang.String DESCRIPTOR = "com.ralvavan.dp.reader.services.rendering.IPdfRenderer";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface returns it, which
            // lets asInterface skip the Proxy inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPdfRenderer interface,
         * generating a proxy if needed.
         */
        public static com.ralvavan.dp.reader.services.rendering.IPdfRenderer asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            // A matching local interface means the binder lives in this process, so calls go
            // straight to the object without any parceling.
            if (((iin != null) && (iin instanceof com.ralvavan.dp.reader.services.rendering.IPdfRenderer))) {
                return ((com.ralvavan.dp.reader.services.rendering.IPdfRenderer) iin);
            }
            // Otherwise the binder is remote, and each call is marshalled through a new Proxy.
            return new com.ralvavan.dp.reader.services.rendering.IPdfRenderer.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_initialize: {
                    // Throws SecurityException when the parcel's leading token is not DESCRIPTOR,
                    // that is, when a Proxy for this interface did not write it.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the Proxy's write order: the key, then the document path.
                    java.lang.String key = data.readString();
                    java.lang.String documentPath = data.readString();
                    this.initialize(key, documentPath);
                    // Marks the reply as successful so that the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPageBitmap: {
                    data.enforceInterface(DESCRIPTOR);
                    // The order matches the Proxy: two strings, then page number, width and
                    // height.
                    java.lang.String pdfPath = data.readString();
                    java.lang.String outPath = data.readString();
                    int pageNumber = data.readInt();
                    int width = data.readInt();
                    int height = data.readInt();
                    this.getPageBitmap(pdfPath, outPath, pageNumber,
                            width, height);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Both sides use these offsets from FIRST_CALL_TRANSACTION, so renumbering one without the
         * other sends calls to the wrong method.
         */
        static final int TRANSACTION_initialize = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getPageBitmap = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Client side of a remote binder. Each method writes its arguments and waits in transact
         * until the service replies.
         */
        private static class Proxy implements com.ralvavan.dp.reader.services.rendering.IPdfRenderer {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of IPdfRenderer; it reports the descriptor that the Proxy writes as its
             * token.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void initialize(java.lang.String key, java.lang.String documentPath)
                    throws android.os.RemoteException {
                // Parcels come from a pool and are given back in the finally block, even when the
                // call throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token goes first so that the Stub's enforceInterface can check it.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(documentPath);
                    // Flag 0 makes this a two-way call that blocks for the reply.
                    mRemote.transact(Stub.TRANSACTION_initialize, _data, _reply, 0);
                    // Rethrows an exception that the remote side recorded in the reply, and
                    // returns normally after writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getPageBitmap(java.lang.String pdfPath, java.lang.String outputPath,
                                      int pageNumber, int width, int height)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Same layout as the Stub reads: token, pdfPath and outputPath, then
                    // pageNumber, width and height.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pdfPath);
                    _data.writeString(outputPath);
                    _data.writeInt(pageNumber);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    mRemote.transact(Stub.TRANSACTION_getPageBitmap, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}

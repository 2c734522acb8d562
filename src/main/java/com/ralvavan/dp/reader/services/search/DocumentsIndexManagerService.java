/*
 * Bound service whose ISearch binder builds a search index for a document. createIndex parses the
 * document at the given path asynchronously. When parsing succeeds, the listener closes any
 * previous ZaveIndexDB, opens a new one for the parsed document and builds its index. onDestroy
 * closes the last database and releases InputStreamFactory.
 */
package com.ralvavan.dp.reader.services.search;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvavan.dp.reader.engine.search.ZaveIndexDB;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.utils.crypto.InputStreamFactory;

public class DocumentsIndexManagerService extends Service {

    /**
     * Created in the constructor and returned from every onBind, so all clients share one binder
     * and one current database.
     */
    protected ISearch.Stub myRemoteServiceStub;
    ZaveIndexDB documentSearch;

    public DocumentsIndexManagerService() {
        myRemoteServiceStub = new ISearch.Stub() {

            @Override
            public void createIndex(String documentPath) throws RemoteException {

                AVEDocumentController documentParser = new AVEDocumentController(DocumentsIndexManagerService.this, documentPath);
                documentParser.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {

                    @Override
                    public void onAVEDocumentParsed(boolean flag, final AVEDocument document) {
                        // A failed parse or a null document leaves the current database untouched.
                        if (!flag || document == null) {
                            return;
                        }
                        // Each parsed document replaces the previous database reference. The
                        // earlier one is closed first.
                        if (documentSearch != null) {
                            documentSearch.close();
                        }
                        documentSearch = new ZaveIndexDB(DocumentsIndexManagerService.this, document);

                        documentSearch.open();
                        
                        documentSearch.createIndex();

                    }
                });

                // Returns before parsing finishes; the index is built later in the listener.
                documentParser.parseDocumentAsync();
            }

            @Override
            public void deleteIndex(String documentPath) throws RemoteException {

            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myRemoteServiceStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (documentSearch != null) {
            documentSearch.close();
            documentSearch = null;
        }
        InputStreamFactory.release();
    }

}

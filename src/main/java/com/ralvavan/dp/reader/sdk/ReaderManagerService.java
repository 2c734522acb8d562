/*
 * Service contract over the document's readers, held in string-keyed maps; each reader has an
 * identifier, a type and an orientation. The service also fires reader switch events to registered
 * listeners, maps locations between readers, and closes the current, nested or all readers.
 */
package com.ralvavan.dp.reader.sdk;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The readers of the open document and the switches between them.
 */
public interface ReaderManagerService extends Service {

    interface Reader {

        String getID();

        int getType();

        int getOrientation();
    }

    interface ReaderSwitchListener {

        void onReaderSwitch(Location oldLocation, Location newLocation);
    }

    Map<String, Reader> getReaders();

    Map<String, Reader> getReadersByTypes(int[] types);

    Reader getCurrentReader();

    void addReaderSwitchListener(ReaderSwitchListener readerSwitchListener);

    void removeReaderSwitchListener(ReaderSwitchListener readerSwitchListener);

    void dispatchReaderSwitch(Location oldLocation, Location newLocation);

    /**
     * Both location calls return a list, so one location may map to several.
     */
    List<Location> generifyLocation(Location location);

    List<Location> adaptLocationForReader(String readerID, Location location);

    List<File> getNestedReadersStack();

    void closeCurrentAVEReader();

    void closeNestedAVEReaders();

    void quitAVEReader();
}
